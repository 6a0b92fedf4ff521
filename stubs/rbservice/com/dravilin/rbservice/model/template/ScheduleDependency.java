package com.dravilin.rbservice.model.template;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * A rule's use of a scheduled event as its cause.
 */
public class ScheduleDependency extends TemplateDependency {
	private static final long serialVersionUID = 1L;
}
