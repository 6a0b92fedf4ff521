package com.dravilin.rbservice.model.component;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * An attribute an LDAP effect writes: its name, its value and, for a modify, the operation
 * (1 add, 2 replace, 3 delete).
 */
public class LdapAttribute extends DataAttribute {
	private static final long serialVersionUID = 1L;

	private DynamicString value;
	private int op;

	public LdapAttribute(String name, DynamicString value) {
		this(name, value, 0);
	}

	public LdapAttribute(String name, DynamicString value, int op) {
		super(name);
		this.value = value;
		this.op = op;
	}

	public DynamicString getValue() {
		return value;
	}

	public void setValue(DynamicString value) {
		this.value = value;
	}

	public int getOp() {
		return op;
	}

	public void setOp(int op) {
		this.op = op;
	}
}
