package com.dravilin.rbservice.model.component;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * A named variable of a rule with its comment. The type tells the two kinds apart: 0 for a single
 * result, 1 for a result set.
 */
public abstract class Variable extends DataAttribute {
	private static final long serialVersionUID = 1L;

	private String comment = "";

	protected Variable(String name) {
		super(name);
	}

	/** 0 for a {@link ResultVariable}, 1 for a {@link ResultSetVariable}. */
	public abstract int getType();

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
