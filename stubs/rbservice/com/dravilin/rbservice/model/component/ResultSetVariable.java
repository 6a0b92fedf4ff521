package com.dravilin.rbservice.model.component;

import java.util.LinkedHashMap;
import java.util.Map;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * A named result set: its results (the columns of each row) by name, in the order they were
 * added, and whether it may hold more than one row.
 */
public class ResultSetVariable extends Variable {
	private static final long serialVersionUID = 1L;

	private final Map<String, ResultVariable> results = new LinkedHashMap<String, ResultVariable>();
	private boolean allowMultipleRows = true;

	public ResultSetVariable(String name) {
		super(name);
	}

	public int getType() {
		return 1;
	}

	/** The results by name; the map is live, so clearing it empties the set. */
	public Map<String, ResultVariable> getResults() {
		return results;
	}

	/** Adds the result under its name, replacing one of the same name, and makes it a column of this set. */
	public void addResult(ResultVariable result) {
		result.setResultSet(this);
		results.put(result.getName(), result);
	}

	/** Adds the results the appliance fills itself: the number of rows. */
	public void addReservedResults() {
		addResult(getLengthResult());
	}

	/** The reserved result that holds the number of rows of this set. */
	public ResultVariable getLengthResult() {
		for (ResultVariable result : results.values()) {
			if (result.isReserved() && ResultVariable.LENGTH_ATTRIBUTE.equals(result.getAttribute()))
				return result;
		}
		ResultVariable length = new ResultVariable(ResultVariable.LENGTH_ATTRIBUTE, ResultVariable.LENGTH_ATTRIBUTE, true);
		length.setComment("Number of rows in the result set");
		length.setResultSet(this);
		return length;
	}

	/** True once the set has a name that the rule can refer to it by. */
	public boolean isAssigned() {
		return getName() != null && getName().trim().length() > 0;
	}

	public boolean isAllowMultipleRows() {
		return allowMultipleRows;
	}

	public void setAllowMultipleRows(boolean allowMultipleRows) {
		this.allowMultipleRows = allowMultipleRows;
	}
}
