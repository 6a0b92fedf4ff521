package com.dravilin.rbservice.model.log;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * Details of an LDAP Move action that ran.
 */
public class LDAPMoveLogEntry extends ActionLogDetails {
	private static final long serialVersionUID = 1L;

	public LDAPMoveLogEntry(String description) {
		super(description);
	}
}
