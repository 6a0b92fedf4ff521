package com.dravilin.rbservice.model.effect;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had. */

/**
 * Goes on with the next turn of the innermost loop.
 */
public class NextAction extends EffectAction {
	private static final long serialVersionUID = 1L;

	public NextAction(String name) {
		super(name, false);
	}
}
