package com.dravilin.rbservice.model.component;

import com.dravilin.rbservice.model.Column;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * A column of the destination table, with the function whose result a database effect writes
 * into it. As an input it names the destination column itself.
 */
public class EffectField implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private final Column column;
	private AppliedFunction appliedFunction;

	public EffectField(Column column) {
		this.column = column;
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
