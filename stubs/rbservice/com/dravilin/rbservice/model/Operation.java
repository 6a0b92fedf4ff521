package com.dravilin.rbservice.model;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * An operation of the appliance that users and groups may be allowed or denied, in a category such as "USER".
 */
public class Operation implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private final String operationCode;
	private final String name;
	private final String category;

	public Operation(String operationCode, String name, String category) {
		this.operationCode = operationCode;
		this.name = name;
		this.category = category;
	}

	public String getOperationCode() {
		return operationCode;
	}

	public String getName() {
		return name;
	}

	public String getCategory() {
		return category;
	}
}
