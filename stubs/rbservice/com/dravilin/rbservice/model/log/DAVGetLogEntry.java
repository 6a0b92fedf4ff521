package com.dravilin.rbservice.model.log;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * Details of a WebDAV Get Item action that ran.
 */
public class DAVGetLogEntry extends ActionLogDetails {
	private static final long serialVersionUID = 1L;

	public DAVGetLogEntry(String description) {
		super(description);
	}
}
