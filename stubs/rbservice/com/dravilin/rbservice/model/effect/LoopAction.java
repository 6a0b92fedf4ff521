package com.dravilin.rbservice.model.effect;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had. */

import com.dravilin.rbservice.model.component.DynamicString;
import com.dravilin.rbservice.model.component.ResultVariable;
import com.dravilin.rbservice.model.component.Variable;
import com.dravilin.rbservice.model.component.VariableHash;

import java.util.List;

/**
 * Runs its actions for each value of an iterator from begin to end by step.
 */
public class LoopAction extends EffectAction {
	private static final long serialVersionUID = 1L;

	private DynamicString begin;
	private DynamicString end;
	private DynamicString step;
	private ResultVariable iteratorResult;

	public LoopAction(String name, DynamicString begin, DynamicString end, DynamicString step, ResultVariable iteratorResult) {
		super(name);
		this.begin = begin;
		this.end = end;
		this.step = step;
		this.iteratorResult = iteratorResult;
	}

	public DynamicString getBegin() {
		return begin;
	}

	public DynamicString getEnd() {
		return end;
	}

	public DynamicString getStep() {
		return step;
	}

	public ResultVariable getIteratorResult() {
		return iteratorResult;
	}

	public void setBegin(DynamicString begin) {
		this.begin = begin;
	}

	public void setEnd(DynamicString end) {
		this.end = end;
	}

	public void setStep(DynamicString step) {
		this.step = step;
	}

	public void setIteratorResult(ResultVariable iteratorResult) {
		this.iteratorResult = iteratorResult;
	}

	protected void addOwnExpressions(List<Object> expressions) {
		expressions.add(begin);
		expressions.add(end);
		expressions.add(step);
	}

	protected void addOwnResults(List<Variable> results) {
		results.add(iteratorResult);
	}

	protected void rebindOwnVariables(VariableHash variables) {
		iteratorResult = rebind(variables, iteratorResult);
	}
}
