package com.dravilin.rbservice.model.template;

import com.dravilin.rbservice.model.Datasource;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * A rule's use of a WebDAV datasource.
 */
public class HttpDependency extends DatasourceDependency {
	private static final long serialVersionUID = 1L;

	public HttpDependency(Datasource datasource, String details, boolean read, boolean write, boolean cause) {
		super(datasource, details, read, write, cause);
	}

	public String getDependencyType() {
		return "http";
	}
}
