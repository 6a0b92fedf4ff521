package com.dravilin.rbservice.model.log;

import java.sql.Timestamp;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * One entry of the system log, written by one of the appliance's systems ("CMGR", "QMGR", "ADMIN",
 * "LIC", ...). Log levels: 0 error, 1 warning, 2 information, 3 debug. Its type is its log level.
 * It is no RBObject, whose type is the object's type code.
 */
public class SystemsLogEntry implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private final int id;
	private final String system;
	private final int logLevel;
	private final Timestamp eventTime;
	private final String message;
	private final String extra1;

	public SystemsLogEntry(int id, String system, int logLevel, Timestamp eventTime, String message, String extra1) {
		this.id = id;
		this.system = system;
		this.logLevel = logLevel;
		this.eventTime = eventTime;
		this.message = message;
		this.extra1 = extra1;
	}

	public int getId() {
		return id;
	}

	public String getSystem() {
		return system;
	}

	public int getLogLevel() {
		return logLevel;
	}

	/** The same as the log level. */
	public int getType() {
		return logLevel;
	}

	public Timestamp getEventTime() {
		return eventTime;
	}

	public String getMessage() {
		return message;
	}

	/** The agent ID of an agent's entry, otherwise null. */
	public String getExtra1() {
		return extra1;
	}
}
