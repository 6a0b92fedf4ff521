package com.dravilin.rbservice.model.effect;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had. */

/**
 * Pauses the effect for a number of seconds.
 */
public class SleepAction extends EffectAction {
	private static final long serialVersionUID = 1L;

	private int sleepSeconds;

	public SleepAction(String name, int sleepSeconds) {
		super(name, false);
		this.sleepSeconds = sleepSeconds;
	}

	public int getSleepSeconds() {
		return sleepSeconds;
	}

	public void setSleepSeconds(int sleepSeconds) {
		this.sleepSeconds = sleepSeconds;
	}
}
