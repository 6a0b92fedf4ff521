package com.dravilin.rbservice.model;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had. */
public interface Assignee {
	int getId();
}
