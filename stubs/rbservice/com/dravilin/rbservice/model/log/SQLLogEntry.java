package com.dravilin.rbservice.model.log;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * Details of an SQL Statement action that ran.
 */
public class SQLLogEntry extends ActionLogDetails {
	private static final long serialVersionUID = 1L;

	public SQLLogEntry(String description) {
		super(description);
	}
}
