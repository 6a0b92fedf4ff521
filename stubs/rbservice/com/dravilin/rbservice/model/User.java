package com.dravilin.rbservice.model;

import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Set;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * A user of the appliance. The password is its one-way hash. User type "U" is a standard user; the
 * appliance's built-in users have other types ("B", "S"). groups holds the ids of the groups the user is
 * a member of.
 */
public class User extends RBObject implements Lockable, Assignee {
	private static final long serialVersionUID = 1L;

	private String description;
	private String password;
	private boolean active;
	private String userType = "U";
	private Set<Integer> groups = new HashSet<Integer>();
	private Set<OperationPermission> opPermissions = new HashSet<OperationPermission>();
	private final Timestamp timeCreated = new Timestamp(System.currentTimeMillis());
	private Timestamp lastUpdated = timeCreated;
	private Timestamp lastLoginTime;
	private int numLogins;

	public User(String name, String description, String password, boolean active) {
		super("USER", name, null);
		this.description = description;
		this.password = password;
		this.active = active;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public Set<Integer> getGroups() {
		return groups;
	}

	public void setGroups(Set<Integer> groups) {
		this.groups = groups == null ? new HashSet<Integer>() : groups;
	}

	public Set<OperationPermission> getOpPermissions() {
		return opPermissions;
	}

	public void setOpPermissions(Set<OperationPermission> opPermissions) {
		this.opPermissions = opPermissions;
	}

	public Timestamp getTimeCreated() {
		return timeCreated;
	}

	public Timestamp getLastUpdated() {
		return lastUpdated;
	}

	public void setLastUpdated(Timestamp lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	public Timestamp getLastLoginTime() {
		return lastLoginTime;
	}

	public int getNumLogins() {
		return numLogins;
	}

	/** Counts a login made now. */
	public void recordLogin() {
		lastLoginTime = new Timestamp(System.currentTimeMillis());
		numLogins++;
	}
}
