package com.dravilin.rbservice.model.log;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * Details of a Condition action that ran, with the name of the branch it took ("" when none).
 */
public class IfThenLogEntry extends ActionLogDetails {
	private static final long serialVersionUID = 1L;

	private final String branchName;

	public IfThenLogEntry(String description, String branchName) {
		super(description);
		this.branchName = branchName == null ? "" : branchName;
	}

	public String getBranchName() {
		return branchName;
	}
}
