package com.dravilin.rbservice.model;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * A project holding rules. Its kind is told by the project type: "BLK" standard, "REP" mirroring,
 * "EVP" event probe.
 */
public abstract class Project extends PrimaryObject {
	private static final long serialVersionUID = 1L;

	private String description;

	protected Project(String name, String description, User owner) {
		super("PROJECT", name, owner);
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public abstract String getProjectType();
}
