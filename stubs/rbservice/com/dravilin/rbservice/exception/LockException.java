package com.dravilin.rbservice.exception;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had. */
public class LockException extends Exception {

	private static final long serialVersionUID = 1L;

	public LockException(String message) {
		super(message);
	}
}
