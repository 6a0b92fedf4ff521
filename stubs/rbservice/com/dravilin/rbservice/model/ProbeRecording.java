package com.dravilin.rbservice.model;

import java.sql.Timestamp;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * One recording of an event probe: it runs from its start time until it has a stop time.
 * Recordings are the same when their ids match.
 */
public class ProbeRecording implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private final int id;
	private String name;
	private final Timestamp startTime;
	private Timestamp stopTime;

	public ProbeRecording(int id, String name, Timestamp startTime) {
		this.id = id;
		this.name = name;
		this.startTime = startTime;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Timestamp getStartTime() {
		return startTime;
	}

	public Timestamp getStopTime() {
		return stopTime;
	}

	public void setStopTime(Timestamp stopTime) {
		this.stopTime = stopTime;
	}

	public boolean equals(Object o) {
		return o instanceof ProbeRecording && ((ProbeRecording) o).id == id;
	}

	public int hashCode() {
		return id;
	}
}
