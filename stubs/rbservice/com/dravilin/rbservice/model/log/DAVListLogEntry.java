package com.dravilin.rbservice.model.log;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * Details of a WebDAV List Items action that ran.
 */
public class DAVListLogEntry extends ActionLogDetails {
	private static final long serialVersionUID = 1L;

	public DAVListLogEntry(String description) {
		super(description);
	}
}
