/*
 * Drives the console the way a user would, through the project jobs, over one console that start()
 * logs in and stop() shuts down. JUnit runs the tests in @Order sequence, and each test builds on
 * the projects and rules the one before left behind. The static helpers find toolbar buttons,
 * wizard fields and the Finish button, and read projects and rules back from the appliance so each
 * test can check what the GUI stored. Orders and Billing are made through the wizard, Archive is
 * added behind the console's back and Mirror is made as a mirroring project. After that the
 * properties are edited, rules are added to Orders, and Orders and Billing are deleted together.
 */
package com.dravilin.rb.gui.project;

import static com.dravilin.rb.ConsoleFixture.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.nio.file.Path;
import java.util.LinkedHashSet;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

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
import com.dravilin.rb.gui.control.RBWizardNew;
import com.dravilin.rb.gui.menu.menuaction.project.ProjectRefreshRuleListAction;
import com.dravilin.rbservice.model.BlankProject;
import com.dravilin.rbservice.model.Project;
import com.dravilin.rbservice.model.ReplicationProject;
import com.dravilin.rbservice.model.Rule;
import com.dravilin.rbservice.model.cause.ScheduledCause;
import com.dravilin.rbservice.model.effect.EffectGroup;

/** Jobs 21-26: the console logs in at its start; projects are made, browsed, edited and deleted as a user does. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ProjectJobsTest {

	@TempDir
	static Path dir;
	static RelationshipBuilder rb;

	@BeforeAll
	static void start() throws Exception {
		// rb stays open for all tests, so a later test sees every project and rule an earlier one
		// made.
		rb = startLoggedIn(dir);
		TsunamiConn tcon = appliance();
		// Job 23 later picks "source" as the publishing database and ticks the destination whose
		// name contains "mirror".
		for (String name : new String[] { "source", "mirror" }) {
			addDatabase(name);
		}
	}

	@AfterAll
	static void stop() {
		// Runs once, after the last ordered test.
		standIn.stop();
	}

	/** The button of the console's common toolbar that runs an action of that class. */
	static AbstractButton toolbar(Class<?> action) {
		// Matches by isInstance, so a button whose action is a subclass of the given class is
		// found too.
		return first(RBMediator.getInstance().getConsoleFrame().getCommonToolBar(), AbstractButton.class,
				b -> action.isInstance(b.getAction()));
	}

	/** The wizard's Next button once it has turned into Finish on the last page. */
	static JButton finish(Dialog wizard) throws InterruptedException {
		// Reads the wizard's next field directly, so the dialog must be an RBWizardNew.
		JButton next = ((RBWizardNew) wizard).next;
		// The label changes asynchronously. Callers use this both to press Finish and, ignoring
		// the result, just to wait for the last page.
		waitUntil(() -> "Finish".equals(next.getText()), "the last page");
		return next;
	}

	/** The first showing text field of the wizard's page: the project name. */
	static JTextField nameField(Dialog wizard) {
		// isShowing skips the fields of hidden wizard pages, so only the current page's field is
		// found.
		return first(wizard, JTextField.class, JTextField::isShowing);
	}

	/**
	 * Searches all the appliance's projects by exact name and returns the first match, or null
	 * when there is none; job 25 relies on the null to prove Billing was deleted.
	 */
	static Project project(String name) throws Exception {
		for (Project p : appliance().getProjects().values()) {
			if (p.getName().equals(name)) {
				return p;
			}
		}
		return null;
	}

	/** A scheduled rule saved the way the console saves the one NewRuleWizard starts. */
	static Rule rule(String name, Project project) throws Exception {
		TsunamiConn tcon = appliance();
		// Empty description, the connection's user as owner and a fresh ScheduledCause.
		Rule rule = new Rule(name, "", tcon.getUser(), new ScheduledCause(), project);
		LinkedHashSet<EffectGroup> effects = new LinkedHashSet<EffectGroup>();
		// One effect group, named "New Effect", owned by the rule.
		effects.add(new EffectGroup("New Effect", rule));
		rule.setEffects(effects);
		// Returns the rule as addOrUpdateRule hands it back, not the local object.
		return tcon.addOrUpdateRule(rule);
	}

	@Test
	@Order(1)
	void job22CreatesStandardProjects() throws Exception {
		// Shows view 55 first, which is where assertListed later reads the project names.
		select(appliance(), 55, null);
		for (String name : new String[] { "Orders", "Billing" }) {
			press(menu(rb, "File", "New Project..."));
			Dialog wizard = dialog("New Project Wizard");
			press(button(wizard, "Next"));
			// Only on the Orders pass is Finish pressed with the name still empty, to check that
			// the wizard refuses it; the Billing pass skips this.
			if (name.equals("Orders")) {
				press(finish(wizard));
				assertTrue(text(dialog("Invalid Input")).contains("specify a name"));
				answer("Invalid Input", "OK");
			}
			// After the error dialog, waits again for the Finish label before typing the name.
			finish(wizard);
			type(nameField(wizard), name);
			press(finish(wizard));
			waitUntil(() -> !wizard.isShowing(), "the wizard to close");
		}
		// The wizard's default project type is stored as a BlankProject.
		assertTrue(project("Orders") instanceof BlankProject);
		assertTrue(project("Billing") instanceof BlankProject);
		// Names are expected in display order, each followed by ';'.
		assertListed(55, "Orders;Billing;");
	}

	@Test
	@Order(2)
	void job21BrowsesAndRefreshesProjects() throws Exception {
		select(appliance(), 55, null);
		assertListed(55, "Orders;Billing;");
		// Added straight through the appliance, so the list shows Archive only after Refresh
		// Project List on row 0's popup.
		appliance().addOrUpdateProject(new BlankProject("Archive", "made elsewhere", appliance().getUser()));
		press(popup(list(55), 0, "Refresh Project List"));
		assertListed(55, "Orders;Billing;Archive;");
		// Column 4 reads Standard for each of the three blank projects.
		assertEquals("Standard;Standard;Standard;", listed(55, 4));
	}

	@Test
	@Order(3)
	void job23CreatesAMirroringProject() throws Exception {
		press(menu(rb, "File", "New Project..."));
		Dialog wizard = dialog("New Project Wizard");
		// The Mirroring choice is clicked on the event thread through onEdt, as Swing requires.
		onEdt(() -> button(wizard, "Mirroring").doClick());
		press(button(wizard, "Next"));
		// The title reading "step 2 of 4" marks the info page that holds the name field.
		waitUntil(() -> ((RBWizardNew) wizard).getTitle().contains("step 2 of 4"), "the info page");
		type(nameField(wizard), "Mirror");
		press(button(wizard, "Next"));
		// The source page counts as shown once its checkboxes exist and the Insert button is
		// visible.
		waitUntil(() -> !all(wizard, JCheckBox.class).isEmpty() && button(wizard, "Insert").isShowing(), "the source page");
		// No SQL operation is ticked yet, so Next is refused with an Invalid Input message.
		press(button(wizard, "Next"));
		assertTrue(text(dialog("Invalid Input")).contains("at least one SQL operation"));
		answer("Invalid Input", "OK");

		// Ticks Insert and Update but not Delete; job 24 ticks Delete later. It selects the combo
		// entry whose text is exactly "source".
		onEdt(() -> {
			button(wizard, "Insert").doClick();
			button(wizard, "Update").doClick();
			JComboBox<?> sources = first(wizard, JComboBox.class, JComboBox::isShowing);
			for (int i = 0; i < sources.getItemCount(); i++) {
				if (String.valueOf(sources.getItemAt(i)).equals("source")) {
					sources.setSelectedIndex(i);
				}
			}
		});
		waitUntil(() -> all(wizard, JTable.class).stream().anyMatch(JTable::isShowing), "the source's table list");
		JTable tables = first(wizard, JTable.class, JTable::isShowing);
		waitUntil(() -> tables.getRowCount() == 2, "the source's tables");
		press(button(wizard, "Next"));
		// Only waits for the Finish label, which marks the destinations page as the last.
		finish(wizard);

		// The destinations table is any showing table other than the source's table list.
		waitUntil(() -> all(wizard, JTable.class).stream().anyMatch(t -> t.isShowing() && t != tables), "the destinations");
		JTable destinations = first(wizard, JTable.class, t -> t.isShowing() && t != tables);
		onEdt(() -> {
			for (int row = 0; row < destinations.getRowCount(); row++) {
				// Ticks column 0 of each row whose column 1 contains "mirror".
				if (destinations.getValueAt(row, 1).toString().contains("mirror")) {
					destinations.setValueAt(Boolean.TRUE, row, 0);
				}
			}
		});
		press(finish(wizard));
		waitUntil(() -> !wizard.isShowing(), "the wizard to close");

		// project() returns the listed project; loadReplicationProject fetches its publish and
		// subscribe details.
		ReplicationProject mirror = appliance().loadReplicationProject((ReplicationProject) project("Mirror"));
		assertEquals("source", mirror.getPublishDatasource().getName());
		assertEquals(2, mirror.getPublishTables().size());
		assertEquals("mirror", mirror.getSubscribeDatasources().iterator().next().getName());
		// Insert and Update are replicated and Delete is not, matching the boxes ticked above.
		assertTrue(mirror.isReplicateInsert() && mirror.isReplicateUpdate() && !mirror.isReplicateDelete());
		assertListed(55, "Orders;Billing;Archive;Mirror;");
	}

	@Test
	@Order(4)
	void job24EditsTheProperties() throws Exception {
		select(appliance(), 55, null);
		assertListed(55, "Orders;Billing;Archive;Mirror;");
		// Row 0 is Orders, the first name listed.
		press(popup(list(55), 0, "Properties"));
		Dialog standard = dialog("Project Properties - Orders");
		type(first(standard, JTextArea.class, JTextArea::isShowing), "Orders of the shop");
		press(button(standard, "Save Project"));
		waitUntil(() -> !standard.isShowing(), "the dialog to close");
		assertEquals("Orders of the shop", project("Orders").getDescription());
		// Column 5 begins with the new description.
		assertTrue(listed(55, 5).startsWith("Orders of the shop;"));

		// Row 3 is Mirror, the fourth name listed.
		press(popup(list(55), 3, "Properties"));
		Dialog mirroring = dialog("Mirroring Project properties: Mirror");
		// Ticking Delete is expected to make isReplicateDelete true once OK saves.
		onEdt(() -> button(mirroring, "Delete").doClick());
		press(button(mirroring, "OK"));
		waitUntil(() -> !mirroring.isShowing(), "the dialog to close");
		assertTrue(appliance().loadReplicationProject((ReplicationProject) project("Mirror")).isReplicateDelete());
		// Both properties dialogs must leave the appliance with an empty lock list after they
		// close.
		assertTrue(appliance().getLocks().isEmpty(), "the dialogs release their locks");
	}

	@Test
	@Order(5)
	void job26BrowsesAProjectsRules() throws Exception {
		// Two rules exist before view 59 is shown for Orders, so both are listed at once.
		rule("Nightly", project("Orders"));
		rule("Hourly", project("Orders"));
		select(appliance(), 59, "Orders");
		assertListed(59, "Nightly;Hourly;");
		// Weekly is added after the view is shown, so it appears only after the toolbar's refresh
		// action runs.
		rule("Weekly", project("Orders"));
		press(toolbar(ProjectRefreshRuleListAction.class));
		assertListed(59, "Nightly;Hourly;Weekly;");
	}

	@Test
	@Order(6)
	void job25DeletesProjectsWithTheirRulesButNoOpenRule() throws Exception {
		// Opens whichever rule of Orders comes first in the map's order, so Orders holds an open
		// rule when it is deleted.
		Rule open = appliance().getRulesByProject(project("Orders")).values().iterator().next();
		onEdt(() -> RBMediator.getInstance().launchRuleFrame(open, appliance(), false));
		waitUntil(() -> RBMediator.getInstance().isRuleFrameOpen(open), "the rule to open");
		// Monthly belongs to Billing, so deleting Billing must take Monthly with it.
		rule("Monthly", project("Billing"));

		select(appliance(), 55, null);
		// Rows 0 and 1 are Orders and Billing.
		selectRows(55, 0, 1);
		press(consoleMenu("Edit", "Delete"));
		answer("Confirm project deletion", "Yes");
		// Orders cannot be deleted because one of its rules is open, so the error dialog names it.
		Dialog errors = dialog("Project Delete Errors");
		assertTrue(text(errors).contains("Orders"), text(errors));
		// Matches the button by its "OK" prefix, since the exact label is not fixed here.
		press(first(errors, AbstractButton.class, b -> b.getText() != null && b.getText().startsWith("OK")));
		assertListed(55, "Orders;Archive;Mirror;");
		assertEquals(null, project("Billing"));
		// Orders stays with only its open rule; the other two of its three rules are gone.
		assertEquals(1, appliance().getRulesByProject(project("Orders")).size(), "only the open rule stays");
		assertFalse(appliance().getRules(false).values().stream().anyMatch(r -> r.getName().equals("Monthly")));
	}
}
