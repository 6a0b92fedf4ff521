package com.dravilin.rbservice.model.template;

import com.dravilin.rbservice.model.Column;
import com.dravilin.rbservice.model.Table;

import java.util.Collection;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * The mapping of a table dependency to a table, with the field bindings of its columns below it.
 */
public class TableBinding extends Binding {
	private static final long serialVersionUID = 1L;

	public TableBinding(TableDependency dependency, DatasourceBinding parent) {
		super(dependency, parent);
	}

	public State getState() {
		Table table = (Table) getBindObject();
		if (table == null)
			return State.unmapped;
		String owner = ((TableDependency) getDependency()).getOwner();
		if (owner == null ? table.getSchema() != null : !owner.equalsIgnoreCase(table.getSchema()))
			return State.ownerMismatch;
		for (Binding child : getChildren()) {
			if (child.getBindObject() == null)
				return State.incomplete;
		}
		return State.ok;
	}

	/** Maps each field below to the column of the same name (ignoring case), or unmaps it when none has it. */
	public void autoBindChildren(Collection<Column> columns) {
		for (Binding child : getChildren()) {
			String name = ((FieldDependency) child.getDependency()).getName();
			Column match = null;
			if (columns != null) {
				for (Column column : columns) {
					if (column.getName().equalsIgnoreCase(name)) {
						match = column;
						break;
					}
				}
			}
			child.setBindObject(match);
		}
	}
}
