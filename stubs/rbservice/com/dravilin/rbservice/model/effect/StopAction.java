package com.dravilin.rbservice.model.effect;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had. */

/**
 * Stops the effect.
 */
public class StopAction extends EffectAction {
	private static final long serialVersionUID = 1L;

	public StopAction(String name) {
		super(name, false);
	}
}
