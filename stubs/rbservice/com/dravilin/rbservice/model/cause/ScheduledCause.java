package com.dravilin.rbservice.model.cause;

import com.dravilin.rbservice.model.ScheduledEvent;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * The cause of a rule that runs on a schedule: the scheduled event that says when.
 */
public class ScheduledCause extends Cause {
	private static final long serialVersionUID = 1L;

	private ScheduledEvent scheduledEvent;

	public String getType() {
		return "SC";
	}

	/** The schedule, or null before one is set. */
	public ScheduledEvent getScheduledEvent() {
		return scheduledEvent;
	}

	public void setScheduledEvent(ScheduledEvent scheduledEvent) {
		this.scheduledEvent = scheduledEvent;
	}
}
