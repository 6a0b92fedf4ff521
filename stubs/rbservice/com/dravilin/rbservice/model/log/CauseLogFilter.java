package com.dravilin.rbservice.model.log;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * Filter of the activity log: time, the statuses shown (all by default) and the rules shown (all
 * while the set is empty).
 */
public class CauseLogFilter extends LogFilter {
	private static final long serialVersionUID = 1L;

	private final Set<Integer> hiddenStatuses = new HashSet<Integer>();
	private Set<Integer> shownRuleIDs = new LinkedHashSet<Integer>();

	public boolean isShownStatus(int status) {
		return !hiddenStatuses.contains(status);
	}

	public void setShownStatus(int status, boolean shown) {
		if (shown)
			hiddenStatuses.remove(status);
		else
			hiddenStatuses.add(status);
	}

	public Set<Integer> getShownRuleIDs() {
		return shownRuleIDs;
	}

	public void setShownRuleIDs(Set<Integer> shownRuleIDs) {
		this.shownRuleIDs = shownRuleIDs == null ? new LinkedHashSet<Integer>() : shownRuleIDs;
	}

	public boolean accept(CauseLogEntry entry) {
		return acceptTime(entry.getEventTime()) && isShownStatus(entry.getStatus())
				&& (shownRuleIDs.isEmpty() || shownRuleIDs.contains(entry.getRuleId()));
	}
}
