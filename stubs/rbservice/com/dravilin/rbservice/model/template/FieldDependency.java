package com.dravilin.rbservice.model.template;

import com.dravilin.rbservice.model.Column;
import com.dravilin.rbservice.model.FieldType;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * A rule's use of a table column: the column as the rule knew it, and whether the cause reads it
 * and an effect writes it.
 */
public class FieldDependency extends TemplateDependency {
	private static final long serialVersionUID = 1L;

	private final Column column;
	private final boolean usedInCause;
	private final boolean usedInEffect;

	public FieldDependency(Column column, boolean usedInCause, boolean usedInEffect) {
		this.column = column;
		this.usedInCause = usedInCause;
		this.usedInEffect = usedInEffect;
	}

	public Column getColumn() {
		return column;
	}

	public String getName() {
		return column.getName();
	}

	public FieldType getType() {
		return column.getFieldType();
	}

	public int getLength() {
		return column.getLength();
	}

	public boolean isUsedInCause() {
		return usedInCause;
	}

	public boolean isUsedInEffect() {
		return usedInEffect;
	}
}
