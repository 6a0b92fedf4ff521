package com.dravilin.rbservice.model.log;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * Carried by RBServiceIF.getProbeLogEntries, which nothing in the console calls; no members are used.
 */
public class ProbeLogFilter implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
}
