/*
 * Exercises the appliance's log viewer in @Order sequence, against one console that every test
 * shares. Setup leaves a known history: a refused login, a login, a disconnect and a second login,
 * then one run of Notify followed by one of Tidy. Tests reuse the open LogViewer, which viewer()
 * finds again on each call, and depend on earlier state. For example, the security filter set in
 * one test still applies later, and the activity log grows from two rows to four before details
 * and cancellation are checked.
 */
package com.dravilin.rb.gui.log;

import static com.dravilin.rb.ConsoleFixture.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.Window;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RelationshipBuilder;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rbservice.model.BlankProject;
import com.dravilin.rbservice.model.Project;
import com.dravilin.rbservice.model.Rule;
import com.dravilin.rbservice.model.cause.ScheduledCause;
import com.dravilin.rbservice.model.component.DynamicString;
import com.dravilin.rbservice.model.effect.EffectAction;
import com.dravilin.rbservice.model.effect.EffectGroup;
import com.dravilin.rbservice.model.effect.SMTPAction;
import com.dravilin.rbservice.model.effect.SleepAction;
import com.dravilin.rbservice.model.log.CauseLogEntry;

/**
 * Jobs 113-120: the log viewer of an appliance. A rule that mails (its effect stays queued, as the
 * stand-in reaches no mail server) and one that only pauses run before the viewer opens; the
 * console logs out and in again, once with a wrong password.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LogJobsTest {

	@TempDir
	static Path dir;
	static RelationshipBuilder rb;
	static TsunamiConn tcon;
	/**
	 * Kept as saved by the connection, so later tests can run them again.
	 */
	static Rule notify, tidy;

	@BeforeAll
	static void start() throws Exception {
		startStandIn();
		rb = startConsole("-config", config(dir, true, null, null).toString());
		// The wrong password comes first, so the security log gains a Login Failed entry before
		// the successful logins.
		login("wrong");
		answer("Login failed", "OK");
		login("admin");
		waitUntil(() -> appliance().isOpen(), "the login");
		tcon = appliance();
		// Disconnecting and reconnecting adds a Logout and a second Login. The security log lists
		// these newest first as Login, Logout, Login, Login Failed.
		press(menu(rb, "File", "Disconnect"));
		waitUntil(() -> !tcon.isOpen(), "the disconnection");
		press(menu(rb, "File", "Connect"));
		login("admin");
		// Waits on the same tcon captured before the disconnect, so this relies on the reconnect
		// reopening that connection object.
		waitUntil(() -> tcon.isOpen(), "the login");

		Project project = tcon.addOrUpdateProject(new BlankProject("Ops", "", tcon.getUser()));
		notify = rule(project, "Notify", new SMTPAction("Send mail", new DynamicString("ops@example.com"), null, null, null,
				new DynamicString("Done"), new DynamicString("All done"), 0));
		tidy = rule(project, "Tidy", new SleepAction("Pause", 1));
		// Notify runs before Tidy, so the newest-first activity log lists Tidy on top.
		tcon.executeRule(notify);
		tcon.executeRule(tidy);
	}

	static void login(String password) throws Exception {
		Dialog login = dialog("Log into Tsunami");
		type(labelled(login, "Username:", JTextField.class), "admin");
		type(labelled(login, "Password:", JPasswordField.class), password);
		press(button(login, "Login"));
	}

	/** A scheduled rule built as the new-rule wizard builds it, with one action in its effect. */
	static Rule rule(Project project, String name, EffectAction action) throws Exception {
		Rule rule = new Rule(name, "", tcon.getUser(), new ScheduledCause(), project);
		// Mode 0 and internal id 0 mark the pre-effect group; the group holding the action gets id
		// 1. The LinkedHashSet keeps the pre-effect first.
		EffectGroup pre = new EffectGroup("Pre-effect", rule);
		pre.setMode(0);
		pre.setInternalEffectID(0);
		EffectGroup effect = new EffectGroup("New Effect", rule);
		effect.setInternalEffectID(1);
		effect.getRootNode().add(action);
		LinkedHashSet<EffectGroup> effects = new LinkedHashSet<EffectGroup>();
		effects.add(pre);
		effects.add(effect);
		rule.setEffects(effects);
		// Returns the rule as the connection saved it, which is the object later passed to
		// executeRule.
		return tcon.addOrUpdateRule(rule);
	}

	@AfterAll
	static void stop() {
		standIn.stop();
	}

	static List<String> windowEntries() {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < rb.mWindow.getItemCount(); i++) {
			// JMenu.getItem returns null for entries such as separators, so those show up as null
			// in the list.
			texts.add(rb.mWindow.getItem(i) == null ? null : rb.mWindow.getItem(i).getText());
		}
		return texts;
	}

	static LogViewer viewer() {
		// Found again on each call, because a later test may close the viewer and open a new one.
		return first(rb, LogViewer.class, LogViewer::isVisible);
	}

	static <T extends LogView> JTable table(Class<T> view) {
		return first(viewer(), view, v -> true).getTable();
	}

	static AbstractButton tool(String tip) {
		return first(viewer(), AbstractButton.class, b -> tip.equals(b.getToolTipText()));
	}

	/** The values of one column, top row first. */
	static List<String> column(JTable table, int column) throws Exception {
		return onEdt(() -> {
			List<String> values = new ArrayList<String>();
			for (int row = 0; row < table.getRowCount(); row++) {
				Object value = table.getValueAt(row, column);
				// RBLabel cells give their label text; any other value goes through
				// String.valueOf, so a null cell becomes "null".
				values.add(value instanceof RBLabel ? ((RBLabel) value).getText() : String.valueOf(value));
			}
			return values;
		});
	}

	static List<Integer> statuses() throws Exception {
		JTable table = table(CauseLogView.class);
		return onEdt(() -> {
			List<Integer> values = new ArrayList<Integer>();
			for (int row = 0; row < table.getRowCount(); row++) {
				// Column 0 holds the CauseLogEntry itself, whose status number is what the tests
				// compare.
				values.add(((CauseLogEntry) table.getValueAt(row, 0)).getStatus());
			}
			return values;
		});
	}

	@Test
	@Order(1)
	void job113OpensTheActivityLog() throws Exception {
		press(menu(rb, "Logs", "Activity Log"));
		// Requires exactly one LogViewer as well as the title, so a second viewer would keep the
		// wait from passing.
		waitUntil(() -> all(rb, LogViewer.class).size() == 1 && "Activity Log - stand-in".equals(viewer().getTitle()),
				"the log viewer");
		assertEquals(List.of("Tidy", "Notify"), column(table(CauseLogView.class), 3));
		assertEquals(List.of(0, 4), statuses());
		// The viewer's full text is passed as the failure message, so a mismatch shows what was
		// displayed.
		assertTrue(text(viewer()).contains("1 queued effect(s)"), text(viewer()));
	}

	@Test
	@Order(2)
	void job114OpensTheSystemLog() throws Exception {
		press(menu(rb, "Logs", "System Log"));
		waitUntil(() -> viewer().getTitle().startsWith("Systems Log"), "the systems log");
		assertTrue(column(table(SystemsLogView.class), 3).toString().contains("started"),
				column(table(SystemsLogView.class), 3).toString());
	}

	@Test
	@Order(3)
	void job115OpensTheSecurityLog() throws Exception {
		press(menu(rb, "Logs", "Security Log"));
		waitUntil(() -> viewer().getTitle().startsWith("Security Log"), "the security log");
		assertEquals(List.of("Login", "Logout", "Login", "Login Failed"), column(table(SecurityLogView.class), 0));
	}

	@Test
	@Order(4)
	void job116FiltersTheSecurityAndActivityLogs() throws Exception {
		press(tool("Filter"));
		Dialog security = dialog("Edit Security Log Filter");
		// Toggles Login off, leaving only Logout and Login Failed; this filter is still in force
		// when a later test opens the security log again.
		press(button(security, "Login"));
		press(button(security, "OK"));
		waitUntil(() -> !security.isShowing(), "the filter to close");
		assertEquals(List.of("Logout", "Login Failed"), column(table(SecurityLogView.class), 0));

		press(menu(rb, "Logs", "Activity Log"));
		waitUntil(() -> viewer().getTitle().startsWith("Activity Log"), "the activity log");
		press(tool("Filter"));
		Dialog activity = dialog("Edit Activity Log Filter");
		press(button(activity, "Add Rule..."));
		Dialog adder = dialog("Add Rules");
		JTree tree = all(adder, JTree.class).get(0);
		onEdt(() -> {
			// Expands row 1 and selects row 2, its first child; the assertion below shows that
			// this picks Notify.
			tree.expandRow(1);
			tree.setSelectionRow(2);
		});
		press(button(adder, ">"));
		press(button(adder, "OK"));
		waitUntil(() -> !adder.isShowing(), "the rule to be added");
		press(first(activity, JButton.class, b -> "OK".equals(b.getText())));
		waitUntil(() -> !activity.isShowing(), "the filter to close");
		assertEquals(List.of("Notify"), column(table(CauseLogView.class), 3));

		press(tool("Filter"));
		Dialog again = dialog("Edit Activity Log Filter");
		// Resetting the defaults removes the rule filter, so both rules show again.
		press(button(again, "Reset Defaults"));
		press(first(again, JButton.class, b -> "OK".equals(b.getText())));
		waitUntil(() -> table(CauseLogView.class).getRowCount() == 2, "every rule to show again");
	}

	@Test
	@Order(5)
	void job117RefreshesByHandAndByTimer() throws Exception {
		JComboBox<?> auto = first(viewer(), JComboBox.class, c -> true);
		assertEquals("15 seconds", auto.getSelectedItem());
		// With auto-refresh off, the new run appears only after the manual refresh, taking the
		// table to 3 rows.
		onEdt(() -> auto.setSelectedItem("Off"));
		tcon.executeRule(tidy);
		press(menu(viewer(), "File", "Refresh"));
		waitUntil(() -> table(CauseLogView.class).getRowCount() == 3, "the refresh");

		onEdt(() -> auto.setSelectedItem("15 seconds"));
		tcon.executeRule(tidy);
		// The fourth row can only come from the timer, so this wait has to allow at least the 15
		// second interval.
		waitUntil(() -> table(CauseLogView.class).getRowCount() == 4, "the timer's refresh");
	}

	@Test
	@Order(6)
	void job118ShowsAnEntrysDetails() throws Exception {
		JTable table = table(CauseLogView.class);
		// Newest first, rows 0 to 2 are Tidy runs and row 3 is the first Notify run, so Next moves
		// from row 2 to row 3.
		onEdt(() -> table.setRowSelectionInterval(2, 2));
		press(tool("Log Details"));
		Dialog details = dialog("Log Details");
		assertTrue(text(details).contains("Cause Entry (id=" + ((CauseLogEntry) table.getValueAt(2, 0)).getId()));
		press(first(details, AbstractButton.class, b -> "Next Log Entry".equals(b.getToolTipText())));
		waitUntil(() -> text(details).contains("Cause Entry (id=" + ((CauseLogEntry) table.getValueAt(3, 0)).getId()),
				"the next entry");
		assertEquals("Notify", ((CauseLogEntry) table.getValueAt(table.getSelectedRow(), 0)).getRuleName());
		AbstractButton next = first(details, AbstractButton.class, b -> "Next Log Entry".equals(b.getToolTipText()));
		// Row 3 is the last row, so there is no next entry to move to.
		assertFalse(onEdt(next::isEnabled), "the last entry has no next one");

		press(first(details, AbstractButton.class, b -> "Next Problem Action".equals(b.getToolTipText())));
		press(first(details, AbstractButton.class, b -> "Properties".equals(b.getToolTipText())));
		Dialog action = dialog("Action Entry Details - Send mail");
		// Row 2, column 1 of the action's detail table is expected to read Email, and its report
		// says the action was not run.
		assertEquals("Email", all(action, JTable.class).get(0).getValueAt(2, 1));
		assertTrue(all(action, JEditorPane.class).get(0).getText().contains("Not run"));
		onEdt(() -> {
			action.dispose();
			details.dispose();
		});

		press(menu(rb, "Logs", "Security Log"));
		waitUntil(() -> viewer().getTitle().startsWith("Security Log"), "the security log");
		// With the Login filter still active, row 1 is the Login Failed entry, whose details carry
		// the refusal text.
		onEdt(() -> table(SecurityLogView.class).setRowSelectionInterval(1, 1));
		press(tool("Log Details"));
		Dialog security = dialog("Security Log Details");
		assertTrue(first(security, JTextArea.class, a -> true).getText().contains("Invalid user name or password"));
		answer("Security Log Details", "OK");
		// Returns to the activity log, which the next test reads.
		press(menu(rb, "Logs", "Activity Log"));
		waitUntil(() -> viewer().getTitle().startsWith("Activity Log"), "the activity log");
	}

	@Test
	@Order(7)
	void job119CancelsQueuedEffects() throws Exception {
		JTable table = table(CauseLogView.class);
		// Row 3 is the original Notify run; once its queued effect is cancelled, its status reads
		// 8.
		press(popup(table, 3, "Cancel Queued Effects"));
		waitUntil(() -> text(viewer()).contains("0 queued effect(s)"), "the effect to be cancelled");
		assertEquals(8, ((CauseLogEntry) table.getValueAt(3, 0)).getStatus());
		assertFalse(onEdt(() -> tool("Cancel all queued effects").isEnabled()));

		tcon.executeRule(notify);
		tcon.executeRule(notify);
		// The two new Notify runs only show as queued after a refresh.
		press(tool("Refresh"));
		waitUntil(() -> text(viewer()).contains("2 queued effect(s)"), "the new queued effects");
		press(tool("Cancel all queued effects"));
		answer("Confimation Cancel Effects", "OK");
		waitUntil(() -> text(viewer()).contains("0 queued effect(s)"), "every effect to be cancelled");
		// Checks the appliance's own count, not just the viewer's text.
		assertEquals(0, tcon.getQueuedEffectCount());
	}

	@Test
	@Order(8)
	void job120ClosesTheLogViewer() throws Exception {
		LogViewer viewer = viewer();
		assertTrue(windowEntries().contains("Log Viewer - stand-in"));
		press(menu(viewer, "File", "Close"));
		waitUntil(() -> !viewer.isShowing(), "the viewer to close");
		// Closing the viewer also removes its entry from the Window menu, and the next Activity
		// Log opens a different LogViewer instance.
		waitUntil(() -> !windowEntries().contains("Log Viewer - stand-in"), "its Window entry to go");
		press(menu(rb, "Logs", "Activity Log"));
		waitUntil(() -> all(rb, LogViewer.class).stream().anyMatch(v -> v != viewer && v.isShowing()), "a new viewer");
	}

	@Test
	@Order(9)
	void job120AViewerClosedFromTheWindowMenuStopsRefreshing() throws Exception {
		press(menu(rb, "Window", "Close Selected"));
		waitUntil(() -> all(rb, LogViewer.class).stream().noneMatch(LogViewer::isShowing), "the viewer to close");
		press(menu(rb, "File", "Disconnect"));
		waitUntil(() -> !tcon.isOpen(), "the disconnection");
		// 16000 ms is longer than the 15 second refresh interval, so a timer left running on the
		// closed viewer would fire against the closed connection and show an Error window.
		Thread.sleep(16000);
		assertFalse(Arrays.stream(Window.getWindows()).anyMatch(w -> w.isShowing() && "Error".equals(title(w))),
				"a closed viewer's refresh after the disconnection");
	}
}
