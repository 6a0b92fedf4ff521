package com.dravilin.rbservice.exception;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had. */
public class DuplicateEntryException extends Exception {

	private static final long serialVersionUID = 1L;

	public DuplicateEntryException(String message) {
		super(message);
	}
}
