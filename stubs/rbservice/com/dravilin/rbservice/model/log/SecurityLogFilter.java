package com.dravilin.rbservice.model.log;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * Filter of the security log: time and the log types shown (all four by default); the set is
 * changed in place.
 */
public class SecurityLogFilter extends LogFilter {
	private static final long serialVersionUID = 1L;

	private final Set<String> types = new LinkedHashSet<String>();

	public SecurityLogFilter() {
		types.add("LOGIN");
		types.add("LOGOUT");
		types.add("LOGINFAIL");
		types.add("PASSCHANGE");
	}

	public Set<String> getTypes() {
		return types;
	}

	public boolean accept(SecurityLogEntry entry) {
		return acceptTime(entry.getEventTime()) && types.contains(entry.getLogType());
	}
}
