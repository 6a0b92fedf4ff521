package com.dravilin.rbservice.model;

import java.sql.Timestamp;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * A report on the activity of some rules, mailed to its recipients every frequency minutes from the next
 * time due, as plain text or "HTML".
 */
public class Report extends PrimaryObject {
	private static final long serialVersionUID = 1L;

	private int frequency;
	private String to;
	private Timestamp nextTimeDue;
	private Timestamp lastTimeRun;
	private String format;
	private Set<Integer> rules = new LinkedHashSet<Integer>();
	private boolean skipIfNoData;

	public Report(String name, User owner, int frequency, String to, Timestamp nextTimeDue, String format) {
		super("REPORT", name, owner);
		this.frequency = frequency;
		this.to = to;
		this.nextTimeDue = nextTimeDue;
		this.format = format;
	}

	/** Minutes between two runs. */
	public int getFrequency() {
		return frequency;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public Timestamp getNextTimeDue() {
		return nextTimeDue;
	}

	public void setNextTimeDue(Timestamp nextTimeDue) {
		this.nextTimeDue = nextTimeDue;
	}

	public Timestamp getLastTimeRun() {
		return lastTimeRun;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	/** The ids of the rules reported on, in the order they were chosen. */
	public Set<Integer> getRules() {
		return rules;
	}

	public void setRules(Set<Integer> rules) {
		this.rules = rules;
	}

	public boolean isSkipIfNoData() {
		return skipIfNoData;
	}

	public void setSkipIfNoData(boolean skipIfNoData) {
		this.skipIfNoData = skipIfNoData;
	}
}
