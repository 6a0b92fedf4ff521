/*
 * Drives the console's rule editor through its menus and dialogs as a user does, then checks the
 * result against the rules the appliance returns. The tests run in @Order order and share state:
 * job 27 creates "Watch customers" and "Nightly", and every later test opens, edits and saves
 * those same two rules, so a test run on its own fails. The helpers chain fixture calls.
 * openFromList selects the Sales project and double-clicks the rule's row, ruleFrame waits for the
 * editor whose title holds the name, and saveAndReopen polls the appliance after a save until the
 * change shows. Lock checks read the exclusive lock of a freshly loaded rule.
 */
package com.dravilin.rb.gui.rule;

import static com.dravilin.rb.ConsoleFixture.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.nio.file.Path;

import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;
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
import com.dravilin.rb.gui.control.RBMutableTreeNode;
import com.dravilin.rb.gui.dataframe.RBDataFrame;
import static com.dravilin.rb.gui.dnd.EffectActionButtonListener.*;


import com.dravilin.rbservice.model.BlankProject;
import com.dravilin.rbservice.model.cause.ScheduledCause;
import com.dravilin.rbservice.model.cause.TriggeredCause;
import com.dravilin.rbservice.model.effect.EffectGroup;
import com.dravilin.rbservice.model.Rule;
import com.dravilin.rbservice.model.User;
import com.dravilin.rbservice.util.Boutros;

