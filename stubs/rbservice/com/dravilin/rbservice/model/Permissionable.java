package com.dravilin.rbservice.model;

import java.util.Set;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had. */
public interface Permissionable {
	/** The permissions set on this object; a HashSet that callers may clone and add to. */
	Set<Permission> getPermissions();

	void setPermissions(Set<Permission> permissions);
}
