package com.dravilin.rb.gui;

import com.dravilin.rbservice.model.Datasource;

import java.util.Collections;
import java.util.LinkedList;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of the ordered datasource list of an RBDatasourceAdditionPanel. Column 0 holds the
 * datasource itself, column 1 the name of its type. After each change the panel shows the table,
 * or its "(All Datasources)" text when the list is empty.
 */
class LinkedDatasourceTableModel extends AbstractTableModel {
	private static final String[] columnNames = { "Datasource", "Type" };
	private LinkedList<Datasource> datasources = new LinkedList<Datasource>();
	private RBDatasourceAdditionPanel panel;

	/**
	 * @param initialDatasources the datasources to list, in order; null for none
	 * @param panel the panel showing the table
	 */
	public LinkedDatasourceTableModel(LinkedList<Datasource> initialDatasources, RBDatasourceAdditionPanel panel) {
		this.panel = panel;
		if (initialDatasources != null) {
			datasources.addAll(initialDatasources);
		}
	}

	public int getRowCount() {
		return datasources.size();
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}

	@Override
	public Class getColumnClass(int column) {
		return (column == 0) ? Datasource.class : String.class;
	}

	public Object getValueAt(int row, int column) {
		Datasource ds = datasources.get(row);
		if (column == 0) {
			return ds;
		}
		return ds.getDatasourceType().getName();
	}

	public Datasource getDatasourceAt(int row) {
		return datasources.get(row);
	}

	public LinkedList<Datasource> getDatasources() {
		return datasources;
	}

	public boolean isEmpty() {
		return datasources.isEmpty();
	}

	/**
	 * Swaps the datasource at the given row with the one below it.
	 */
	public void swapDatasources(int row) {
		Collections.swap(datasources, row, row + 1);
		fireTableRowsUpdated(row, row + 1);
	}

	/**
	 * Replaces the list with a copy of the given datasources.
	 */
	public void resetDatasources(LinkedList<Datasource> newDatasources) {
		datasources = new LinkedList<Datasource>(newDatasources);
		changed();
	}

	public void removeDatasource(Datasource ds) {
		datasources.remove(ds);
		changed();
	}

	public void clear() {
		datasources.clear();
		changed();
	}

	private void changed() {
		fireTableDataChanged();
		panel.showTable(!datasources.isEmpty());
	}
}
