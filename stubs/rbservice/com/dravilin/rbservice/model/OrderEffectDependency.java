package com.dravilin.rbservice.model;

import com.dravilin.rbservice.model.effect.EffectGroup;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * Makes an effect run only after another effect (of this or another rule) has run. The condition
 * qualifies that order; empty means none.
 */
public class OrderEffectDependency implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private EffectGroup depEffect;
	private String condition;

	public OrderEffectDependency(EffectGroup depEffect, String condition) {
		this.depEffect = depEffect;
		this.condition = condition;
	}

	/** The effect that must run first. */
	public EffectGroup getDepEffect() {
		return depEffect;
	}
}
