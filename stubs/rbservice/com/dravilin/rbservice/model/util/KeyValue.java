package com.dravilin.rbservice.model.util;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had. */

import java.util.Objects;

/**
 * A pair of any two values. Two pairs are equal when both their keys and their values are equal.
 */
public class KeyValue implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private Object key;
	private Object value;

	public KeyValue(Object key, Object value) {
		this.key = key;
		this.value = value;
	}

	public Object getKey()              { return this.key; }
	public void setKey(Object value)    { this.key = value; }
	public Object getValue()            { return this.value; }

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof KeyValue)) {
			return false;
		}
		KeyValue pair = (KeyValue) other;
		return Objects.equals(this.key, pair.key) && Objects.equals(this.value, pair.value);
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.key, this.value);
	}
}
