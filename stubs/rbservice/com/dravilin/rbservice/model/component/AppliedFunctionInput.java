package com.dravilin.rbservice.model.component;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * One input of an applied function. Its type tells what the value is: 0 a constant (String),
 * 1 a cause field, 2 a result variable, 3 an input still required, 4 a destination field,
 * 5 a result of a result set, 6 a nested applied function. A cause field is read before or after
 * the update that triggered the rule.
 */
public class AppliedFunctionInput implements java.io.Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	private static final int CONSTANT = 0;
	private static final int CAUSE_FIELD = 1;
	private static final int RESULT = 2;
	private static final int DEST_FIELD = 4;
	private static final int RESULT_SET = 5;
	private static final int FUNCTION = 6;

	private final int type;
	private Object value;
	private boolean pre;

	private AppliedFunctionInput(int type, Object value) {
		this.type = type;
		this.value = value;
	}

	public static AppliedFunctionInput createConstantInput(String value) {
		return new AppliedFunctionInput(CONSTANT, value);
	}

	public static AppliedFunctionInput createCauseFieldInput(CauseField causeField) {
		return new AppliedFunctionInput(CAUSE_FIELD, causeField);
	}

	public static AppliedFunctionInput createResultInput(ResultVariable result) {
		return new AppliedFunctionInput(RESULT, result);
	}

	public static AppliedFunctionInput createDestFieldInput(EffectField effectField) {
		return new AppliedFunctionInput(DEST_FIELD, effectField);
	}

	public static AppliedFunctionInput createResultSetInput(AppliedResultSet resultSet) {
		return new AppliedFunctionInput(RESULT_SET, resultSet);
	}

	public static AppliedFunctionInput createFunctionInput(AppliedFunction function) {
		return new AppliedFunctionInput(FUNCTION, function);
	}

	public int getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}

	/** True when a cause field is read as it was before the update. */
	public boolean isPre() {
		return pre;
	}

	public void setPre(boolean pre) {
		this.pre = pre;
	}

	/** The text that stands for the input: the constant, the column, the variable or the function name. */
	public String getAlias() {
		switch (type) {
			case CONSTANT:
				return (String) value;
			case CAUSE_FIELD:
				return ((CauseField) value).getColumn().getName();
			case RESULT:
				return ((ResultVariable) value).getName();
			case DEST_FIELD:
				return ((EffectField) value).getColumn().getName();
			case RESULT_SET:
				ResultVariable result = ((AppliedResultSet) value).getResult();
				return result.getResultSet() == null ? result.getName()
					: result.getResultSet().getName() + "." + result.getName();
			case FUNCTION:
				return ((AppliedFunction) value).getFunction().getName();
			default:
				return "";
		}
	}

	/** A copy that can change on its own; a nested function is copied too. */
	public Object clone() {
		AppliedFunctionInput copy;
		try {
			copy = (AppliedFunctionInput) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
		if (value instanceof AppliedFunction)
			copy.value = ((AppliedFunction) value).clone();
		return copy;
	}
}
