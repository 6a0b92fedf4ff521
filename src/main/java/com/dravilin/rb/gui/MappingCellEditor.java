package com.dravilin.rb.gui;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Text editor for the key and value cells of a MappingTableModel. It remembers the cell it last
 * edited, which the model reads in editingStopped, and starts with the key as stored rather than
 * upper-cased.
 */
class MappingCellEditor extends DefaultCellEditor {
	private MappingTableModel model;
	private int lastRow = -1;
	private int lastCol = -1;

	public MappingCellEditor(JTextField textField, MappingTableModel model) {
		super(textField);
		this.model = model;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		lastRow = table.convertRowIndexToModel(row);
		lastCol = table.convertColumnIndexToModel(column);
		return super.getTableCellEditorComponent(table, model.getValueAt(lastRow, lastCol, true), isSelected, row, column);
	}

	public int getLastRow() {
		return lastRow;
	}

	public int getLastCol() {
		return lastCol;
	}
}
