package com.dravilin.rb.gui;

/**
 * Represents an object which can be sorted by column
 */
public interface Sortable {
	/**
	 * Sorts the data by a column
	 * 
	 * @param column the column on which to sort
	 * @param isAscent whether to sort in ascending order
	 * @param selectedRow the row which is currently selected, or -1 if none
	 * @return the new index of the previously selected row, and -1 if none or the selected row was not found
	 */
	public int sortByColumn(int column, boolean isAscent, int selectedRow);
}
