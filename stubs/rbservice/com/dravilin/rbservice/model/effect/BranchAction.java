package com.dravilin.rbservice.model.effect;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had. */

import com.dravilin.rbservice.model.component.AppliedFunction;

import java.util.List;

/**
 * One branch of an if/then action: "If" (type 0), "Else if" (type 1) or "Else" (type 2). Its actions run
 * when it is the first branch whose condition holds.
 */
public class BranchAction extends EffectAction {
	private static final long serialVersionUID = 1L;

	private AppliedFunction condition;
	private boolean negated;
	private int type;

	/** An "Else" branch, which has no condition. */
	public BranchAction(String name) {
		super(name);
		this.type = 2;
	}

	public BranchAction(String name, AppliedFunction condition, boolean negated, int type) {
		super(name);
		this.condition = condition;
		this.negated = negated;
		this.type = type;
	}

	public AppliedFunction getCondition() {
		return condition;
	}

	public boolean isNegated() {
		return negated;
	}

	public int getType() {
		return type;
	}

	public void setCondition(AppliedFunction condition) {
		this.condition = condition;
	}

	public void setNegated(boolean negated) {
		this.negated = negated;
	}

	public void setType(int type) {
		this.type = type;
	}

	protected void addOwnExpressions(List<Object> expressions) {
		expressions.add(condition);
	}
}
