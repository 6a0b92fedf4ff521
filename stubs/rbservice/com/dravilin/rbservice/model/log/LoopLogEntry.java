package com.dravilin.rbservice.model.log;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * Details of a Loop action that ran.
 */
public class LoopLogEntry extends ActionLogDetails {
	private static final long serialVersionUID = 1L;

	public LoopLogEntry(String description) {
		super(description);
	}
}
