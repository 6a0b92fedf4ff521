package com.dravilin.rb.gui.layout;

/**
 * The console's name for TableLayout: rows and columns are given as sizes in pixels, or as
 * FILL / PREFERRED, and components are placed with "column,row" constraints.
 */
public class TableLayout extends info.clearthought.layout.TableLayout {

	public TableLayout(double[][] size) {
		super(size);
	}
}
