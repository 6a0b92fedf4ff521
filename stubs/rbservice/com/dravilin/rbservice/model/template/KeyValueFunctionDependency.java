package com.dravilin.rbservice.model.template;

import com.dravilin.rbservice.model.KeyValueFunction;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * A rule's use of a key/value user function.
 */
public class KeyValueFunctionDependency extends TemplateDependency {
	private static final long serialVersionUID = 1L;

	private final KeyValueFunction userFunction;

	public KeyValueFunctionDependency(KeyValueFunction userFunction) {
		this.userFunction = userFunction;
	}

	public KeyValueFunction getUserFunction() {
		return userFunction;
	}
}
