package com.dravilin.rbservice.model.component;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * A single result: its name (the alias the rule reads it by) and the attribute (column, LDAP
 * attribute or property) it is filled from. A result that belongs to a result set knows that set.
 * Reserved results are filled by the appliance itself (the row count of a set, the system
 * variables).
 */
public class ResultVariable extends Variable {
	private static final long serialVersionUID = 1L;

	/** Attribute of the reserved result that holds the number of rows of its set. */
	static final String LENGTH_ATTRIBUTE = "_length";

	private static final Map<String, ResultVariable> SYSTEM_VARIABLES = createSystemVariables();

	private String attribute;
	private ResultSetVariable resultSet;
	private boolean reserved;
	private boolean iterator;

	public ResultVariable(String name) {
		this("", name);
	}

	public ResultVariable(String attribute, String name) {
		super(name);
		this.attribute = attribute;
	}

	ResultVariable(String attribute, String name, boolean reserved) {
		this(attribute, name);
		this.reserved = reserved;
	}

	/** The result that holds the distinguished name of each entry an LDAP query finds. */
	public static ResultVariable createDNResult() {
		return new ResultVariable("_dn", "DN");
	}

	/** The variables the appliance fills for every rule run, by name, in a fixed order. */
	public static Map<String, ResultVariable> getSystemVariables() {
		return SYSTEM_VARIABLES;
	}

	private static Map<String, ResultVariable> createSystemVariables() {
		Map<String, ResultVariable> map = new LinkedHashMap<String, ResultVariable>();
		String[][] vars = {{"_date", "CurrentDate", "The date the rule runs (yyyy-MM-dd)"},
		                   {"_time", "CurrentTime", "The time the rule runs (HH:mm:ss)"},
		                   {"_rule", "RuleName", "The name of the running rule"}};
		for (String[] var : vars) {
			ResultVariable result = new ResultVariable(var[0], var[1], true);
			result.setComment(var[2]);
			map.put(result.getName(), result);
		}
		return Collections.unmodifiableMap(map);
	}

	public int getType() {
		return 0;
	}

	public String getAttribute() {
		return attribute;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	/** The set this result is a column of, or null for a result of its own. */
	public ResultSetVariable getResultSet() {
		return resultSet;
	}

	void setResultSet(ResultSetVariable resultSet) {
		this.resultSet = resultSet;
	}

	public boolean isReserved() {
		return reserved;
	}

	/** True when a loop counts with this result. */
	public boolean isIterator() {
		return iterator;
	}

	public void setIterator(boolean iterator) {
		this.iterator = iterator;
	}
}
