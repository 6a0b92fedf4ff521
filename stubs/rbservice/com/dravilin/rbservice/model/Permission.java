package com.dravilin.rbservice.model;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * The read and write permission of an assignee (user or group) on an object: "A" allow, "D" deny, "I" imply.
 */
public class Permission implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private Assignee assignee;
	private String objectType;
	private int objectID;
	private String readPermission = "I";
	private String writePermission = "I";

	public Assignee getAssignee() {
		return assignee;
	}

	public void setAssignee(Assignee assignee) {
		this.assignee = assignee;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public int getObjectID() {
		return objectID;
	}

	public void setObjectID(int objectID) {
		this.objectID = objectID;
	}

	public String getReadPermission() {
		return readPermission;
	}

	public void setReadPermission(String readPermission) {
		this.readPermission = readPermission;
	}

	public String getWritePermission() {
		return writePermission;
	}

	public void setWritePermission(String writePermission) {
		this.writePermission = writePermission;
	}
}
