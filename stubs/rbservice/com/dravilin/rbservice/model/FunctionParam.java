package com.dravilin.rbservice.model;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * A setting of a function, of type "BOOL", "STR", "CHAR", "INT" or "LIST". BOOL parameters of one
 * non-zero group are alternatives of which one is chosen. The LIST parameters of one name are the
 * choices of one list: each is one choice, described by its description, and extra1 is the value
 * that selects it.
 */
public class FunctionParam implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String longName;
	private String description;
	private String paramTypeID;
	private int groupID;
	private String defaultValue;
	private String extra1;

	public FunctionParam(int id, String name, String longName, String description, String paramTypeID,
			int groupID, String defaultValue, String extra1) {
		this.id = id;
		this.name = name;
		this.longName = longName;
		this.description = description;
		this.paramTypeID = paramTypeID;
		this.groupID = groupID;
		this.defaultValue = defaultValue;
		this.extra1 = extra1;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLongName() {
		return longName;
	}

	public String getDescription() {
		return description;
	}

	public String getParamTypeID() {
		return paramTypeID;
	}

	/** 0 unless the parameter is one of a group of alternatives. */
	public int getGroupID() {
		return groupID;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public String getExtra1() {
		return extra1;
	}
}
