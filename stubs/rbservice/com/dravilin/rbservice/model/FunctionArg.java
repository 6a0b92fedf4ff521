package com.dravilin.rbservice.model;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * An input of a function. A recurring argument may be given any number of times; it is the last
 * argument of its function.
 */
public class FunctionArg implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String description;
	private boolean recurring;

	public FunctionArg(String name, String description, boolean recurring) {
		this.name = name;
		this.description = description;
		this.recurring = recurring;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public boolean isRecurring() {
		return recurring;
	}
}