/** Jobs 27, 28 and 37-45: rules are made and edited in the rule editor as a user does. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RuleEditorJobsTest {

	/**
	 * Static, so JUnit makes one directory for the whole class, and the logged-in console started
	 * in start() works in it for every test.
	 */
	@TempDir
	static Path dir;
	/**
	 * The main window from startLoggedIn; the File menu of job 27 is looked up on it.
	 */
	static RelationshipBuilder rb;

	/**
	 * Runs once before all tests. It adds the "Sales" project, which openFromList selects, and the
	 * database "rbtest", whose customers and events tables the causes use.
	 */
	@BeforeAll
	static void start() throws Exception {
		rb = startLoggedIn(dir);
		TsunamiConn tcon = appliance();
		tcon.addOrUpdateProject(new BlankProject("Sales", "", tcon.getUser()));
		addDatabase("rbtest");
	}

	/**
	 * Runs once after the last test, so the rules made by one test stay for the next.
	 */
	@AfterAll
	static void stop() {
		standIn.stop();
	}

	/**
	 * The editor opens after the triggering event, so this waits for it. An unsaved rule's title
	 * holds "New Rule", and callers pass "'Nightly'" with quotes for a saved one. The frame
	 * returned is whichever is selected once the title matches.
	 */
	static RuleFrame ruleFrame(String title) throws Exception {
		waitUntil(() -> selectedRuleFrame() != null && selectedRuleFrame().getTitle().contains(title), "the rule editor " + title);
		return selectedRuleFrame();
	}


	/** Selects the row of that text in the tree, as a click does. */
	static void pick(JTree tree, String text) throws Exception {
		// Runs on the event thread. Each row passed is expanded, so getRowCount grows during the
		// loop and nested nodes such as "public.customers" become rows before the loop reaches
		// them. A name must equal the node's toString exactly, and an AssertionError is thrown
		// once every visible row is checked without a match.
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

	/** Waits for the button with that text to show in the container. */
	static javax.swing.AbstractButton shown(java.awt.Container root, String text) throws Exception {
		// Wizard pages swap in and out, so a hidden page may hold a button with the same text;
		// both the wait and the lookup accept only a showing button.
		waitUntil(() -> all(root, javax.swing.AbstractButton.class).stream().anyMatch(b -> text.equals(b.getText()) && b.isShowing()),
				"a button " + text);
		return first(root, javax.swing.AbstractButton.class, b -> text.equals(b.getText()) && b.isShowing());
	}

	/**
	 * Saving a rule that was never saved asks for a name first. The wait ends when the editor's
	 * rule gets a nonzero id, which the test takes as the save having reached the appliance.
	 */
	static void saveNew(RuleFrame frame, String name) throws Exception {
		press(menu(frame, "Rule", "Save"));
		Dialog d = dialog("Name New Rule");
		type(first(d, JTextField.class, f -> true), name);
		press(button(d, "OK"));
		waitUntil(() -> frame.getRule().getId() != 0, "the rule to be saved");
	}

	/**
	 * The rule list gives only the entries, so the first entry with that name is loaded in full
	 * through loadRule. It fails with an AssertionError when no rule has the name. Names are
	 * assumed unique within these tests.
	 */
	static Rule rule(String name) throws Exception {
		for (Rule rule : appliance().getRules(false).values()) {
			if (rule.getName().equals(name)) {
				return appliance().loadRule(rule);
			}
		}
		throw new AssertionError("no rule " + name);
	}

	/** The names of the actions of the rule's effects. */
	static String actions(Rule rule) {
		// Walks each effect's tree in preorder and joins the node texts with ';'. job 28 only
		// checks that the result contains "Stop".
		StringBuilder names = new StringBuilder();
		for (EffectGroup effect : rule.getEffects()) {
			java.util.Enumeration<?> nodes = effect.getRootNode().preorderEnumeration();
			while (nodes.hasMoreElements()) {
				names.append(nodes.nextElement()).append(';');
			}
		}
		return names.toString();
	}

	/** Double-clicks the rule in the list of the selected project. */
	static void openFromList(String name) throws Exception {
		// The wait keeps the double-click from firing before the list holds the rule. Column 2 of
		// a row holds the rule name, and -1 is passed to open() when no row matches.
		select(appliance(), 59, "Sales");
		waitUntil(() -> listedRules().contains(name + ";"), "the rule list");
		JTable table = list(59);
		open(table, onEdt(() -> {
			for (int row = 0; row < table.getRowCount(); row++) {
				if (name.equals(String.valueOf(table.getValueAt(row, 2)))) {
					return row;
				}
			}
			return -1;
		}));
	}

	/**
	 * Any failure to read the list, for example before its data frame is registered, turns into an
	 * empty result, so a waitUntil poll just tries again.
	 */
	static String listedRules() {
		try {
			return listedRulesNow();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Reads column 2 of the list's model and ends each name with ';', so a check for "Nightly;"
	 * matches a whole entry, e.g. in "Watch customers;Nightly;".
	 */
	static String listedRulesNow() throws Exception {
		return onEdt(() -> {
			RBDataFrame frame = RBMediator.getInstance().getConsoleFrame().getRegisteredDataFrame(appliance(), 59);
			JTable table = all(frame, JTable.class).get(0);
			StringBuilder names = new StringBuilder();
			for (int row = 0; row < table.getRowCount(); row++) {
				names.append(table.getModel().getValueAt(row, 2)).append(';');
			}
			return names.toString();
		});
	}

	@Test
	@Order(1)
	void job27CreatesARealTimeAndAScheduledRule() throws Exception {
		// Builds the real-time rule first: Update on public.customers, saved as "Watch customers".
		// Then the scheduled rule "Nightly" goes straight to Finish.
		select(appliance(), 55, null);
		press(menu(rb, "File", "New Rule..."));
		Dialog wizard = dialog("New Rule Wizard");
		press(button(wizard, "Next"));
		// Next with no destination project chosen is refused with this message; the test then
		// picks the combo's entry at index 1.
		assertTrue(text(dialog("Invalid Input")).contains("destination project"));
		answer("Invalid Input", "OK");
		onEdt(() -> first(wizard, JComboBox.class, c -> true).setSelectedIndex(1));
		press(button(wizard, "Next"));
		// The Update button only appears on the next wizard page, hence the wait for a showing
		// button.
		press(shown(wizard, "Update"));
		press(button(wizard, "Select..."));
		Dialog tables = dialog("Select Table");
		pick(first(tables, JTree.class, t -> true), "public.customers");
		press(button(tables, "OK"));
		// Finish is pressed only after the table dialog has closed, so the chosen table is in the
		// wizard.
		waitUntil(() -> !tables.isShowing(), "the table selection");
		press(button(wizard, "Finish"));
		RuleFrame frame = ruleFrame("New Rule");
		saveNew(frame, "Watch customers");
		press(menu(frame, "Rule", "Close"));
		waitUntil(() -> !frame.isShowing(), "the editor to close");
		// The rule is loaded fresh after the editor closed, so the lock read here is the stored
		// one.
		assertEquals(null, rule("Watch customers").getExclusiveLock(), "closing releases the lock");

		press(menu(rb, "File", "New Rule..."));
		Dialog second = dialog("New Rule Wizard");
		onEdt(() -> button(second, "Scheduled").doClick());
		onEdt(() -> first(second, JComboBox.class, c -> true).setSelectedIndex(1));
		press(button(second, "Finish"));
		saveNew(ruleFrame("New Rule"), "Nightly");

		Rule realTime = rule("Watch customers"), scheduled = rule("Nightly");
		assertEquals("UPD", ((TriggeredCause) realTime.getCause()).getOperationType());
		assertEquals("customers", ((TriggeredCause) realTime.getCause()).getTable().getName());
		assertTrue(scheduled.getCause() instanceof ScheduledCause);
		// The wizard saves a scheduled rule with two effects.
		assertEquals(2, scheduled.getEffects().size());
		select(appliance(), 59, "Sales");
		// Ends with both rules in the Sales list, which openFromList in the later tests relies on.
		waitUntil(() -> listedRules().contains("Watch customers;") && listedRules().contains("Nightly;"), "the rule list");
	}

	@Test
	@Order(2)
	void job28OpensEditsAndSavesARule() throws Exception {
		openFromList("Nightly");
		RuleFrame frame = ruleFrame("'Nightly'");
		// While the editor is open, the stored rule carries its exclusive lock.
		assertTrue(appliance().loadRule(rule("Nightly")).getExclusiveLock() != null, "the editor holds the lock");
		// The Stop action is dropped only after every effect tree in the task pad has a selected
		// path.
		waitUntil(() -> all(frame.getTaskPadPane(), JTree.class).stream().allMatch(t -> t.getSelectionPath() != null), "the effect trees");
		onEdt(() -> frame.fireEffectActionButtonDropped(COMMAND_STOP));
		press(menu(frame, "Rule", "Save"));
		// The save completes after the menu action, so the appliance is polled. A failed lookup
		// counts as not yet saved.
		waitUntil(() -> { try { return actions(rule("Nightly")).contains("Stop"); } catch (Exception e) { return false; } }, "the saved action");
		press(menu(frame, "Rule", "Close"));
		waitUntil(() -> !frame.isShowing(), "the editor to close");
		assertEquals(null, appliance().loadRule(rule("Nightly")).getExclusiveLock());

		// another session holds the lock: the editor opens read-only and leaves that lock alone
		TsunamiConn tcon = appliance();
		// carol is a second user, put in every user group whose type is "A", and logs in as a
		// separate session holding her own lock.
		User carol = new User("carol", "", Boutros.getOneWayHash("pw"), true);
		tcon.getUserGroups().values().stream().filter(g -> "A".equals(g.getGroupType())).forEach(g -> carol.getGroups().add(g.getId()));
		tcon.addOrUpdateUser(carol);
		TsunamiConn other = login("carol", "pw");
		other.acquireLock(rule("Nightly"));
		openFromList("Nightly");
		// Answering Yes to the lock prompt opens the rule read-only, with Save disabled.
		answer("Object Locked", "Yes");
		RuleFrame readOnly = ruleFrame("'Nightly'");
		assertFalse(menu(readOnly, "Rule", "Save").isEnabled());
		press(menu(readOnly, "Rule", "Close"));
		waitUntil(() -> !readOnly.isShowing(), "the read-only editor to close");
		// Closing the read-only editor leaves carol's lock in place.
		assertEquals("carol", rule("Nightly").getExclusiveLock().getUser().getName());
		// Releasing the lock and logging out is needed because jobs 38 and 40 open "Nightly" for
		// editing.
		other.releaseLock(rule("Nightly"));
		other.logout();
	}

	/** The text of the cause node of the editor's rule tree. */
	static String causeNode(RuleFrame frame) throws Exception {
		// Finds the tree whose root is an RBMutableTreeNode and returns the text of the root's
		// first child, e.g. "INS rbtest.public.events" after job 37.
		return onEdt(() -> ((TreeNode) first(frame, JTree.class, t -> t.getModel().getRoot() instanceof RBMutableTreeNode)
				.getModel().getRoot()).getChildAt(0).toString());
	}

	/** Saves the open rule, waits until the appliance holds the change, closes the editor and opens the rule again. */
	static RuleFrame saveAndReopen(RuleFrame frame, String name, java.util.function.Predicate<Rule> saved) throws Exception {
		// The predicate tells when the stored rule holds the edit, so the editor is closed only
		// after the save has landed.
		press(menu(frame, "Rule", "Save"));
		waitUntil(() -> { try { return saved.test(rule(name)); } catch (Exception e) { return false; } }, "the saved rule");
		press(menu(frame, "Rule", "Close"));
		waitUntil(() -> !frame.isShowing(), "the editor to close");
		openFromList(name);
		// Waits for a selected frame other than the closed one, so ruleFrame can't return the old
		// editor, whose title matches too.
		waitUntil(() -> selectedRuleFrame() != frame, "a new editor");
		return ruleFrame("'" + name + "'");
	}

	@Test
	@Order(3)
	void job37ChangesTheCauseOfAnActiveRule() throws Exception {
		// Makes the rule active through the appliance first, so that changing its event asks about
		// deactivation.
		appliance().changeRulesMode(java.util.Set.of(rule("Watch customers")), true, true);
		openFromList("Watch customers");
		RuleFrame frame = ruleFrame("'Watch customers'");
		press(menu(frame, "Rule", "Cause Properties..."));
		Dialog cause = dialog("Cause properties");
		press(button(cause, "Insert"));
		// Saying No keeps the rule active and puts the event back to Update, which the wait
		// checks.
		answer("Deactivate Rule?", "No");
		waitUntil(() -> button(cause, "Update").isSelected(), "the event to be restored");
		press(button(cause, "Insert"));
		answer("Deactivate Rule?", "Yes");
		answer("Confirm Rule Deactivation", "Yes");
		press(button(cause, "Select..."));
		Dialog tables = dialog("Select Table");
		// Checked while the table dialog is still open: the two Yes answers deactivate the stored
		// rule at once, not when the rule is saved.
		assertFalse(rule("Watch customers").isActive());
		pick(first(tables, JTree.class, t -> true), "public.events");
		press(button(tables, "OK"));
		waitUntil(() -> !tables.isShowing(), "the table selection");
		press(button(cause, "OK"));
		waitUntil(() -> !cause.isShowing(), "the cause dialog to close");
		// The cause node reads operation then database.schema.table.
		assertEquals("INS rbtest.public.events", causeNode(frame));
		RuleFrame reopened = saveAndReopen(frame, "Watch customers",
				r -> ((TriggeredCause) r.getCause()).getTable().getName().equals("events"));
		assertEquals("INS rbtest.public.events", causeNode(reopened));
	}

	@Test
	@Order(4)
	void job38SchedulesARuleOnCalendarDays() throws Exception {
		openFromList("Nightly");
		RuleFrame frame = ruleFrame("'Nightly'");
		// Custom shows the calendar days, and days 1 and 15 are then set.
		press(menu(frame, "Rule", "Schedule..."));
		Dialog schedule = dialog("New Scheduled Event");
		press(button(schedule, "Custom (Show advanced options)"));
		waitUntil(() -> button(schedule, "15").isShowing(), "the calendar days");
		press(button(schedule, "1"));
		press(button(schedule, "15"));
		// the minute buttons follow 31 calendar days and 24 hours; one minute is set from the start time
		JToggleButton minute = onEdt(() -> all(schedule, JToggleButton.class).stream()
				.filter(b -> b.getClass() == JToggleButton.class).skip(55).filter(b -> b.isSelected()).findFirst().get());
		// Deselects the only set minute, so the first OK must be refused.
		press(minute);
		// First pass: the name is entered, "Invalid Schedule" is shown and the minute is pressed
		// again to set it. Second pass: the same steps are accepted and the dialog closes.
		for (boolean valid : new boolean[] { false, true }) {
			press(button(schedule, "OK"));
			Dialog name = dialog("Enter Name");
			type(first(name, JTextField.class, f -> true), "Twice a month");
			answer("Enter Name", "OK");
			if (!valid) {
				answer("Invalid Schedule", "OK");
				press(minute);
			}
		}
		waitUntil(() -> !schedule.isShowing(), "the schedule dialog to close");
		assertEquals("Twice a month", causeNode(frame));
		RuleFrame reopened = saveAndReopen(frame, "Nightly",
				r -> "1,15".equals(((ScheduledCause) r.getCause()).getScheduledEvent().getCalList()));
		assertEquals("Twice a month", causeNode(reopened));
		press(menu(reopened, "Rule", "Schedule..."));
		Dialog again = dialog("Scheduled Event Properties - Twice a month");
		// Reopening the schedule shows Custom and day 15 still selected.
		assertTrue(button(again, "Custom (Show advanced options)").isSelected() && button(again, "15").isSelected());
		answer("Scheduled Event Properties", "Cancel");
	}

	@Test
	@Order(5)
	void job39MonitorsACauseField() throws Exception {
		openFromList("Watch customers");
		RuleFrame frame = ruleFrame("'Watch customers'");
		press(menu(frame, "Rule", "Monitor Cause Fields..."));
		Dialog fields = dialog("Monitor Cause Fields");
		JTable table = first(fields, JTable.class, t -> true);
		// Finds the row whose column 1 label reads "kind", the field to monitor; the tick box is
		// column 0.
		int kind = onEdt(() -> {
			for (int row = 0; row < table.getRowCount(); row++) {
				if ("kind".equals(((javax.swing.JLabel) table.getValueAt(row, 1)).getText())) {
					return row;
				}
			}
			return -1;
		});
		onEdt(() -> table.setValueAt(true, kind, 0));
		answer("Monitor Cause Fields", "OK");
		RuleFrame reopened = saveAndReopen(frame, "Watch customers", r -> ((TriggeredCause) r.getCause()).getMonitoredFields()
				.stream().anyMatch(c -> c.getName().equals("kind")));
		press(menu(reopened, "Rule", "Monitor Cause Fields..."));
		Dialog again = dialog("Monitor Cause Fields");
		// Reads the same row index in the reopened dialog, which assumes the fields come in the
		// same order.
		assertEquals(true, first(again, JTable.class, t -> true).getValueAt(kind, 0));
		answer("Monitor Cause Fields", "Cancel");
	}

	@Test
	@Order(6)
	void job40SynchronisesAnEffectWithAnotherRulesEffect() throws Exception {
		openFromList("Nightly");
		RuleFrame frame = ruleFrame("'Nightly'");
		press(menu(frame, "Rule", "Effect Synchronization..."));
		Dialog sync = dialog("Effect Synchronization");
		press(button(sync, "Edit Dependencies..."));
		Dialog edit = dialog("Edit Dependencies");
		// The tree of available effects is told apart by its root text.
		JTree available = first(edit, JTree.class, t -> t.getModel().getRoot().toString().equals("Available Effects"));
		onEdt(() -> {
			// A path of three components is root, rule, effect, so the match is the "New Effect"
			// of "Watch customers". Rows are expanded as the loop passes them, so the effects
			// under each rule become rows before the loop reaches them.
			for (int row = 0; row < available.getRowCount(); row++) {
				TreePath path = available.getPathForRow(row);
				if (path.getPathCount() == 3 && path.getPathComponent(1).toString().equals("Watch customers")
						&& path.getLastPathComponent().toString().equals("New Effect")) {
					available.setSelectionPath(path);
				}
				available.expandRow(row);
			}
		});
		press(button(edit, ">"));
		answer("Edit Dependencies", "OK");
		// Turns on the CPU-load limit and chooses "light", which dependsOnWatch expects to be
		// saved as load 2.
		onEdt(() -> button(sync, "Only execute effect if CPU load is no more than:").doClick());
		onEdt(() -> button(sync, "light").doClick());
		answer("Effect Synchronization", "OK");
		RuleFrame reopened = saveAndReopen(frame, "Nightly", r -> r.getEffects().stream().anyMatch(e -> dependsOnWatch(e)));
		press(menu(reopened, "Rule", "Effect Synchronization..."));
		Dialog again = dialog("Effect Synchronization");
		assertTrue(button(again, "light").isSelected());
		// The first tree of the reopened dialog has two rows, the rule and its effect.
		assertEquals(2, all(again, JTree.class).get(0).getRowCount(), "the rule and its effect are listed");
		answer("Effect Synchronization", "Cancel");
	}

	/**
	 * True only when the effect has exactly one order dependency, on an effect of "Watch
	 * customers", and a load dependency of 2.
	 */
	static boolean dependsOnWatch(EffectGroup effect) {
		return effect.getDependencyHash().getOrderDependencies().size() == 1
				&& effect.getDependencyHash().getOrderDependencies().get(0).getDepEffect().getRule().getName().equals("Watch customers")
				&& effect.getDependencyHash().getLoadDependency().getLoad() == 2;
	}
}
