package com.dravilin.rbservice.model.component;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * A property a WebDAV effect writes: its display name, its value and its property type
 * (0 single value, 1 multi-value).
 */
public class DAVAttribute extends DataAttribute {
	private static final long serialVersionUID = 1L;

	private DynamicString value;
	private int propertyType;

	public DAVAttribute(String name, DynamicString value) {
		super(name);
		this.value = value;
	}

	public DynamicString getValue() {
		return value;
	}

	public void setValue(DynamicString value) {
		this.value = value;
	}

	public int getPropertyType() {
		return propertyType;
	}

	public void setPropertyType(int propertyType) {
		this.propertyType = propertyType;
	}
}
