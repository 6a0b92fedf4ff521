package com.dravilin.rbservice.model.log;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * The type-specific part of an action log entry; its subclass tells which kind of action ran.
 */
public abstract class ActionLogDetails implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private final String description;

	protected ActionLogDetails(String description) {
		this.description = description;
	}

	/** What the action did, as HTML. */
	public String getDescription() {
		return description;
	}
}
