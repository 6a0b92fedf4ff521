package com.dravilin.rbservice.util;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had. */

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;

/**
 * The client socket factory that an appliance exports its service with; it travels inside the
 * service's stub. The console records, per appliance ID, the host it registered, the service's
 * (tunnel) port and whether an SSH tunnel carries the connection: with a tunnel the stub connects
 * to the local end of the tunnel, otherwise to the registered host at the service's port. An
 * appliance the console has not recorded is reached where the stub says.
 */
public class ApplianceSocketFactory implements RMIClientSocketFactory, Serializable {

	private static final long serialVersionUID = 1L;

	private final String applianceID;

	public ApplianceSocketFactory(String applianceID) {
		this.applianceID = applianceID;
	}

	public Socket createSocket(String host, int port) throws IOException {
		Integer tunnelPort = AppliancePortMap.getPort(applianceID);
		if (ApplianceTunnelMap.useTunnel(applianceID) && tunnelPort != null) {
			return new Socket("localhost", tunnelPort);
		}
		String registeredHost = ApplianceHostMap.getHost(applianceID);
		return new Socket(registeredHost != null ? registeredHost : host, port);
	}

	public boolean equals(Object o) {
		return o instanceof ApplianceSocketFactory && applianceID.equals(((ApplianceSocketFactory) o).applianceID);
	}

	public int hashCode() {
		return applianceID.hashCode();
	}
}
