package com.dravilin.rbservice.exception;

import java.util.ArrayList;
import java.util.List;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had. */
public class ReplicationException extends Exception {

	private static final long serialVersionUID = 1L;

	/** One line per mismatch found between the publisher and a subscriber. */
	private List<String> errors;

	public ReplicationException(String message, List<String> errors) {
		super(message);
		this.errors = new ArrayList<String>(errors);
	}

	public List<String> getErrors() {
		return this.errors;
	}
}
