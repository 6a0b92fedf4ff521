package com.dravilin.rbservice.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * A function that rules apply to values: its arguments in order, its parameters keyed by id in
 * order, and the number of inputs it takes. A boolean function gives true or false and may serve
 * as a condition.
 */
public abstract class Function extends PrimaryObject {
	private static final long serialVersionUID = 1L;

	private String longName;
	private String description;
	private String example;
	private int minInputs;
	private int maxInputs;
	private boolean booleanResult;
	private boolean hasRequiredParams;
	private List<FunctionArg> functionArgs = new ArrayList<FunctionArg>();
	private LinkedHashMap<Integer, FunctionParam> functionParams = new LinkedHashMap<Integer, FunctionParam>();

	protected Function(String type, String name, String longName, String description, User owner,
			int minInputs, int maxInputs, boolean booleanResult, boolean hasRequiredParams) {
		super(type, name, owner);
		this.longName = longName;
		this.description = description;
		this.minInputs = minInputs;
		this.maxInputs = maxInputs;
		this.booleanResult = booleanResult;
		this.hasRequiredParams = hasRequiredParams;
	}

	/** The group the console lists the function under. */
	public abstract String getFunctionGroup();

	/** The name shown for the function; its name when it has no other. */
	public String getLongName() {
		return longName == null ? getName() : longName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getExample() {
		return example;
	}

	protected void setExample(String example) {
		this.example = example;
	}

	public int getMinInputs() {
		return minInputs;
	}

	public int getMaxInputs() {
		return maxInputs;
	}

	public boolean isBoolean() {
		return booleanResult;
	}

	/** True when the parameters must be set before the function is applied. */
	public boolean isHasRequiredParams() {
		return hasRequiredParams;
	}

	/** The arguments in order; a recurring argument comes last. */
	public List<FunctionArg> getFunctionArgs() {
		return functionArgs;
	}

	/** The number of arguments that are not recurring. */
	public int getNonRecurringArgCount() {
		int count = 0;
		for (FunctionArg arg : functionArgs) {
			if (!arg.isRecurring())
				count++;
		}
		return count;
	}

	/** The parameters keyed by id, in the order they were given. */
	public Map<Integer, FunctionParam> getFunctionParams() {
		return functionParams;
	}

	protected void setFunctionArgs(Collection<FunctionArg> args) {
		functionArgs = new ArrayList<FunctionArg>(args);
	}

	protected void setFunctionParams(Collection<FunctionParam> params) {
		functionParams = new LinkedHashMap<Integer, FunctionParam>();
		for (FunctionParam param : params)
			functionParams.put(param.getId(), param);
	}
}
