package com.dravilin.rbservice.model;

import java.util.HashSet;
import java.util.Set;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * A table of a database datasource. Its primary keys are the columns that identify a row for the
 * appliance: the database's own keys when they are detected automatically, otherwise the ones
 * chosen in the console. A single-row table is treated as a sequence of values rather than a set
 * of rows. loaded is false until the columns were fetched once.
 */
public class Table extends RBObject {
	private static final long serialVersionUID = 1L;

	private Datasource database;
	private String schema;
	private HashSet<Column> primaryKeys = new HashSet<Column>();
	private boolean autoDetectKeys = true;
	private boolean singleRow;
	private boolean loaded;

	public Table(Datasource database, String schema, String name) {
		super("TABLE", name, null);
		this.database = database;
		this.schema = schema;
	}

	/** The datasource that holds this table. */
	public Datasource getDatabase() {
		return database;
	}

	public String getSchema() {
		return schema;
	}

	/** The name qualified by the schema, e.g. "public.orders"; the plain name when there is no schema. */
	public String getFullName() {
		if (schema == null || schema.length() == 0)
			return getName();
		return schema + "." + getName();
	}

	/** Identifies the table among all tables of all datasources: datasource id and full name. */
	public String getCode() {
		return (database == null ? 0 : database.getId()) + ":" + getFullName();
	}

	/** A HashSet of the key columns. */
	public Set<Column> getPrimaryKeys() {
		return primaryKeys;
	}

	public void setPrimaryKeys(Set<Column> primaryKeys) {
		this.primaryKeys = primaryKeys == null ? new HashSet<Column>() : new HashSet<Column>(primaryKeys);
	}

	public boolean isAutoDetectKeys() {
		return autoDetectKeys;
	}

	public void setAutoDetectKeys(boolean autoDetectKeys) {
		this.autoDetectKeys = autoDetectKeys;
	}

	public boolean isSingleRow() {
		return singleRow;
	}

	public void setSingleRow(boolean singleRow) {
		this.singleRow = singleRow;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}
}
