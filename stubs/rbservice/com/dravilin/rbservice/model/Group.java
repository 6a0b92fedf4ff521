package com.dravilin.rbservice.model;

import java.util.HashSet;
import java.util.Set;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * A group of users. Group type "U" is a standard group; the appliance's built-in groups are "A"
 * (administrators), "E" (everyone) and "S" (system).
 */
public class Group extends RBObject implements Lockable, Assignee {
	private static final long serialVersionUID = 1L;

	private String description;
	private boolean active;
	private String groupType = "U";
	private Set<OperationPermission> opPermissions = new HashSet<OperationPermission>();

	public Group(String name, String description, boolean active) {
		super("GROUP", name, null);
		this.description = description;
		this.active = active;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getGroupType() {
		return groupType;
	}

	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

	public Set<OperationPermission> getOpPermissions() {
		return opPermissions;
	}

	public void setOpPermissions(Set<OperationPermission> opPermissions) {
		this.opPermissions = opPermissions;
	}
}
