package com.dravilin.rbservice.model.effect;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had. */

import com.dravilin.rbservice.model.component.DynamicString;
import com.dravilin.rbservice.model.component.ResultVariable;
import com.dravilin.rbservice.model.component.Variable;
import com.dravilin.rbservice.model.component.VariableHash;

import java.util.List;

/**
 * Assigns the value of an expression to a variable.
 */
public class AssignAction extends EffectAction {
	private static final long serialVersionUID = 1L;

	private ResultVariable leftHandSide;
	private DynamicString rightHandSide;

	public AssignAction(String name, ResultVariable leftHandSide, DynamicString rightHandSide) {
		super(name, false);
		this.leftHandSide = leftHandSide;
		this.rightHandSide = rightHandSide;
	}

	public ResultVariable getLeftHandSide() {
		return leftHandSide;
	}

	public DynamicString getRightHandSide() {
		return rightHandSide;
	}

	public void setLeftHandSide(ResultVariable leftHandSide) {
		this.leftHandSide = leftHandSide;
	}

	public void setRightHandSide(DynamicString rightHandSide) {
		this.rightHandSide = rightHandSide;
	}

	protected void addOwnExpressions(List<Object> expressions) {
		expressions.add(rightHandSide);
	}

	protected void addOwnResults(List<Variable> results) {
		results.add(leftHandSide);
	}

	protected void rebindOwnVariables(VariableHash variables) {
		leftHandSide = rebind(variables, leftHandSide);
	}
}
