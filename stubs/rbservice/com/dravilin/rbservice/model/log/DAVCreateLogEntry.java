package com.dravilin.rbservice.model.log;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * Details of a WebDAV write that created the item that ran.
 */
public class DAVCreateLogEntry extends ActionLogDetails {
	private static final long serialVersionUID = 1L;

	public DAVCreateLogEntry(String description) {
		super(description);
	}
}
