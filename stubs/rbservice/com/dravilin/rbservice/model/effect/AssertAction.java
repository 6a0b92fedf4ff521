package com.dravilin.rbservice.model.effect;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had. */

import com.dravilin.rbservice.model.component.AppliedFunction;

import java.util.List;

/**
 * Stops the effect unless its condition holds (or, when negated, fails).
 */
public class AssertAction extends EffectAction {
	private static final long serialVersionUID = 1L;

	private AppliedFunction condition;
	private boolean negated;

	public AssertAction(String name, AppliedFunction condition, boolean negated) {
		super(name, false);
		this.condition = condition;
		this.negated = negated;
	}

	public AppliedFunction getCondition() {
		return condition;
	}

	public boolean isNegated() {
		return negated;
	}

	public void setCondition(AppliedFunction condition) {
		this.condition = condition;
	}

	public void setNegated(boolean negated) {
		this.negated = negated;
	}

	protected void addOwnExpressions(List<Object> expressions) {
		expressions.add(condition);
	}
}
