package com.dravilin.rbservice.model;

import java.util.List;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had. */
public interface Lockable {
	/** The exclusive ("X") lock held on this object, or null. */
	Lock getExclusiveLock();

	/** The locks held on this object; the list supports removal through its iterator. */
	List<Lock> getLocks();

	User getOwner();

	void setOwner(User owner);
}
