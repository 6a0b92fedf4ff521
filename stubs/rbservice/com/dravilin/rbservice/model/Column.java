package com.dravilin.rbservice.model;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * A column of a table, with its SQL type, length, scale and the flags the database reports. Whether a
 * column may feed a cause or take an effect's value is the appliance's judgement of its type.
 */
public class Column extends RBObject {
	private static final long serialVersionUID = 1L;

	private Table table;
	private FieldType fieldType;
	private int length;
	private int scale;
	private boolean nullable;
	private boolean autoIncrement;
	private boolean primaryKey;
	private boolean validCauseField;
	private boolean validEffectField;

	public Column(Table table, String name, FieldType fieldType, int length, int scale, boolean nullable,
			boolean autoIncrement, boolean primaryKey, boolean validCauseField, boolean validEffectField) {
		super("COLUMN", name, null);
		this.table = table;
		this.fieldType = fieldType;
		this.length = length;
		this.scale = scale;
		this.nullable = nullable;
		this.autoIncrement = autoIncrement;
		this.primaryKey = primaryKey;
		this.validCauseField = validCauseField;
		this.validEffectField = validEffectField;
	}

	public Table getTable() {
		return table;
	}

	public int getTableID() {
		return table == null ? 0 : table.getId();
	}

	/** Identifies the column among all columns of all datasources: its table's code and its name. */
	public String getCode() {
		return (table == null ? "" : table.getCode()) + "." + getName();
	}

	public FieldType getFieldType() {
		return fieldType;
	}

	/** The name of the column's SQL type, which the column shows as its type. */
	public String getType() {
		return fieldType == null ? null : fieldType.getName();
	}

	public int getLength() {
		return length;
	}

	/** The digits after the decimal point; 0 for non-numeric types. */
	public int getScale() {
		return scale;
	}

	public boolean isNullable() {
		return nullable;
	}

	public boolean isAutoIncrement() {
		return autoIncrement;
	}

	/** True when the column belongs to the table's primary key in the database. */
	public boolean isPrimaryKey() {
		return primaryKey;
	}

	public boolean isValidCauseField() {
		return validCauseField;
	}

	public boolean isValidEffectField() {
		return validEffectField;
	}
}
