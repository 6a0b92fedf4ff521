/*
 * Walks the appliance through its life cycle in Order, starting from a configuration with no
 * appliance: register, rename, disconnect, connect, clear the saved login and remove. All six
 * tests share one console and one appliance, so each starts from the state the previous test left.
 * The alias "lab" set in job2 appears in the dialog titles and tree selections that follow. Each
 * step drives menus and dialogs with the static helpers and then checks the connection returned by
 * appliance().
 */
package com.dravilin.rb.gui.appliance;

import static com.dravilin.rb.ConsoleFixture.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RelationshipBuilder;

/** Jobs 1-4, 6 and 7 in the order a user meets them: the console starts with no appliance. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ApplianceJobsTest {

	@TempDir
	static Path dir;
	static Path config;
	static RelationshipBuilder rb;

	@BeforeAll
	static void start() throws Exception {
		startStandIn();
		// Passing false with a null user and password gives a configuration that lists no
		// appliance, so the registration dialog opens at start.
		config = config(dir, false, null, null);
		rb = startConsole("-config", config.toString());
	}

	@AfterAll
	static void stop() {
		standIn.stop();
	}

	@Test
	@Order(1)
	void job1RegistersTheApplianceInTheDialogThatOpensAtStart() throws Exception {
		Dialog d = dialog("New Appliance Registration");
		// OK with empty fields must be refused with a message naming the host or IP address, and
		// the dialog stays open for the real input.
		press(button(d, "OK"));
		assertTrue(text(dialog("Invalid Input")).contains("host or IP address"));
		answer("Invalid Input", "OK");

		type(labelled(d, "Host / IP:", JTextField.class), "localhost");
		type(labelled(d, "Port:", JTextField.class), portField());
		type(labelled(d, "Alias (Optional):", JTextField.class), "stand-in");
		type(labelled(d, "Username:", JTextField.class), "admin");
		type(labelled(d, "Password:", JPasswordField.class), "admin");
		press(button(d, "OK"));
		// Entering the port brings up a Confirm Port Change prompt, and registration goes on only
		// after Yes.
		answer("Confirm Port Change", "Yes");
		waitUntil(() -> !d.isShowing(), "the registration to finish");

		TsunamiConn tcon = appliance();
		assertEquals(APPLIANCE_ID, tcon.getApplianceID());
		assertTrue(tcon.isOpen());
		assertEquals("admin", tcon.getUser().getName());
		// The registration must be written to the configuration file, checked by looking for the
		// appliance id.
		assertTrue(Files.readString(config).contains(APPLIANCE_ID), "rb.xml lists the appliance");
	}

	@Test
	@Order(2)
	void job2EditsTheRegistration() throws Exception {
		press(menu(rb, "File", "Edit Registration Properties"));
		Dialog d = dialog("Appliance Registration Properties");
		// From here on, this alias names the appliance in later titles and tree selections.
		type(labelled(d, "Alias (Optional):", JTextField.class), "lab");
		press(button(d, "OK"));
		waitUntil(() -> !d.isShowing(), "the dialog to close");
		assertEquals("lab", appliance().getAlias());
	}

	@Test
	@Order(3)
	void job6Disconnects() throws Exception {
		press(menu(rb, "File", "Disconnect"));
		waitUntil(() -> !appliance().isOpen(), "the disconnection");
	}

	@Test
	@Order(4)
	void job4ConnectsAndRefusesAWrongPassword() throws Exception {
		press(menu(rb, "File", "Connect"));
		// The login dialog's title carries the alias set in job2.
		Dialog login = dialog("Log into Tsunami - lab");
		type(labelled(login, "Username:", JTextField.class), "admin");
		type(labelled(login, "Password:", JPasswordField.class), "wrong");
		press(button(login, "Login"));
		// A wrong password brings "Login failed", while the same login dialog stays open and the
		// connection stays closed.
		assertTrue(text(dialog("Login failed")).contains("invalid"));
		answer("Login failed", "OK");
		assertFalse(appliance().isOpen());

		type(labelled(login, "Username:", JTextField.class), "admin");
		type(labelled(login, "Password:", JPasswordField.class), "admin");
		// Ticking this box before logging in is what makes isAutoLogin true afterwards.
		onEdt(() -> button(login, "Save my login info").setSelected(true));
		press(button(login, "Login"));
		waitUntil(() -> appliance().isOpen(), "the login");
		assertTrue(appliance().isAutoLogin());
		// Waits for tree node 3, which appears only after the login, because job7 and job3 select
		// it.
		waitUntil(() -> RBMediator.getInstance().getConsoleFrame().getTreeFrame().getNode(appliance(), 3, null) != null,
				"the appliance's tree after the login");
	}

	@Test
	@Order(5)
	void job7ClearsTheSavedLogin() throws Exception {
		// Selects node 3 and then the node named lab before the menu is used, just as job3 does.
		select(appliance(), 3, null);
		select(appliance(), 2, "lab");
		press(menu(rb, "File", "Clear saved login info"));
		waitUntil(() -> !appliance().isAutoLogin(), "the saved login to be cleared");
	}

	@Test
	@Order(6)
	void job3RemovesTheAppliance() throws Exception {
		TsunamiConn tcon = appliance();
		select(tcon, 3, null);
		select(tcon, 2, "lab");
		press(menu(rb, "Edit", "Remove Appliance"));
		answer("Confirm appliance removal", "Yes");
		waitUntil(() -> rb.getAppliances().isEmpty(), "the appliance to be removed");
		// Removal must also close the connection held in tcon.
		assertFalse(tcon.isOpen());
	}
}
