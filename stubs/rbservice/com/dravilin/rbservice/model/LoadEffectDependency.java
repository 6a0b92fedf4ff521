package com.dravilin.rbservice.model;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * Makes an effect wait for the appliance's load: 0 runs it independently of the load, 1 only when
 * the appliance is idle, 2 when it is lightly loaded and 3 when its load is at most medium.
 */
public class LoadEffectDependency implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private int load;

	public LoadEffectDependency(int load) {
		this.load = load;
	}

	public int getLoad() {
		return load;
	}
}
