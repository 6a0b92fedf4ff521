package com.dravilin.rbservice.util;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had. */

import java.util.HashMap;
import java.util.Map;

/**
 * Whether each registered appliance is reached through an SSH tunnel, keyed by appliance ID.
 */
public class ApplianceTunnelMap {

	private static final Map<String, Boolean> tunnels = new HashMap<String, Boolean>();

	public static synchronized void putAppliance(String applianceID, boolean useTunnel) {
		tunnels.put(applianceID, useTunnel);
	}

	public static synchronized void removeAppliance(String applianceID) {
		tunnels.remove(applianceID);
	}

	/** False for an appliance that was never registered. */
	public static synchronized boolean useTunnel(String applianceID) {
		return Boolean.TRUE.equals(tunnels.get(applianceID));
	}
}
