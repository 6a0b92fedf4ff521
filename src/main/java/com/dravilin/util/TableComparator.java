/*
 * Orders tables or tree nodes by name, ignoring case by upper-casing both sides.
 */
package com.dravilin.util;

import com.dravilin.rb.gui.control.RBMutableTreeNode;
import com.dravilin.rbservice.model.Table;

import java.util.Comparator;

class TableComparator implements Comparator {
	
	public TableComparator() {
		
	}

	/**
	 * The type of o1 picks the branch and o2 is cast to match, so mixed types throw
	 * ClassCastException; any other type compares as equal.
	 */
	public int compare(Object o1, Object o2) {
		if (o1 instanceof Table) {
			return compare((Table) o1, (Table) o2);
		} else if (o1 instanceof RBMutableTreeNode) {
			return compare((RBMutableTreeNode) o1, (RBMutableTreeNode) o2);
		}
		return 0;
	}
	
	protected int compare(Table t1, Table t2) {
		return t1.getName().toUpperCase().compareTo(t2.getName().toUpperCase());
	}
	
	protected int compare(RBMutableTreeNode n1, RBMutableTreeNode n2) {
		return n1.getText().toUpperCase().compareTo(n2.getText().toUpperCase());
	}

}
