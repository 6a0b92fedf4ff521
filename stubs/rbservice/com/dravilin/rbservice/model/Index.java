package com.dravilin.rbservice.model;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * One column of a database index: an index over n columns comes as n entries of the same name. The
 * name is null for entries the database reports without an index name.
 */
public class Index implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private Column column;

	public Index(String name, Column column) {
		this.name = name;
		this.column = column;
	}

	public String getName() {
		return name;
	}

	public Column getColumn() {
		return column;
	}
}
