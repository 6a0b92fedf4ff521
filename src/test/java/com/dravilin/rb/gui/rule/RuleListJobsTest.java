/*
 * Exercises the console's rule list of a project: activate, deactivate, real-time runs, execute
 * now, dependencies, copy and cut, move and delete. start() saves three rules in "Sales" straight
 * through the appliance, each with one "New Effect". The tests then pick rows by position through
 * onRules and check the list text with assertListed. The tests run in @Order order, and each one
 * leaves the rules active, moved or deleted as the next expects, so row numbers only fit in this
 * order; e.g. Sales reads "OnCustomer;OnEvent;" after job 34.
 */
package com.dravilin.rb.gui.rule;

import static com.dravilin.rb.ConsoleFixture.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBDependencyFrame;
import com.dravilin.rb.gui.RelationshipBuilder;
import com.dravilin.rb.gui.control.RBMutableTreeNode;
import com.dravilin.rb.gui.log.LogViewer;
import com.dravilin.rbservice.model.BlankProject;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.Project;
import com.dravilin.rbservice.model.Rule;
import com.dravilin.rbservice.model.Table;
import com.dravilin.rbservice.model.cause.Cause;
import com.dravilin.rbservice.model.cause.ScheduledCause;
import com.dravilin.rbservice.model.cause.TriggeredCause;
import com.dravilin.rbservice.model.effect.EffectGroup;
import com.dravilin.rbservice.model.log.CauseLogEntry;
import com.dravilin.rbservice.model.log.CauseLogFilter;

