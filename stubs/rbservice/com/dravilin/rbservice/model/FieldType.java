package com.dravilin.rbservice.model;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * The SQL type of a column, as the database names it (e.g. "varchar"), with the appliance's id for it.
 */
public class FieldType implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;

	public FieldType(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}
}
