/*
 * Builds one real-time rule in start(), then edits the action tree of its regular effect through
 * menus, the floating action palette and the action dialogs. Tests run in @Order sequence, so each
 * works on the tree that the test before it saved. start() creates project Sales and database
 * rbtest, runs the New Rule Wizard on an Update of public.customers and saves the rule as Actions,
 * leaving frame as the shared editor. save() presses Save and waits for the editor to rebuild its
 * effect frame. saved() then reloads the rule from the appliance to check what was stored.
 */
package com.dravilin.rb.gui.rule;

import static com.dravilin.rb.ConsoleFixture.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.tree.TreePath;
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
import com.dravilin.rb.gui.control.RBDragButton;
import com.dravilin.rb.gui.control.RBEffectTree;
import com.dravilin.rb.gui.pane.RBCauseTreePane;
import com.dravilin.rb.gui.pane.RBEmbedPane;
import com.dravilin.rb.gui.pane.RBVariablePaneNew;
import com.dravilin.rbservice.model.Column;
import com.dravilin.rbservice.model.BlankProject;
import com.dravilin.rbservice.model.Rule;
import com.dravilin.rbservice.model.ImportTable;
import com.dravilin.rbservice.model.cause.TriggeredCause;
import com.dravilin.rbservice.model.effect.EffectAction;

