/*
 * Drives the administrator's console frames against one appliance. Extra logins for alice and a
 * second admin make their sessions, locks and edits show up beside the console's own. The tests
 * run in @Order and share all static state: start creates the Sales and Stock projects and the
 * alice user, job133 replaces alice with a new login and renews the console's session, and each
 * lock, permission and owner test leaves Sales and Stock as the next one expects. table and column
 * read the frames' JTables, messages finds open message dialogs, and most checks wait through
 * waitUntil for the tables to change.
 */
package com.dravilin.rb.gui.security;

import static com.dravilin.rb.ConsoleFixture.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JList;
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
import com.dravilin.rb.gui.RelationshipBuilder;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rbservice.control.RBSession;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.LockException;
import com.dravilin.rbservice.model.BlankProject;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.Permission;
import com.dravilin.rbservice.model.Project;
import com.dravilin.rbservice.model.Rule;
import com.dravilin.rbservice.model.Table;
import com.dravilin.rbservice.model.User;
import com.dravilin.rbservice.model.cause.TriggeredCause;
import com.dravilin.rbservice.model.effect.DBAction;
import com.dravilin.rbservice.model.effect.EffectGroup;
import com.dravilin.rbservice.util.Boutros;

/**
 * Jobs 130-139 and 142: the administrator's view of sessions, locks, permissions, owners and the
 * licence list, with other logins made through connections of their own.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SessionAndLockJobsTest {

	/**
	 * Static, so JUnit gives the whole class one directory, which is handed to startLoggedIn
	 * before any test runs.
	 */
	@TempDir
	static Path dir;
	static RelationshipBuilder rb;
	/**
	 * tcon is the console's own connection; alice and other are separate logins whose sessions the
	 * console lists, and alice is reassigned in job133 after its session is ended.
	 */
	static TsunamiConn tcon, alice, other;
	/**
	 * Kept as returned by addOrUpdateProject so later tests can look the projects up by id.
	 */
	static Project sales, stock;

	/**
	 * The login order fixes the session rows job130 expects: the console's admin session first,
	 * then alice, then other, giving admin, alice, admin.
	 */
	@BeforeAll
	static void start() throws Exception {
		rb = startLoggedIn(dir);
		tcon = appliance();
		sales = tcon.addOrUpdateProject(new BlankProject("Sales", "", tcon.getUser()));
		stock = tcon.addOrUpdateProject(new BlankProject("Stock", "", tcon.getUser()));
		// The user is stored with the Boutros.getOneWayHash of "pw", while login below passes the
		// plain "pw".
		tcon.addOrUpdateUser(new User("alice", "", Boutros.getOneWayHash("pw"), true));
		alice = login("alice", "pw");
		other = login("admin", "admin");
	}

	/**
	 * Runs once after every ordered test, so the appliance behind all four connections stays up
	 * for the whole class.
	 */
	@AfterAll
	static void stop() {
		standIn.stop();
	}

	/**
	 * Finds the data frame the console registered for tcon under that type and returns the first
	 * JTable in it; get(0) throws if the frame holds no table yet, so callers first select the
	 * frame.
	 */
	static JTable table(int type) {
		return all((Container) rb.getConsoleFrame().getRegisteredDataFrame(tcon, type), JTable.class).get(0);
	}

	/**
	 * A cell holding a JLabel yields its text, any other cell String.valueOf, so an empty cell
	 * reads as "null" rather than failing.
	 */
	static List<String> column(JTable table, int column) {
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < table.getRowCount(); i++) {
			Object value = table.getValueAt(i, column);
			values.add(value instanceof JLabel ? ((JLabel) value).getText() : String.valueOf(value));
		}
		return values;
	}

	/** The showing message dialogs that hold the text; closes them when close is set. */
	static int messages(String text, boolean close) {
		int count = 0;
		for (Window w : Window.getWindows()) {
			// Matching is by substring, so passing just "[Admin message]" counts every admin
			// message that is showing.
			if (w instanceof Dialog && w.isShowing() && text(w).contains(text)) {
				count++;
				if (close) {
					// Disposal is queued for the event thread, so the count is returned before the
					// dialogs close and a call right after may still see them.
					SwingUtilities.invokeLater(w::dispose);
				}
			}
		}
		return count;
	}

	/**
	 * Opens the popup item on the given row, types into the first text field of the "Input" dialog
	 * and presses OK, even when the message is empty.
	 */
	static void sendMessage(JTable sessions, int row, String item, String message) throws Exception {
		press(popup(sessions, row, item));
		Dialog input = dialog("Input");
		type(all(input, JTextField.class).get(0), message);
		press(button(input, "OK"));
	}

	/**
	 * A second alice login is only listed after an explicit refresh, and its logout needs another
	 * refresh before the row count drops back to three.
	 */
	@Test
	@Order(1)
	void job130BrowsesSessionsOnePerLogin() throws Exception {
		// Opens the frame that the later session tests reuse through table(69) without selecting
		// it again, so this test has to run first.
		select(tcon, 69, null);
		JTable sessions = table(69);
		waitUntil(() -> column(sessions, 1).equals(List.of("admin", "alice", "admin")), "the three sessions");
		TsunamiConn again = login("alice", "pw");
		press(popup(sessions, 0, "Refresh Session List"));
		waitUntil(() -> column(sessions, 1).equals(List.of("admin", "alice", "admin", "alice")), "the fourth session");
		again.logout();
		press(popup(sessions, 0, "Refresh Session List"));
		waitUntil(() -> sessions.getRowCount() == 3, "the ended session to go");
	}

	@Test
	@Order(2)
	void job131MessagesAllUsersCappedAt100Characters() throws Exception {
		JTable sessions = table(69);
		// "abcdefghij" repeated 15 times is 150 characters; only the first 100 are expected to
		// arrive after the "[Admin message] " prefix.
		String text = "abcdefghij".repeat(15);
		sendMessage(sessions, 0, "Message all Users", text);
		String arrived = "[Admin message] " + text.substring(0, 100);
		// Three dialogs, matching the three sessions listed in job130.
		waitUntil(() -> messages(arrived, false) == 3, "the message at the three sessions");
		// The open message must not hold the 101st character, which shows the text was cut at 100.
		assertFalse(text(dialog("Message")).contains(text.substring(0, 101)));
		// Closes the messages so later counts start from zero.
		messages(arrived, true);
	}

	@Test
	@Order(3)
	void job132MessagesOneUserButSendsNoEmptyMessage() throws Exception {
		JTable sessions = table(69);
		// The empty message is sent first; the rest of the test checks that it never arrives.
		sendMessage(sessions, 1, "Message this User", "");
		sendMessage(sessions, 1, "Message this User", "Only for alice");
		waitUntil(() -> messages("[Admin message] Only for alice", false) == 1, "the message");
		// Gives a late empty message a second to appear before the final count.
		Thread.sleep(1000);
		// Counting every admin message, not only the wanted one, must still give one, so the empty
		// send produced no dialog.
		assertEquals(1, messages("[Admin message]", true));
	}

	@Test
	@Order(4)
	void job133TerminatesASessionButNotOnesOwnAndATerminatedConsoleLogsInAgainWithItsSavedLogin() throws Exception {
		JTable sessions = table(69);
		// Row 0 is the console's own session, so after the confirmation the console shows "Cannot
		// terminate session" instead of ending it.
		press(popup(sessions, 0, "Terminate"));
		answer("Confirm session termination", "Yes");
		answer("Cannot terminate session", "OK");
		press(popup(sessions, 1, "Terminate"));
		answer("Confirm session termination", "Yes");
		// Only alice's row leaves the list, and her old connection then throws
		// ExpiredSessionException on any call.
		waitUntil(() -> column(sessions, 1).equals(List.of("admin", "admin")), "alice's session to go");
		assertThrows(ExpiredSessionException.class, () -> alice.getProjects());
		// A fresh alice login is needed for the permission and owner tests later on.
		alice = login("alice", "pw");

		// Ends the first session other reports, which the following answer to "Session Expired"
		// shows to be the console's, from the second admin's connection.
		other.terminateSession(other.getSessions().iterator().next());
		press(popup(sessions, 0, "Refresh Session List"));
		// Answering Yes makes the console log in again with its saved login, and the new session
		// is listed after other's and alice's.
		answer("Session Expired", "Yes");
		waitUntil(() -> sessions.getRowCount() == 3, "the console's new session to be listed");
		// The same tcon object now carries the new session id, which matches the RBSession behind
		// the third row.
		assertEquals(tcon.getSessionID(), ((RBSession) ((RBLabel) sessions.getValueAt(2, 0)).getValue()).getSessionID());
	}

	@Test
	@Order(5)
	void job134BrowsesLocks() throws Exception {
		// other takes an exclusive lock on Sales and a read-only one on Stock, which become the
		// two rows the lock frame shows in this order.
		other.acquireLock(sales);
		other.acquireReadLock(stock);
		select(tcon, 70, null);
		JTable locks = table(70);
		waitUntil(() -> column(locks, 1).equals(List.of("Sales", "Stock")), "the two locks");
		assertEquals(List.of("Exclusive", "Read-Only"), column(locks, 2));
		assertEquals(List.of("admin", "admin"), column(locks, 3));
	}

	@Test
	@Order(6)
	void job135ForceReleasesLocksHeldByAnotherSession() throws Exception {
		JTable locks = table(70);
		// Both lock rows are selected so that one release removes them together.
		onEdt(() -> locks.setRowSelectionInterval(0, 1));
		press(popup(locks, 0, "Release Lock"));
		answer("Confirm lock release", "Yes");
		waitUntil(() -> locks.getRowCount() == 0, "the locks to be released");
		assertTrue(tcon.getLocks().isEmpty());
		// Saving Sales through other must complete without an exception now that the forced
		// release has run.
		other.addOrUpdateProject(other.getProjectByID(sales.getId()));
	}

	@Test
	@Order(7)
	void job138TakesALockThatStopsAnotherSessionsChange() throws Exception {
		select(tcon, 55, null);
		JTable projects = table(55);
		// Both projects, Sales in row 0 and Stock in row 1, must be listed before the popup is
		// used.
		waitUntil(() -> projects.getRowCount() == 2, "the projects");
		press(popup(projects, 0, "Acquire Lock"));
		// Column 0 stays null until the console holds a lock on the project, so a non-null value
		// means the lock was taken.
		waitUntil(() -> projects.getValueAt(0, 0) != null, "the lock to show");
		assertEquals(1, tcon.getLocks().size());
		assertEquals("Sales", tcon.getLocks().values().iterator().next().getObject().getName());
		// While the console holds the lock, the other admin's save of Sales fails with
		// LockException.
		assertThrows(LockException.class, () -> other.addOrUpdateProject(other.getProjectByID(sales.getId())));
	}

	@Test
	@Order(8)
	void job139ReleasesOnesOwnLock() throws Exception {
		JTable projects = table(55);
		press(popup(projects, 0, "Release Lock"));
		// Column 0 returns to null once the lock is released, and the other session's save then
		// goes through.
		waitUntil(() -> projects.getValueAt(0, 0) == null, "the lock to go");
		assertTrue(tcon.getLocks().isEmpty());
		other.addOrUpdateProject(other.getProjectByID(sales.getId()));
	}

	@Test
	@Order(9)
	void job136ManagesAnObjectsPermissions() throws Exception {
		JTable projects = table(55);
		press(popup(projects, 0, "Manage Permissions"));
		Dialog d = dialog("Object Permissions");
		JTable permissions = all(d, JTable.class).get(0);
		// Column 1 lists the assignees; row 1 is alice, whose read and write cells are toggled
		// below.
		assertEquals(List.of("admin", "alice", "Administrators", "Everyone"), column(permissions, 1));
		// One toggle of the read cell and two of the write cell leave alice with read "A" and
		// write "D", as asserted after the dialog closes.
		toggle(permissions, 1, 2);
		toggle(permissions, 1, 3);
		toggle(permissions, 1, 3);
		press(button(d, "OK"));
		waitUntil(() -> !d.isShowing(), "the permissions to be set");

		// get() throws NoSuchElementException if Sales carries no permission assigned to alice.
		Permission permission = tcon.getProjects().get(sales.getId()).getPermissions().stream()
				.filter(p -> p.getAssignee().getId() == alice.getUser().getId()).findFirst().get();
		assertEquals("A", permission.getReadPermission());
		assertEquals("D", permission.getWritePermission());
		Project seen = alice.getProjectByID(sales.getId());
		assertTrue(seen.isReadable());
		// alice can read Sales but may not save it.
		assertThrows(AuthorizationException.class, () -> alice.addOrUpdateProject(seen));
	}

	@Test
	@Order(10)
	void job137ChangesAnObjectsOwner() throws Exception {
		JTable projects = table(55);
		// Row 1 is Stock; Sales keeps its owner for the other tests.
		press(popup(projects, 1, "Change Owner"));
		Dialog d = dialog("Select User");
		JList<?> users = all(d, JList.class).get(0);
		// Index 1 in the user list selects alice, as the owner column then shows.
		onEdt(() -> users.setSelectedIndex(1));
		press(button(d, "OK"));
		waitUntil(() -> column(projects, 3).get(1).equals("alice"), "the new owner to show");
		assertEquals("alice", tcon.getProjects().get(stock.getId()).getOwner().getName());
		// Changing the owner leaves the console holding no lock, and alice, as the new owner, can
		// save Stock.
		assertTrue(tcon.getLocks().isEmpty());
		alice.addOrUpdateProject(alice.getProjectByID(stock.getId()));
	}

	@Test
	@Order(11)
	void job142ListsTheLicenceFeaturesOfTheSettings() throws Exception {
		select(tcon, 67, null);
		JTable licences = table(67);
		// Six feature rows: column 3 holds the limits and column 4 the counts in use, which stay
		// at 0 before any rule exists.
		waitUntil(() -> licences.getRowCount() == 6, "the licence features");
		assertEquals(List.of("Rules", "Datasources", "Reports", "Event Probes", "ReadableSystems", "WritableSystems"),
				column(licences, 1));
		assertEquals(List.of("Unlimited", "Unlimited", "Unlimited", "N/A", "10", "5"), column(licences, 3));
		assertEquals(List.of("N/A", "N/A", "N/A", "N/A", "0", "0"), column(licences, 4));
	}

	@Test
	@Order(12)
	void job142CountsTheDatasourcesThatRulesReadAndWrite() throws Exception {
		Map<String, Table> tables = new HashMap<String, Table>();
		// Each table is kept under "database.table", such as "crm.customers", so the rule below
		// can pick its tables by name.
		for (String name : new String[] { "crm", "archive" }) {
			Datasource ds = addDatabase(name);
			for (Table table : tcon.getTablesByDatabase(ds).values()) {
				tables.put(name + "." + table.getName(), table);
			}
		}
		// The rule is triggered by inserts into crm.customers and placed in the Sales project.
		Rule rule = new Rule("Copy", "", tcon.getUser(), new TriggeredCause("INS", tables.get("crm.customers")), sales);
		EffectGroup effect = new EffectGroup("New Effect", rule);
		// Both actions sit under one effect group's root; one writes back to crm and one writes to
		// archive.
		effect.getRootNode().add(new DBAction("Log", "INS", tables.get("crm.events")));
		effect.getRootNode().add(new DBAction("Archive", "INS", tables.get("archive.events")));
		rule.setEffects(new LinkedHashSet<EffectGroup>(List.of(effect)));
		tcon.addOrUpdateRule(rule);
		JTable licences = table(67);
		press(popup(licences, 0, "Refresh License List"));
		// The last two counts become 1 and 2: the rule reads only crm, so one readable system, and
		// writes to crm and archive, so two writable ones.
		waitUntil(() -> column(licences, 4).equals(List.of("N/A", "N/A", "N/A", "N/A", "1", "2")), "the datasources in use");
	}
}
