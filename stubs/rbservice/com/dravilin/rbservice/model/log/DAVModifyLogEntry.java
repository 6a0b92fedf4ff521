package com.dravilin.rbservice.model.log;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * Details of a WebDAV write that modified the item that ran.
 */
public class DAVModifyLogEntry extends ActionLogDetails {
	private static final long serialVersionUID = 1L;

	public DAVModifyLogEntry(String description) {
		super(description);
	}
}
