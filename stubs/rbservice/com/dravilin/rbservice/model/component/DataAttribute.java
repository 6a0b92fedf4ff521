package com.dravilin.rbservice.model.component;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * Common base of the named attributes that the attribute tables list: result variables, LDAP and
 * WebDAV attributes.
 */
public abstract class DataAttribute implements java.io.Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	private String name;

	protected DataAttribute(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** A field by field copy. */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	public String toString() {
		return name;
	}
}
