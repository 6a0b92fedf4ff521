package com.dravilin.rbservice.model.template;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * One rule of a rule template file (.trt): its name, description and definition, which the
 * appliance reads from the file and turns into a rule on import.
 */
public class RuleTemplate implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private final String name;
	private final String description;
	private final String definition;

	public RuleTemplate(String name, String description, String definition) {
		this.name = name;
		this.description = description;
		this.definition = definition;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	/** The rule as the template file holds it. */
	public String getDefinition() {
		return definition;
	}
}
