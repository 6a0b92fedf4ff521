package com.dravilin.rbservice.model.template;

import com.dravilin.rbservice.model.RBObject;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * An object (a datasource) that can satisfy a dependency.
 */
public class DependencyMatch implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private final RBObject object;

	public DependencyMatch(RBObject object) {
		this.object = object;
	}

	public RBObject getObject() {
		return object;
	}
}
