package com.dravilin.rbservice.exception;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had. */
public class UnexpectedException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnexpectedException(String message) {
		super(message);
	}

	/**
	 * Wraps a failure that the caller does not handle itself; the message is the cause's.
	 */
	public UnexpectedException(Throwable cause) {
		super(cause);
	}
}
