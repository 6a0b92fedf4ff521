package com.dravilin.rbservice.model;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * A function that a user defines and owns; user functions make up the group "User". Its name is
 * also the name it is shown by.
 */
public abstract class UserFunction extends Function {
	private static final long serialVersionUID = 1L;

	protected UserFunction(String name, String description, User owner, int minInputs, int maxInputs) {
		super("USERFUNC", name, null, description, owner, minInputs, maxInputs, false, false);
	}

	public String getFunctionGroup() {
		return "User";
	}
}
