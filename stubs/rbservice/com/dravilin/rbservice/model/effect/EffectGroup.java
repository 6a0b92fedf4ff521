package com.dravilin.rbservice.model.effect;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had. */

import com.dravilin.rbservice.model.Column;
import com.dravilin.rbservice.model.Rule;
import com.dravilin.rbservice.model.component.CauseField;
import com.dravilin.rbservice.model.component.DependencyHash;
import com.dravilin.rbservice.model.component.VariableHash;
import com.dravilin.rbservice.model.util.KeyValue;

import java.util.Enumeration;
import java.util.HashMap;

/**
 * One effect of a rule: a named tree of actions that runs when the rule fires. Mode 1 is active,
 * 2 simulation and 0 inactive. The effect with internal ID 0 is the rule's pre-effect.
 */
public class EffectGroup implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private Rule rule;
	private int mode = 1;
	private int internalEffectID;
	private EffectAction rootNode;
	private DependencyHash dependencyHash = new DependencyHash();

	public EffectGroup(String name, Rule rule) {
		this.name = name;
		this.rule = rule;
		rootNode = new EffectAction(name);
		rootNode.setEffect(this);
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Rule getRule() {
		return rule;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setInternalEffectID(int internalEffectID) {
		this.internalEffectID = internalEffectID;
	}

	public boolean isPreEffect() {
		return internalEffectID == 0;
	}

	/** The root of the action tree; its children are the effect's top-level actions. */
	public EffectAction getRootNode() {
		return rootNode;
	}

	public DependencyHash getDependencyHash() {
		return dependencyHash;
	}

	/** The variables defined by all actions of the effect. */
	public VariableHash getAllVariables() {
		return rootNode.getExportedResults();
	}

	/**
	 * Maps each table whose columns the actions read as cause fields to a KeyValue of (Column,
	 * action name); where several actions read a table, the last one in tree order is kept.
	 */
	public HashMap<Object, KeyValue> getTableDependencies() {
		HashMap<Object, KeyValue> tables = new HashMap<Object, KeyValue>();
		for (Enumeration en = rootNode.preorderEnumeration(); en.hasMoreElements();) {
			EffectAction action = (EffectAction) en.nextElement();
			for (CauseField field : action.getCauseFields()) {
				Column column = field.getColumn();
				tables.put(column.getTable(), new KeyValue(column, action.getName()));
			}
		}
		return tables;
	}
}
