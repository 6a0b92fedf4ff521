package com.dravilin.rbservice.model;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * A host running the master agent that watches monitored databases for the appliance.
 */
public class MasterAgent implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private String hostname;
	private int port;

	public MasterAgent() {
	}

	public MasterAgent(String hostname, int port) {
		this.hostname = hostname;
		this.port = port;
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public int getPort() {
		return port;
	}
}
