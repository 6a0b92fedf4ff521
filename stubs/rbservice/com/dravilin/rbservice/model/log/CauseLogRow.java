package com.dravilin.rbservice.model.log;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * One column value of the row change that caused a rule to fire: its value before and after the
 * change (null where an insert has no before or a delete no after value).
 */
public class CauseLogRow implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private final String table;
	private final String name;
	private final String preValue;
	private final String postValue;

	public CauseLogRow(String table, String name, String preValue, String postValue) {
		this.table = table;
		this.name = name;
		this.preValue = preValue;
		this.postValue = postValue;
	}

	/** The table of the column, or null when it is the cause table. */
	public String getTable() {
		return table;
	}

	public String getName() {
		return name;
	}

	public String getPreValue() {
		return preValue;
	}

	public String getPostValue() {
		return postValue;
	}
}
