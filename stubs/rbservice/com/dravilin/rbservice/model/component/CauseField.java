package com.dravilin.rbservice.model.component;

import com.dravilin.rbservice.model.Column;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * A column of the cause table (or of a table joined to it) read as an input.
 */
public class CauseField implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private final Column column;

	public CauseField(Column column) {
		this.column = column;
	}

	public Column getColumn() {
		return column;
	}
}
