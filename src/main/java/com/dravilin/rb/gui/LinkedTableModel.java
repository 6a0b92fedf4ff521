package com.dravilin.rb.gui;

import java.util.Collections;
import java.util.LinkedList;
import java.util.function.Consumer;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of an ordered list of objects that an addition panel shows: two columns, the
 * object's own in column 0. A row may hold null, which shows as empty. After each change the
 * panel is told whether the list holds anything, so it shows the table or its "(All ...)" text.
 */
abstract class LinkedTableModel<T> extends AbstractTableModel {
	private final String[] columnNames;
	private final Class<T> itemClass;
	private final Consumer<Boolean> showTable;
	private LinkedList<T> items = new LinkedList<T>();

	/**
	 * @param initialItems the objects to list, in order; null for none
	 * @param showTable told after each change whether the list holds anything
	 */
	protected LinkedTableModel(String[] columnNames, Class<T> itemClass, LinkedList<T> initialItems,
			Consumer<Boolean> showTable) {
		this.columnNames = columnNames;
		this.itemClass = itemClass;
		this.showTable = showTable;
		if (initialItems != null) {
			items.addAll(initialItems);
		}
	}

	/** The value the column shows for a listed object. */
	protected abstract Object value(T item, int column);

	public int getRowCount() {
		return items.size();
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
		return (column == 0) ? itemClass : String.class;
	}

	public Object getValueAt(int row, int column) {
		T item = items.get(row);
		return item == null ? null : value(item, column);
	}

	public T getItemAt(int row) {
		return items.get(row);
	}

	public LinkedList<T> getItems() {
		return items;
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}

	/** Swaps the object at the given row with the one below it. */
	public void swap(int row) {
		Collections.swap(items, row, row + 1);
		fireTableRowsUpdated(row, row + 1);
	}

	/** Replaces the list with a copy of the given objects. */
	public void reset(LinkedList<T> newItems) {
		items = new LinkedList<T>(newItems);
		changed();
	}

	public void remove(T item) {
		items.remove(item);
		changed();
	}

	public void clear() {
		items.clear();
		changed();
	}

	private void changed() {
		fireTableDataChanged();
		showTable.accept(!items.isEmpty());
	}
}
