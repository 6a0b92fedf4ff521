package com.dravilin.rbservice.exception;

import com.dravilin.rbservice.model.Rule;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had. */
public class RuleException extends Exception {

	private static final long serialVersionUID = 1L;

	/** The rule that stands in the way (e.g. an active rule on the same table), or null. */
	private Rule existingRule;

	public RuleException(String message) {
		this(message, null);
	}

	public RuleException(String message, Rule existingRule) {
		super(message);
		this.existingRule = existingRule;
	}

	public Rule getExistingRule() {
		return this.existingRule;
	}
}
