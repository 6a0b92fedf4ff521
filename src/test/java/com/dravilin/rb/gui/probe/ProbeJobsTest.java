/*
 * Walks the event-probe screens in @Order sequence, which is not the numeric order of the job
 * names. The probe window in the static field is opened in one test and used by the following ones
 * until it is closed. It is reopened before editing tables and again in the last test. Helpers
 * read the appliance directly (probes, rules, locks) and the GUI's probe list. Each check compares
 * what the GUI did with what the appliance then stores. SQL run against the probed database
 * supplies the row changes a recording captures.
 */
package com.dravilin.rb.gui.probe;

import static com.dravilin.rb.ConsoleFixture.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.control.RBCheckBox;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBTable;
import com.dravilin.rb.gui.control.RBTablePickList;
import com.dravilin.rb.gui.control.RBTextField;
import com.dravilin.rb.gui.dataframe.RBEventProbeDataFrame;
import com.dravilin.rbservice.model.Column;
import com.dravilin.rbservice.model.EventProbeProject;
import com.dravilin.rbservice.model.Lock;
import com.dravilin.rbservice.model.ProbeRecording;
import com.dravilin.rbservice.model.Rule;
import com.dravilin.rbservice.model.Table;
import com.dravilin.rbservice.model.cause.TriggeredCause;

