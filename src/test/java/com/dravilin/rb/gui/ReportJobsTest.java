/*
 * Exercises the report list of one appliance through the console's menus, popups and dialogs, with
 * four tests run in Order against shared state. Setup logs in from the saved configuration and,
 * through TsunamiConn directly, adds the project "Sales" with two scheduled rules kept in rules.
 * The tests then create the reports Daily and Weekly, add Monthly outside the console and refresh,
 * edit Daily, and delete the first two rows so that only Monthly is left. Every row count and row
 * position asserted depends on the tests before it.
 */
package com.dravilin.rb.gui;

import static com.dravilin.rb.ConsoleFixture.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JSpinner;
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
import com.dravilin.rb.gui.dataframe.RBReportDataFrame;
import com.dravilin.rbservice.model.BlankProject;
import com.dravilin.rbservice.model.Project;
import com.dravilin.rbservice.model.Report;
import com.dravilin.rbservice.model.Rule;
import com.dravilin.rbservice.model.cause.ScheduledCause;

/** Jobs 109-112: the reports of an appliance, with rules saved as the rule editor saves them. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ReportJobsTest {

	@TempDir
	static Path dir;
	static RelationshipBuilder rb;
	static TsunamiConn tcon;
	/**
	 * Holds the rules as the appliance returned them, Orders then Invoices, and job110 expects a
	 * report's rule ids in this same order.
	 */
	static List<Rule> rules = new ArrayList<Rule>();

	@BeforeAll
	static void start() throws Exception {
		startStandIn();
		rb = startConsole("-config", config(dir, true, "admin", "admin").toString());
		// The saved login completes asynchronously, so setup waits for the connection to open
		// before it uses tcon.
		waitUntil(() -> appliance().isOpen(), "the saved login");
		tcon = appliance();
		Project project = tcon.addOrUpdateProject(new BlankProject("Sales", "", tcon.getUser()));
		for (String name : new String[] { "Orders", "Invoices" }) {
			Rule rule = new Rule(name, "", tcon.getUser(), new ScheduledCause(), project);
			rules.add(tcon.addOrUpdateRule(rule));
		}
	}

	@AfterAll
	static void stop() {
		standIn.stop();
	}

	static JTable reportTable() {
		// Takes the first JTable of the data frame registered for tcon under 31, looked up anew on
		// each call so it always reflects the current frame.
		return all((RBReportDataFrame) rb.getConsoleFrame().getRegisteredDataFrame(tcon, 31), JTable.class).get(0);
	}

	/** Fills the New Report dialog, picking the project's rules, and names the report. */
	static Dialog newReport(String to, String name) throws Exception {
		press(menu(rb, "File", "New Report..."));
		Dialog d = dialog("New Report");
		type(first(d, JTextArea.class, JTextArea::isEditable), to);
		press(button(d, "Add Rule..."));
		Dialog adder = dialog("Add Rules");
		JTree tree = all(adder, JTree.class).get(0);
		// Selects row 1 of the rule tree and moves it with ">"; job110 expects this to add both
		// rules, Orders then Invoices.
		onEdt(() -> tree.setSelectionRow(1));
		press(button(adder, ">"));
		press(button(adder, "OK"));
		// The Add Rules dialog must close before OK is pressed on the report dialog.
		waitUntil(() -> !adder.isShowing(), "the rules to be added");
		press(button(d, "OK"));
		Dialog naming = dialog("Name New Report");
		type(all(naming, JTextField.class).get(0), name);
		// Returns the New Report dialog so that a caller whose name is refused can still cancel
		// it.
		press(button(naming, "OK"));
		return d;
	}

	@Test
	@Order(1)
	void job110CreatesReportsAndRefusesAnEmptyAddressOrName() throws Exception {
		select(tcon, 31, null);
		press(menu(rb, "File", "New Report..."));
		Dialog d = dialog("New Report");
		// OK with no address is refused with "No address entered", and the dialog stays open so it
		// can be cancelled.
		press(button(d, "OK"));
		answer("No address entered", "OK");
		press(button(d, "Cancel"));
		waitUntil(() -> !d.isShowing(), "the dialog to close");

		// An empty report name is refused with Invalid Input, so nothing is listed and the later
		// counts start from zero.
		Dialog unnamed = newReport("ops@example.com", "");
		answer("Invalid Input", "OK");
		press(button(unnamed, "Cancel"));
		waitUntil(() -> !unnamed.isShowing(), "the dialog to close");

		// The two comma-separated addresses are kept as one text, which job111 reads back
		// unchanged.
		newReport("ops@example.com, boss@example.com", "Daily");
		waitUntil(() -> reportTable().getRowCount() == 1, "the report to be listed");
		newReport("audit@example.com", "Weekly");
		waitUntil(() -> reportTable().getRowCount() == 2, "the second report to be listed");

		Report daily = tcon.getReports().values().iterator().next();
		assertEquals("Daily", daily.getName());
		// A new report defaults to frequency 1440 and format HTML. In job111, a count of 3 with
		// Hour is saved as 180, so the frequency counts minutes and 1440 is 24 × 60, one day.
		assertEquals(1440, daily.getFrequency());
		assertEquals("HTML", daily.getFormat());
		assertEquals(List.of(rules.get(0).getId(), rules.get(1).getId()), new ArrayList<Integer>(daily.getRules()));
	}

	@Test
	@Order(2)
	void job109RefreshesTheReportList() throws Exception {
		// Added straight through tcon with frequency 60 and format ASCII, so the console's list
		// does not show it until it is refreshed.
		Report other = new Report("Monthly", tcon.getUser(), 60, "cfo@example.com", new Timestamp(System.currentTimeMillis()), "ASCII");
		tcon.addOrUpdateReport(other);
		// The table still shows 2 rows, because it shows only what it last fetched.
		assertEquals(2, reportTable().getRowCount(), "the list shows what it fetched");
		press(popup(reportTable(), 0, "Refresh Report List"));
		waitUntil(() -> reportTable().getRowCount() == 3, "the list to show the new report");
		// The new report lands at row 2, with its name in column 2 and its address in column 6.
		assertEquals("Monthly", reportTable().getValueAt(2, 2));
		assertEquals("cfo@example.com", reportTable().getValueAt(2, 6));
	}

	@Test
	@Order(3)
	void job111EditsAReport() throws Exception {
		// Row 0 is Daily, the first report created in job110.
		press(popup(reportTable(), 0, "Properties"));
		Dialog d = dialog("Report Properties - Daily");
		assertEquals("ops@example.com, boss@example.com", first(d, JTextArea.class, JTextArea::isEditable).getText());
		assertEquals(2, all(d, JTable.class).get(0).getRowCount(), "the report's rules");
		press(button(d, "Hour"));
		// Spinner index 1 is set to 3, and with Hour chosen the saved frequency is 3 × 60 = 180.
		onEdt(() -> all(d, JSpinner.class).get(1).setValue(3));
		press(button(d, "Plain Text"));
		// Replaces both addresses with one, which column 6 of row 0 must show after OK.
		type(first(d, JTextArea.class, JTextArea::isEditable), "night@example.com");
		press(button(d, "OK"));
		waitUntil(() -> !d.isShowing(), "the dialog to close");
		waitUntil(() -> "night@example.com".equals(reportTable().getValueAt(0, 6)), "the list to show the change");
		Report daily = tcon.getReports().values().iterator().next();
		assertEquals(180, daily.getFrequency());
		assertEquals("ASCII", daily.getFormat());
		// Saving must give back the report's exclusive lock, which is read here as null.
		assertEquals(null, daily.getExclusiveLock(), "the lock is given back");
	}

	@Test
	@Order(4)
	void job112DeletesReports() throws Exception {
		// Rows 0 and 1 are Daily and Weekly, while Monthly stays at row 2.
		onEdt(() -> reportTable().setRowSelectionInterval(0, 1));
		press(menu(rb, "Edit", "Delete"));
		// The confirmation names how many reports are selected, here 2.
		assertTrue(text(dialog("Confirm report deletion")).contains("these 2 reports"));
		answer("Confirm report deletion", "Yes");
		waitUntil(() -> reportTable().getRowCount() == 1, "the reports to leave the list");
		assertEquals(List.of("Monthly"), tcon.getReports().values().stream().map(Report::getName).toList());
	}
}
