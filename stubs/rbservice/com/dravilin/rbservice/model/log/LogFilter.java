package com.dravilin.rbservice.model.log;

import java.sql.Timestamp;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * The time part of a log filter, in one of three modes: the last N entries (the default, 100), the
 * entries of the last N days, or the entries from a start to an end time. Setting one mode clears
 * the others. The appliance returns the entries that {@code accept} lets through, newest first,
 * at most {@link #getPreviousEntries()} of them in the first mode.
 */
public abstract class LogFilter implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private int previousEntries = 100;
	private int previousDays;
	private Timestamp startTime;
	private Timestamp endTime;

	public int getPreviousEntries() {
		return previousEntries;
	}

	public void setPreviousEntries(int previousEntries) {
		this.previousEntries = previousEntries;
		previousDays = 0;
		startTime = null;
		endTime = null;
	}

	public int getPreviousDays() {
		return previousDays;
	}

	public void setPreviousDays(int previousDays) {
		this.previousDays = previousDays;
		previousEntries = 0;
		startTime = null;
		endTime = null;
	}

	public Timestamp getStartTime() {
		return startTime;
	}

	public void setStartTime(Timestamp startTime) {
		this.startTime = startTime;
		previousEntries = 0;
		previousDays = 0;
	}

	public Timestamp getEndTime() {
		return endTime;
	}

	public void setEndTime(Timestamp endTime) {
		this.endTime = endTime;
		previousEntries = 0;
		previousDays = 0;
	}

	/** Whether an entry of this time falls in the filter's days or time range (any time in entries mode). */
	protected boolean acceptTime(Timestamp eventTime) {
		if (previousEntries > 0)
			return true;
		if (previousDays > 0)
			return eventTime.getTime() >= System.currentTimeMillis() - previousDays * 86400000L;
		return (startTime == null || !eventTime.before(startTime)) && (endTime == null || !eventTime.after(endTime));
	}
}
