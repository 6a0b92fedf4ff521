package com.dravilin.rbservice.standin;

/*
 * Part of the stand-in for the appliance (a server that commands other machines, not rebuilt
 * here): the SSH server through which the console tunnels to the appliance's ports when a
 * registration has "Use Encryption" ticked. Apache MINA SSHD does the SSH work.
 */

import java.io.IOException;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

/**
 * Accepts the tunnel user with its password and lets it forward local ports to this machine.
 */
class TunnelServer {

	private final SshServer sshd;

	TunnelServer(int port, String user, String password) throws IOException {
		sshd = SshServer.setUpDefaultServer();
		sshd.setPort(port);
		SimpleGeneratorHostKeyProvider hostKey = new SimpleGeneratorHostKeyProvider();
		hostKey.setAlgorithm("RSA");
		sshd.setKeyPairProvider(hostKey);
		sshd.setPasswordAuthenticator((name, given, session) -> user.equals(name) && password.equals(given));
		sshd.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
		sshd.start();
	}

	void stop() throws IOException {
		sshd.stop(true);
	}
}
