package com.dravilin.rbservice.model.component;

import com.dravilin.rbservice.model.Function;
import java.util.ArrayList;
import java.util.List;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * A function where a rule applies it: its inputs in argument order and the values of its
 * parameters.
 */
public class AppliedFunction implements java.io.Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	private final Function function;
	private ArrayList<AppliedFunctionInput> inputs = new ArrayList<AppliedFunctionInput>();
	private ArrayList<AppliedFunctionParam> params = new ArrayList<AppliedFunctionParam>();

	public AppliedFunction(Function function) {
		this.function = function;
	}

	public Function getFunction() {
		return function;
	}

	/** The inputs in argument order; the list is live. */
	public List<AppliedFunctionInput> getAllInputs() {
		return inputs;
	}

	public void clearAllInputs() {
		inputs.clear();
	}

	/** The parameter values; the list is live. */
	public List<AppliedFunctionParam> getAppliedFunctionParams() {
		return params;
	}

	/**
	 * A copy whose inputs and parameter values can change without touching this one: the lists,
	 * the inputs, the parameter values and nested functions are copied; columns, variables and
	 * the function itself are shared.
	 */
	public Object clone() {
		AppliedFunction copy;
		try {
			copy = (AppliedFunction) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
		copy.inputs = new ArrayList<AppliedFunctionInput>();
		for (AppliedFunctionInput input : inputs)
			copy.inputs.add((AppliedFunctionInput) input.clone());
		copy.params = new ArrayList<AppliedFunctionParam>();
		for (AppliedFunctionParam param : params)
			copy.params.add((AppliedFunctionParam) param.clone());
		return copy;
	}
}
