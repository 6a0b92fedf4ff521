package com.dravilin.rbservice.model.log;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * Details of an LDAP Delete action that ran.
 */
public class LDAPDeleteLogEntry extends ActionLogDetails {
	private static final long serialVersionUID = 1L;

	public LDAPDeleteLogEntry(String description) {
		super(description);
	}
}
