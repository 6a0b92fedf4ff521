package com.dravilin.rbservice.model.component;

import com.dravilin.rbservice.model.LoadEffectDependency;
import com.dravilin.rbservice.model.OrderEffectDependency;
import java.util.LinkedList;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * The dependencies of an effect: the effects it runs after, in order, and the processor load
 * it waits for.
 */
public class DependencyHash implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private LinkedList<OrderEffectDependency> orderDependencies = new LinkedList<OrderEffectDependency>();
	private LoadEffectDependency loadDependency;

	/** False when the order dependencies were not sent with the effect. */
	public boolean isLoaded() {
		return orderDependencies != null;
	}

	public LinkedList<OrderEffectDependency> getOrderDependencies() {
		return orderDependencies;
	}

	public void setOrderDependencies(LinkedList<OrderEffectDependency> orderDependencies) {
		this.orderDependencies = orderDependencies;
	}

	/** Null when the effect waits for no load. */
	public LoadEffectDependency getLoadDependency() {
		return loadDependency;
	}

	public void setLoadDependency(LoadEffectDependency loadDependency) {
		this.loadDependency = loadDependency;
	}
}
