package com.dravilin.rbservice.model.template;

import com.dravilin.rbservice.model.Datasource;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * A rule's use of a datasource: whether it reads it, writes it, or takes its cause from it. The
 * details name what it reaches (the database, the bind DN, the base URL).
 */
public abstract class DatasourceDependency extends TemplateDependency {
	private static final long serialVersionUID = 1L;

	private final Datasource datasource;
	private final String details;
	private final boolean read;
	private final boolean write;
	private final boolean cause;

	protected DatasourceDependency(Datasource datasource, String details, boolean read, boolean write, boolean cause) {
		this.datasource = datasource;
		this.details = details;
		this.read = read;
		this.write = write;
		this.cause = cause;
	}

	/** "db", "ldap" or "http". */
	public abstract String getDependencyType();

	public Datasource getDatasource() {
		return datasource;
	}

	/** The name of the datasource the rule uses. */
	public String getName() {
		return datasource.getName();
	}

	public String getDetails() {
		return details;
	}

	public boolean isRead() {
		return read;
	}

	public boolean isWrite() {
		return write;
	}

	public boolean isCause() {
		return cause;
	}
}
