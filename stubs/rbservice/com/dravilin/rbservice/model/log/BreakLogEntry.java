package com.dravilin.rbservice.model.log;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * Details of a Break action that ran.
 */
public class BreakLogEntry extends ActionLogDetails {
	private static final long serialVersionUID = 1L;

	public BreakLogEntry(String description) {
		super(description);
	}
}
