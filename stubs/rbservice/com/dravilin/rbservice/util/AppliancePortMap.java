package com.dravilin.rbservice.util;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had. */

import java.util.HashMap;
import java.util.Map;

/**
 * Service (tunnel) port of each registered appliance, keyed by appliance ID, for the RMI client
 * side to reach the exported service.
 */
public class AppliancePortMap {

	private static final Map<String, Integer> ports = new HashMap<String, Integer>();

	public static synchronized void putAppliance(String applianceID, int port) {
		ports.put(applianceID, port);
	}

	public static synchronized void removeAppliance(String applianceID) {
		ports.remove(applianceID);
	}

	/** The port recorded for the appliance, or null when none is. */
	public static synchronized Integer getPort(String applianceID) {
		return ports.get(applianceID);
	}
}
