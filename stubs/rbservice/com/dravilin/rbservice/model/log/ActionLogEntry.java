package com.dravilin.rbservice.model.log;

import com.dravilin.rbservice.model.RBObject;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * One action that an effect ran, with the actions nested in it (loop bodies, branches) in the order
 * they ran. Status codes: 0 OK, 1 error, 3 warning, 4 queued, 6 cycle, 7 pending. The action type
 * is the action's code ("ITER" marks a loop iteration, which has no details of its own).
 */
public class ActionLogEntry extends RBObject {
	private static final long serialVersionUID = 1L;

	private final String actionType;
	private final int status;
	private final String message;
	private final Timestamp startTime;
	private final long duration;
	private final ActionLogDetails details;
	private final List<ActionLogEntry> nestedEntries;

	public ActionLogEntry(int id, String name, String actionType, int status, String message, Timestamp startTime,
			long duration, ActionLogDetails details, List<ActionLogEntry> nestedEntries) {
		super("LOG");
		setId(id);
		setName(name);
		this.actionType = actionType;
		this.status = status;
		this.message = message;
		this.startTime = startTime;
		this.duration = duration;
		this.details = details;
		this.nestedEntries = nestedEntries == null ? new ArrayList<ActionLogEntry>() : nestedEntries;
	}

	public String getActionType() {
		return actionType;
	}

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public Timestamp getStartTime() {
		return startTime;
	}

	/** Milliseconds the action took. */
	public long getDuration() {
		return duration;
	}

	/** Null until the entry is loaded (TsunamiConn.loadActionLogEntry). */
	public ActionLogDetails getDetails() {
		return details;
	}

	public boolean isLoaded() {
		return details != null;
	}

	public List<ActionLogEntry> getNestedEntries() {
		return nestedEntries;
	}
}
