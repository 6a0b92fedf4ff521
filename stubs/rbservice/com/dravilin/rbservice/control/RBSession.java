package com.dravilin.rbservice.control;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had. */

import com.dravilin.rbservice.model.User;

import java.sql.Timestamp;

/**
 * One login session on the appliance, as the sessions list shows it: who, from where, since when
 * and when last used. The session ID picks the session for messages and termination.
 */
public class RBSession implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String sessionID;
	private User user;
	private String ipAddress;
	private Timestamp timeCreated;
	private Timestamp lastAccessed;

	public RBSession(String sessionID, User user, String ipAddress, Timestamp timeCreated) {
		this.sessionID = sessionID;
		this.user = user;
		this.ipAddress = ipAddress;
		this.timeCreated = timeCreated;
		this.lastAccessed = timeCreated;
	}

	public String getSessionID()            { return this.sessionID; }
	public User getUser()                   { return this.user; }
	public String getIpAddress()            { return this.ipAddress; }
	public Timestamp getTimeCreated()       { return this.timeCreated; }
	public Timestamp getLastAccessed()      { return this.lastAccessed; }
	public void setLastAccessed(Timestamp value) { this.lastAccessed = value; }
}
