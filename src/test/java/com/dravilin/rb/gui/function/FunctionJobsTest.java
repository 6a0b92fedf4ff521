/*
 * Drives the console's user-function screens through one logged-in console and one appliance
 * connection, set up once and stopped after the last test. The tests run in @Order sequence and
 * build on each other: the GUI creates Region and Status, Gender is added through the connection,
 * and later tests edit, import into and delete what earlier tests left behind. Checks read both
 * the function table the GUI shows and the function the appliance stores, loaded back by name.
 */
package com.dravilin.rb.gui.function;

import static com.dravilin.rb.ConsoleFixture.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RelationshipBuilder;
import com.dravilin.rb.gui.control.RBMutableTreeNode;
import com.dravilin.rb.gui.pane.RBCauseTreePane;
import com.dravilin.rbservice.model.BlankProject;
import com.dravilin.rbservice.model.KeyValueFunction;
import com.dravilin.rbservice.model.Rule;
import com.dravilin.rbservice.model.UserFunction;
import com.dravilin.rbservice.model.cause.ScheduledCause;
import com.dravilin.rbservice.model.component.AppliedFunction;
import com.dravilin.rbservice.model.component.EffectField;
import com.dravilin.rbservice.model.effect.DBAction;
import com.dravilin.rbservice.model.effect.EffectGroup;
import com.dravilin.rbservice.model.util.KeyValue;

