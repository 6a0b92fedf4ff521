package com.dravilin.rbservice.model;

import java.sql.Timestamp;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * A lock held by a user on an object: lock type "X" (exclusive) or "R" (read). The object's type and id and
 * the user's id are read from the object and the user. As an RBObject (type "LOCK", named after the locked
 * object, its id the appliance's key of the lock) a lock stands in the lock list for itself.
 */
public class Lock extends RBObject {
	private static final long serialVersionUID = 1L;

	private final String lockType;
	private final User user;
	private final RBObject object;
	private final Timestamp lastUpdated;

	public Lock(String lockType, User user, RBObject object) {
		super("LOCK", object.getName(), null);
		this.lockType = lockType;
		this.user = user;
		this.object = object;
		this.lastUpdated = new Timestamp(System.currentTimeMillis());
	}

	public String getLockType() {
		return lockType;
	}

	public User getUser() {
		return user;
	}

	public int getUserID() {
		return user.getId();
	}

	public RBObject getObject() {
		return object;
	}

	public String getObjectType() {
		return object.getType();
	}

	public int getObjectID() {
		return object.getId();
	}

	public Timestamp getLastUpdated() {
		return lastUpdated;
	}
}
