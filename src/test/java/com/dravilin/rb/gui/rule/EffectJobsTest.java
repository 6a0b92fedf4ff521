/*
 * Drives the rule editor end to end, adding each kind of effect action to one saved rule and
 * checking that the values survive a save. A one-time setup logs in, adds a project and the
 * "rbtest", LDAP and WebDAV datasources, then creates and saves a scheduled rule named "Effects"
 * whose editor stays in the shared frame field. Each test adds an action through the floating
 * palette, fills its dialog and compares a flattened snapshot of the dialog against the saved
 * action's properties dialog. Tests run in @Order sequence because some build on earlier ones:
 * "Set total" from job 46 feeds jobs 52 and 58, and "Loop" from job 55 hosts jobs 56 and 57.
 */
package com.dravilin.rb.gui.rule;

import static com.dravilin.rb.ConsoleFixture.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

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
import com.dravilin.rbservice.model.component.DynamicString;
import com.dravilin.rbservice.model.dav.DAVContent;
import com.dravilin.rb.gui.pane.RBEmbedPane;
import com.dravilin.rb.gui.pane.RBVariablePaneNew;
import com.dravilin.rbservice.model.BlankProject;
import com.dravilin.rbservice.model.Datasource;

/**
 * Jobs 46-69: each action kind is added from the palette into an effect of one rule, filled in its
 * dialog and saved; the saved rule's action then shows the same values in its properties dialog.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EffectJobsTest {

	/**
	 * Static, so JUnit makes one directory for the whole class, which the setup hands to
	 * startLoggedIn.
	 */
	@TempDir
	static Path dir;
	/**
	 * Shared by every test; frame is the editor of the "Effects" rule, and all actions are added
	 * to its one regular effect.
	 */
	static RelationshipBuilder rb;
	static RuleFrame frame;

	@BeforeAll
	static void start() throws Exception {
		// Each datasource dialog must close before the next registration starts, hence the waits
		// between them.
		rb = startLoggedIn(dir);
		TsunamiConn tcon = appliance();
		tcon.addOrUpdateProject(new BlankProject("Sales", "", tcon.getUser()));
		addDatabase("rbtest");
		// The LDAP password comes from the fixture's settings rather than being written here.
		Dialog ldap = registerDirectory(settings.getProperty("ldap.password"), "LDAP");
		waitUntil(() -> !ldap.isShowing(), "the LDAP datasource");
		Dialog dav = registerWebDAV("/", "WebDAV");
		waitUntil(() -> !dav.isShowing(), "the WebDAV datasource");
		select(tcon, 55, null);
		press(menu(rb, "File", "New Rule..."));
		Dialog wizard = dialog("New Rule Wizard");
		// The wizard's first combo box is set to its second entry, after choosing the Scheduled
		// kind.
		onEdt(() -> button(wizard, "Scheduled").doClick());
		onEdt(() -> first(wizard, JComboBox.class, c -> true).setSelectedIndex(1));
		press(button(wizard, "Finish"));
		waitUntil(() -> selectedRuleFrame() != null, "the rule editor");
		frame = selectedRuleFrame();
		// A new rule's first save asks for a name; the rule's id stays 0 until the save completes.
		press(menu(frame, "Rule", "Save"));
		Dialog name = dialog("Name New Rule");
		type(first(name, JTextField.class, f -> true), "Effects");
		press(button(name, "OK"));
		waitUntil(() -> frame.getRule().getId() != 0, "the rule to be saved");
	}

	@AfterAll
	static void stop() {
		standIn.stop();
	}

	/** The tree of the rule's regular effect. */
	static JTree tree() throws Exception {
		// Returns the tree of the effect that is not a pre-effect and throws if there is none.
		// After a save the editor shows a new tree, so callers fetch it again rather than keep an
		// old one.
		return onEdt(() -> {
			for (EffectFrame effect : all(frame, EffectFrame.class)) {
				if (!effect.getEffect().isPreEffect()) {
					return effect.getTree();
				}
			}
			throw new AssertionError("no effect frame");
		});
	}

	/** Selects the tree row of that text, as a click does. */
	static void pick(JTree tree, String text) throws Exception {
		onEdt(() -> {
			// Only visible rows count, because getRowCount covers expanded rows alone, and the
			// first row whose text matches wins.
			for (int row = 0; row < tree.getRowCount(); row++) {
				TreePath path = tree.getPathForRow(row);
				if (text.equals(path.getLastPathComponent().toString())) {
					tree.setSelectionPath(path);
					return;
				}
			}
			throw new AssertionError("no row " + text);
		});
	}

	/** Clicks the palette button under the selected row and returns the dialog it opens. */
	static Dialog add(String parent, String command, String title) throws Exception {
		pick(tree(), parent);
		// The palette click below needs the action toolbar to be shown, which is awaited after the
		// row selection.
		waitUntil(() -> RBMediator.getInstance().isActionToolbarVisible(), "the action palette");
		// The click is queued without waiting because it may open a modal dialog, whose show call
		// would not return until that dialog closes.
		SwingUtilities.invokeLater(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof FloatingToolbar) {
					RBDragButton b = first(w, RBDragButton.class, x -> command.equals(x.getLabelText()));
					// A single left click at (2, 2) is dispatched on the button whose label text
					// matches the command, in every floating toolbar window.
					b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 2, 2, 1, false,
							MouseEvent.BUTTON1));
				}
			}
		});
		// A null title is for actions that open no dialog, such as Stop, Break and Next.
		return title == null ? null : dialog(title);
	}

	/** Presses OK, names the new action and waits until the dialog closes. */
	static void ok(Dialog d, String name) throws Exception {
		press(button(d, "OK"));
		if (name != null) {
			Dialog ask = dialog("Enter Name");
			type(first(ask, JTextField.class, f -> true), name);
			press(button(ask, "OK"));
		}
		waitUntil(() -> !d.isShowing(), "the dialog to close");
	}

	/** Saves the rule; the editor then shows the appliance's copy. */
	static void save() throws Exception {
		// Saving swaps in a new tree, so a tree that is no longer the same object marks the
		// reload. An exception while the frames change counts as "not yet".
		JTree old = tree();
		press(menu(frame, "Rule", "Save"));
		waitUntil(() -> { try { return tree() != old; } catch (Exception e) { return false; } }, "the saved rule");
	}

	/** The component after the label holding that text (labels may wrap it in HTML). */
	static <T extends java.awt.Component> T near(java.awt.Container root, String label, Class<T> type) {
		// The first label whose text contains the given text is used, so a label wrapped in HTML
		// still matches. Its next sibling in the same parent is cast to the requested type.
		javax.swing.JLabel l = first(root, javax.swing.JLabel.class, c -> c.getText() != null && c.getText().contains(label));
		java.awt.Container panel = l.getParent();
		for (int i = 0; i < panel.getComponentCount() - 1; i++) {
			if (panel.getComponent(i) == l) {
				return type.cast(panel.getComponent(i + 1));
			}
		}
		throw new AssertionError("nothing follows " + label);
	}

	/** Opens the properties of the saved action of that name. */
	static Dialog properties(String name, String title) throws Exception {
		JTree tree = tree();
		pick(tree, name);
		// The Properties item lives in the Action menu of the effect frame that holds the tree.
		EffectFrame effect = (EffectFrame) SwingUtilities.getAncestorOfClass(EffectFrame.class, tree);
		press(menu(effect, "Action", "Properties"));
		return dialog(title);
	}

	/** What the dialog shows: texts, ticks, choices, table cells and tree rows, in order. */
	static String values(java.awt.Container d) throws Exception {
		// Each handled component adds its value and then '|'; table cells and list or tree rows
		// are each followed by ','. Password fields and other components add nothing. For example,
		// three text components holding 1, 5 and 2 yield "1|5|2|".
		return onEdt(() -> {
			StringBuilder v = new StringBuilder();
			for (java.awt.Component c : all(d, java.awt.Component.class)) {
				if (c instanceof JTextComponent && !(c instanceof javax.swing.JPasswordField)) {
					v.append(((JTextComponent) c).getText());
				} else if (c instanceof javax.swing.JToggleButton) {
					v.append(((javax.swing.JToggleButton) c).isSelected());
				} else if (c instanceof JComboBox) {
					v.append(text(((JComboBox<?>) c).getSelectedItem()));
				} else if (c instanceof javax.swing.JTable) {
					javax.swing.table.TableModel m = ((javax.swing.JTable) c).getModel();
					for (int r = 0; r < m.getRowCount(); r++) {
						for (int k = 0; k < m.getColumnCount(); k++) {
							v.append(text(m.getValueAt(r, k))).append(',');
						}
					}
				} else if (c instanceof javax.swing.JList) {
					javax.swing.ListModel<?> m = ((javax.swing.JList<?>) c).getModel();
					for (int r = 0; r < m.getSize(); r++) {
						v.append(text(m.getElementAt(r))).append(',');
					}
				} else if (c instanceof RBEffectTree) {
					// Only the effect tree is listed here; the dialogs' source trees are skipped.
					for (int r = 0; r < ((JTree) c).getRowCount(); r++) {
						v.append(((JTree) c).getPathForRow(r).getLastPathComponent()).append(',');
					}
				} else {
					continue;
				}
				v.append('|');
			}
			return v.toString();
		});
	}

	/**
	 * Turns a combo, table or list entry into comparable text: a label's text, a DAV content's
	 * display name, a dynamic string's token list, or otherwise String.valueOf, which gives "null"
	 * for null.
	 */
	static String text(Object o) {
		return o instanceof javax.swing.JLabel ? ((javax.swing.JLabel) o).getText()
				: o instanceof DAVContent ? ((DAVContent) o).getDisplayName()
				: o instanceof DynamicString ? ((DynamicString) o).getTokens().toString() : String.valueOf(o);
	}

	/**
	 * Selects the row of that text in the dialog's source trees (a cause field, variable or
	 * function), and the target row of the expression tree (its last row when null), then presses
	 * the button that links them.
	 */
	static void link(Dialog d, String source, String target, String button) throws Exception {
		// In the effect tree every matching row is selected in turn, so the last match stays
		// selected. With a null target that is the tree's last row.
		onEdt(() -> {
			for (JTree tree : all(d, JTree.class)) {
				if (tree instanceof RBEffectTree) {
					for (int row = 0; row < tree.getRowCount(); row++) {
						if (target == null || target.equals(tree.getPathForRow(row).getLastPathComponent().toString())) {
							tree.setSelectionRow(row);
						}
					}
					continue;
				}
				for (int row = 0; row < tree.getRowCount(); row++) {
					// Expanding before matching makes children visible, and the loop rereads
					// getRowCount, so they are searched in later passes.
					tree.expandRow(row);
					if (source.equals(tree.getPathForRow(row).getLastPathComponent().toString())) {
						// A source tree is expected to sit in a scroll pane inside a tabbed pane;
						// its tab is brought forward before the row is selected.
						javax.swing.JTabbedPane tabs = (javax.swing.JTabbedPane) SwingUtilities.getAncestorOfClass(
								javax.swing.JTabbedPane.class, tree);
						tabs.setSelectedComponent(SwingUtilities.getAncestorOfClass(javax.swing.JScrollPane.class, tree));
						tree.setSelectionRow(row);
					}
				}
			}
			// The link button is clicked in the same event-thread task, right after both
			// selections.
			button(d, button).doClick();
		});
	}

	/** Adds an attribute in the dialog's attribute table through its "New ..." dialog. */
	static void attribute(Dialog d, String newButton, Fill fill) throws Exception {
		// The attribute dialog stays open after Add, so Close is pressed and the test waits for it
		// to go.
		press(button(d, newButton));
		Dialog a = dialog("New Attribute");
		fill.in(a);
		press(button(a, "Add"));
		press(button(a, "Close"));
		waitUntil(() -> !a.isShowing(), "the attribute dialog to close");
	}

	/** Picks the WebDAV datasource and a content class of the dialog's connection settings. */
	static void dav(Dialog d, String contentClass, String url) throws Exception {
		// The content class is optional; job 68 passes null and picks its class separately. The
		// URL goes into the first embedded pane.
		choose(d, "WebDAV");
		if (contentClass != null) {
			choose(d, contentClass);
		}
		type(emb(d, 0), url);
	}

	/**
	 * Embedded panes are indexed in the order that all returns them, which the tests rely on for
	 * each dialog's field positions.
	 */
	static RBEmbedPane emb(Dialog d, int i) {
		return all(d, RBEmbedPane.class).get(i);
	}

	/** Types a new variable's name into the dialog's first variable pane. */
	static void var(Dialog d, String name) throws Exception {
		// The name goes into the first text field of the first variable pane.
		type(all(all(d, RBVariablePaneNew.class).get(0), JTextField.class).get(0), name);
	}

	/** Selects the item of that text in the first combo box that holds it. */
	static void choose(Dialog d, String item) throws Exception {
		// Items are compared through text, so DAV content matches by display name. The first combo
		// box holding the item is set, and none holding it is an assertion failure.
		onEdt(() -> {
			for (JComboBox<?> box : all(d, JComboBox.class)) {
				for (int i = 0; i < box.getItemCount(); i++) {
					if (item.equals(text(box.getItemAt(i)))) {
						box.setSelectedIndex(i);
						return;
					}
				}
			}
			throw new AssertionError("no item " + item);
		});
	}

	static void click(Dialog d, String text) throws Exception {
		onEdt(() -> button(d, text).doClick());
	}

	/**
	 * The step that fills a dialog; it may throw so that lambdas can call the fixture's helpers
	 * directly.
	 */
	interface Fill {
		void in(Dialog d) throws Exception;
	}

	/**
	 * Adds the action of the palette command at the effect's root, fills its dialog, names it and
	 * saves the rule; the saved action's properties then show what the dialog showed at OK.
	 */
	static void roundTrip(String command, String newTitle, String name, String editTitle, Fill fill, String... shown)
			throws Exception {
		// Added at the effect's root "Effect Actions", with an exact comparison of the two
		// snapshots.
		roundTrip("Effect Actions", true, command, newTitle, name, editTitle, fill, shown);
	}

	/**
	 * The same, for an action added after the one of that name, which sees its variables; unless
	 * exact, the properties need only show the values (in the order the dialog lays them out).
	 */
	static void roundTrip(String after, boolean exact, String command, String newTitle, String name, String editTitle,
			Fill fill, String... shown) throws Exception {
		Dialog d = add(after, command, newTitle);
		fill.in(d);
		// The snapshot is taken after filling and before OK, so it records what the user
		// confirmed.
		String before = values(d);
		for (String value : shown) {
			assertTrue(before.contains(value), value + " in " + before);
		}
		ok(d, name);
		save();
		Dialog p = properties(name, editTitle);
		String again = values(p);
		for (String value : shown) {
			assertTrue(again.contains(value), value + " in " + again);
		}
		// For exact round trips the whole snapshot must match, not only the listed values.
		assertTrue(!exact || before.equals(again), before + " shown again as " + again);
		// Cancel closes the properties without changing the saved action.
		press(button(p, "Cancel"));
		waitUntil(() -> !p.isShowing(), "the properties to close");
	}

	/** Presses OK and answers the error message of that title that the dialog shows instead of closing. */
	static void refused(Dialog d, String title) throws Exception {
		// Used while required input is still missing: OK must raise the titled message, and after
		// answering it the dialog must still be open.
		press(button(d, "OK"));
		answer(title, "OK");
		assertTrue(d.isShowing());
	}

	/** The row of that text in the saved effect tree, with its parent's. */
	static String savedRow(String text) throws Exception {
		// Saves first, so the path comes from the appliance's copy. It returns "parent/text", for
		// example "Loop/Break", or "none" when no visible row matches.
		save();
		JTree tree = tree();
		return onEdt(() -> {
			for (int row = 0; row < tree.getRowCount(); row++) {
				TreePath path = tree.getPathForRow(row);
				if (text.equals(path.getLastPathComponent().toString())) {
					return path.getParentPath().getLastPathComponent() + "/" + text;
				}
			}
			return "none";
		});
	}

	@Test
	@Order(46)
	void job46WritesToADatabaseTable() throws Exception {
		// Creates "Set total", assigning 42 to the variable total; jobs 52 and 58 are added after
		// it and use total.
		add("Effect Actions", "Assign Variable", "New Assignment");
		Dialog assign = dialog("New Assignment");
		var(assign, "total");
		type(emb(assign, 0), "42");
		ok(assign, "Set total");
		// Not exact, because the properties dialog only needs to show the listed values.
		roundTrip("Set total", false, "Database Write", "New Database Action", "Store total", "Edit Database Action - Store total", d -> {
			Dialog tables = dialog("Select Effect Table"); // a new action asks for its table first
			waitUntil(() -> { try { // the datasource's tables load as it opens
				pick(first(tables, JTree.class, t -> true), "public.events");
				return button(tables, "OK").isEnabled();
			} catch (Throwable e) {
				// When the table row is not yet visible, the second row is expanded so that the
				// next poll can find "public.events".
				SwingUtilities.invokeLater(() -> first(tables, JTree.class, t -> true).expandRow(1));
				return false;
			} }, "the table");
			press(button(tables, "OK"));
			waitUntil(() -> { try { return values(d).contains("public.events"); } catch (Exception e) { return false; } }, "the table");
			choose(d, "Insert");
			// Insert with no column linked is refused; linking total to the detail column then
			// gives the "detail,total," table row.
			refused(d, "Action Creation Error");
			link(d, "total", "detail", "Link>");
		}, "Insert", "rbtest.public.events", "detail,total,");
	}

	@Test
	@Order(48)
	void job48RunsAnSQLQuery() throws Exception {
		roundTrip("SQL Query", "New SQL Statement Action", "Read customers", "SQL Statement Action Properties - Read customers", d -> {
			// OK with no datasource is refused. After the query is typed, Generate Columns fills
			// in the id and name columns, which the test waits for.
			refused(d, "Invalid Datasource");
			choose(d, "rbtest");
			type(emb(d, 0), "select id, name from customers");
			var(d, "customers");
			press(button(d, "Generate Columns"));
			waitUntil(() -> { try { return values(d).contains("name"); } catch (Exception e) { return false; } }, "the columns");
		}, "rbtest", "select id, name from customers", "customers", "id", "name");
	}

	@Test
	@Order(52)
	void job52BranchesWithIfElseIfAndElse() throws Exception {
		roundTrip("Set total", true, "If/Then", "New Branch", "If", "Edit Branch- If", d -> {
			// An empty condition is refused; IsDefined with total pasted into the expression's
			// last row makes it valid.
			refused(d, "Creation Error");
			click(d, "IsDefined");
			link(d, "total", null, "Paste");
		}, "Is Defined", "total");
		JTree tree = tree();
		pick(tree, "If");
		// the popup of a branch adds an ElseIf after it and an Else at the end
		Rectangle bounds = onEdt(() -> tree.getRowBounds(tree.getLeadSelectionRow()));
		for (String item : new String[] { "Insert ElseIf Branch", "Add Else Branch" }) {
			SwingUtilities.invokeLater(() -> {
				for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
					tree.dispatchEvent(new MouseEvent(tree, id, System.currentTimeMillis(), 0, bounds.x + 5, bounds.y + 5, 1, true,
							MouseEvent.BUTTON3));
				}
			});
			waitUntil(() -> popupItem(item) != null, item);
			press(popupItem(item));
			// Only the ElseIf item opens a dialog to fill and name; the Else branch is added
			// without one.
			if (item.startsWith("Insert")) {
				Dialog d = dialog("New Branch");
				click(d, "IsDefined");
				link(d, "total", null, "Paste");
				ok(d, "Else if");
			}
		}
		assertEquals("Conditional/Else", savedRow("Else"));
		JTree saved = tree();
		// Rows whose parent is "Conditional" are listed in tree order, which shows the ElseIf was
		// placed between If and Else.
		assertEquals("Conditional/If,Conditional/Else if,Conditional/Else,", onEdt(() -> {
			StringBuilder rows = new StringBuilder();
			for (int row = 0; row < saved.getRowCount(); row++) {
				TreePath path = saved.getPathForRow(row);
				if (path.getParentPath() != null && "Conditional".equals(path.getParentPath().getLastPathComponent().toString())) {
					rows.append("Conditional/").append(path.getLastPathComponent()).append(',');
				}
			}
			return rows.toString();
		}));
	}

	/**
	 * Searches the popup menus of every window but returns an item only from a menu that is
	 * showing. It returns null otherwise, so waitUntil can poll it.
	 */
	static javax.swing.JMenuItem popupItem(String text) {
		for (Window w : Window.getWindows()) {
			for (javax.swing.JPopupMenu menu : all(w, javax.swing.JPopupMenu.class)) {
				for (javax.swing.JMenuItem i : all(menu, javax.swing.JMenuItem.class)) {
					if (menu.isShowing() && text.equals(i.getText())) {
						return i;
					}
				}
			}
		}
		return null;
	}

	@Test
	@Order(58)
	void job58Asserts() throws Exception {
		roundTrip("Set total", true, "Assert", "New Assertion", "Check total", "Edit Assertion - Check total", d -> {
			// Same condition as job 52, with the assertion's outcome set to False.
			refused(d, "Creation Error");
			click(d, "IsDefined");
			link(d, "total", null, "Paste");
			choose(d, "False");
		}, "Is Defined", "total", "False");
	}

	@Test
	@Order(61)
	void job61AddsAnEntry() throws Exception {
		roundTrip("Add Entry", "New LDAP Add Entry Action", "Add person", "LDAP Add Entry Action Properties - Add person", d -> {
			choose(d, "LDAP");
			type(emb(d, 0), "cn=bob,ou=people,dc=example,dc=com");
			// The attribute's name goes into the new-attribute dialog's first text field and its
			// value into its first embedded pane.
			attribute(d, "New Attribute...", a -> {
				type(all(a, JTextField.class).get(0), "sn");
				type(emb(a, 0), "Bob");
			});
		}, "cn=bob,ou=people,dc=example,dc=com", "sn", "Bob");
	}

	@Test
	@Order(62)
	void job62ModifiesAnEntry() throws Exception {
		roundTrip("Modify Entry", "New LDAP Modify Entry Action", "Rename person", "LDAP Modify Entry Action Properties - Rename person", d -> {
			choose(d, "LDAP");
			type(emb(d, 0), "cn=bob,ou=people,dc=example,dc=com");
			// A modify with no attribute changes is refused before the Replace attribute is added.
			refused(d, "Insufficient Actions");
			attribute(d, "New Attribute...", a -> {
				choose(a, "Replace");
				type(all(a, JTextField.class).get(0), "mail");
				type(emb(a, 0), "bob@example.com");
			});
		}, "Replace", "mail", "bob@example.com");
	}

	@Test
	@Order(64)
	void job64ListsItems() throws Exception {
		roundTrip("List Items", "New List Items Action", "List mail", "List Items Action Properties - List mail", d -> {
			dav(d, "Message", "/mail/inbox");
			click(d, "Search subfolders");
			// The second embedded pane holds the search condition; Search subfolders is toggled
			// from its default.
			type(emb(d, 1), "\"e:read\" = false");
			var(d, "mails");
		}, "Message", "/mail/inbox", "e:read", "mails");
	}

	@Test
	@Order(65)
	void job65GetsItemProperties() throws Exception {
		roundTrip("Get Item Properties", "New Get Item Properties Action", "Read mail", "Get Item Properties - Read mail", d -> {
			dav(d, "Message", "/mail/inbox/1.eml");
			// OK with no property chosen is refused; the first listed property is selected and
			// moved across with ">".
			refused(d, "Insufficient Properties");
			onEdt(() -> all(d, javax.swing.JList.class).get(0).setSelectedIndex(0));
			click(d, ">");
			var(d, "mail");
		}, "Message", "/mail/inbox/1.eml", "mail");
	}

	@Test
	@Order(66)
	void job66WritesItemProperties() throws Exception {
		roundTrip("Write Item Properties", "New Write Item Action", "Write contact", "Write Item Action Properties - Write contact", d -> {
			dav(d, "Contact", "/contacts/bob");
			// The test ticks the overwrite box, then adds a Last Name property set to Smith.
			click(d, "Overwrite item properties");
			attribute(d, "New Property...", a -> {
				choose(a, "Last Name");
				type(emb(a, 0), "Smith");
			});
		}, "Contact", "/contacts/bob", "Last Name", "Smith");
	}

	@Test
	@Order(47)
	void job47AssignsAVariable() throws Exception {
		// Runs right after job 46, at the effect root.
		roundTrip("Assign Variable", "New Assignment", "Set count", "Edit Assignment - Set count", d -> {
			var(d, "count");
			type(emb(d, 0), "7");
		}, "count", "7");
	}

	@Test
	@Order(49)
	void job49SendsAnEmail() throws Exception {
		roundTrip("Send Email", "New Email", "Mail ops", "Email Properties - Mail ops", d -> {
			// OK with no recipient is refused; the test fills embedded panes 0, 1, 4 and 5.
			refused(d, "Insufficient Number Recipients");
			type(emb(d, 0), "ops@example.com");
			type(emb(d, 1), "cc@example.com");
			type(emb(d, 4), "Nightly report");
			type(emb(d, 5), "All done.");
		}, "ops@example.com", "Nightly report", "All done.");
	}

	@Test
	@Order(50)
	void job50SendsAnHTTPRequest() throws Exception {
		roundTrip("HTTP Request", "HTTP", "Call hook", "Edit HTTP Action - Call hook", d -> {
			// The URL field is found by its label, and POST is clicked.
			type(near(d, "URL:", JTextField.class), "http://example.com/hook");
			click(d, "POST");
		}, "http://example.com/hook");
	}

	@Test
	@Order(51)
	void job51PutsAFileByFTP() throws Exception {
		roundTrip("FTP Put", "New FTP Action", "Upload", "FTP", d -> {
			// OK on the empty dialog is refused. The first three text fields take the host, port
			// and user, in that order.
			refused(d, "Incomplete");
			List<JTextField> fields = all(d, JTextField.class);
			type(fields.get(0), "ftp.example.com");
			type(fields.get(1), "2121");
			type(fields.get(2), "bob");
			type(emb(d, 0), "/in/report.txt");
			type(emb(d, 1), "report body");
			click(d, "ASCII");
			click(d, "Passive");
			click(d, "Append To File (if it already exists)");
		}, "ftp.example.com", "2121", "/in/report.txt", "report body");
	}

	@Test
	@Order(53)
	void job53StopsTheEffect() throws Exception {
		add("Effect Actions", "Stop Effect", null);
		// Stop opens no dialog, so the test polls until its row can be picked; pick throws
		// AssertionError until then.
		waitUntil(() -> { try { pick(tree(), "Stop"); return true; } catch (Throwable e) { return false; } }, "the Stop row");
		assertEquals("Effect Actions/Stop", savedRow("Stop"));
	}

	@Test
	@Order(54)
	void job54Sleeps() throws Exception {
		roundTrip("Sleep", "Sleep Action", "Nap", "Sleep Action - Nap", d -> {
			// Clearing the sleep time makes OK refuse with a missing-field error before 7 is
			// entered.
			type(near(d, "Sleep Time", JTextField.class), "");
			refused(d, "Missing Required Field");
			type(near(d, "Sleep Time", JTextField.class), "7");
		}, "7");
	}

	@Test
	@Order(55)
	void job55Loops() throws Exception {
		roundTrip("Loop", "New Loop Action", "Loop", "Loop Action - Loop", d -> {
			type(emb(d, 0), "1");
			// A non-numeric end value is refused. The expected "1|5|2|" shows the three values as
			// neighbouring text components.
			type(emb(d, 1), "five");
			refused(d, "Missing Parameter Error");
			type(emb(d, 1), "5");
			type(emb(d, 2), "2");
			var(d, "i");
		}, "1|5|2|", "i");
	}

	@Test
	@Order(56)
	void job56BreaksTheLoop() throws Exception {
		// Break is added under the Loop row that job 55 created.
		add("Loop", "Break", null);
		assertEquals("Loop/Break", savedRow("Break"));
	}

	@Test
	@Order(57)
	void job57GoesToTheNextLoop() throws Exception {
		// Next is added under the same Loop row.
		add("Loop", "Next", null);
		assertEquals("Loop/Next", savedRow("Next"));
	}

	@Test
	@Order(59)
	void job59SearchesADirectory() throws Exception {
		roundTrip("Search Directory", "New LDAP Search Action", "Find people", "LDAP Search Action Properties - Find people", d -> {
			// The test fills the search base and filter and clicks One Level.
			choose(d, "LDAP");
			type(emb(d, 0), "ou=people,dc=example,dc=com");
			type(emb(d, 1), "(cn=a*)");
			click(d, "One Level");
			var(d, "people");
		}, "ou=people,dc=example,dc=com", "(cn=a*)", "people");
	}

	@Test
	@Order(60)
	void job60MovesAnEntry() throws Exception {
		roundTrip("Move Entry", "New LDAP Move Entry Action", "Move", "LDAP Move Entry Action Properties - Move", d -> {
			// The test types the entry and then its new name.
			choose(d, "LDAP");
			type(emb(d, 0), "cn=ann,ou=people,dc=example,dc=com");
			type(emb(d, 1), "cn=ann,ou=former,dc=example,dc=com");
		}, "cn=ann,ou=people,dc=example,dc=com", "ou=former");
	}

	@Test
	@Order(63)
	void job63DeletesAnEntry() throws Exception {
		roundTrip("Delete Entry", "New LDAP Delete Entry Action", "Remove", "LDAP Delete Entry Action Properties - Remove", d -> {
			choose(d, "LDAP");
			type(emb(d, 0), "cn=old,dc=example,dc=com");
		}, "LDAP", "cn=old,dc=example,dc=com");
	}

	@Test
	@Order(67)
	void job67DeletesAnItem() throws Exception {
		// Only the WebDAV datasource and the item path are filled in.
		roundTrip("Delete Item", "New Delete DAV Item Action", "Drop item", "Delete DAV Item Action Properties - Drop item", d -> {
			choose(d, "WebDAV");
			type(emb(d, 0), "/files/old.txt");
		}, "WebDAV", "/files/old.txt");
	}

	@Test
	@Order(68)
	void job68CreatesAFolder() throws Exception {
		roundTrip("Create Folder", "New Create Folder Action", "Make folder", "Folder Action Properties - Make folder", d -> {
			dav(d, null, "/files/archive");
			// The content-class combo box is the one with more than two items whose second item is
			// "Document". Its last entry opens another dialog, so the selection is queued without
			// waiting.
			JComboBox<?> classes = first(d, JComboBox.class, b -> b.getItemCount() > 2 && "Document".equals(text(b.getItemAt(1))));
			SwingUtilities.invokeLater(() -> classes.setSelectedIndex(classes.getItemCount() - 1));
			Dialog other = dialog("DAV Other Content");
			press(button(other, "OK"));
			// OK on the empty content dialog brings up "Invalid Input"; once Document and a
			// message class are given it closes.
			answer("Invalid Input", "OK");
			choose(other, "Document");
			type(near(other, "Message Class:", JTextField.class), "IPF.Archive");
			press(button(other, "OK"));
			waitUntil(() -> !other.isShowing(), "the other content dialog to close");
		}, "/files/archive");
	}

	@Test
	@Order(69)
	void job69PutsAnItem() throws Exception {
		roundTrip("Put Item", "New Put Content Action", "Put note", "Put Content Action Properties - Put note", d -> {
			choose(d, "WebDAV");
			type(emb(d, 0), "/files/note.txt");
			type(emb(d, 1), "text/plain");
			// OK without content is refused until "hello" fills the third embedded pane.
			refused(d, "Missing Input");
			type(emb(d, 2), "hello");
		}, "/files/note.txt", "text/plain", "hello");
	}
}
