package com.dravilin.rbservice.model.cause;

import com.dravilin.rbservice.model.Rule;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * What starts a rule. The type tells the kinds apart: "DB" for a change to a table
 * ({@link TriggeredCause}), "SC" for a schedule ({@link ScheduledCause}). The type codes are
 * constants, so callers may compare them by identity.
 */
public abstract class Cause implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private Rule rule;

	/** "DB" or "SC". */
	public abstract String getType();

	/** The rule this cause starts, or null before it is given to one. */
	public Rule getRule() {
		return rule;
	}

	public void setRule(Rule rule) {
		this.rule = rule;
	}
}
