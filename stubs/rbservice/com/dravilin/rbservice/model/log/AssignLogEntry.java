package com.dravilin.rbservice.model.log;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * Details of an Assignment action that ran.
 */
public class AssignLogEntry extends ActionLogDetails {
	private static final long serialVersionUID = 1L;

	public AssignLogEntry(String description) {
		super(description);
	}
}
