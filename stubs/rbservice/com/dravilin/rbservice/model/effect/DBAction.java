package com.dravilin.rbservice.model.effect;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had. */

import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.Table;
import com.dravilin.rbservice.model.component.EffectField;
import com.dravilin.rbservice.model.component.KeyField;
import com.dravilin.rbservice.model.template.DatabaseDependency;
import com.dravilin.rbservice.model.template.FieldDependency;
import com.dravilin.rbservice.model.template.OtherDependency;
import com.dravilin.rbservice.model.template.TableDependency;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Writes to a table of a database datasource: inserts ("INS"), updates ("UPD") or deletes a row.
 * Effect fields give the values written to columns, key fields the columns that find the row.
 */
public class DBAction extends EffectAction {
	private static final long serialVersionUID = 1L;

	private String operationID;
	private String causeOperationID;
	private Table table;
	private HashSet effectFields = new HashSet();
	private HashSet keyFields = new HashSet();

	public DBAction(String name, String operationID, Table table) {
		super(name, false);
		this.operationID = operationID;
		this.table = table;
	}

	public String getOperationID() {
		return operationID;
	}

	public void setOperationID(String operationID) {
		this.operationID = operationID;
	}

	public void setCauseOperationID(String causeOperationID) {
		this.causeOperationID = causeOperationID;
	}

	public Table getTable() {
		return table;
	}

	public void setTable(Table table) {
		this.table = table;
	}

	public HashSet getEffectFields() {
		return effectFields;
	}

	public void setEffectFields(HashSet effectFields) {
		this.effectFields = effectFields;
	}

	public HashSet getKeyFields() {
		return keyFields;
	}

	public void setKeyFields(HashSet keyFields) {
		this.keyFields = keyFields;
	}

	/** An action without its table can't run. */
	public boolean isIncomplete() {
		return table == null;
	}

	/** The copy gets field sets of its own. */
	public Object clone() {
		DBAction copy = (DBAction) super.clone();
		copy.effectFields = new HashSet(effectFields);
		copy.keyFields = new HashSet(keyFields);
		return copy;
	}

	protected void addOwnExpressions(List<Object> expressions) {
		for (Object field : effectFields) {
			expressions.add(((EffectField) field).getAppliedFunction());
		}
		for (Object field : keyFields) {
			expressions.add(((KeyField) field).getAppliedFunction());
		}
	}

	protected void addOwnDataDependencies(HashMap<Integer, DatabaseDependency> dbMap,
			HashMap<Integer, TableDependency> tableMap, HashMap<Integer, FieldDependency> fieldMap,
			HashMap<Integer, OtherDependency> otherMap) {
		if (table != null) {
			Datasource database = table.getDatabase();
			dbMap.put(database.getId(), new DatabaseDependency(database, database.getDatabase(), false, true, false));
		}
	}
}
