package com.dravilin.rbservice.model.effect;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had. */

/**
 * A conditional action. Its children are its branches ("If", "Else if" and "Else"), and only
 * branches may be placed under it.
 */
public class IfThenAction extends EffectAction {
	private static final long serialVersionUID = 1L;

	public IfThenAction(String name) {
		super(name);
	}

	public boolean isValidChild(EffectAction action, int index) {
		return action instanceof BranchAction;
	}

	/** Whether one of the branches is of the given type (0 "If", 1 "Else if", 2 "Else"). */
	public boolean hasBranch(int type) {
		for (int i = 0; i < getChildCount(); i++) {
			if (((BranchAction) getChildAt(i)).getType() == type) {
				return true;
			}
		}
		return false;
	}
}
