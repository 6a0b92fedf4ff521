package com.dravilin.rbservice.model.component;

import java.util.LinkedHashMap;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * The variables visible at a place in a rule, in the order they were put. A result and a result
 * set may share a name, so lookups go by kind and name, whatever key an entry was put under.
 */
public class VariableHash extends LinkedHashMap<String, Variable> {
	private static final long serialVersionUID = 1L;

	/** The single result of that name, or null. */
	public ResultVariable getResult(String name) {
		return (ResultVariable) find(name, 0);
	}

	/** The result set of that name, or null. */
	public ResultSetVariable getResultSet(String name) {
		return (ResultSetVariable) find(name, 1);
	}

	private Variable find(String name, int type) {
		Variable found = null;
		// The last one put wins, as a later definition hides an earlier one.
		for (Variable variable : values()) {
			if (variable != null && variable.getType() == type && name.equals(variable.getName()))
				found = variable;
		}
		return found;
	}
}
