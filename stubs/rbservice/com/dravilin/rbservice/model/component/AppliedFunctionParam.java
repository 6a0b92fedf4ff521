package com.dravilin.rbservice.model.component;

import com.dravilin.rbservice.model.FunctionParam;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * The value a parameter of a function takes where the function is applied.
 */
public class AppliedFunctionParam implements java.io.Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	private final FunctionParam functionParam;
	private String value;

	public AppliedFunctionParam(FunctionParam functionParam, String value) {
		this.functionParam = functionParam;
		this.value = value;
	}

	public FunctionParam getFunctionParam() {
		return functionParam;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
