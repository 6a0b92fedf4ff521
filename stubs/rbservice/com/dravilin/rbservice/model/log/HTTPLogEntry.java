package com.dravilin.rbservice.model.log;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * Details of an HTTP action that ran.
 */
public class HTTPLogEntry extends ActionLogDetails {
	private static final long serialVersionUID = 1L;

	public HTTPLogEntry(String description) {
		super(description);
	}
}
