package com.dravilin.rbservice.model;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * A standard project, whose rules the user writes.
 */
public class BlankProject extends Project {
	private static final long serialVersionUID = 1L;

	public BlankProject(String name, String description, User owner) {
		super(name, description, owner);
	}

	public String getProjectType() {
		return "BLK";
	}
}
