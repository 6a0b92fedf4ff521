package com.dravilin.rbservice.util;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had. */

import java.util.HashMap;
import java.util.Map;

/**
 * Host name of each registered appliance, keyed by appliance ID, for the RMI client side to reach
 * the exported service.
 */
public class ApplianceHostMap {

	private static final Map<String, String> hosts = new HashMap<String, String>();

	public static synchronized void putAppliance(String applianceID, String host) {
		hosts.put(applianceID, host);
	}

	public static synchronized void removeAppliance(String applianceID) {
		hosts.remove(applianceID);
	}

	/** The host recorded for the appliance, or null when none is. */
	public static synchronized String getHost(String applianceID) {
		return hosts.get(applianceID);
	}
}
