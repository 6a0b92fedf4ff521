package com.dravilin.rbservice.model.component;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * A result of a result set as an input: which row is read is given either by an index expression
 * or, with no expression, by joining the values of all rows with a separator.
 */
public class AppliedResultSet implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private final ResultVariable result;
	private DynamicString expression;
	private String sep;

	/** Reads the result of the only row there is (reserved results). */
	public AppliedResultSet(ResultVariable result) {
		this.result = result;
	}

	public AppliedResultSet(DynamicString expression, ResultVariable result) {
		this.expression = expression;
		this.result = result;
	}

	public AppliedResultSet(String sep, ResultVariable result) {
		this.sep = sep;
		this.result = result;
	}

	public ResultVariable getResult() {
		return result;
	}

	public DynamicString getExpression() {
		return expression;
	}

	public void setExpression(DynamicString expression) {
		this.expression = expression;
	}

	public String getSep() {
		return sep;
	}

	public void setSep(String sep) {
		this.sep = sep;
	}
}
