package com.dravilin.rbservice.model.log;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * Details of a Database action that ran.
 */
public class DBLogEntry extends ActionLogDetails {
	private static final long serialVersionUID = 1L;

	public DBLogEntry(String description) {
		super(description);
	}
}
