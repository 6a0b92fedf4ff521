package com.dravilin.rbservice.model;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * An operation allowed ("A") or denied ("D") to a user or group.
 */
public class OperationPermission implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private final Operation operation;
	private final String permissionType;

	private OperationPermission(Operation operation, String permissionType) {
		this.operation = operation;
		this.permissionType = permissionType;
	}

	public static OperationPermission createAllowPermission(Operation operation) {
		return new OperationPermission(operation, "A");
	}

	public static OperationPermission createDenyPermission(Operation operation) {
		return new OperationPermission(operation, "D");
	}

	public Operation getOperation() {
		return operation;
	}

	public String getPermissionType() {
		return permissionType;
	}
}
