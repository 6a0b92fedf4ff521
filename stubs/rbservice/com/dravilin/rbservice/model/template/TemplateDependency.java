package com.dravilin.rbservice.model.template;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * Something outside a rule that the rule relies on (a datasource, a table or column of one, a user
 * function, a schedule): what a rule template needs bound when it is imported or remapped.
 */
public abstract class TemplateDependency implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
}