/** Jobs 41-45: the action tree of an effect and the dialogs that build its actions, in one real-time rule. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ActionTreeJobsTest {

	/**
	 * One directory for the whole class, shared by the single console.
	 */
	@TempDir
	static Path dir;
	static RelationshipBuilder rb;
	/**
	 * Set once in start() and used by every helper as the rule editor.
	 */
	static RuleFrame frame;

	@BeforeAll
	static void start() throws Exception {
		rb = startLoggedIn(dir);
		TsunamiConn tcon = appliance();
		tcon.addOrUpdateProject(new BlankProject("Sales", "", tcon.getUser()));
		addDatabase("rbtest");
		// View 55 is shown before the New Rule menu is used.
		select(tcon, 55, null);
		press(menu(rb, "File", "New Rule..."));
		Dialog wizard = dialog("New Rule Wizard");
		// Picks the second entry of the wizard's first combo box.
		onEdt(() -> first(wizard, JComboBox.class, c -> true).setSelectedIndex(1));
		press(button(wizard, "Next"));
		// The event buttons appear only after Next, so this waits for an Update button that is
		// actually showing.
		waitUntil(() -> all(wizard, javax.swing.AbstractButton.class).stream().anyMatch(b -> "Update".equals(b.getText()) && b.isShowing()), "the events");
		press(button(wizard, "Update"));
		press(button(wizard, "Select..."));
		Dialog tables = dialog("Select Table");
		// pick expands rows as it goes, so the nested public.customers row is reached.
		pick(first(tables, JTree.class, t -> true), "public.customers");
		press(button(tables, "OK"));
		waitUntil(() -> !tables.isShowing(), "the table selection");
		press(button(wizard, "Finish"));
		// The editor opens asynchronously after Finish.
		waitUntil(() -> selectedRuleFrame() != null, "the rule editor");
		frame = selectedRuleFrame();
		press(menu(frame, "Rule", "Save"));
		Dialog name = dialog("Name New Rule");
		type(first(name, JTextField.class, f -> true), "Actions");
		press(button(name, "OK"));
		// An id of 0 counts as not yet saved, so this waits until the appliance has given the rule
		// a nonzero id.
		waitUntil(() -> frame.getRule().getId() != 0, "the rule to be saved");
	}

	/** Selects the row of that text in the tree, as a click does. */
	static void pick(JTree tree, String text) throws Exception {
		// Walks the rows from the top and selects the first whose text matches. Each row that does
		// not match is expanded, and getRowCount is re-read on every pass, so the newly shown
		// children are visited next. If no row matches, it throws an AssertionError.
		onEdt(() -> {
			for (int row = 0; row < tree.getRowCount(); row++) {
				TreePath path = tree.getPathForRow(row);
				if (text.equals(path.getLastPathComponent().toString())) {
					tree.setSelectionPath(path);
					return;
				}
				tree.expandRow(row);
			}
			throw new AssertionError("no row " + text);
		});
	}

	/** The saved copy of the rule on the appliance. */
	static Rule saved() throws Exception {
		// Loads the rule by the editor's current rule, so it reflects only what Save stored.
		return appliance().loadRule(frame.getRule());
	}

	/**
	 * Searches the popup menus of every window for an item with that text. It returns null when
	 * none is found, so callers poll it inside waitUntil.
	 */
	static JMenuItem popupItem(String text) {
		for (Window w : Window.getWindows()) {
			for (JPopupMenu menu : all(w, JPopupMenu.class)) {
				for (JMenuItem i : all(menu, JMenuItem.class)) {
					// The isShowing check ignores popups that were built earlier but are now
					// hidden.
					if (menu.isShowing() && text.equals(i.getText())) {
						return i;
					}
				}
			}
		}
		return null;
	}

	@AfterAll
	static void stop() {
		standIn.stop();
	}

	/** The frame of the rule's regular effect, selected as a click on it does. */
	static EffectFrame effect() throws Exception {
		// Takes the first frame whose effect is not a pre-effect and selects it on the event
		// thread, so the Action menu and the palette act on it. It throws if there is no such
		// frame.
		return onEdt(() -> {
			for (EffectFrame effect : all(frame, EffectFrame.class)) {
				if (!effect.getEffect().isPreEffect()) {
					effect.setSelected(true);
					return effect;
				}
			}
			throw new AssertionError("no effect frame");
		});
	}

	/** Selects the row of that text in the effect tree (the nth of that text), as a click does. */
	static JTree row(String text) throws Exception {
		// Re-fetches the frame on every call, because saving replaces it.
		JTree tree = effect().getTree();
		pick(tree, text);
		return tree;
	}

	static void action(String item) throws Exception {
		// Presses the item under the Action menu of the effect frame.
		press(menu(effect(), "Action", item));
	}

	/** Clicks the palette button of that command, which adds its action at the selected row. */
	static void palette(String command) throws Exception {
		// Posted with invokeLater so the test thread does not wait for the click's handler, which
		// for Assign Variable and SQL Query opens a dialog the test must then fill.
		waitUntil(() -> RBMediator.getInstance().isActionToolbarVisible(), "the action palette");
		SwingUtilities.invokeLater(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof FloatingToolbar) {
					RBDragButton b = first(w, RBDragButton.class, x -> command.equals(x.getLabelText()));
					// A single left click at (2,2) inside the button, sent as MOUSE_CLICKED only.
					b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 2, 2, 1, false,
							MouseEvent.BUTTON1));
				}
			}
		});
	}

	/** The rows of the effect tree below its root, with their enabled state. */
	static String rows() throws Exception {
		JTree tree = effect().getTree();
		return onEdt(() -> {
			StringBuilder rows = new StringBuilder();
			// Starts at row 1 to skip the root. Each row is read as an EffectAction, and "(off)"
			// marks a disabled one, e.g. "Halt(off);Stop;".
			for (int row = 1; row < tree.getRowCount(); row++) {
				EffectAction a = (EffectAction) tree.getPathForRow(row).getLastPathComponent();
				rows.append(a.getName()).append(a.isEnabled() ? "" : "(off)").append(';');
			}
			return rows.toString();
		});
	}

	static void save() throws Exception {
		// Compares frame identity, so the wait ends only when effect() returns a new frame. An
		// exception, such as no frame while the editor rebuilds, counts as not yet.
		EffectFrame old = effect();
		press(menu(frame, "Rule", "Save"));
		waitUntil(() -> { try { return effect() != old; } catch (Exception e) { return false; } }, "the saved rule");
	}

	/** Right-clicks the selected row of the tree and presses the popup item. */
	static void popup(JTree tree, String item) throws Exception {
		// Uses the lead selection, so the caller must have selected a row before calling.
		Rectangle bounds = onEdt(() -> tree.getRowBounds(tree.getLeadSelectionRow()));
		SwingUtilities.invokeLater(() -> {
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
				// Press and release both carry the popup-trigger flag and the right button, 5
				// pixels inside the row.
				tree.dispatchEvent(new MouseEvent(tree, id, System.currentTimeMillis(), MouseEvent.BUTTON3_MASK, bounds.x + 5,
						bounds.y + 5, 1, true, MouseEvent.BUTTON3));
			}
		});
		// A lambda cannot assign a local, so the found item is passed out through an
		// AtomicReference.
		AtomicReference<JMenuItem> found = new AtomicReference<JMenuItem>();
		waitUntil(() -> {
			found.set(popupItem(item));
			return found.get() != null;
		}, item);
		press(found.get());
	}

	@Test
	@Order(41)
	void job41EditsTheActionTree() throws Exception {
		row("Effect Actions");
		palette("Stop Effect");
		// rows() throws a checked exception, which the condition lambda must catch; a failure
		// counts as false.
		waitUntil(() -> { try { return rows().equals("Stop;"); } catch (Exception e) { return false; } }, "the Stop action");
		row("Stop");
		// Copies Stop and pastes it at the root, giving two Stop rows.
		action("Copy");
		row("Effect Actions");
		action("Paste");
		waitUntil(() -> { try { return rows().equals("Stop;Stop;"); } catch (Exception e) { return false; } }, "the pasted copy");
		// pick takes the first match, so the upper Stop is the one renamed to Halt and disabled.
		JTree tree = row("Stop");
		action("Rename");
		waitUntil(tree::isEditing, "the in-place editor");
		onEdt(() -> {
			first(tree, JTextField.class, f -> true).setText("Halt");
			tree.stopEditing();
		});
		action("Disable");
		waitUntil(() -> { try { return rows().equals("Halt(off);Stop;"); } catch (Exception e) { return false; } }, "the renamed, disabled action");
		row("Halt");
		action("Cut");
		row("Stop");
		// Halt is cut and pasted with Stop selected, and is expected to land after it:
		// "Stop;Halt(off);".
		action("Paste");
		waitUntil(() -> { try { return rows().equals("Stop;Halt(off);"); } catch (Exception e) { return false; } }, "the move");
		row("Stop");
		action("Delete");
		waitUntil(() -> { try { return rows().equals("Halt(off);"); } catch (Exception e) { return false; } }, "the deletion");
		// Undo brings the deleted Stop back before Halt, and Redo removes it again.
		action("Undo");
		waitUntil(() -> { try { return rows().equals("Stop;Halt(off);"); } catch (Exception e) { return false; } }, "the undo");
		action("Redo");
		waitUntil(() -> { try { return rows().equals("Halt(off);"); } catch (Exception e) { return false; } }, "the redo");
		save();
		assertEquals("Halt(off);", rows());
		// Reads child 0 of the root of the saved rule's first regular effect.
		EffectAction halt = (EffectAction) saved().getEffects().stream().filter(e -> !e.isPreEffect()).findFirst().get()
				.getRootNode().getChildAt(0);
		assertEquals("Halt", halt.getName());
		assertTrue(!halt.isEnabled());
	}

	/** Adds an assignment at the effect's root and returns its dialog. */
	static Dialog assignment() throws Exception {
		// Selecting the root makes the palette add the assignment there, which opens the New
		// Assignment dialog.
		row("Effect Actions");
		palette("Assign Variable");
		return dialog("New Assignment");
	}

	/** Fills the assignment's variable and value, presses OK and names the new action. */
	static void assign(Dialog d, String variable, String value, String name) throws Exception {
		// The variable name goes into the text field inside RBVariablePaneNew.
		type(first(first(d, RBVariablePaneNew.class, p -> true), JTextField.class, f -> true), variable);
		// When null, the value is left as it is; jobs 44 and 46 have already filled it with an
		// inserted object.
		if (value != null) {
			type(first(d, RBEmbedPane.class, p -> true), value);
		}
		press(button(d, "OK"));
		// OK asks for the action's name before the dialog closes.
		Dialog ask = dialog("Enter Name");
		type(first(ask, JTextField.class, f -> true), name);
		press(button(ask, "OK"));
		waitUntil(() -> !d.isShowing(), "the dialog to close");
	}

	/** Opens the properties of the action of that name. */
	static Dialog properties(String name, String title) throws Exception {
		row(name);
		action("Properties");
		return dialog(title);
	}

	static void close(Dialog d, String button) throws Exception {
		press(button(d, button));
		waitUntil(() -> !d.isShowing(), d.getTitle() + " to close");
	}

	/** The rows of the tree, each indented by its depth. */
	static String rows(JTree tree) throws Exception {
		return onEdt(() -> {
			StringBuilder rows = new StringBuilder();
			for (int row = 0; row < tree.getRowCount(); row++) {
				// Indents each row by its path length, so the root gets one space, its children
				// two and their children three. Unlike rows(), the root itself is included.
				rows.append(" ".repeat(tree.getPathForRow(row).getPathCount())).append(tree.getPathForRow(row).getLastPathComponent()).append('\n');
			}
			return rows.toString();
		});
	}

	/** Selects the row of that text in the trees of the dialog, showing its tab. */
	static void source(Dialog d, String text) throws Exception {
		onEdt(() -> {
			for (JTree tree : all(d, JTree.class)) {
				// Skips RBEffectTree, the object's own tree, so only the source trees are
				// searched. Each visited row is expanded, so nested rows come into reach.
				for (int row = 0; row < tree.getRowCount() && !(tree instanceof RBEffectTree); row++) {
					tree.expandRow(row);
					if (text.equals(tree.getPathForRow(row).getLastPathComponent().toString())) {
						// Brings the tab holding the tree's scroll pane to the front before
						// selecting the row.
						JTabbedPane tabs = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, tree);
						tabs.setSelectedComponent(SwingUtilities.getAncestorOfClass(JScrollPane.class, tree));
						tree.setSelectionRow(row);
						return;
					}
				}
			}
			throw new AssertionError("no row " + text);
		});
	}

	@Test
	@Order(42)
	void job42ImportsARelatedTableIntoTheCause() throws Exception {
		Dialog d = assignment();
		JTree cause = first(d, RBCauseTreePane.class, p -> true).getCauseTree();
		// Import Table... is opened from the primary table's row in the cause tree.
		pick(cause, "public.customers (Primary)");
		popup(cause, "Import Table...");
		Dialog wizard = dialog("Import Table");
		pick(first(wizard, JTree.class, t -> true), "public.events");
		press(button(wizard, "Next>"));
		java.util.List<JTree> trees = all(wizard, JTree.class);
		// Trees 1 and 2 are taken as the two field lists. The wait lasts until each has more than
		// two rows.
		waitUntil(() -> trees.get(1).getRowCount() > 2 && trees.get(2).getRowCount() > 2, "the fields");
		// Selects kind and name and joins them; the stored mapping is checked below as
		// "name=kind".
		pick(trees.get(1), "kind");
		pick(trees.get(2), "name");
		press(button(wizard, "Join>"));
		close(wizard, "Finish");
		// The imported events table must sit at depth two, with its columns at depth three.
		assertTrue(rows(cause).contains("  public.events\n   happened\n   kind\n"), rows(cause));
		// Set total is reopened by job 43 and again below.
		assign(d, "total", "1", "Set total");
		save();
		ImportTable imported = ((TriggeredCause) saved().getCause()).getImportedTables().iterator().next();
		assertEquals("events", imported.getJoinedTable().getName());
		assertEquals("name=kind", imported.getJoinMappings().stream()
				.map(m -> ((Column) m.getKey()).getName() + "=" + ((Column) m.getValue()).getName()).findFirst().get());
		Dialog again = properties("Set total", "Edit Assignment - Set total");
		assertTrue(rows(first(again, RBCauseTreePane.class, p -> true).getCauseTree()).contains("  public.events\n"));
		close(again, "Cancel");
	}

	@Test
	@Order(43)
	void job43DefinesAndEditsARuleVariable() throws Exception {
		Dialog d = properties("Set total", "Edit Assignment - Set total");
		javax.swing.AbstractButton edit = first(d, javax.swing.AbstractButton.class, b -> "Edit variable properties".equals(b.getToolTipText()));
		press(edit);
		Dialog variable = dialog("Variable Properties - total");
		// "2nd" is refused with an Invalid Name Error. The variable dialog stays open, so the name
		// is typed again as grand.
		type(first(variable, JTextField.class, f -> true), "2nd");
		press(button(variable, "OK"));
		answer("Invalid Name Error", "OK");
		type(first(variable, JTextField.class, f -> true), "grand");
		type(first(variable, javax.swing.JTextArea.class, f -> true), "the sum of all");
		close(variable, "OK");
		close(d, "OK");
		save();
		Dialog again = properties("Set total", "Edit Assignment - Set total");
		press(first(again, javax.swing.AbstractButton.class, b -> "Edit variable properties".equals(b.getToolTipText())));
		// The title carries the new name, which shows that the rename was saved.
		Dialog shown = dialog("Variable Properties - grand");
		assertEquals("the sum of all", first(shown, javax.swing.JTextArea.class, f -> true).getText());
		close(shown, "Cancel");
		close(again, "Cancel");
	}

	/** Right-clicks the component in its middle. */
	static void rightClick(Component c) {
		SwingUtilities.invokeLater(() -> {
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
				// Clicks at (5,5) in the component's own coordinates, with the popup-trigger flag
				// set.
				c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), MouseEvent.BUTTON3_MASK, 5, 5, 1, true,
						MouseEvent.BUTTON3));
			}
		});
	}

	/** Opens the dialog that inserts an object into the assignment's value. */
	static Dialog insertObject(Dialog d) throws Exception {
		rightClick(first(d, RBEmbedPane.class, p -> true));
		waitUntil(() -> popupItem("Insert Object") != null, "the popup");
		press(popupItem("Insert Object"));
		return dialog("Define Object To Be Inserted");
	}

	/** The rows of the inserted object in the assignment's value, shown by its Properties. */
	static String inserted(Dialog d) throws Exception {
		RBEmbedPane value = first(d, RBEmbedPane.class, p -> true);
		// Finds the inserted object's panel by the simple class name RBFunctionPanel.
		rightClick(first(value, Component.class, c -> c.getClass().getSimpleName().equals("RBFunctionPanel")));
		waitUntil(() -> popupItem("Properties...") != null, "the popup");
		press(popupItem("Properties..."));
		Dialog edit = dialog("Edit Inserted Object");
		String shown = rows(first(edit, RBEffectTree.class, t -> true));
		close(edit, "Cancel");
		// Closes both dialogs, so the caller gets back only the text.
		close(d, "Cancel");
		return shown;
	}

	/** Pastes the source row of that text into the object and waits until the object shows the row given. */
	static RBEffectTree paste(Dialog object, String source, String shown) throws Exception {
		source(object, source);
		press(button(object, "Paste"));
		RBEffectTree tree = first(object, RBEffectTree.class, t -> true);
		waitUntil(() -> { try { return rows(tree).contains(shown); } catch (Exception e) { return false; } }, shown);
		return tree;
	}

	@Test
	@Order(44)
	void job44BuildsAnExpression() throws Exception {
		Dialog d = assignment();
		Dialog object = insertObject(d);
		// Pasting Add shows its {right} input in the object tree.
		RBEffectTree tree = paste(object, "Add", "{right}");
		pick(tree, "Add");
		// The optional input adds the row "{values} - optional".
		popup(tree, "Add optional input");
		for (String input : new String[] { "{left}", "{right}", "{values} - optional" }) {
			pick(tree, input);
			popup(tree, "Specify Constant");
			waitUntil(tree::isEditing, "the constant's editor");
			onEdt(() -> {
				// Each constant is the length of its input's label: "{left}" gives 6, "{right}"
				// gives 7 and "{values} - optional" gives 19. The final check looks for those
				// three numbers.
				first(tree, JTextField.class, f -> true).setText(String.valueOf(input.length()));
				tree.stopEditing();
			});
		}
		close(object, "OK");
		// The value is already set by the inserted object, so null skips typing one.
		assign(d, "sum", null, "Set sum");
		save();
		String shown = inserted(properties("Set sum", "Edit Assignment - Set sum"));
		assertTrue(shown.contains("Add") && shown.contains("6") && shown.contains("7") && shown.contains("19"), shown);
	}

	@Test
	@Order(46)
	void job42LabelsAnImportedTablesColumnOnReopening() throws Exception {
		Dialog d = assignment();
		Dialog object = insertObject(d);
		paste(object, "Length", "{value}");
		// Pastes the imported kind column as the input of Length.
		paste(object, "kind", "kind (public.events)");
		close(object, "OK");
		assign(d, "size", null, "Set size");
		save();
		String shown = inserted(properties("Set size", "Edit Assignment - Set size"));
		assertTrue(shown.contains("kind (public.events)"), shown);
	}

	@Test
	@Order(45)
	void job45EditsTheDataAttributesOfAnSQLAction() throws Exception {
		row("Effect Actions");
		palette("SQL Query");
		Dialog d = dialog("New SQL Statement Action");
		onEdt(() -> {
			// Selects the entry containing rbtest; the loop goes on to the end, so the last such
			// entry wins.
			JComboBox<?> box = first(d, JComboBox.class, b -> true);
			for (int i = 0; i < box.getItemCount(); i++) {
				if (String.valueOf(box.getItemAt(i)).contains("rbtest")) {
					box.setSelectedIndex(i);
				}
			}
		});
		type(first(d, RBEmbedPane.class, p -> true), "select id, name from customers");
		type(first(first(d, RBVariablePaneNew.class, p -> true), JTextField.class, f -> true), "people");
		// Adds attributes id and name, with aliases id_alias and name_alias.
		for (String column : new String[] { "id", "name" }) {
			press(button(d, "New Column..."));
			Dialog a = dialog("New Attribute");
			type(all(a, JTextField.class).get(0), column);
			type(all(a, JTextField.class).get(1), column + "_alias");
			press(button(a, "Add"));
			close(a, "Close");
		}
		javax.swing.JTable table = first(d, javax.swing.JTable.class, t -> true);
		onEdt(() -> table.setRowSelectionInterval(0, 0));
		press(button(d, "Modify..."));
		Dialog m = dialog("Attribute Properties - id");
		// Row 0 is id, and its second field becomes key; row 1, name, is then deleted.
		type(all(m, JTextField.class).get(1), "key");
		close(m, "OK");
		onEdt(() -> table.setRowSelectionInterval(1, 1));
		press(button(d, "Delete"));
		press(button(d, "OK"));
		Dialog ask = dialog("Enter Name");
		type(first(ask, JTextField.class, f -> true), "Read people");
		press(button(ask, "OK"));
		waitUntil(() -> !d.isShowing(), "the dialog to close");
		save();
		Dialog again = properties("Read people", "SQL Statement Action Properties - Read people");
		javax.swing.table.TableModel shown = first(again, javax.swing.JTable.class, t -> true).getModel();
		assertEquals(1, shown.getRowCount());
		// One row is left, with its column 0 and column 1 labels reading id and key.
		assertEquals("id key", ((JLabel) shown.getValueAt(0, 0)).getText() + " " + ((JLabel) shown.getValueAt(0, 1)).getText());
		close(again, "Cancel");
	}
}
