package com.dravilin.rbservice.model.effect;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had. */

import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.KeyValueFunction;
import com.dravilin.rbservice.model.component.AppliedFunction;
import com.dravilin.rbservice.model.component.AppliedFunctionInput;
import com.dravilin.rbservice.model.component.AppliedResultSet;
import com.dravilin.rbservice.model.component.CauseField;
import com.dravilin.rbservice.model.component.DynamicString;
import com.dravilin.rbservice.model.component.ResultSetVariable;
import com.dravilin.rbservice.model.component.ResultVariable;
import com.dravilin.rbservice.model.component.Variable;
import com.dravilin.rbservice.model.component.VariableHash;
import com.dravilin.rbservice.model.template.DatabaseDependency;
import com.dravilin.rbservice.model.template.FieldDependency;
import com.dravilin.rbservice.model.template.KeyValueFunctionDependency;
import com.dravilin.rbservice.model.template.OtherDependency;
import com.dravilin.rbservice.model.template.TableDependency;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * One action of an effect, and a node of the effect's action tree. The node's user object is the
 * action's name, so the tree shows the name. Containers (the effect's root, loops, if/then actions
 * and their branches) allow children; every other action is a leaf.
 */
public class EffectAction extends DefaultMutableTreeNode implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String comments;
	private boolean enabled = true;
	private EffectGroup effect;

	/** A container action: the root of an effect's tree. */
	public EffectAction(String name) {
		this(name, true);
	}

	protected EffectAction(String name, boolean allowsChildren) {
		super(name, allowsChildren);
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The name is also the node's user object, which the tree shows and edits. */
	public void setName(String name) {
		this.name = name;
		setUserObject(name);
	}

	public String getComments() {
		return comments;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** True when a setting the action can't run without is missing. */
	public boolean isIncomplete() {
		return false;
	}

	public EffectGroup getEffect() {
		return effect;
	}

	/** Ties this action and its nested actions to the effect they belong to. */
	public void setEffect(EffectGroup effect) {
		this.effect = effect;
		for (int i = 0; i < getChildCount(); i++) {
			((EffectAction) getChildAt(i)).setEffect(effect);
		}
	}

	/**
	 * Whether the action may be placed among this action's children at the given index. Branches
	 * belong only under an if/then action; any other action fits into any container.
	 */
	public boolean isValidChild(EffectAction action, int index) {
		return getAllowsChildren() && !(action instanceof BranchAction);
	}

	/** Copies the action with all its nested actions; the copy has no parent. */
	public Object clone() {
		EffectAction copy = (EffectAction) super.clone();
		for (int i = 0; i < getChildCount(); i++) {
			copy.add((EffectAction) ((EffectAction) getChildAt(i)).clone());
		}
		return copy;
	}

	//----------------------------------------------------------
	// Variables
	//----------------------------------------------------------

	/** Adds the variables this action itself defines (not those of nested actions). */
	protected void addOwnResults(List<Variable> results) {
	}

	/** Points this action's own variables at the same-named ones of the hash, where it holds one. */
	protected void rebindOwnVariables(VariableHash variables) {
	}

	/** The variables that this action and its nested actions define. */
	public VariableHash getExportedResults() {
		VariableHash hash = new VariableHash();
		addExportedResults(hash);
		return hash;
	}

	private void addExportedResults(VariableHash hash) {
		putOwnResults(hash);
		for (int i = 0; i < getChildCount(); i++) {
			((EffectAction) getChildAt(i)).addExportedResults(hash);
		}
	}

	private void putOwnResults(VariableHash hash) {
		List<Variable> results = new ArrayList<Variable>();
		addOwnResults(results);
		for (Variable variable : results) {
			if (variable != null) {
				// Keyed by kind and name: a result and a result set may share a name.
				hash.put(variable.getType() + ":" + variable.getName(), variable);
			}
		}
	}

	/**
	 * The variables visible at this action: those of the actions that run before it (earlier
	 * siblings with their nested actions, at every level up to the root) and those of the actions
	 * enclosing it, such as a loop's iterator. With includeStartNode, this action's own variables
	 * count too.
	 */
	public VariableHash getScopedLocalHash(boolean includeStartNode) {
		VariableHash hash = new VariableHash();
		if (includeStartNode) {
			putOwnResults(hash);
		}
		EffectAction node = this;
		EffectAction parent = (EffectAction) getParent();
		while (parent != null) {
			parent.putOwnResults(hash);
			int index = parent.getIndex(node);
			for (int i = 0; i < index; i++) {
				((EffectAction) parent.getChildAt(i)).addExportedResults(hash);
			}
			node = parent;
			parent = (EffectAction) parent.getParent();
		}
		return hash;
	}

	/** Rebinds the variables of this action and its nested actions against the given ones. */
	public void rebindVariables(VariableHash variables) {
		rebindOwnVariables(variables);
		for (int i = 0; i < getChildCount(); i++) {
			((EffectAction) getChildAt(i)).rebindVariables(variables);
		}
	}

	/** The same-named result variable of the hash, or the given one where the hash holds none. */
	protected static ResultVariable rebind(VariableHash variables, ResultVariable variable) {
		if (variable == null) return null;
		Variable found = variables.getResult(variable.getName());
		return found instanceof ResultVariable ? (ResultVariable) found : variable;
	}

	/** The same-named result set variable of the hash, or the given one where the hash holds none. */
	protected static ResultSetVariable rebind(VariableHash variables, ResultSetVariable variable) {
		if (variable == null) return null;
		Variable found = variables.getResultSet(variable.getName());
		return found instanceof ResultSetVariable ? (ResultSetVariable) found : variable;
	}

	//----------------------------------------------------------
	// Dependencies
	//----------------------------------------------------------

	/** Adds the expressions (DynamicString or AppliedFunction) this action itself holds. */
	protected void addOwnExpressions(List<Object> expressions) {
	}

	/** Adds the datasources, tables and fields this action itself uses, keyed by their ids. */
	protected void addOwnDataDependencies(HashMap<Integer, DatabaseDependency> dbMap,
			HashMap<Integer, TableDependency> tableMap, HashMap<Integer, FieldDependency> fieldMap,
			HashMap<Integer, OtherDependency> otherMap) {
	}

	/** The datasources, tables and fields used by this action and its nested actions. */
	public void getDataDependencies(HashMap<Integer, DatabaseDependency> dbMap,
			HashMap<Integer, TableDependency> tableMap, HashMap<Integer, FieldDependency> fieldMap,
			HashMap<Integer, OtherDependency> otherMap) {
		addOwnDataDependencies(dbMap, tableMap, fieldMap, otherMap);
		for (int i = 0; i < getChildCount(); i++) {
			((EffectAction) getChildAt(i)).getDataDependencies(dbMap, tableMap, fieldMap, otherMap);
		}
	}

	/** The key-value functions applied by this action and its nested actions, keyed by id. */
	public void getFunctionDependencies(HashMap<Integer, KeyValueFunctionDependency> functionMap) {
		for (AppliedFunction function : getAppliedFunctions()) {
			if (function.getFunction() instanceof KeyValueFunction) {
				KeyValueFunction kvf = (KeyValueFunction) function.getFunction();
				functionMap.put(kvf.getId(), new KeyValueFunctionDependency(kvf));
			}
		}
		for (int i = 0; i < getChildCount(); i++) {
			((EffectAction) getChildAt(i)).getFunctionDependencies(functionMap);
		}
	}

	/** The cause fields read by this action's own expressions. */
	List<CauseField> getCauseFields() {
		List<CauseField> fields = new ArrayList<CauseField>();
		for (AppliedFunction function : getAppliedFunctions()) {
			for (Object o : function.getAllInputs()) {
				AppliedFunctionInput input = (AppliedFunctionInput) o;
				if (input.getType() == 1) {
					fields.add((CauseField) input.getValue());
				}
			}
		}
		return fields;
	}

	/** Every applied function of this action's own expressions, nested ones included. */
	private List<AppliedFunction> getAppliedFunctions() {
		List<Object> expressions = new ArrayList<Object>();
		addOwnExpressions(expressions);
		List<AppliedFunction> functions = new ArrayList<AppliedFunction>();
		for (Object expression : expressions) {
			addFunctions(expression, functions);
		}
		return functions;
	}

	private static void addFunctions(Object expression, List<AppliedFunction> functions) {
		if (expression instanceof DynamicString) {
			for (Object token : ((DynamicString) expression).getTokens()) {
				addFunctions(token, functions);
			}
		} else if (expression instanceof AppliedResultSet) {
			addFunctions(((AppliedResultSet) expression).getExpression(), functions);
		} else if (expression instanceof AppliedFunction) {
			AppliedFunction function = (AppliedFunction) expression;
			functions.add(function);
			for (Object o : function.getAllInputs()) {
				AppliedFunctionInput input = (AppliedFunctionInput) o;
				if (input.getType() == 5 || input.getType() == 6) {
					addFunctions(input.getValue(), functions);
				}
			}
		}
	}

	/** Records a datasource that isn't a database (LDAP, WebDAV) as used. */
	protected static void addOtherDependency(HashMap<Integer, OtherDependency> otherMap, Datasource datasource) {
		if (datasource != null) {
			otherMap.put(datasource.getId(), new OtherDependency(datasource));
		}
	}
}
