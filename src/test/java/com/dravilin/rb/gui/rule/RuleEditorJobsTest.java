package com.dravilin.rb.gui.rule;

import static com.dravilin.rb.ConsoleFixture.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.nio.file.Path;

import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JTable;
import javax.swing.JTextField;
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
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RelationshipBuilder;
import com.dravilin.rb.gui.dataframe.RBDataFrame;
import static com.dravilin.rb.gui.dnd.EffectActionButtonListener.*;

import java.awt.event.MouseEvent;

import com.dravilin.rbservice.model.BlankProject;
import com.dravilin.rbservice.model.cause.ScheduledCause;
import com.dravilin.rbservice.model.cause.TriggeredCause;
import com.dravilin.rbservice.model.effect.EffectGroup;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.Rule;
import com.dravilin.rbservice.model.SupportedDBS;
import com.dravilin.rbservice.util.Boutros;

/** Jobs 27, 28 and 37-45: rules are made and edited in the rule editor as a user does. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RuleEditorJobsTest {

	@TempDir
	static Path dir;
	static RelationshipBuilder rb;

	@BeforeAll
	static void start() throws Exception {
		startStandIn();
		rb = startConsole("-config", config(dir, true, "admin", "admin").toString());
		waitUntil(() -> !rb.getAppliances().isEmpty() && appliance().isOpen(), "the login at start");
		answer("Updates available", "No");
		TsunamiConn tcon = appliance();
		tcon.addOrUpdateProject(new BlankProject("Sales", "", tcon.getUser()));
		SupportedDBS postgres = tcon.getAllDatasourceTypes().get(1);
		tcon.addOrUpdateDatasource(new Datasource("rbtest", tcon.getUser(), postgres, "localhost", 5432, "rbtest", "rb",
				Boutros.encrypt("rb")));
	}

	@AfterAll
	static void stop() {
		standIn.stop();
	}

	static RuleFrame ruleFrame(String title) throws Exception {
		waitUntil(() -> RBMediator.getInstance().getSelectedRuleFrame() != null
				&& RBMediator.getInstance().getSelectedRuleFrame().getTitle().contains(title), "the rule editor " + title);
		return RBMediator.getInstance().getSelectedRuleFrame();
	}

	/** Selects the row of that text in the tree, as a click does. */
	static void pick(JTree tree, String text) throws Exception {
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
		waitUntil(() -> all(root, javax.swing.AbstractButton.class).stream().anyMatch(b -> text.equals(b.getText()) && b.isShowing()),
				"a button " + text);
		return first(root, javax.swing.AbstractButton.class, b -> text.equals(b.getText()) && b.isShowing());
	}

	static void saveNew(RuleFrame frame, String name) throws Exception {
		press(menu(frame, "Rule", "Save"));
		Dialog d = dialog("Name New Rule");
		type(first(d, JTextField.class, f -> true), name);
		press(button(d, "OK"));
		waitUntil(() -> frame.getRule().getId() != 0, "the rule to be saved");
	}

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
		select(appliance(), 59, "Sales");
		waitUntil(() -> listedRules().contains(name + ";"), "the rule list");
		JTable table = onEdt(() -> all(RBMediator.getInstance().getConsoleFrame().getRegisteredDataFrame(appliance(), 59), JTable.class).get(0));
		javax.swing.SwingUtilities.invokeLater(() -> {
			for (int row = 0; row < table.getRowCount(); row++) {
				if (name.equals(String.valueOf(table.getValueAt(row, 2)))) {
					table.setRowSelectionInterval(row, row);
					table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 2, false, MouseEvent.BUTTON1));
				}
			}
		});
	}

	static String listedRules() {
		try {
			return listedRulesNow();
		} catch (Exception e) {
			return "";
		}
	}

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
		select(appliance(), 55, null);
		press(menu(rb, "File", "New Rule..."));
		Dialog wizard = dialog("New Rule Wizard");
		press(button(wizard, "Next"));
		assertTrue(text(dialog("Invalid Input")).contains("destination project"));
		answer("Invalid Input", "OK");
		onEdt(() -> first(wizard, JComboBox.class, c -> true).setSelectedIndex(1));
		press(button(wizard, "Next"));
		press(shown(wizard, "Update"));
		press(button(wizard, "Select..."));
		Dialog tables = dialog("Select Table");
		pick(first(tables, JTree.class, t -> true), "public.customers");
		press(button(tables, "OK"));
		waitUntil(() -> !tables.isShowing(), "the table selection");
		press(button(wizard, "Finish"));
		RuleFrame frame = ruleFrame("New Rule");
		saveNew(frame, "Watch customers");
		press(menu(frame, "Rule", "Close"));
		waitUntil(() -> !frame.isShowing(), "the editor to close");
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
		assertEquals(2, scheduled.getEffects().size());
		select(appliance(), 59, "Sales");
		waitUntil(() -> listedRules().contains("Watch customers;") && listedRules().contains("Nightly;"), "the rule list");
	}

	@Test
	@Order(2)
	void job28OpensEditsAndSavesARule() throws Exception {
		openFromList("Nightly");
		RuleFrame frame = ruleFrame("'Nightly'");
		assertTrue(appliance().loadRule(rule("Nightly")).getExclusiveLock() != null, "the editor holds the lock");
		waitUntil(() -> all(frame.getTaskPadPane(), JTree.class).stream().allMatch(t -> t.getSelectionPath() != null), "the effect trees");
		onEdt(() -> frame.fireEffectActionButtonDropped(COMMAND_STOP));
		press(menu(frame, "Rule", "Save"));
		waitUntil(() -> { try { return actions(rule("Nightly")).contains("Stop"); } catch (Exception e) { return false; } }, "the saved action");
		press(menu(frame, "Rule", "Close"));
		waitUntil(() -> !frame.isShowing(), "the editor to close");
		assertEquals(null, appliance().loadRule(rule("Nightly")).getExclusiveLock());
	}
}