/** Jobs 29-35 on the rule list of a project; the rules are saved as the console saves a new rule. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RuleListJobsTest {

	@TempDir
	static Path dir;
	static RelationshipBuilder rb;
	/**
	 * Kept for job 31, which reloads it to count its primary keys after designating one.
	 */
	static Table events;

	@BeforeAll
	static void start() throws Exception {
		rb = startLoggedIn(dir);
		TsunamiConn tcon = appliance();
		Project sales = tcon.addOrUpdateProject(new BlankProject("Sales", "", tcon.getUser()));
		tcon.addOrUpdateProject(new BlankProject("Archive", "", tcon.getUser()));
		Datasource ds = addDatabase("rbtest");
		Table customers = null;
		for (Table table : tcon.getTablesByDatabase(ds).values()) {
			if (table.getName().equals("events")) {
				events = table;
			} else if (table.getName().equals("customers")) {
				customers = table;
			}
		}
		// Saved in this order, and job 31 asserts the list as "Nightly;OnCustomer;OnEvent;".
		rule("Nightly", new ScheduledCause(), sales);
		rule("OnCustomer", new TriggeredCause("UPD", customers), sales);
		rule("OnEvent", new TriggeredCause("INS", events), sales);
	}

	@AfterAll
	static void stop() {
		standIn.stop();
	}

	/** Saves a rule built as NewRuleWizard builds it, as the rule editor saves it. */
	static void rule(String name, Cause cause, Project project) throws Exception {
		TsunamiConn tcon = appliance();
		Rule rule = new Rule(name, "", tcon.getUser(), cause, project);
		LinkedHashSet<EffectGroup> effects = new LinkedHashSet<EffectGroup>();
		effects.add(new EffectGroup("New Effect", rule));
		rule.setEffects(effects);
		tcon.addOrUpdateRule(rule);
	}

	/**
	 * Returns the list entry without loading it, or null when no rule has the name, which job 29
	 * asserts after a delete.
	 */
	static Rule stored(String name) throws Exception {
		for (Rule rule : appliance().getRules(false).values()) {
			if (rule.getName().equals(name)) {
				return rule;
			}
		}
		return null;
	}

	/** Shows the rule list of the project, selects its rows first..last and runs the console's menu item. */
	static void onRules(String project, int first, int last, String... menuPath) throws Exception {
		// Waits until the list has more than last rows, so selecting first..last inclusive can't
		// run past the end.
		select(appliance(), 59, project);
		waitUntil(() -> { try { return list(59).getRowCount() > last; } catch (Exception e) { return false; } }, "the rules");
		selectRows(59, first, last);
		press(consoleMenu(menuPath));
	}

	@Test
	@Order(1)
	void job31ActivatesRulesAndDesignatesKeysOfATableWithout() throws Exception {
		select(appliance(), 55, null);
		select(appliance(), 59, "Sales");
		assertListed(59, "Nightly;OnCustomer;OnEvent;");
		// All three rows are activated at once. Only OnEvent's table, events, lacks a primary key,
		// so the keys dialog follows.
		onRules("Sales", 0, 2, "Object", "Rule", "Active");
		answer("Confirm Rule Activation", "Yes");
		answer("No Primary Key Detected", "Designate Keys");
		Dialog keys = dialog("Designate Tsunami Primary Keys");
		JTree fields = first(keys, JTree.class, JTree::isShowing);
		onEdt(() -> {
			// setSelectionPath replaces the selection, so the last call wins. Walking from the
			// bottom up, the topmost node of type 17 stays selected.
			for (int row = fields.getRowCount() - 1; row >= 0; row--) {
				TreePath path = fields.getPathForRow(row);
				if (((RBMutableTreeNode) path.getLastPathComponent()).getType() == 17) {
					fields.setSelectionPath(path);
				}
			}
		});
		press(button(keys, "Toggle Key"));
		press(button(keys, "OK"));
		// OnEvent is polled since activation finishes only after the keys dialog closes.
		waitUntil(() -> { try { return stored("OnEvent").isActive(); } catch (Exception e) { return false; } }, "the activation");
		assertTrue(stored("OnCustomer").isActive() && stored("Nightly").isActive());
		appliance().loadTable(events);
		assertEquals(1, events.getPrimaryKeys().size());
	}

	@Test
	@Order(2)
	void job32DeactivatesARule() throws Exception {
		// Row 1 is OnCustomer, so OnEvent stays active for the next test.
		onRules("Sales", 1, 1, "Object", "Rule", "Inactive");
		answer("Confirm Rule Deactivation", "Yes");
		waitUntil(() -> { try { return !stored("OnCustomer").isActive(); } catch (Exception e) { return false; } }, "the deactivation");
		assertTrue(stored("OnEvent").isActive());
	}

	@Test
	@Order(3)
	void job31ActiveRealTimeRulesRunOnceForEachChangedRowOfTheirTable() throws Exception {
		// OnEvent, active, watches inserts into events; OnCustomer, deactivated, updates of customers
		sql("INSERT INTO events (happened, kind) VALUES ('2026-01-01 10:00', 'first'), ('2026-01-01 11:00', 'second')");
		sql("UPDATE customers SET balance = balance + 1");
		try {
			// Two inserted rows should give exactly two runs of OnEvent. After the count reaches
			// 2, the sleep lets any extra run show before the counts are checked again. The update
			// of customers must give none, as OnCustomer is inactive.
			waitUntil(() -> runs("OnEvent") == 2, "a run of OnEvent for each inserted row");
			Thread.sleep(3000); // a little longer than the stand-in reads the tables
			assertEquals(2, runs("OnEvent"));
			assertEquals(0, runs("OnCustomer"));
		} finally {
			// Undoes both changes even when an assertion fails, so the table data is as before.
			sql("DELETE FROM events WHERE kind IN ('first', 'second')");
			sql("UPDATE customers SET balance = balance - 1");
		}
	}

	/** The rule's runs in the activity log. */
	static int runs(String rule) {
		// Counts the entries of the activity log read with a new CauseLogFilter whose rule name
		// matches. Checked exceptions are wrapped so the method can be called from a waitUntil
		// lambda.
		try {
			int count = 0;
			for (CauseLogEntry entry : appliance().getActivityLogEntries(new CauseLogFilter())) {
				count += entry.getRuleName().equals(rule) ? 1 : 0;
			}
			return count;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	@Order(4)
	void job33RunsARuleNowAndShowsItInTheActivityLog() throws Exception {
		// Row 0 is Nightly. The box in the confirm dialog opens the log viewer when the rule runs.
		onRules("Sales", 0, 0, "Object", "Rule", "Execute Rule Now");
		Dialog confirm = dialog("Confirm rule execution");
		onEdt(() -> button(confirm, "Open Activity Log on execution").doClick());
		answer("Confirm rule execution", "Yes");
		LogViewer log = onEdt(() -> first(rb, LogViewer.class, LogViewer::isShowing));
		waitUntil(() -> {
			// Every cell of every table in the viewer is checked, so the position of the rule name
			// does not matter.
			for (JTable table : all(log, JTable.class)) {
				for (int row = 0; row < table.getRowCount(); row++) {
					for (int column = 0; column < table.getColumnCount(); column++) {
						if ("Nightly".equals(String.valueOf(table.getValueAt(row, column)))) {
							return true;
						}
					}
				}
			}
			return false;
		}, "the run in the activity log");
	}

	@Test
	@Order(5)
	void job35ShowsDependenciesAndDependents() throws Exception {
		// Row 2 is OnEvent. Its one datasource is rbtest, and the datasource's dependents are the
		// two triggered rules, OnCustomer and OnEvent.
		onRules("Sales", 2, 2, "Object", "Rule", "Dependencies");
		RBDependencyFrame frame = (RBDependencyFrame) dialog("Rule Dependencies - OnEvent");
		JTable table = first(frame, JTable.class, JTable::isShowing);
		waitUntil(() -> table.getRowCount() == 1, "the rule's datasource");
		assertEquals("rbtest", ((JLabel) table.getValueAt(0, 0)).getText());
		assertEquals("DB (PostgreSQL)", table.getValueAt(0, 1));
		press(popup(table, 0, "Dependents..."));
		Dialog dependents = dialog("Datasource Dependents - rbtest");
		JTable rules = first(dependents, JTable.class, JTable::isShowing);
		waitUntil(() -> rules.getRowCount() == 2, "the rules that use the datasource");
		assertEquals("OnCustomer", ((JLabel) rules.getValueAt(0, 0)).getText());
		assertEquals("OnEvent", ((JLabel) rules.getValueAt(1, 0)).getText());
		// Both windows are disposed on the event thread before the next test runs.
		onEdt(() -> frame.dispose());
		onEdt(() -> dependents.dispose());
	}

	@Test
	@Order(6)
	void job34CopiesAndCutsRulesIntoAnotherProject() throws Exception {
		// Copies OnCustomer (row 1) into the empty Archive list. Sales keeps its three rules.
		onRules("Sales", 1, 1, "Edit", "Copy");
		select(appliance(), 59, "Archive");
		JTable archive = list(59);
		click(archive, 0, 3, 1); // the first right-click into the empty list takes the focus from the tree
		Thread.sleep(1000);
		press(popup(archive, 0, "Paste"));
		assertListed(59, "OnCustomer;");
		// Cuts Nightly (row 0) and pastes it after OnCustomer in Archive, so Sales is left with
		// "OnCustomer;OnEvent;".
		onRules("Sales", 0, 0, "Edit", "Cut");
		select(appliance(), 59, "Archive");
		selectRows(59, 0, 0);
		press(consoleMenu("Edit", "Paste"));
		assertListed(59, "OnCustomer;Nightly;");
		select(appliance(), 59, "Sales");
		assertListed(59, "OnCustomer;OnEvent;");
	}

	@Test
	@Order(7)
	void job30MovesARuleToAnotherProject() throws Exception {
		// Row 1 of Sales is now OnEvent, and it moves to Archive.
		onRules("Sales", 1, 1, "Object", "Rule", "Move to Project...");
		Dialog move = dialog("Move Rules");
		JTree projects = first(move, JTree.class, JTree::isShowing);
		onEdt(() -> {
			for (int row = 0; row < projects.getRowCount(); row++) {
				if (String.valueOf(projects.getPathForRow(row).getLastPathComponent()).equals("Archive")) {
					projects.setSelectionRow(row);
				}
			}
		});
		press(button(move, "OK"));
		waitUntil(() -> !move.isShowing(), "the dialog to close");
		assertListed(59, "OnCustomer;");
		assertEquals("Archive", stored("OnEvent").getProject().getName());
	}

	@Test
	@Order(8)
	void job29DeletesRules() throws Exception {
		select(appliance(), 59, "Archive");
		assertListed(59, "Nightly;OnEvent;OnCustomer;");
		// Deletes Archive rows 0 and 1, Nightly and OnEvent. One OnCustomer is left in each
		// project, which makes 2 rules.
		onRules("Archive", 0, 1, "Edit", "Delete");
		answer("Confirm rule deletion", "Yes");
		assertListed(59, "OnCustomer;");
		assertEquals(null, stored("Nightly"));
		assertEquals(2, appliance().getRules(false).size());

		// a rule that another session holds is reported in a dialog with a single OK
		Rule held = null;
		// Keeps the last rule found in Sales, here its only rule.
		for (Rule rule : appliance().getRules(false).values()) {
			held = rule.getProject().getName().equals("Sales") ? rule : held;
		}
		// A second session locks that rule, so the console's delete fails and the count stays 2.
		login("admin", "admin").acquireLock(held);
		onRules("Sales", 0, 0, "Edit", "Delete");
		answer("Confirm rule deletion", "Yes");
		Dialog errors = dialog("Rule Delete Errors");
		assertEquals(List.of("OK", "Show Details >>"), all(errors, JButton.class).stream().map(JButton::getText).toList());
		answer("Rule Delete Errors", "OK");
		assertEquals(2, appliance().getRules(false).size());
	}
}
