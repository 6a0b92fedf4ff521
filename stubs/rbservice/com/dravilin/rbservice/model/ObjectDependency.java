package com.dravilin.rbservice.model;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * That a rule uses an object: a datasource it reads, writes or is triggered by (its cause), or a
 * user function. The object's type and id come from the object.
 */
public class ObjectDependency implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private Rule dependentRule;
	private RBObject dependencyObject;
	private boolean read;
	private boolean write;
	private boolean cause;

	public ObjectDependency(Rule dependentRule, RBObject dependencyObject, boolean read, boolean write, boolean cause) {
		this.dependentRule = dependentRule;
		this.dependencyObject = dependencyObject;
		this.read = read;
		this.write = write;
		this.cause = cause;
	}

	/** The rule that uses the object. */
	public Rule getDependentRule() {
		return dependentRule;
	}

	/** The object used: a Datasource ("DS") or a UserFunction ("USERFUNC"). */
	public RBObject getDependencyObject() {
		return dependencyObject;
	}

	/** The object's type code, e.g. "DS" or "USERFUNC". */
	public String getObjectType() {
		return dependencyObject.getType();
	}

	public int getObjectID() {
		return dependencyObject.getId();
	}

	public boolean isRead() {
		return read;
	}

	public boolean isWrite() {
		return write;
	}

	public boolean isCause() {
		return cause;
	}
}
