package com.dravilin.rb.gui;

import com.dravilin.rbservice.model.Datasource;

import java.util.LinkedList;

/**
 * Table model of the ordered datasource list of an RBDatasourceAdditionPanel. Column 0 holds the
 * datasource itself, column 1 the name of its type.
 */
class LinkedDatasourceTableModel extends LinkedTableModel<Datasource> {

	/**
	 * @param initialDatasources the datasources to list, in order; null for none
	 * @param panel the panel showing the table
	 */
	public LinkedDatasourceTableModel(LinkedList<Datasource> initialDatasources, RBDatasourceAdditionPanel panel) {
		super(new String[] { "Datasource", "Type" }, Datasource.class, initialDatasources, panel::showTable);
	}

	protected Object value(Datasource ds, int column) {
		return (column == 0) ? ds : ds.getDatasourceType().getName();
	}

	public Datasource getDatasourceAt(int row) {
		return getItemAt(row);
	}

	public LinkedList<Datasource> getDatasources() {
		return getItems();
	}

	public void swapDatasources(int row) {
		swap(row);
	}

	public void resetDatasources(LinkedList<Datasource> newDatasources) {
		reset(newDatasources);
	}

	public void removeDatasource(Datasource ds) {
		remove(ds);
	}
}
