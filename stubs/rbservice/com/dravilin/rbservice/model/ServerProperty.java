package com.dravilin.rbservice.model;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * The value of one appliance setting; the map that carries it is keyed by the setting's name.
 */
public class ServerProperty implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private String value;

	public ServerProperty(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
