package com.dravilin.rbservice.model.effect;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had. */

/**
 * Leaves the innermost loop.
 */
public class BreakAction extends EffectAction {
	private static final long serialVersionUID = 1L;

	public BreakAction(String name) {
		super(name, false);
	}
}
