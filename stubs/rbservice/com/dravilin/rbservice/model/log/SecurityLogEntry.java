package com.dravilin.rbservice.model.log;

import com.dravilin.rbservice.model.RBObject;

import java.sql.Timestamp;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * One entry of the security log. The log type is "LOGIN", "LOGOUT", "LOGINFAIL" or "PASSCHANGE".
 */
public class SecurityLogEntry extends RBObject {
	private static final long serialVersionUID = 1L;

	private final String logType;
	private final String user;
	private final String ip;
	private final Timestamp eventTime;
	private final String message;

	public SecurityLogEntry(int id, String logType, String user, String ip, Timestamp eventTime, String message) {
		super("LOG");
		setId(id);
		this.logType = logType;
		this.user = user;
		this.ip = ip;
		this.eventTime = eventTime;
		this.message = message;
	}

	public String getLogType() {
		return logType;
	}

	/** The user name given, or null when none was. */
	public String getUser() {
		return user;
	}

	/** The address the request came from. */
	public String getIP() {
		return ip;
	}

	public Timestamp getEventTime() {
		return eventTime;
	}

	public String getMessage() {
		return message;
	}
}
