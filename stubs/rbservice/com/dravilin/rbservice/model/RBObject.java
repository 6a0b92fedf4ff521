package com.dravilin.rbservice.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * Common base of the named objects: an id given by the appliance (0 until saved), a name, the type code
 * that permissions and locks name ("DS", "PROJECT", "RULE", "REPORT", "USERFUNC", "SYSFUNC", "DIAGRAM",
 * "USER", "GROUP", ...), an owner and the locks held on it. Subclasses that may be locked implement
 * {@link Lockable}, whose methods are held here.
 */
public abstract class RBObject implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private final String type;
	private User owner;
	private List<Lock> locks = new ArrayList<Lock>();

	protected RBObject(String type) {
		this.type = type;
	}

	protected RBObject(String type, String name, User owner) {
		this.type = type;
		this.name = name;
		this.owner = owner;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The type code of this object, as permissions and locks name it. */
	public String getType() {
		return type;
	}

	public User getOwner() {
		return owner;
	}

	public void setOwner(User owner) {
		this.owner = owner;
	}

	/** The locks held on this object, in the order they were taken; the list supports removal. */
	public List<Lock> getLocks() {
		return locks;
	}

	/** Gives this object a lock list of its own, as a copy needs. */
	protected void setLocks(List<Lock> locks) {
		this.locks = locks;
	}

	/** The first exclusive ("X") lock held on this object, or null when nobody holds one. */
	public Lock getExclusiveLock() {
		for (Lock lock : locks) {
			if ("X".equals(lock.getLockType()))
				return lock;
		}
		return null;
	}

	/** Two saved objects are the same when their class and id match; unsaved ones (id 0) only when identical. */
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || o.getClass() != getClass())
			return false;
		RBObject other = (RBObject) o;
		return id != 0 && id == other.id;
	}

	public int hashCode() {
		return id != 0 ? getClass().hashCode() * 31 + id : System.identityHashCode(this);
	}

	public String toString() {
		return name;
	}
}
