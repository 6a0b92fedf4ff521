package com.dravilin.rbservice.model.log;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * Details of an Assertion action that ran; a negated assertion tests for false.
 */
public class AssertLogEntry extends ActionLogDetails {
	private static final long serialVersionUID = 1L;

	private final boolean negated;

	public AssertLogEntry(String description, boolean negated) {
		super(description);
		this.negated = negated;
	}

	public boolean isNegated() {
		return negated;
	}
}
