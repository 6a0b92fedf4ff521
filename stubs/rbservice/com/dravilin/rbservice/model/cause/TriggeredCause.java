package com.dravilin.rbservice.model.cause;

import com.dravilin.rbservice.model.Column;
import com.dravilin.rbservice.model.ImportTable;
import com.dravilin.rbservice.model.RBObject;
import com.dravilin.rbservice.model.Table;
import com.dravilin.rbservice.model.component.AppliedFunctionInput;
import com.dravilin.rbservice.model.component.CauseField;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import javax.swing.tree.TreeNode;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * The cause of a rule that a change to a table starts: the table, the operation ("INS", "UPD" or
 * "DEL"), the tables joined to it, whose columns the rule may read too, and the columns whose
 * update fires the rule besides those it reads.
 */
public class TriggeredCause extends Cause {
	private static final long serialVersionUID = 1L;

	private static final String MODEL_PACKAGE = "com.dravilin.rbservice.model";

	private String operationType;
	private Table table;
	private HashSet<ImportTable> importedTables = new LinkedHashSet<ImportTable>();
	private HashSet<Column> monitoredFields = new HashSet<Column>();

	public TriggeredCause(String operationType, Table table) {
		this.operationType = operationType;
		this.table = table;
	}

	public String getType() {
		return "DB";
	}

	public String getOperationType() {
		return operationType;
	}

	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}

	public Table getTable() {
		return table;
	}

	public void setTable(Table table) {
		this.table = table;
	}

	/** The joined tables, in the order they were added; the set is live. */
	public HashSet<ImportTable> getImportedTables() {
		return importedTables;
	}

	public void setImportedTables(Set<ImportTable> importedTables) {
		this.importedTables = new LinkedHashSet<ImportTable>(importedTables);
	}

	/** The columns chosen to fire the rule when updated, besides the cause fields it reads. */
	public HashSet<Column> getMonitoredFields() {
		return monitoredFields;
	}

	public void setMonitoredFields(Set<Column> monitoredFields) {
		this.monitoredFields = new HashSet<Column>(monitoredFields);
	}

	/** The cause fields that the effects of the rule read, by column id. */
	public Map<Integer, CauseField> getUsedCauseFields() {
		return getUsedCauseFields(null, false);
	}

	/**
	 * The cause fields that the given effects read (all effects of the rule when null), by column
	 * id; with bPreOnly only those read as they were before the update. Every input the effects
	 * hold counts, in their functions, texts and nested functions alike.
	 */
	public Map<Integer, CauseField> getUsedCauseFields(Collection<?> effects, boolean bPreOnly) {
		Map<Integer, CauseField> fields = new LinkedHashMap<Integer, CauseField>();
		if (effects == null) {
			if (getRule() == null || getRule().getEffects() == null)
				return fields;
			effects = getRule().getEffects();
		}
		Set<Object> visited = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
		for (Object effect : effects)
			collect(effect, true, bPreOnly, fields, visited);
		return fields;
	}

	/**
	 * Walks the parts of an effect: collections, maps, arrays, tree children and the fields of the
	 * model's own classes. Named objects (tables, datasources, rules, ...) hold no inputs and are
	 * not entered, except the effects the walk starts from.
	 */
	private static void collect(Object o, boolean start, boolean bPreOnly, Map<Integer, CauseField> fields, Set<Object> visited) {
		if (o == null || o instanceof String || o instanceof Number || o instanceof Cause || !visited.add(o))
			return;
		if (o instanceof AppliedFunctionInput) {
			AppliedFunctionInput input = (AppliedFunctionInput) o;
			if (input.getType() == 1 && (!bPreOnly || input.isPre())) {
				CauseField field = (CauseField) input.getValue();
				fields.put(field.getColumn().getId(), field);
			}
		}
		if (o instanceof Collection) {
			for (Object item : (Collection<?>) o)
				collect(item, false, bPreOnly, fields, visited);
		} else if (o instanceof Map) {
			for (Object item : ((Map<?, ?>) o).values())
				collect(item, false, bPreOnly, fields, visited);
		} else if (o.getClass().isArray() && !o.getClass().getComponentType().isPrimitive()) {
			for (int i = 0; i < Array.getLength(o); i++)
				collect(Array.get(o, i), false, bPreOnly, fields, visited);
		}
		if (o instanceof TreeNode) {
			for (int i = 0; i < ((TreeNode) o).getChildCount(); i++)
				collect(((TreeNode) o).getChildAt(i), false, bPreOnly, fields, visited);
		}
		if (!start && o instanceof RBObject)
			return;
		for (Class<?> c = o.getClass(); c != null && c.getName().startsWith(MODEL_PACKAGE); c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive())
					continue;
				try {
					f.setAccessible(true);
					collect(f.get(o), false, bPreOnly, fields, visited);
				} catch (ReflectiveOperationException | RuntimeException e) {
					// a field that cannot be read holds no input of the rule
				}
			}
		}
	}
}
