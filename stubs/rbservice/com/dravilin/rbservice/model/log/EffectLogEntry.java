package com.dravilin.rbservice.model.log;

import com.dravilin.rbservice.model.RBObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * One effect that a cause triggered, named after the effect, with the actions it ran in order.
 * Status codes as in {@link CauseLogEntry}; a simulated effect ran without writing anything.
 */
public class EffectLogEntry extends RBObject {
	private static final long serialVersionUID = 1L;

	private final int status;
	private final boolean sim;
	private final String message;
	private final List<ActionLogEntry> actionLogEntries;

	public EffectLogEntry(int id, String name, int status, boolean sim, String message, List<ActionLogEntry> actionLogEntries) {
		super("LOG");
		setId(id);
		setName(name);
		this.status = status;
		this.sim = sim;
		this.message = message;
		this.actionLogEntries = actionLogEntries == null ? new ArrayList<ActionLogEntry>() : actionLogEntries;
	}

	public int getStatus() {
		return status;
	}

	public boolean isSim() {
		return sim;
	}

	public String getMessage() {
		return message;
	}

	public List<ActionLogEntry> getActionLogEntries() {
		return actionLogEntries;
	}
}
