package com.dravilin.rbservice.model.template;

import com.dravilin.rbservice.model.Column;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * The mapping of a field dependency to a column. The column is checked against the column the rule
 * knew: errors (type, cause, effect) before warnings (length, nulls, keys).
 */
public class FieldBinding extends Binding {
	private static final long serialVersionUID = 1L;

	public FieldBinding(FieldDependency dependency, TableBinding parent) {
		super(dependency, parent);
	}

	public State getState() {
		Column column = (Column) getBindObject();
		if (column == null)
			return State.unmapped;
		FieldDependency dep = (FieldDependency) getDependency();
		Column known = dep.getColumn();
		if (column.getFieldType().getId() != dep.getType().getId())
			return State.typeMismatch;
		if (dep.isUsedInCause() && !column.isValidCauseField())
			return State.unsupportedCause;
		if (dep.isUsedInEffect() && !column.isValidEffectField())
			return State.unsupportedEffect;
		if (dep.getLength() != column.getLength() || known.getScale() != column.getScale())
			return State.lengthMismatch;
		if (dep.isUsedInEffect() && known.isNullable() && !column.isNullable())
			return State.nullableConflict;
		if (known.isPrimaryKey() && !column.isPrimaryKey())
			return State.keyToNonKey;
		if (!known.isPrimaryKey() && column.isPrimaryKey())
			return State.nonKeyToKey;
		return State.ok;
	}
}
