package com.dravilin.rb.gui;

import java.util.Arrays;
import java.util.Vector;

/**
 * <code>TableSorter</code> is responsible for comparing items of the table.
 * After that it shuffles them depending upon the comparison results 
 * and table row sort order setting.
 */
public class TableSorter {
	RBTableModel model; 
	
	/**
	 * Constructor of <code>TableSorter</code> objects.
	 * @param model is a table model to be sorted.
	 */
	public TableSorter(RBTableModel model) {
		this.model = model; 
	}

	/**
	 * Sorts <i>model</i> by the given <i>column</i>.
	 * If the <i>ascent==false</i> then sorting is reversed.
	 * If <i>selectedRow != -1</i> then function takes
	 * old and new selectedRow indices.
	 * If new index is equal to -1 then selected row is not seen after 
	 * sorting.
	 * @param column 
	 * @param ascent
	 * @param selectedRow index of row, whose new layout are being 
	 * 	checked
	 * @return index of row with oldRow's value in sorted model (-1, 
	 * 	if row no longer exists in the model)
	 */
	public int sort(int column, boolean ascent, int selectedRow) {
		// set default 'not found' return value
		int newSelectedRow = -1;
		
		// Get vector with old values
		Vector selectedRowData = null;
		model.getRowCount();
		// This is a snapshot of the rows. The row vectors themselves are reused, not copied.
		Object[] newData  = model.getDataVector().toArray();

		// remember, which item was selected
		if (selectedRow >= 0) {
			// selectedRow must be below the row count, or this throws
			// ArrayIndexOutOfBoundsException.
			selectedRowData = (Vector)newData[selectedRow];
		}
				
		// sort by the given column in the given order
		Arrays.sort(newData, new TableIndexComparator(column, ascent));		

		// refresh old list with new ordered content
		model.removeAll();
		for (int i=0; i<newData.length; i++) {
			if (selectedRowData != null) {
				// Rows are compared by identity, so a duplicate row with the same contents is not
				// mistaken for the selected one.
				if ((Vector)newData[i] == selectedRowData) {
					newSelectedRow = i;
				}
			}
			model.addRow((Vector)newData[i]);
		}
				
		// return selected row index in a new sorted model
		return newSelectedRow;
	}
}
