package com.dravilin.rbservice.model.component;

import com.dravilin.rbservice.model.Column;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * A key column of the destination table, with the function whose result finds the rows a database
 * effect changes, and whether the column is also written.
 */
public class KeyField implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private final Column column;
	private final boolean written;
	private AppliedFunction appliedFunction;

	public KeyField(Column column, boolean written) {
		this.column = column;
		this.written = written;
	}

	public Column getColumn() {
		return column;
	}

	public AppliedFunction getAppliedFunction() {
		return appliedFunction;
	}

	public void setAppliedFunction(AppliedFunction appliedFunction) {
		this.appliedFunction = appliedFunction;
	}
}