/** Jobs 86-91: user functions (key/value mappings) and the descriptions of system functions. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FunctionJobsTest {

	/**
	 * Static, so one directory serves every test; importFile also writes its mapping files here.
	 */
	@TempDir
	static Path dir;
	/**
	 * Set once before any test and reused by all of them, so changes made by one test carry into
	 * the next.
	 */
	static RelationshipBuilder rb;
	static TsunamiConn tcon;

	@BeforeAll
	static void start() throws Exception {
		rb = startLoggedIn(dir);
		tcon = appliance();
	}

	@AfterAll
	static void stop() {
		standIn.stop();
	}

	/**
	 * Looked up again on every call, as the first JTable of the data frame registered for tcon
	 * under 25, so each read sees the table as it is now.
	 */
	static JTable functionTable() {
		return all(rb.getConsoleFrame().getRegisteredDataFrame(tcon, 25), JTable.class).get(0);
	}

	/**
	 * Scans column 2, where the tests find function names; -1 means not listed, so the waits check
	 * for row >= 0.
	 */
	static int row(String name) {
		for (int i = 0; i < functionTable().getRowCount(); i++) {
			if (name.equals(functionTable().getValueAt(i, 2))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Matches the summary by name, then loads the full function by id so its mappings and flags
	 * are present. Returns null when no name matches, and the cast fails if the stored function is
	 * not a KeyValueFunction.
	 */
	static KeyValueFunction stored(String name) throws Exception {
		for (UserFunction f : tcon.getUserFunctions(false).values()) {
			if (name.equals(f.getName())) {
				return (KeyValueFunction) tcon.loadUserFunction(f.getId());
			}
		}
		return null;
	}

	/**
	 * Keeps getMappings' iteration order, so the assertions check order too; e.g. key NORTH with
	 * value N gives "NORTH=N".
	 */
	static List<String> mappings(KeyValueFunction f) {
		List<String> pairs = new ArrayList<String>();
		for (KeyValue kv : f.getMappings()) {
			pairs.add(kv.getKey() + "=" + kv.getValue());
		}
		return pairs;
	}

	/** Types a key and its value into the blank last row of the dialog's mapping table. */
	static void map(Dialog d, String key, String value) throws Exception {
		JTable table = all(d, JTable.class).get(0);
		for (int col = 1; col <= 2; col++) {
			int c = col;
			onEdt(() -> {
				// The key goes into the last, blank row. The value goes into row count minus 2,
				// because committing the key is expected to have added a new blank row below it.
				int row = c == 1 ? table.getRowCount() - 1 : table.getRowCount() - 2;
				table.editCellAt(row, c);
				((JTextField) table.getEditorComponent()).setText(c == 1 ? key : value);
				// Commits the typed text to the table model before the next cell is edited.
				table.getCellEditor().stopCellEditing();
			});
		}
	}

	static void name(String title, String name) throws Exception {
		Dialog naming = dialog(title);
		type(all(naming, JTextField.class).get(0), name);
		press(button(naming, "OK"));
		// Waits for the prompt to hide even when the name is refused; the first test then answers
		// the error and meets the prompt again.
		waitUntil(() -> !naming.isShowing(), "the name prompt to close");
	}

	@Test
	@Order(1)
	void job87CreatesFunctionsAndRefusesNoMappingOrAnEmptyName() throws Exception {
		select(tcon, 25, null);
		press(menu(rb, "File", "New User Function..."));
		Dialog d = dialog("New User Function");
		// OK with no mapping brings a No Data Error and leaves the dialog open for mappings.
		press(button(d, "OK"));
		answer("No Data Error", "OK");
		map(d, "north", "N");
		map(d, "south", "S");
		type(labelled(d, "Default Value", JTextField.class), "?");
		press(button(d, "OK"));
		name("Name New User Function", "");
		answer("Invalid Input", "OK");
		name("Name New User Function", "Region");
		waitUntil(() -> !d.isShowing(), "the dialog to close");
		waitUntil(() -> row("Region") >= 0, "the function to be listed");

		press(menu(rb, "File", "New User Function..."));
		Dialog d2 = dialog("New User Function");
		// Region leaves these toggles alone and is stored case-insensitive and trimming, so
		// pressing both gives Status the opposite flags.
		press(button(d2, "Case Sensitive"));
		press(button(d2, "Trim Whitespace"));
		// With case sensitivity on, "a" and "A" are distinct keys and both are kept.
		map(d2, "a", "Active");
		map(d2, "A", "Archived");
		press(button(d2, "OK"));
		name("Name New User Function", "Status");
		waitUntil(() -> row("Status") >= 0, "the second function to be listed");

		KeyValueFunction region = stored("Region");
		assertEquals(List.of("NORTH=N", "SOUTH=S"), mappings(region), "case-insensitive keys are kept upper-cased");
		assertEquals("?", region.getDefaultValue());
		assertTrue(!region.isCaseSensitive() && region.isTrimWhiteSpace());
		KeyValueFunction status = stored("Status");
		assertEquals(List.of("a=Active", "A=Archived"), mappings(status));
		assertTrue(status.isCaseSensitive() && !status.isTrimWhiteSpace());
	}

	@Test
	@Order(2)
	void job86BrowsesAndRefreshesTheFunctions() throws Exception {
		// Saved through the connection rather than the GUI, so the table keeps its two rows until
		// refreshed.
		tcon.addOrUpdateUserFunction(new KeyValueFunction("Gender", "M or F", tcon.getUser(), "", true, true,
				new LinkedHashSet<KeyValue>(List.of(new KeyValue("M", "Male")))));
		assertEquals(2, functionTable().getRowCount());
		press(popup(functionTable(), -1, "Refresh Function List"));
		waitUntil(() -> functionTable().getRowCount() == 3, "the refreshed list");
		assertEquals("M or F", functionTable().getValueAt(row("Gender"), 4));
		assertEquals("admin", functionTable().getValueAt(row("Gender"), 3));
	}

	@Test
	@Order(3)
	void job88EditsAFunction() throws Exception {
		open(functionTable(), row("Region"));
		Dialog d = dialog("User Function Properties - Region");
		type(labelled(d, "Default Value", JTextField.class), "unknown");
		// The first editable text area holds the description, which the table shows in column 4.
		type(first(d, JTextArea.class, JTextArea::isEditable), "Compass points");
		// Upper-cased like the other keys and appended after them, giving NORTH, SOUTH, EAST.
		map(d, "east", "E");
		press(button(d, "OK"));
		waitUntil(() -> !d.isShowing(), "the dialog to close");
		waitUntil(() -> "Compass points".equals(functionTable().getValueAt(row("Region"), 4)), "the list to show the change");
		KeyValueFunction region = stored("Region");
		assertEquals("unknown", region.getDefaultValue());
		assertEquals(List.of("NORTH=N", "SOUTH=S", "EAST=E"), mappings(region));
	}

	/** Imports the file into the open dialog with the file type and option chosen. */
	static void importFile(Dialog d, String content, String fileType, String delimiter, String option) throws Exception {
		// Named after the type with spaces replaced, e.g. "Comma Delimited File" becomes
		// Comma_Delimited_File.txt; a later call with the same type overwrites the file.
		Path file = Files.writeString(dir.resolve(fileType.replace(' ', '_') + ".txt"), content);
		press(button(d, "Import"));
		Dialog im = dialog("Import Mappings from file");
		onEdt(() -> all(im, JComboBox.class).get(0).setSelectedItem(fileType));
		if (delimiter != null) {
			type(labelled(im, "Delimiter:", JTextField.class), delimiter);
		}
		type(labelled(im, "Import File:", JTextField.class), file.toString());
		press(button(im, option));
		press(button(im, "OK"));
		waitUntil(() -> !im.isShowing(), "the import dialog to close");
	}

	@Test
	@Order(4)
	void job89ImportsMappingsWithEachDelimiterAndDuplicateChoice() throws Exception {
		open(functionTable(), row("Status"));
		Dialog d = dialog("User Function Properties - Status");
		press(button(d, "Import"));
		Dialog im = dialog("Import Mappings from file");
		// A path that does not exist brings a File Error; the import dialog stays open and is
		// cancelled.
		type(labelled(im, "Import File:", JTextField.class), dir.resolve("missing.csv").toString());
		press(button(im, "OK"));
		answer("File Error", "OK");
		press(button(im, "Cancel"));
		waitUntil(() -> !im.isShowing(), "the import dialog to close");

		// Clearing drops a=Active and A=Archived, and the quoted "y,z" keeps its comma, leaving
		// x=1 and y,z=2.
		importFile(d, "x,1\n\"y,z\",2\n", "Comma Delimited File", null, "Clear existing mappings");
		// x is overwritten to 9 in place and w=3 is appended. The next import keeps w=3 and adds
		// v=4, and the semicolon import adds u=5.
		importFile(d, "x\t9\nw\t3\n", "Tab Delimited File", null, "Overwrite duplicates");
		importFile(d, "w 7\nv 4\n", "Space Delimited File", null, "Do not overwrite duplicates");
		importFile(d, "u;5\n", "Other Delimited File", ";", "Overwrite duplicates");
		press(button(d, "OK"));
		waitUntil(() -> !d.isShowing(), "the dialog to close");
		assertEquals(List.of("x=9", "y,z=2", "w=3", "v=4", "u=5"), mappings(stored("Status")));

		open(functionTable(), row("Region"));
		Dialog region = dialog("User Function Properties - Region");
		// Region ignores case, so north matches NORTH: the value becomes X while the key keeps its
		// spelling and its first place.
		importFile(region, "north,X\n", "Comma Delimited File", null, "Overwrite duplicates");
		press(button(region, "OK"));
		waitUntil(() -> !region.isShowing(), "the dialog to close");
		assertEquals(List.of("NORTH=X", "SOUTH=S", "EAST=E"), mappings(stored("Region")), "a key that differs only in case is overwritten");
	}

	@Test
	@Order(5)
	void job90DeletesFunctionsButNotOneARuleUses() throws Exception {
		// Saves a rule whose DBAction field applies Region, so Region is in use when its deletion
		// is tried below.
		Rule rule = new Rule("Lookup", "", tcon.getUser(), new ScheduledCause(),
				tcon.addOrUpdateProject(new BlankProject("Sales", "", tcon.getUser())));
		EffectGroup effect = new EffectGroup("New Effect", rule);
		DBAction write = new DBAction("Write", "INS", null);
		EffectField field = new EffectField(null);
		field.setAppliedFunction(new AppliedFunction(stored("Region")));
		write.getEffectFields().add(field);
		effect.getRootNode().add(write);
		rule.setEffects(new LinkedHashSet<EffectGroup>(List.of(effect)));
		tcon.addOrUpdateRule(rule);

		onEdt(() -> {
			functionTable().setRowSelectionInterval(row("Status"), row("Status"));
			functionTable().addRowSelectionInterval(row("Gender"), row("Gender"));
		});
		press(popup(functionTable(), row("Gender"), "Delete"));
		assertTrue(text(dialog("Confirm user function deletion")).contains("these 2 functions"));
		answer("Confirm user function deletion", "Yes");
		waitUntil(() -> functionTable().getRowCount() == 1, "the two functions to go");

		// The saved rule references Region, so the deletion is refused and both the stored count
		// and the table row stay.
		press(popup(functionTable(), row("Region"), "Delete"));
		answer("Confirm user function deletion", "Yes");
		answer("Object in Use", "OK");
		assertEquals(1, tcon.getUserFunctions(false).size());
		assertEquals(0, row("Region"));
	}

	@Test
	@Order(6)
	void job91ReadsASystemFunctionsDescription() throws Exception {
		JDialog host = onEdt(() -> {
			JDialog h = new JDialog(rb, "Expression");
			h.add(new RBCauseTreePane(new ScheduledCause(), new LinkedList(), new LinkedList(), tcon, h));
			h.setSize(400, 500);
			h.setVisible(true);
			return h;
		});
		JTabbedPane pane = all(host, JTabbedPane.class).get(0);
		// Index 1 is the tree that holds the functions; its root's first child must be Math.
		JTree functions = all(pane, JTree.class).get(1);
		Rectangle round = onEdt(() -> {
			for (int i = 0; i < pane.getTabCount(); i++) {
				if (SwingUtilities.isDescendingFrom(functions, pane.getComponentAt(i))) {
					pane.setSelectedIndex(i);
				}
			}
			RBMutableTreeNode root = (RBMutableTreeNode) functions.getModel().getRoot();
			RBMutableTreeNode math = (RBMutableTreeNode) root.getChildAt(0);
			assertEquals("Math", math.getText());
			TreePath path = new TreePath(((RBMutableTreeNode) math.getChildAt(4)).getPath());
			// Expands the parent so the node is visible; getPathBounds returns null for a path
			// under a collapsed node.
			functions.expandPath(path.getParentPath());
			return functions.getPathBounds(path);
		});
		onEdt(() -> {
			// Dispatches both a press and a release 5 pixels inside the node, since Swing's popup
			// trigger fires on press on some platforms and on release on others.
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
				functions.dispatchEvent(new MouseEvent(functions, id, System.currentTimeMillis(), InputEvent.BUTTON3_MASK,
						round.x + 5, round.y + 5, 1, false, MouseEvent.BUTTON3));
			}
		});
		JMenuItem help = null;
		// Takes a showing "Help" item that is not itself a JMenu, since a JMenu is also a
		// JMenuItem. The last match wins, and help stays null if none is showing.
		for (Window w : Window.getWindows()) {
			for (JMenuItem i : all(w, JMenuItem.class)) {
				help = "Help".equals(i.getText()) && i.isShowing() && !(i instanceof JMenu) ? i : help;
			}
		}
		press(help);
		Dialog d = dialog("Function Description - Round");
		String text = "";
		// A "|" after each area's text makes the assertion check the texts, their order and their
		// boundaries.
		for (JTextArea area : all(d, JTextArea.class)) {
			text += area.getText() + "|";
		}
		assertEquals("Rounds the number to the given decimal places|value - The input value\n|"
				+ "Decimal places - Digits kept after the decimal point\n|Round(2.345) = 2.35|", text);
		press(button(d, "OK"));
		waitUntil(() -> !d.isShowing(), "the description to close");
	}
}
