/*
 * Runs the datasource jobs as one ordered story against a single console started once with admin
 * credentials. Each test leaves the appliance in the state the next one expects: crm becomes
 * sales, crm2 appears, keys and probes pile up, and everything is deleted at the end. Helpers look
 * datasources and tables up through the connection, read table columns as plain text, and drive
 * the tree, combo boxes and option panes.
 */
package com.dravilin.rb.gui.datasource;

import static com.dravilin.rb.ConsoleFixture.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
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
import com.dravilin.rb.gui.RelationshipBuilder;
import com.dravilin.rb.gui.control.RBCheckBox;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBTable;
import com.dravilin.rb.gui.menu.menuaction.datasource.DatasourceRefreshListAction;
import com.dravilin.rbservice.model.Column;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.EventProbeProject;
import com.dravilin.rbservice.model.Table;

/**
 * Jobs 70-84 on datasources and their tables, in the order a user meets them, against the
 * stand-in and the test database (PostgreSQL, database rbtest).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DatasourceJobsTest {

	/**
	 * Name of a table created straight in the database by the schema refresh job and dropped again
	 * by the refusal job; stop drops it only if it still exists.
	 */
	static final String EXTRA = "h17_refreshed";

	/**
	 * Static, so one temporary folder holds the configuration for the whole ordered class.
	 */
	@TempDir
	static Path dir;
	static RelationshipBuilder rb;

	@BeforeAll
	static void start() throws Exception {
		startStandIn();
		// The configuration carries admin credentials, so the console logs in by itself; the wait
		// below holds the tests back until that login has opened the appliance connection.
		rb = startConsole("-config", config(dir, true, "admin", "admin").toString());
		waitUntil(() -> appliance().isOpen(), "the login at start");
	}

	@AfterAll
	static void stop() throws Exception {
		// IF EXISTS because the refusal job has normally dropped the table already, while an
		// earlier failure can leave it behind.
		sql("DROP TABLE IF EXISTS " + EXTRA);
		standIn.stop();
	}

	/**
	 * Returns the first datasource with exactly that name, or null when none matches; failures are
	 * rethrown unchecked so callers, wait conditions among them, need not declare them.
	 */
	static Datasource datasource(String name) {
		try {
			for (Datasource ds : appliance().getDatasources(false).values()) {
				if (name.equals(ds.getName())) {
					return ds;
				}
			}
			return null;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Selects the datasource's node in the tree, as a click on it does. */
	static void selectDatasource(String name) throws Exception {
		select(appliance(), 3, null); // a click on a node that is already selected changes nothing
		// The node to select depends on the datasource's general type: 1 selects 40, 3 selects 54
		// and any other selects 9, always with the datasource's name.
		int kind = datasource(name).getDatasourceType().getGeneralType();
		select(appliance(), kind == 1 ? 40 : kind == 3 ? 54 : 9, name);
	}

	static JTable frameTable(int type) {
		// The first JTable in the data frame registered for the given type; tests here read type
		// 3's table as the datasource list and type 9's as the selected datasource's tables.
		return all(RBMediator.getInstance().getConsoleFrame().getRegisteredDataFrame(appliance(), type), JTable.class).get(0);
	}

	static List<String> column(JTable table, int column) {
		List<String> values = new ArrayList<String>();
		for (int row = 0; row < table.getRowCount(); row++) {
			Object value = table.getValueAt(row, column);
			// RBLabel cells are read as their text with HTML tags stripped, so
			// "<html><b>crm</b></html>" reads as "crm"; other cells go through String.valueOf,
			// which turns null into "null".
			values.add(value instanceof RBLabel ? ((RBLabel) value).getText().replaceAll("<[^>]*>", "") : String.valueOf(value));
		}
		return values;
	}

	static Set<String> keys(String datasource, String table) throws Exception {
		// A TreeSet gathers the key names of every table with that name, whatever its schema, so
		// the result compares with Set.of regardless of order.
		Set<String> names = new TreeSet<String>();
		for (Table t : appliance().getTablesByDatabase(datasource(datasource)).values()) {
			if (t.getName().equals(table)) {
				for (Column key : t.getPrimaryKeys()) {
					names.add(key.getName());
				}
			}
		}
		return names;
	}

	/** Chooses the combo's item whose text is the given one. */
	static void choose(JComboBox<?> combo, String text) throws Exception {
		onEdt(() -> {
			// The loop does not stop at a match, so when several items read the same the last one
			// stays selected; with no match the selection is left as it was.
			for (int i = 0; i < combo.getItemCount(); i++) {
				Object item = combo.getItemAt(i);
				if (text.equals(item instanceof RBLabel ? ((RBLabel) item).getText().replaceAll("<[^>]*>", "") : item.toString())) {
					combo.setSelectedIndex(i);
				}
			}
		});
	}

	static void doubleClick(JTable table, int row) throws Exception {
		onEdt(() -> table.setRowSelectionInterval(row, row));
		// The press carries a click count of 2 at five pixels into the row's first cell; it is
		// posted with invokeLater so this thread does not wait while the handler opens the
		// properties dialog.
		SwingUtilities.invokeLater(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED,
				System.currentTimeMillis(), 0, 5, table.getCellRect(row, 0, true).y + 2, 2, false, MouseEvent.BUTTON1)));
	}

	static String page(Container dialog) throws Exception {
		JEditorPane pane = all(dialog, JEditorPane.class).get(0);
		// Reads the whole text of the first editor pane, which the connectivity test fills with
		// its report.
		return pane.getDocument().getText(0, pane.getDocument().getLength());
	}

	/** The message of the option pane with that title, which is then closed with OK. */
	static String message(String title) throws Exception {
		// The text is read before answering, since OK closes the pane.
		String text = text(dialog(title));
		answer(title, "OK");
		return text;
	}

	@Test
	@Order(1)
	void job71RegistersADatabaseDatasourceOnceItsPasswordIsRight() throws Exception {
		Dialog w = datasourceWizard("Database (Relational)");
		choose(labelled(w, "Database Type:", JComboBox.class), "PostgreSQL");
		onEdt(() -> labelled(w, "Host:", JComboBox.class).setSelectedItem(DB_HOST));
		type(labelled(w, "Database:", JTextField.class), "rbtest");
		type(labelled(w, "Username:", JTextField.class), "rb");
		type(labelled(w, "Password:", JPasswordField.class), "wrong");
		type(labelled(w, "Alias (optional):", JTextField.class), "crm");
		// With the wrong password Finish fails with a "Could not connect" message while the wizard
		// stays open for a second try, and nothing is registered.
		press(button(w, "Finish"));
		assertTrue(message("Could not connect").contains("password authentication failed"));
		assertNull(datasource("crm"));

		type(labelled(w, "Password:", JPasswordField.class), "rb");
		press(button(w, "Finish"));
		waitUntil(() -> !w.isShowing(), "the wizard to close");
		assertEquals("rbtest", datasource("crm").getDatabase());
		// Status 1 is what these tests read for a connected datasource.
		assertEquals(1, appliance().getDatasourceStatus(datasource("crm")));
	}

	@Test
	@Order(2)
	void job71RegistersAnLdapDirectoryOnceItsPasswordIsRight() throws Exception {
		Dialog w = registerDirectory("wrong", "directory");
		assertTrue(message("Could not connect").contains("password was incorrect"));
		assertNull(datasource("directory"));

		// The correct password comes from the test settings, and Finish is pressed again in the
		// same wizard.
		type(labelled(w, "Password:", JPasswordField.class), settings.getProperty("ldap.password"));
		press(button(w, "Finish"));
		waitUntil(() -> !w.isShowing(), "the wizard to close");
		assertEquals("LDAP", datasource("directory").getDatasourceType().getName());
		assertEquals(1, appliance().getDatasourceStatus(datasource("directory")));
	}

	@Test
	@Order(3)
	void job71RegistersAWebDavServer() throws Exception {
		Dialog w = registerWebDAV("/", "mail");
		waitUntil(() -> !w.isShowing(), "the wizard to close");
		// The WebDAV server is registered with its path "/" in the database field.
		assertEquals("/", datasource("mail").getDatabase());
		assertEquals("WebDAV", datasource("mail").getDatasourceType().getName());
	}

	@Test
	@Order(4)
	void job70BrowsesDatasourcesAndRefreshesTheList() throws Exception {
		select(appliance(), 3, null);
		JTable list = frameTable(3);
		// Three rows: crm, directory and mail from the three registrations before, in that order
		// in column 2.
		waitUntil(() -> list.getRowCount() == 3, "the datasource list");
		assertEquals(List.of("crm", "directory", "mail"), column(list, 2));

		// another console registers a datasource: the list shows it once refreshed
		TsunamiConn tcon = appliance();
		addDatabase("crm2");
		// The refresh button is found by its action rather than by a label.
		press(first(rb, AbstractButton.class, b -> b.getAction() instanceof DatasourceRefreshListAction));
		waitUntil(() -> list.getRowCount() == 4, "the refreshed list");
		assertEquals(List.of("crm", "directory", "mail", "crm2"), column(list, 2));
		// Status 0 marks a datasource that this console has not connected.
		assertEquals(0, tcon.getDatasourceStatus(datasource("crm2")), "crm2 was never connected here");
	}

	@Test
	@Order(5)
	void job72EditsADatasourceAfterTestingTheNewSettings() throws Exception {
		selectDatasource("crm");
		press(menu(rb, "Object", "Properties"));
		Dialog d = dialog("Datasource Properties: crm");
		JPasswordField password = labelled(d, "Password:", JPasswordField.class);
		// A Shift release reaches the password field's key listeners without changing its text.
		onEdt(() -> password.dispatchEvent(new KeyEvent(password, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED)));
		type(labelled(d, "Database:", JTextField.class), "nosuchdb");
		press(button(d, "OK"));
		// A database that does not exist fails the check on OK; the dialog stays open and the
		// stored database is still rbtest.
		assertTrue(message("Could not connect").contains("nosuchdb"));
		assertEquals("rbtest", datasource("crm").getDatabase());

		type(labelled(d, "Database:", JTextField.class), "rbtest");
		type(labelled(d, "Alias (optional):", JTextField.class), "sales");
		press(button(d, "OK"));
		waitUntil(() -> !d.isShowing(), "the dialog to close");
		assertEquals("rbtest", datasource("sales").getDatabase());
		JTable list = frameTable(3);
		// The renamed datasource keeps its place in the list, so sales appears where crm was.
		waitUntil(() -> column(list, 2).equals(List.of("sales", "directory", "mail", "crm2")), "the list to show the new alias");
	}

	@Test
	@Order(6)
	void job73TestsTheConnectionOfWhatIsEntered() throws Exception {
		selectDatasource("sales");
		press(menu(rb, "Object", "Properties"));
		Dialog d = dialog("Datasource Properties: sales");
		press(button(d, "Test Connection..."));
		Dialog test = dialog("Datasource Connectivity Test");
		assertTrue(page(test).contains("TEST SUCCESSFUL"));
		press(button(test, "OK"));
		waitUntil(() -> !test.isShowing(), "the test dialog to close");

		// Port 1 is typed only to make the next test fail; Cancel then drops the edit, so the
		// stored port stays 5432.
		type(labelled(d, "Port:", JTextField.class), "1");
		press(button(d, "Test Connection..."));
		Dialog failed = dialog("Datasource Connectivity Test");
		assertTrue(page(failed).contains("TEST FAILED"));
		press(button(failed, "OK"));
		waitUntil(() -> !failed.isShowing(), "the test dialog to close");
		press(button(d, "Cancel"));
		waitUntil(() -> !d.isShowing(), "the dialog to close");
		assertEquals(5432, datasource("sales").getPort());
	}

	@Test
	@Order(7)
	void job74StartsAndStopsTheMonitoringAgent() throws Exception {
		selectDatasource("sales");
		press(menu(rb, "Object", "Properties"));
		Dialog d = dialog("Datasource Properties: sales");
		press(button(d, "Advanced..."));
		Dialog advanced = dialog("Advanced Datasource Properties: sales");
		// The status label is picked by its "Stopped" text before the start and then watched as
		// the same object while its text changes.
		RBLabel status = first(advanced, RBLabel.class, l -> "Stopped".equals(l.getText()));
		press(button(advanced, "Start"));
		waitUntil(() -> "Running".equals(status.getText()), "the agent to run");
		assertEquals("Running", datasource("sales").getAgentInfo().getStatus());
		// While the agent runs, Start is disabled; stopping and starting again shows it can be
		// restarted, and OK keeps it running after both dialogs close.
		assertFalse(button(advanced, "Start").isEnabled());
		press(button(advanced, "Stop"));
		waitUntil(() -> "Stopped".equals(status.getText()), "the agent to stop");
		press(button(advanced, "Start"));
		waitUntil(() -> "Running".equals(status.getText()), "the agent to run again");
		press(button(advanced, "OK"));
		waitUntil(() -> !advanced.isShowing(), "the advanced dialog to close");
		press(button(d, "OK"));
		waitUntil(() -> !d.isShowing(), "the dialog to close");
		assertEquals("Running", datasource("sales").getAgentInfo().getStatus());
	}

	@Test
	@Order(8)
	void job75ConnectsADatasourceAndShowsItsTables() throws Exception {
		selectDatasource("crm2");
		JTable tables = frameTable(9);
		// An unconnected datasource shows a " (Not Connected) " row instead of its tables.
		waitUntil(() -> column(tables, 0).contains(" (Not Connected) "), "the unconnected datasource");
		press(menu(rb, "Object", "Datasource", "Connect"));
		waitUntil(() -> column(tables, 0).contains("customers"), "the tables of crm2");
		assertEquals(1, appliance().getDatasourceStatus(datasource("crm2")));
	}

	@Test
	@Order(9)
	void job76DisconnectsADatasource() throws Exception {
		selectDatasource("crm2");
		JTable tables = frameTable(9);
		press(menu(rb, "Object", "Datasource", "Disconnect"));
		waitUntil(() -> column(tables, 0).contains(" (Not Connected) "), "the disconnection");
		// After a disconnect the status reads 2, not the 0 of a never-connected datasource, and
		// Connect is offered again.
		assertEquals(2, appliance().getDatasourceStatus(datasource("crm2")));
		assertTrue(menu(rb, "Object", "Datasource", "Connect").isEnabled());
	}

	@Test
	@Order(10)
	void job81BrowsesTheTablesOfADatabaseAndTheValuesOfAWebDavServer() throws Exception {
		selectDatasource("sales");
		JTable tables = frameTable(9);
		waitUntil(() -> column(tables, 0).containsAll(List.of("customers", "events")), "the tables of sales");
		// Column 1 holds the schema of each table.
		assertEquals("public", tables.getValueAt(column(tables, 0).indexOf("events"), 1));

		selectDatasource("mail");
		// The same frame's table now lists what the WebDAV server answered, one name and value per
		// row.
		waitUntil(() -> column(tables, 0).contains("Status"), "what the WebDAV server told");
		assertEquals("HTTP 207", tables.getValueAt(column(tables, 0).indexOf("Status"), 1));
	}

	/** The table's properties, opened by a double-click on it in the datasource's table list. */
	static Dialog tableProperties(String name) throws Exception {
		selectDatasource("sales");
		JTable tables = frameTable(9);
		waitUntil(() -> column(tables, 0).contains(name), "the table " + name);
		// The row is found by the table name in column 0, and the dialog that opens is titled
		// after that table.
		doubleClick(tables, column(tables, 0).indexOf(name));
		return dialog("Table Properties - " + name);
	}

	@Test
	@Order(11)
	void job82ShowsTheColumnsAndKeyOfATable() throws Exception {
		Dialog d = tableProperties("customers");
		JTable columns = all(d, JTable.class).get(0);
		assertEquals(List.of("id", "name", "email", "balance", "photo"), column(columns, 1));
		// Column 0 shows an icon for a key column and an empty string for the others; column 1
		// holds the column names in table order.
		assertTrue(columns.getValueAt(0, 0) instanceof javax.swing.Icon, "id is the key");
		assertEquals("", columns.getValueAt(1, 0));
		press(button(d, "OK"));
		waitUntil(() -> !d.isShowing(), "the dialog to close");
	}

	@Test
	@Order(12)
	void job83DesignatesTsunamiKeys() throws Exception {
		Dialog d = tableProperties("events");
		press(button(d, "Designate Keys..."));
		Dialog keys = dialog("Designate Tsunami Primary Keys");
		JTree tree = all(keys, JTree.class).get(0);
		AbstractButton ok = button(keys, "OK");
		// With no key chosen, OK stays disabled; setting and then undoing a key returns it to that
		// state.
		assertFalse(ok.isEnabled(), "a table needs a key");
		onEdt(() -> tree.setSelectionRow(2)); // the second field: kind
		press(button(keys, "Toggle Key"));
		waitUntil(ok::isEnabled, "OK once a key is set");
		press(button(keys, "Undo Changes"));
		waitUntil(() -> !ok.isEnabled(), "the undo");
		onEdt(() -> tree.setSelectionRow(1)); // happened
		press(button(keys, "Toggle Key"));
		press(ok);
		waitUntil(() -> !keys.isShowing(), "the key dialog to close");
		press(button(d, "OK"));
		// Only happened is left as a key, since the toggle on kind was undone.
		assertEquals(Set.of("happened"), keys("sales", "events"));
	}

	@Test
	@Order(13)
	void job84MakesATableASequenceTable() throws Exception {
		Dialog d = tableProperties("events");
		press(button(d, "Select Type..."));
		Dialog type = dialog("Advanced Table Settings");
		press(button(type, "Sequence Table - Limited to a single row of data"));
		press(button(type, "OK"));
		waitUntil(() -> !type.isShowing(), "the type dialog to close");
		press(button(d, "OK"));
		boolean singleRow = false;
		for (Table t : appliance().getTablesByDatabase(datasource("sales")).values()) {
			// OR-ing over all tables makes the check pass if any table named events is a
			// single-row table.
			singleRow |= t.getName().equals("events") && t.isSingleRow();
		}
		assertTrue(singleRow);
	}

	/** The key frame's rows: the table's label, then one check box per column. */
	static RBCheckBox box(JTable table, String tableName, String columnName) {
		// Rows match when column 0 ends with "." plus the table name, so "public.customers"
		// matches customers; the first check box whose text is the column name is returned, or
		// null if no row or box matches.
		for (int row = 0; row < table.getRowCount(); row++) {
			if (column(table, 0).get(row).endsWith("." + tableName)) {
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

	static int row(JTable table, String tableName) {
		for (int row = 0; row < table.getRowCount(); row++) {
			if (column(table, 0).get(row).endsWith("." + tableName)) {
				return row;
			}
		}
		// -1 when no row ends with "." plus the table name.
		return -1;
	}

	@Test
	@Order(14)
	void job79SetsKeysByAutoSelectionUndoAndImport() throws Exception {
		selectDatasource("sales");
		press(menu(rb, "Object", "Datasource", "Set Tsunami Keys..."));
		Dialog frame = dialog("Set Tsunami Keys in sales");
		RBTable table = first(frame, RBTable.class, t -> true);
		// Two rows because sales holds customers and events at this point; the extra table is
		// created only later.
		waitUntil(() -> table.getRowCount() == 2, "the tables");
		onEdt(() -> table.setRowSelectionInterval(row(table, "customers"), row(table, "customers")));
		press(button(frame, "Auto Select..."));
		// The title counts the selected tables, here the one customers row.
		Dialog guess = dialog("Guess Keys for 1 Table(s)");
		press(button(guess, "Select columns that are not nullable"));
		press(button(guess, "OK"));
		assertTrue(message("Update Complete").contains("Selected 1 new key(s)"));
		assertTrue(box(table, "customers", "name").isSelected());
		// Undo Select removes what the last Auto Select added.
		press(button(frame, "Undo Select"));
		waitUntil(() -> !box(table, "customers", "name").isSelected(), "the undo");
		// with ALL, a criterion that finds nothing leaves nothing: id, in position 1, is a key already
		press(button(frame, "Auto Select..."));
		Dialog both = dialog("Guess Keys for 1 Table(s)");
		press(button(both, "Select columns in position"));
		press(button(both, "Select columns that are not nullable"));
		press(button(both, "OK"));
		assertTrue(message("Update Complete").contains("Selected 0 new key(s)"));
		// Ticking email by hand, with id already a key, gives the two keys saved on OK.
		onEdt(() -> box(table, "customers", "email").doClick());
		press(button(frame, "OK"));
		waitUntil(() -> !frame.isShowing(), "the key frame to close");
		assertEquals(Set.of("email", "id"), keys("sales", "customers"));

		// crm2 takes the keys of sales
		selectDatasource("crm2");
		press(menu(rb, "Object", "Datasource", "Connect"));
		waitUntil(() -> appliance().getDatasourceStatus(datasource("crm2")) == 1, "the connection");
		// Selecting again goes through node 3 first, so it counts as a fresh selection of the now
		// connected crm2.
		selectDatasource("crm2");
		press(menu(rb, "Object", "Datasource", "Set Tsunami Keys..."));
		Dialog frame2 = dialog("Set Tsunami Keys in crm2");
		press(button(frame2, "Import Keys..."));
		Dialog importKeys = dialog("Import Keys For 2 Table(s)");
		// OK before a source datasource is chosen brings up "Invalid Database", which is dismissed
		// before sales is chosen.
		press(button(importKeys, "OK"));
		message("Invalid Database");
		choose(first(importKeys, JComboBox.class, c -> true), "sales");
		press(button(importKeys, "OK"));
		// Three keys come over from sales: email and id on customers, and happened on events.
		assertTrue(message("Update Complete").contains("Selected 3 key(s)"));
		press(button(frame2, "OK"));
		waitUntil(() -> !frame2.isShowing(), "the key frame to close");
		assertEquals(Set.of("email", "id"), keys("crm2", "customers"));
		assertEquals(Set.of("happened"), keys("crm2", "events"));
	}

	@Test
	@Order(15)
	void job77RefreshesTheSchema() throws Exception {
		// The table is created in the database behind the console, so it shows only after Refresh
		// Schema.
		sql("CREATE TABLE " + EXTRA + " (id integer)");
		selectDatasource("sales");
		JTable tables = frameTable(9);
		waitUntil(() -> column(tables, 0).contains("events"), "the tables of sales");
		assertFalse(column(tables, 0).contains(EXTRA));
		press(menu(rb, "Object", "Datasource", "Refresh Schema"));
		waitUntil(() -> column(tables, 0).contains(EXTRA), "the new table");
		// Keys designated earlier survive the refresh.
		assertEquals(Set.of("happened"), keys("sales", "events"), "keys stay");
	}

	/** An event probe on the table of sales, as another console would make it: its rules use the table. */
	static void probe(String name, String table) throws Exception {
		TsunamiConn tcon = appliance();
		// Starts from an empty event probe of the current user; if no table has the given name,
		// the monitored tables stay as the empty probe had them.
		EventProbeProject probe = EventProbeProject.createEmptyEventProbeProject(tcon.getUser());
		probe.setName(name);
		probe.setMonitoredDatasource(datasource("sales"));
		for (Table t : tcon.getTablesByDatabase(datasource("sales")).values()) {
			if (t.getName().equals(table)) {
				probe.setMonitoredTables(new LinkedHashSet<Table>(Set.of(t)));
			}
		}
		// The probe is saved through the connection, outside the console's windows.
		tcon.addOrUpdateProject(probe);
	}

	@Test
	@Order(16)
	void job78ShowsTheRulesThatUseADatasource() throws Exception {
		probe("watch", "events");
		selectDatasource("sales");
		press(menu(rb, "Object", "Datasource", "Dependents"));
		Dialog deps = dialog("Datasource Dependents - sales");
		JTable rules = all(deps, JTable.class).get(0);
		// One probe on one table yields three rules, one each for INS, UPD and DEL, all carrying
		// the probe's name in column 1.
		waitUntil(() -> rules.getRowCount() == 3, "the three probe rules");
		assertTrue(column(rules, 0).containsAll(List.of("public.events INS", "public.events UPD", "public.events DEL")));
		assertEquals(List.of("watch", "watch", "watch"), column(rules, 1));
		onEdt(() -> deps.dispose());
	}

	@Test
	@Order(17)
	void job77RefusesARefreshThatWouldLoseATableThatRulesUse() throws Exception {
		// watch2 uses the extra table, which is then dropped in the database, so the refresh would
		// lose a table a rule depends on and is refused.
		probe("watch2", EXTRA);
		sql("DROP TABLE " + EXTRA);
		selectDatasource("sales");
		press(menu(rb, "Object", "Datasource", "Refresh Schema"));
		assertTrue(message("Refresh Abort").contains("schema integrity violations"));
		assertTrue(appliance().getTablesByDatabase(datasource("sales")).values().stream()
				.anyMatch(t -> t.getName().equals(EXTRA)), "the schema stays as it was");
	}

	@Test
	@Order(18)
	void job80DeletesDatasourcesWithTheirEventProbes() throws Exception {
		selectDatasource("sales");
		press(menu(rb, "Edit", "Delete"));
		answer("Confirm datasource delete", "Yes");
		// The two probes are watch and watch2, both on sales; deleting them along with sales
		// leaves no projects.
		assertTrue(text(dialog("Confirm Delete Probes")).contains("There are 2 event probes"));
		answer("Confirm Delete Probes", "Yes");
		answer("Confirm event probe deletion", "Yes");
		waitUntil(() -> datasource("sales") == null, "sales to be deleted");
		assertTrue(appliance().getProjects().isEmpty(), "the probes went with it");

		// three at once from the list
		select(appliance(), 3, null);
		JTable list = frameTable(3);
		// directory, mail and crm2 remain; rows 0 to 2 select all of them for one delete.
		waitUntil(() -> list.getRowCount() == 3, "the remaining three");
		onEdt(() -> list.setRowSelectionInterval(0, 2));
		press(menu(rb, "Edit", "Delete"));
		assertTrue(text(dialog("Confirm datasource delete")).contains("these 3 datasources"));
		answer("Confirm datasource delete", "Yes");
		waitUntil(() -> list.getRowCount() == 0, "the list to empty");
		assertTrue(appliance().getDatasources(false).isEmpty());
	}
}
