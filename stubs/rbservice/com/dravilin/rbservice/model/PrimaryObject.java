package com.dravilin.rbservice.model;

import java.util.HashSet;
import java.util.Set;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * An owned object that may be locked and carries permissions. readable and writable are what the
 * appliance grants the session's user; loaded is false for the summary copies the appliance lists.
 */
public abstract class PrimaryObject extends RBObject implements Lockable, Permissionable {
	private static final long serialVersionUID = 1L;

	private HashSet<Permission> permissions = new HashSet<Permission>();
	private boolean readable = true;
	private boolean writable = true;
	private boolean loaded = true;

	protected PrimaryObject(String type, String name, User owner) {
		super(type, name, owner);
	}

	public Set<Permission> getPermissions() {
		return permissions;
	}

	public void setPermissions(Set<Permission> permissions) {
		this.permissions = permissions == null ? new HashSet<Permission>() : new HashSet<Permission>(permissions);
	}

	public boolean isReadable() {
		return readable;
	}

	public void setReadable(boolean readable) {
		this.readable = readable;
	}

	public boolean isWritable() {
		return writable;
	}

	public void setWritable(boolean writable) {
		this.writable = writable;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}
}
