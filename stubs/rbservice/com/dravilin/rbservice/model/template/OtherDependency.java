package com.dravilin.rbservice.model.template;

import com.dravilin.rbservice.model.Datasource;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * A rule's use of a datasource that is no database (an LDAP directory, a WebDAV or mail server, ...).
 */
public class OtherDependency extends TemplateDependency {
	private static final long serialVersionUID = 1L;

	private final Datasource datasource;

	public OtherDependency(Datasource datasource) {
		this.datasource = datasource;
	}

	public Datasource getDatasource() {
		return datasource;
	}
}
