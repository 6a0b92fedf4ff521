/*
 * Registers an appliance through the console's registration dialog with encryption ticked,
 * answering each prompt on the way, then checks that the resulting connection runs over a tunnel:
 * it is open, reaches the service on a local port other than servicePort, is logged in as admin
 * and carries an admin message back as a notification dialog.
 */
package com.dravilin.rb.gui.appliance;

import static com.dravilin.rb.ConsoleFixture.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JCheckBox;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dravilin.rb.TsunamiConn;

/** Jobs 1 and 4 with "Use Encryption" ticked: everything goes through the stand-in's SSH server. */
class EncryptedApplianceJobTest {

	@Test
	void registersAndConnectsThroughTheSshTunnel(@TempDir Path dir) throws Exception {
		startStandIn(22);
		try {
			startConsole("-config", config(dir, false, null, null).toString());
			Dialog d = dialog("New Appliance Registration");
			type(labelled(d, "Host / IP:", JTextField.class), "localhost");
			type(labelled(d, "Port:", JTextField.class), portField());
			type(labelled(d, "Username:", JTextField.class), "admin");
			type(labelled(d, "Password:", JPasswordField.class), "admin");
			press(labelled(d, "Use Encryption:", JCheckBox.class));
			answer("Performance Warning", "Yes");
			press(button(d, "OK"));
			answer("Confirm Port Change", "Yes");
			// the appliance's host key is new to the console: the user accepts it
			waitUntil(() -> {
				for (Window w : Window.getWindows()) {
					// Any showing "Warning" dialog is answered Yes on every poll, and the wait
					// ends only once the registration dialog itself has closed.
					if (w instanceof Dialog && w.isShowing() && "Warning".equals(((Dialog) w).getTitle())) {
						press(button((Dialog) w, "Yes"));
					}
				}
				return !d.isShowing();
			}, "the registration through the tunnel");

			TsunamiConn tcon = appliance();
			assertTrue(tcon.isUseTunnel() && tcon.isOpen());
			assertTrue(tcon.getPorts().getServiceTunnelPort() != servicePort, "the service is reached through a local tunnel port");
			assertEquals("admin", tcon.getUser().getName());
			tcon.sendAdminMessageToAllUsers("through the tunnel");
			assertTrue(text(dialog("Message")).contains("through the tunnel"), "notifications arrive through the tunnel");
		} finally {
			// Stopping in finally keeps standIn from outliving a failed assertion.
			standIn.stop();
		}
	}
}
