package com.dravilin.rbservice.model.template;

import com.dravilin.rbservice.model.Table;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * A rule's use of a database table; its owner is the table's schema.
 */
public class TableDependency extends TemplateDependency {
	private static final long serialVersionUID = 1L;

	private final Table table;

	public TableDependency(Table table) {
		this.table = table;
	}

	public String getOwner() {
		return table.getSchema();
	}

	public String getName() {
		return table.getName();
	}
}
