package com.dravilin.rbservice.model.log;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * Details of an LDAP Modify action that ran.
 */
public class LDAPModifyLogEntry extends ActionLogDetails {
	private static final long serialVersionUID = 1L;

	public LDAPModifyLogEntry(String description) {
		super(description);
	}
}
