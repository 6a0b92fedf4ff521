package com.dravilin.rbservice.model.log;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * Details of a Stop action that ran.
 */
public class StopLogEntry extends ActionLogDetails {
	private static final long serialVersionUID = 1L;

	public StopLogEntry(String description) {
		super(description);
	}
}
