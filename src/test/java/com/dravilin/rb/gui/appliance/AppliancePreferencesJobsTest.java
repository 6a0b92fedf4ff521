/*
 * Sets appliance preferences on the Email, Logs and Backup tabs of one dialog and checks what
 * reaches the appliance's server properties. The tests run in Order against one console logged in
 * at start. preferences opens the dialog on a tab chosen by title, ok presses OK and waits for the
 * dialog to close, and saved reads one property's value by name. The Logs test also reopens the
 * dialog to check that the saved choices are shown again.
 */
package com.dravilin.rb.gui.appliance;

import static com.dravilin.rb.ConsoleFixture.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import com.dravilin.rb.gui.RelationshipBuilder;
import com.dravilin.rbservice.model.ServerProperty;

/** Jobs 9-11: the appliance preferences, saved with OK and read back when the dialog opens again. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AppliancePreferencesJobsTest {

	@TempDir
	static Path dir;
	static RelationshipBuilder rb;

	@BeforeAll
	static void start() throws Exception {
		startStandIn();
		rb = startConsole("-config", config(dir, true, "admin", "admin").toString());
		// Waits until the appliance is both listed and open, since the saved login at start
		// completes asynchronously.
		waitUntil(() -> !rb.getAppliances().isEmpty() && appliance().isOpen(), "the login at start");
	}

	@AfterAll
	static void stop() {
		standIn.stop();
	}

	/** Opens File › Preferences for the appliance on the tab of that title. */
	static Dialog preferences(String tab) throws Exception {
		select(appliance(), 2, "stand-in");
		press(menu(rb, "File", "Preferences"));
		Dialog d = dialog("Appliance Preferences: stand-in");
		JTabbedPane tabs = first(d, JTabbedPane.class, t -> true);
		// indexOfTab finds the tab by its title, and the change is made through onEdt.
		onEdt(() -> tabs.setSelectedIndex(tabs.indexOfTab(tab)));
		return d;
	}

	static void ok(Dialog d) throws Exception {
		press(button(d, "OK"));
		waitUntil(() -> !d.isShowing(), "the preferences to be saved");
	}

	static String saved(String name) throws Exception {
		Map<String, ServerProperty> properties = appliance().getServerProperties();
		// A name missing from the map makes this throw a NullPointerException, which fails the
		// test.
		return properties.get(name).getValue();
	}

	@Test
	@Order(1)
	void job9SetsTheEmailAddressesAndRequiresTheAdminAddress() throws Exception {
		Dialog d = preferences("Email");
		JTextField admin = labelled(d, "Admin Email Address:", JTextField.class);
		// A blank address, here a single space, is refused with a message naming Admin Email
		// Address, and the dialog stays open.
		type(admin, " ");
		press(button(d, "OK"));
		assertTrue(text(dialog("Invalid Input")).contains("Admin Email Address"));
		answer("Invalid Input", "OK");

		type(admin, " ops@example.test ");
		type(labelled(d, "Simulated Email Address:", JTextField.class), "");
		ok(d);
		assertEquals("ops@example.test", saved("Email::AdminEmail"));
		// An empty Simulated Email Address is accepted and saved as empty.
		assertEquals("", saved("Email::SimulatedAddress"));
		// The From address was never typed into, so it keeps "appliance@localhost".
		assertEquals("appliance@localhost", saved("Email::FromAddress"));
	}

	@Test
	@Order(2)
	void job10SetsTheLogLimitsAndArchiving() throws Exception {
		Dialog d = preferences("Logs");
		type(labelled(d, "Max number of loop iterations shown:", JTextField.class), "250");
		List<JRadioButton> options = all(d, JRadioButton.class);
		// The text fields that share option 0's parent are read next, first as days and then as
		// rows.
		onEdt(() -> options.get(0).doClick());
		List<JTextField> activity1 = all(options.get(0).getParent(), JTextField.class);
		type(activity1.get(0), "14");
		type(activity1.get(1), "2000");
		onEdt(() -> options.get(8).doClick());
		ok(d);
		assertEquals("250", saved("AuditLog::LoopIterations"));
		// The 14 days typed for option 0 are expected back as "-14", while the 2000 rows are saved
		// as typed.
		assertEquals("-14", saved("AuditLog::LimitDays"));
		assertEquals("2000", saved("AuditLog::LimitRows"));
		// After option 8 is clicked, the other logs are expected at 30 days for SystemLog and 0
		// rows for SecurityLog.
		assertEquals("30", saved("SystemLog::LimitDays"));
		assertEquals("0", saved("SecurityLog::LimitRows"));

		Dialog again = preferences("Logs");
		List<JRadioButton> shown = all(again, JRadioButton.class);
		// When reopened, the dialog must show options 0 and 8 (clicked above) and option 4 as
		// selected, and option 0's days field must show 14.
		assertTrue(shown.get(0).isSelected() && shown.get(4).isSelected() && shown.get(8).isSelected());
		assertEquals("14", all(shown.get(0).getParent(), JTextField.class).get(0).getText());
		// Cancel closes the reopened dialog without saving anything.
		press(button(again, "Cancel"));
		waitUntil(() -> !again.isShowing(), "the dialog to close");
	}

	@Test
	@Order(3)
	void job11SetsTheBackupSchedule() throws Exception {
		Dialog d = preferences("Backup");
		onEdt(() -> {
			// Each doClick toggles a day starting from the state loaded into the dialog, and the
			// resulting saved days are expected to be "1,5".
			button(d, "Sun").doClick();
			button(d, "Mon").doClick();
			button(d, "Fri").doClick();
			// Two toggles carry the text 2, and skip(1) picks the second of them; the hours are
			// then expected as "2,14".
			all(d, JToggleButton.class).stream().filter(b -> "2".equals(b.getText())).skip(1).findFirst().get().doClick();
			// Toggling this box is expected to save Backup::SendToTsunami as "1".
			labelled(d, "Send backups to Tsunami:", JCheckBox.class).doClick();
		});
		type(labelled(d, "Email recipient for backups:", JTextField.class), "backup@example.test");
		// The recipient and the count of 5 are saved exactly as typed.
		type(labelled(d, "Number of backups to keep:", JTextField.class), "5");
		ok(d);
		assertEquals("1,5", saved("Backup::WeekDays"));
		assertEquals("2,14", saved("Backup::Hours"));
		assertEquals("1", saved("Backup::SendToTsunami"));
		assertEquals("backup@example.test", saved("Backup::EmailRecipient"));
		assertEquals("5", saved("Backup::KeepCopies"));
	}
}