/**
 * Jobs 99-107 on event probes, in the order a user meets them, against the stand-in and the test
 * database (PostgreSQL, database rbtest: customers has a primary key, events none).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ProbeJobsTest {

	@TempDir
	static Path dir;
	/**
	 * The currently open probe window; tests after the one that opens it assume it is still
	 * showing.
	 */
	static Dialog window;

	@BeforeAll
	static void start() throws Exception {
		startStandIn();
		startConsole("-config", config(dir, true, "admin", "admin").toString());
		// The config carries the credentials, so no login dialog is answered here.
		waitUntil(() -> appliance().isOpen(), "the login at start");
		// "probed" is the datasource name chooseLater selects in the wizard.
		addDatabase("probed");
	}

	@AfterAll
	static void stop() {
		standIn.stop();
	}

	static EventProbeProject probe(String name) throws Exception {
		// Reloads the full project on every call, so values reflect the appliance as it is now;
		// returns null if no probe has that name.
		for (EventProbeProject probe : appliance().getEventProbes().values()) {
			if (name.equals(probe.getName())) {
				return appliance().loadEventProbeProject(probe);
			}
		}
		return null;
	}

	/** The probe's rules by "table operation", each with its active flag. */
	static Set<String> rules(String probe, boolean active) throws Exception {
		// The TreeSet sorts the names and merges duplicates, and only rules whose active flag
		// equals the argument are kept.
		Set<String> names = new TreeSet<String>();
		for (Rule rule : appliance().getRulesByProject(probe(probe)).values()) {
			if (rule.isActive() == active) {
				names.add(rule.getName());
			}
		}
		return names;
	}

	static Rule rule(String probe, String name) throws Exception {
		for (Rule rule : appliance().getRulesByProject(probe(probe)).values()) {
			if (name.equals(rule.getName())) {
				return rule;
			}
		}
		return null;
	}

	static JTable probeList() {
		// The cast fails if the frame registered under 73 is of another type.
		RBEventProbeDataFrame frame = (RBEventProbeDataFrame) RBMediator.getInstance().getConsoleFrame()
				.getRegisteredDataFrame(appliance(), 73);
		return all(frame, JTable.class).get(0);
	}

	static List<String> column(JTable table, int column) throws Exception {
		return onEdt(() -> {
			List<String> values = new ArrayList<String>();
			for (int row = 0; row < table.getRowCount(); row++) {
				Object value = table.getValueAt(row, column);
				// ProbeRecording cells give their name; any other value goes through
				// String.valueOf.
				values.add(value instanceof ProbeRecording ? ((ProbeRecording) value).getName() : String.valueOf(value));
			}
			return values;
		});
	}

	/** The pick list's button of that action (AddAction, RemoveAllAction, ...), which shows only an icon. */
	static AbstractButton arrow(Container root, String action) {
		// Buttons without an action are skipped. Matching is on the action's class simple name,
		// and the first match wins.
		return first(root, AbstractButton.class, b -> b.getAction() != null && action.equals(b.getAction().getClass().getSimpleName()));
	}

	/** Waits until no lock is held, as once a probe window has released its probe. */
	static void waitForLockRelease() throws InterruptedException {
		waitUntil(() -> {
			try {
				return appliance().getLocks().isEmpty();
			} catch (Exception e) {
				// A failing lock query is rethrown rather than treated as "not yet", unlike the
				// waits in the tests that return false on error.
				throw new IllegalStateException(e);
			}
		}, "the probe's lock to be released");
	}

	/**
	 * Reads the dialog's text before OK dismisses it, so the caller can check the message
	 * afterwards.
	 */
	static String message(String title) throws Exception {
		String text = text(dialog(title));
		answer(title, "OK");
		return text;
	}

	/** Chooses the datasource later, as its selection may open modal dialogs. */
	static void chooseLater(JComboBox<?> combo, String name) {
		SwingUtilities.invokeLater(() -> {
			// Selects every matching index, so if names repeat the last one wins; if none matches,
			// the selection stays as it is.
			for (int i = 0; i < combo.getItemCount(); i++) {
				if (name.equals(String.valueOf(combo.getItemAt(i)))) {
					combo.setSelectedIndex(i);
				}
			}
		});
	}

	/** New Event Probe... from the probe list's popup; the tables are picked by name. */
	static void newProbe(String name, boolean setKeys, String... tables) throws Exception {
		select(appliance(), 73, null);
		JTable list = probeList();
		onEdt(() -> ((RBEventProbeDataFrame) SwingUtilities.getAncestorOfClass(RBEventProbeDataFrame.class, list))
				.showPopupMenu(list, 5, 5));
		AtomicReference<JMenuItem> item = new AtomicReference<JMenuItem>();
		// Searches the showing popups of every window for the item. Once found, the item is kept
		// and its menu hidden, and the wait ends.
		waitUntil(() -> {
			for (Window w : Window.getWindows()) {
				for (JPopupMenu menu : all(w, JPopupMenu.class)) {
					for (JMenuItem i : menu.isShowing() ? all(menu, JMenuItem.class) : new ArrayList<JMenuItem>()) {
						if ("New Event Probe...".equals(i.getText())) {
							item.set(i);
							menu.setVisible(false);
						}
					}
				}
			}
			return item.get() != null;
		}, "the list's popup");
		press(item.get());
		Dialog wizard = dialog("New Event Probe Wizard");
		press(button(wizard, "Next"));
		// Next with an empty name is refused with a message asking for one.
		assertTrue(message("Invalid Input").contains("specify a name"));
		type(first(wizard, RBTextField.class, f -> true), name);
		press(button(wizard, "Next"));
		waitUntil(() -> !all(wizard, RBTablePickList.class).isEmpty(), "the page of tables");
		RBTablePickList picker = first(wizard, RBTablePickList.class, p -> true);
		// Queued for later, so this thread is free to answer the key dialogs below.
		chooseLater(first(wizard, JComboBox.class, c -> c.isShowing()), "probed");
		// Only a datasource with a keyless table brings this dialog. The first call marks
		// events.happened as a key, so later calls pass false.
		if (setKeys) {
			Dialog missing = dialog("Missing Primary Keys");
			assertTrue(text(missing).contains("1 table does not have a primary key"));
			answer("Missing Primary Keys", "Yes");
			Dialog keys = dialog("Set Tsunami Keys in probed");
			RBTable table = first(keys, RBTable.class, t -> true);
			waitUntil(() -> box(table, "events", "happened") != null, "the tables");
			// Ticks the happened column of events as a key.
			onEdt(() -> box(table, "events", "happened").doClick());
			press(button(keys, "OK"));
			waitUntil(() -> !keys.isShowing(), "the key frame to close");
		}
		JList<?> source = all(picker, JList.class).get(0);
		// The source list is filled once both tables of probed have loaded.
		waitUntil(() -> source.getModel().getSize() == 2, "the tables of probed");
		for (String table : tables) {
			onEdt(() -> {
				for (int i = 0; i < source.getModel().getSize(); i++) {
					if (((Table) source.getModel().getElementAt(i)).getName().equals(table)) {
						source.setSelectedIndex(i);
					}
				}
			});
			press(arrow(picker, "AddAction"));
			// Waits until the picker holds at least one selected table before the next table is
			// added.
			waitUntil(() -> picker.getSelectedItems().size() > 0, "the table to be picked");
		}
		press(button(wizard, "Finish"));
		waitUntil(() -> !wizard.isShowing(), "the wizard to finish");
	}

	/**
	 * Matches a row whose column-0 label ends with "." and the table name, then looks in the
	 * remaining columns for the check box with that column's name. Returns null if none is found,
	 * which the wait in newProbe reads as not loaded yet.
	 */
	static RBCheckBox box(JTable table, String tableName, String columnName) {
		for (int row = 0; row < table.getRowCount(); row++) {
			if (((RBLabel) table.getValueAt(row, 0)).getText().endsWith("." + tableName)) {
				for (int c = 1; c < table.getColumnCount(); c++) {
					if (table.getValueAt(row, c) instanceof RBCheckBox
							&& columnName.equals(((RBCheckBox) table.getValueAt(row, c)).getText())) {
						return (RBCheckBox) table.getValueAt(row, c);
					}
				}
			}
		}
		return null;
	}

	@Test
	@Order(1)
	void job100CreatesProbesOnTheTablesOfADatabaseAndSetsMissingKeys() throws Exception {
		newProbe("all tables", true, "customers", "events");
		newProbe("customers only", false, "customers");

		// The rules are created inactive, one for each operation DEL, INS and UPD on each picked
		// table: 6 for two tables and 3 for one.
		assertEquals(Set.of("public.customers DEL", "public.customers INS", "public.customers UPD", "public.events DEL",
				"public.events INS", "public.events UPD"), rules("all tables", false));
		assertEquals(Set.of("public.customers DEL", "public.customers INS", "public.customers UPD"),
				rules("customers only", false));
		Set<String> keys = new HashSet<String>();
		for (Table table : appliance().getTablesByDatabase(probe("all tables").getMonitoredDatasource()).values()) {
			for (Column key : table.getPrimaryKeys()) {
				keys.add(table.getName() + "." + key.getName());
			}
		}
		// customers already has id as its key; events gains happened through the wizard.
		assertEquals(Set.of("customers.id", "events.happened"), keys);
	}

	@Test
	@Order(2)
	void job99BrowsesTheProbes() throws Exception {
		select(appliance(), 3, null);
		select(appliance(), 73, null);
		JTable list = probeList();
		waitUntil(() -> list.getRowCount() == 2, "the two probes");
		// The rename goes through the appliance, so the list shows the old name until the refresh.
		appliance().renameProject(probe("customers only").getId(), "customers");
		press(popup(list, 0, "Refresh Event Probe List"));
		waitUntil(() -> {
			try {
				// Compared as sets, so the row order of the list is not assumed; a failing read
				// counts as not yet.
				return new TreeSet<String>(column(list, 2)).equals(new TreeSet<String>(List.of("all tables", "customers")));
			} catch (Exception e) {
				return false;
			}
		}, "the refreshed list");
		assertEquals(List.of("probed", "probed"), column(list, 3));
	}

	@Test
	@Order(3)
	void job101OpensAProbeWindowThatLocksTheProbe() throws Exception {
		JTable list = probeList();
		int row = column(list, 2).indexOf("all tables");
		press(popup(list, row, "Properties"));
		window = dialog("Event Probe");
		int id = probe("all tables").getId();
		// Polls until some lock's object id equals the probe's id.
		waitUntil(() -> {
			try {
				for (Lock lock : appliance().getLocks().values()) {
					if (lock.getObjectID() == id) {
						return true;
					}
				}
			} catch (Exception e) {
				// asked again
			}
			return false;
		}, "the probe's lock");
		assertTrue(menu(window, "Recording", "Record").isEnabled());
		assertFalse(menu(window, "Recording", "Stop").isEnabled());
	}

	@Test
	@Order(4)
	void job102RecordsActivatingTheRulesAndDeactivatingConflictingOnes() throws Exception {
		// an active rule of the other probe watches customers inserts
		Rule other = rule("customers", "public.customers INS");
		// Activates the other probe's customers INS rule so that recording meets an active rule on
		// the same table.
		appliance().changeRulesMode(Set.of(other), true, true);

		press(menu(window, "Recording", "Record"));
		Dialog error = dialog("Activation Error");
		assertTrue(text(error).contains("active Tsunami rule monitoring this table"));
		press(button(error, "OK"));
		// After the warning is dismissed the recording still starts; all six of the probe's rules
		// are then active and the conflicting rule is inactive.
		waitUntil(() -> menu(window, "Recording", "Stop").isEnabled(), "the recording to start");

		assertEquals(6, rules("all tables", true).size());
		assertFalse(rule("customers", "public.customers INS").isActive());
		ProbeRecording recording = probe("all tables").getProbeRecordings().iterator().next();
		assertNull(recording.getStopTime());
		// The recordings table is told apart by its 2 columns; column 1 shows the running
		// recording's name.
		assertEquals(List.of(recording.getName()), column(first(window, JTable.class, t -> t.getColumnCount() == 2), 1));
	}

	@Test
	@Order(5)
	void job104ShowsAnEventForEachRowChangedWhileRecording() throws Exception {
		JTable events = first(window, JTable.class, t -> t.getColumnCount() == 3);
		String[] changes = { "INSERT INTO customers (name, email) VALUES ('Zoe', 'zoe@example.org')",
				"UPDATE customers SET balance = 5 WHERE email = 'zoe@example.org'",
				"DELETE FROM customers WHERE email = 'zoe@example.org'" };
		for (int i = 0; i < changes.length; i++) {
			sql(changes[i]);
			int count = i + 1;
			// Refresh is pressed on every poll until the row count matches the changes made so
			// far, e.g. 2 after the UPDATE.
			waitUntil(() -> {
				press(menu(window, "Recording", "Refresh"));
				return events.getRowCount() == count;
			}, "the event of '" + changes[i] + "'");
		}
		assertEquals(List.of("public.customers", "public.customers", "public.customers"), column(events, 1));
		// Compared as a set, so the order of the events is not assumed.
		assertEquals(Set.of("INS", "UPD", "DEL"), new HashSet<String>(column(events, 2)));

		press(menu(window, "Event", "Event Details"));
		Dialog details = dialog("Event Details");
		String shown = text(details);
		assertTrue(shown.contains("INSERT") || shown.contains("UPDATE") || shown.contains("DELETE"), shown);
		JTable rows = first(details, JTable.class, t -> true);
		List<String> values = new ArrayList<String>(column(rows, 1));
		values.addAll(column(rows, 2));
		assertTrue(values.contains("zoe@example.org"), values.toString());
		// Pressing Event Details again hides the open details.
		press(menu(window, "Event", "Event Details"));
		waitUntil(() -> !details.isShowing(), "the details to hide");
	}

	@Test
	@Order(6)
	void job103StopsTheRecordingAndDeactivatesTheRules() throws Exception {
		press(menu(window, "Recording", "Stop"));
		waitUntil(() -> menu(window, "Recording", "Record").isEnabled(), "the recording to stop");
		// Stopping deactivates the probe's rules, though that may land only after the menu
		// changes, hence the poll.
		waitUntil(() -> {
			try {
				return rules("all tables", true).isEmpty();
			} catch (Exception e) {
				return false;
			}
		}, "the rules to be deactivated");
		assertNotNull(probe("all tables").getProbeRecordings().iterator().next().getStopTime());

		// a second recording captures nothing of what changed before it
		sql("INSERT INTO customers (name, email) VALUES ('Yves', 'yves@example.org')");
		press(menu(window, "Recording", "Record"));
		waitUntil(() -> menu(window, "Recording", "Stop").isEnabled(), "the second recording");
		JTable events = first(window, JTable.class, t -> t.getColumnCount() == 3);
		// Waits before refreshing, so an empty table is not just a read that has not happened yet.
		Thread.sleep(3000); // a little longer than the stand-in reads the tables
		press(menu(window, "Recording", "Refresh"));
		waitUntil(() -> events.getRowCount() == 0, "an empty second recording");
		press(menu(window, "Recording", "Stop"));
		// The delete comes after Stop, so neither recording captures it; the list then holds the
		// two recordings.
		sql("DELETE FROM customers WHERE email = 'yves@example.org'");
		waitUntil(() -> menu(window, "Recording", "Record").isEnabled(), "the second recording to stop");
		assertEquals(2, first(window, JTable.class, t -> t.getColumnCount() == 2).getRowCount());
	}

	@Test
	@Order(8)
	void job106EditsTheMonitoredTables() throws Exception {
		JTable list = probeList();
		// Reopens the window, which the previous test closed.
		press(popup(list, column(list, 2).indexOf("all tables"), "Properties"));
		window = dialog("Event Probe");
		press(menu(window, "Probe", "Properties"));
		Dialog properties = dialog("Event Probe Properties");
		RBTablePickList picker = first(properties, RBTablePickList.class, p -> true);
		// Removing every table and pressing OK is refused, as a probe needs at least one table.
		press(arrow(picker, "RemoveAllAction"));
		press(button(properties, "OK"));
		assertTrue(message("Invalid Input").contains("at least one table"));
		JList<?> source = all(picker, JList.class).get(0);
		onEdt(() -> {
			for (int i = 0; i < source.getModel().getSize(); i++) {
				if (((Table) source.getModel().getElementAt(i)).getName().equals("events")) {
					source.setSelectedIndex(i);
				}
			}
		});
		press(arrow(picker, "AddAction"));
		press(button(properties, "OK"));
		waitUntil(() -> !properties.isShowing(), "the properties to be saved");
		// Keeping only events leaves just the three events rules; the customers rules are gone.
		assertEquals(Set.of("public.events DEL", "public.events INS", "public.events UPD"), rules("all tables", false));
		press(menu(window, "Probe", "Close"));
		waitUntil(() -> !window.isShowing(), "the window to close");
	}

	@Test
	@Order(7)
	void job105RenamesAndDeletesRecordingsSavedWhenTheWindowCloses() throws Exception {
		JTable recordings = first(window, JTable.class, t -> t.getColumnCount() == 2);
		// The name in row 1 is the one deleted below, and its confirmation must mention it.
		String older = column(recordings, 1).get(1);
		press(popup(recordings, 0, "Rename"));
		waitUntil(recordings::isEditing, "the name editor");
		JTextField editor = (JTextField) recordings.getEditorComponent();
		type(editor, " ");
		// Posted later so this thread is free to answer the modal message that a blank name
		// brings.
		SwingUtilities.invokeLater(editor::postActionEvent);
		assertTrue(message("Invalid Recording Name").contains("may not be empty"));
		type(editor, "first run");
		SwingUtilities.invokeLater(editor::postActionEvent);
		waitUntil(() -> !recordings.isEditing(), "the rename");

		press(popup(recordings, 1, "Delete"));
		assertTrue(text(dialog("Confirm Delete")).contains(older));
		answer("Confirm Delete", "Yes");
		assertEquals(List.of("first run"), column(recordings, 1));

		// deleting the recording that runs stops it first, and with it the probe's rules
		press(menu(window, "Recording", "Record"));
		waitUntil(() -> menu(window, "Recording", "Stop").isEnabled(), "a third recording");
		// Deleting the running recording stops it first; afterwards Record is enabled again and no
		// rule of the probe is active.
		press(popup(recordings, 0, "Delete"));
		answer("Confirm Delete", "Yes");
		waitUntil(() -> recordings.getRowCount() == 1, "the running recording to go");
		assertTrue(menu(window, "Recording", "Record").isEnabled());
		assertTrue(rules("all tables", true).isEmpty());

		// Closing the window saves the recordings, so only "first run" is left on the appliance.
		press(menu(window, "Probe", "Close"));
		waitUntil(() -> !window.isShowing(), "the window to close");
		List<String> saved = new ArrayList<String>();
		for (ProbeRecording recording : probe("all tables").getProbeRecordings()) {
			saved.add(recording.getName());
		}
		assertEquals(List.of("first run"), saved);
		// The next test reopens the probe, so its lock must be gone first.
		waitForLockRelease();
	}

	@Test
	@Order(9)
	void job107DeletesProbesWithTheirRules() throws Exception {
		select(appliance(), 3, null);
		select(appliance(), 73, null);
		JTable list = probeList();
		waitUntil(() -> list.getRowCount() == 2, "the two probes");
		// a click on one row, then a shift-click on the other
		onEdt(() -> list.setRowSelectionInterval(0, 0));
		// Both rows are selected, so the confirmation counts 2 probes.
		onEdt(() -> list.addRowSelectionInterval(1, 1));
		press(popup(list, 1, "Delete"));
		assertTrue(text(dialog("Confirm event probe deletion")).contains("these 2 event probes"));
		answer("Confirm event probe deletion", "Yes");
		waitUntil(() -> list.getRowCount() == 0, "the probes to go");
		assertTrue(appliance().getEventProbes().isEmpty());
		// Deleting the probes also removed their rules, leaving the appliance with no rules at
		// all.
		assertTrue(appliance().getRules(false).isEmpty());
	}

	@Test
	@Order(10)
	void job101AClosedProbeWindowStopsRefreshing() throws Exception {
		newProbe("closed", false, "customers");
		JTable list = probeList();
		waitUntil(() -> list.getRowCount() == 1, "the new probe");
		press(popup(list, 0, "Properties"));
		window = dialog("Event Probe");
		press(menu(window, "Probe", "Close"));
		waitUntil(() -> !window.isShowing(), "the window to close");
		// a window that can't lock its probe, here one deleted elsewhere, is never shown; the list
		// is refreshed on the event thread right after the window's lock is released
		waitForLockRelease();
		onEdt(() -> {});
		for (Rule rule : appliance().getRulesByProject(probe("closed")).values()) {
			// Removes the probe through the appliance, so the list still shows its now stale row.
			appliance().deleteRule(rule, false);
		}
		appliance().deleteProject(probe("closed"));
		press(popup(list, 0, "Properties"));
		// Opening the deleted probe fails to lock it, and only this message is shown.
		answer("Locking Failure", "OK");
		// Captured before the disconnect so the wait can poll that same connection.
		TsunamiConn tcon = appliance();
		press(menu(RBMediator.getInstance().getRB(), "File", "Disconnect"));
		waitUntil(() -> !tcon.isOpen(), "the disconnection");
		// Waits 20000 ms so that a refresh still scheduled for a closed probe window would have
		// run against the closed connection and shown its error window.
		Thread.sleep(20000);
		assertFalse(Arrays.stream(Window.getWindows()).anyMatch(w -> w.isShowing() && "Error Loading Events".equals(title(w))),
				"a closed probe window's refresh after the disconnection");
	}
}
