package com.dravilin.rbservice.model;

import java.util.Collection;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * A function built into the appliance, listed under its group (e.g. "Math", "String").
 */
public class SystemFunction extends Function {
	private static final long serialVersionUID = 1L;

	private String functionGroup;

	public SystemFunction(String name, String longName, String functionGroup, String description, String example,
			int minInputs, int maxInputs, boolean booleanResult, boolean hasRequiredParams,
			Collection<FunctionArg> args, Collection<FunctionParam> params) {
		super("SYSFUNC", name, longName, description, null, minInputs, maxInputs, booleanResult, hasRequiredParams);
		this.functionGroup = functionGroup;
		setExample(example);
		setFunctionArgs(args);
		setFunctionParams(params);
	}

	public String getFunctionGroup() {
		return functionGroup;
	}
}
