/*
 * Drives the console's user and group frames as the appliance administrator and checks every
 * change both in the tables and through tcon's own model and fresh logins. The tests run in @Order
 * and build on one another: job122 and job121 add alice, bob and carol, job127 and job126 add the
 * Sales, Audit and Ops groups, the edit tests change those entries, and the delete tests remove
 * some of them. job140 changes the admin password, so it has to stay last: any later login as
 * admin with "admin" would fail. table, names and group read the current lists, and fill types a
 * user's name and both passwords.
 */
package com.dravilin.rb.gui.security;

import static com.dravilin.rb.ConsoleFixture.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Dialog;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RelationshipBuilder;
import com.dravilin.rbservice.exception.AuthenticationException;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.LockException;
import com.dravilin.rbservice.model.BlankProject;
import com.dravilin.rbservice.model.Group;
import com.dravilin.rbservice.model.OperationPermission;
import com.dravilin.rbservice.model.Permission;
import com.dravilin.rbservice.model.Project;
import com.dravilin.rbservice.model.User;
import com.dravilin.rbservice.util.Boutros;

/** Jobs 121-129 and 140: the users and groups of an appliance, as its administrator manages them. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class UserJobsTest {

	/**
	 * Static, so JUnit gives the whole class one directory, which is handed to startLoggedIn.
	 */
	@TempDir
	static Path dir;
	static RelationshipBuilder rb;
	static TsunamiConn tcon;
	/**
	 * The only project on the appliance, so the permissions tab in job123 lists exactly one row.
	 */
	static Project project;

	@BeforeAll
	static void start() throws Exception {
		rb = startLoggedIn(dir);
		tcon = appliance();
		project = tcon.addOrUpdateProject(new BlankProject("Sales", "", tcon.getUser()));
	}

	@AfterAll
	static void stop() {
		standIn.stop();
	}

	/**
	 * Returns the first JTable in the frame the console registered for tcon under that type;
	 * get(0) throws if there is none.
	 */
	static JTable table(int type) {
		return all((Container) rb.getConsoleFrame().getRegisteredDataFrame(tcon, type), JTable.class).get(0);
	}

	/**
	 * Column 2 holds the name in both the user and the group tables, as the assertions on these
	 * lists show.
	 */
	static List<String> names(JTable table) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < table.getRowCount(); i++) {
			names.add(String.valueOf(table.getValueAt(i, 2)));
		}
		return names;
	}

	/**
	 * Looks the group up again from tcon on each call, so it reflects what the appliance stored
	 * last; an unknown name fails the test with an AssertionError.
	 */
	static Group group(String name) throws Exception {
		for (Group group : tcon.getUserGroups().values()) {
			if (group.getName().equals(name)) {
				return group;
			}
		}
		throw new AssertionError("no group " + name);
	}

	/**
	 * The later fills in job122 rely on each typing replacing the field's old text, since the user
	 * ends up saved as plain "alice".
	 */
	static void fill(Dialog d, String name, String password, String confirm) throws Exception {
		type(labelled(d, "Username:", JTextField.class), name);
		type(labelled(d, "Password:", JPasswordField.class), password);
		type(labelled(d, "Confirm Password:", JPasswordField.class), confirm);
	}

	@Test
	@Order(1)
	void job122CreatesUsersAndRefusesAnEmptyNameOrAWrongConfirmation() throws Exception {
		// At first only the administrator is listed, so the popup is opened on row 0.
		select(tcon, 7, null);
		JTable users = table(7);
		waitUntil(() -> users.getRowCount() == 1, "the administrator to be listed");
		press(popup(users, 0, "New User..."));
		Dialog d = dialog("New User");
		// OK with every field empty is refused with "Invalid Input", and the dialog stays open for
		// the next attempt.
		press(button(d, "OK"));
		answer("Invalid Input", "OK");
		fill(d, "alice", "secret", "other");
		press(button(d, "OK"));
		answer("Password not confirmed", "OK");
		// "secret " with a trailing space still fails against "secret", so the two passwords are
		// compared without trimming.
		fill(d, "alice", "secret ", "secret");
		press(button(d, "OK"));
		answer("Password not confirmed", "OK");
		fill(d, "alice", "secret", "secret");
		press(button(d, "OK"));
		waitUntil(() -> names(users).contains("alice"), "alice to be listed");

		press(popup(users, 0, "New User..."));
		Dialog second = dialog("New User");
		fill(second, "bob", "pw", "pw");
		press(button(second, "OK"));
		waitUntil(() -> names(users).contains("bob"), "bob to be listed");

		User alice = tcon.getUserByName("alice");
		// The stored password is the Boutros.getOneWayHash of the typed one, and the new user
		// belongs only to the Everyone group.
		assertEquals(Boutros.getOneWayHash("secret"), alice.getPassword());
		assertEquals(Set.of(tcon.getEveryoneGroup().getId()), alice.getGroups());
		login("alice", "secret").logout();
	}

	@Test
	@Order(2)
	void job121BrowsesUsersAndRefreshesTheList() throws Exception {
		// carol is added straight through tcon, so she shows up only after the explicit refresh
		// below.
		tcon.addOrUpdateUser(new User("carol", "", Boutros.getOneWayHash("pw"), true));
		JTable users = table(7);
		press(popup(users, 0, "Refresh User List"));
		waitUntil(() -> names(users).equals(List.of("admin", "alice", "bob", "carol")), "the refreshed list");
		// Row 1 is alice, whose type column reads "Standard".
		assertEquals("Standard", users.getValueAt(1, 3));
	}

	@Test
	@Order(3)
	void job127CreatesGroupsAndRefusesAnEmptyName() throws Exception {
		select(tcon, 66, null);
		JTable groups = table(66);
		// Only the two built-in groups exist at first.
		waitUntil(() -> groups.getRowCount() == 2, "the built-in groups to be listed");
		press(popup(groups, 0, "New Group..."));
		Dialog d = dialog("New Group");
		press(button(d, "OK"));
		answer("Invalid Input", "OK");
		type(labelled(d, "Groupname:", JTextField.class), "Sales");
		JTable operations = all(d, JTable.class).get(0);
		// A single toggle on row 0 of the operations table is stored as ADMIN_USERS with type "A";
		// the rows left alone store nothing, so Sales ends up with exactly one operation
		// permission.
		toggle(operations, 0, 2);
		press(button(d, "OK"));
		waitUntil(() -> names(groups).contains("Sales"), "Sales to be listed");

		press(popup(groups, 0, "New Group..."));
		Dialog second = dialog("New Group");
		type(labelled(second, "Groupname:", JTextField.class), "Audit");
		press(button(second, "OK"));
		waitUntil(() -> names(groups).contains("Audit"), "Audit to be listed");

		Group sales = group("Sales");
		assertEquals(1, sales.getOpPermissions().size());
		OperationPermission allowed = sales.getOpPermissions().iterator().next();
		assertEquals("ADMIN_USERS", allowed.getOperation().getOperationCode());
		assertEquals("A", allowed.getPermissionType());
	}

	@Test
	@Order(4)
	void job126BrowsesGroups() throws Exception {
		// Ops is added straight through tcon, so the list shows it only after the refresh.
		Group extra = new Group("Ops", "", true);
		tcon.addOrUpdateGroup(extra);
		JTable groups = table(66);
		press(popup(groups, 0, "Refresh Group List"));
		waitUntil(() -> names(groups).equals(List.of("Administrators", "Everyone", "Sales", "Audit", "Ops")), "the groups");
		// Row 1 is the Everyone group, and its column 4 reads "Everyone".
		assertEquals("Everyone", groups.getValueAt(1, 4));
	}

	@Test
	@Order(5)
	void job123EditsAUsersGroupsOperationsAndPermissions() throws Exception {
		select(tcon, 7, null);
		JTable users = table(7);
		click(users, 1, 1, 2);
		// The dialog title confirms that the click on row 1 opened alice.
		Dialog d = dialog("User Properties - alice");
		JTabbedPane tabs = all(d, JTabbedPane.class).get(0);
		onEdt(() -> tabs.setSelectedIndex(1));
		press(button(d, "Add"));
		Dialog select = dialog("Select Groups");
		JList<?> list = all(select, JList.class).get(0);
		// The second-to-last group in the list is Audit, as the group assertion below confirms.
		onEdt(() -> list.setSelectedIndex(list.getModel().getSize() - 2));
		press(button(select, "OK"));
		waitUntil(() -> !select.isShowing(), "the group to be chosen");

		onEdt(() -> tabs.setSelectedIndex(2));
		JTable operations = all((Container) tabs.getComponentAt(2), JTable.class).get(0);
		// Two toggles on row 2 leave that operation stored as CREATE_DS with type "D".
		toggle(operations, 2, 2);
		toggle(operations, 2, 2);
		onEdt(() -> tabs.setSelectedIndex(3));
		JTable permissions = all((Container) tabs.getComponentAt(3), JTable.class).get(0);
		// The permissions tab fills in later, so the test waits for the single project row.
		waitUntil(() -> permissions.getRowCount() == 1, "the project to be listed");
		toggle(permissions, 0, 2);
		// These two toggles give alice write permission "A" on the project.
		toggle(permissions, 0, 3);
		press(button(d, "OK"));
		waitUntil(() -> !d.isShowing(), "the user to be saved");

		User alice = tcon.getUserByName("alice");
		assertEquals(Set.of(tcon.getEveryoneGroup().getId(), group("Audit").getId()), alice.getGroups());
		// Takes the first operation permission; the assertions hold only because CREATE_DS is the
		// one stored.
		OperationPermission denied = alice.getOpPermissions().iterator().next();
		assertEquals("CREATE_DS", denied.getOperation().getOperationCode());
		assertEquals("D", denied.getPermissionType());
		Permission permission = tcon.getProjects().get(project.getId()).getPermissions().iterator().next();
		assertEquals(alice.getId(), permission.getAssignee().getId());
		assertEquals("A", permission.getWritePermission());

		TsunamiConn other = login("alice", "secret");
		assertTrue(other.getProjects().get(project.getId()).isWritable());
		// With CREATE_DS denied and no user administration granted, alice's login may write the
		// project but may not save bob.
		assertThrows(AuthorizationException.class, () -> other.addOrUpdateUser(other.getUserByName("bob")));
		other.logout();
	}

	@Test
	@Order(6)
	void job128EditsAGroupWhileLocksStopOtherSessionsChanges() throws Exception {
		select(tcon, 66, null);
		JTable groups = table(66);
		click(groups, 2, 1, 2);
		Dialog d = dialog("Group Properties - Sales");
		// While the properties dialog is open the group is locked, so the second admin's save
		// throws LockException.
		TsunamiConn other = login("admin", "admin");
		assertThrows(LockException.class, () -> other.addOrUpdateGroup(group("Sales")));
		type(labelled(d, "Description:", JTextField.class), "Sales team");
		JTabbedPane tabs = all(d, JTabbedPane.class).get(0);
		onEdt(() -> tabs.setSelectedIndex(1));
		// Sets every operation of the group to Deny in one step; the assertions below check that
		// each operation then has a "D" entry.
		press(popup(all((Container) tabs.getComponentAt(1), JTable.class).get(0), 0, "Set all to 'Deny'"));
		onEdt(() -> tabs.setSelectedIndex(2));
		toggle(all((Container) tabs.getComponentAt(2), JTable.class).get(0), 0, 2);
		// Locking the project just before OK makes the permission part of the save fail, which
		// brings up the two error dialogs answered next.
		other.acquireLock(project);
		press(button(d, "OK"));
		answer("Update Permission Errors", "OK");
		answer("Set Permissions Errors", "OK");
		// The dialog still closes and saves the description and operations despite the permission
		// errors.
		waitUntil(() -> !d.isShowing(), "the group to be saved");
		other.releaseLock(project);

		Group sales = group("Sales");
		assertEquals("Sales team", sales.getDescription());
		assertEquals(tcon.getOperations().size(), sales.getOpPermissions().size());
		assertTrue(sales.getOpPermissions().stream().allMatch(p -> p.getPermissionType().equals("D")));
		// Closing the dialog leaves the console holding no lock, which the second admin's save of
		// the group then confirms.
		assertTrue(tcon.getLocks().isEmpty());
		other.addOrUpdateGroup(sales);
		other.logout();
	}

	@Test
	@Order(7)
	void job124ResetsAUsersPasswordAndRefusesAWrongConfirmation() throws Exception {
		select(tcon, 7, null);
		JTable users = table(7);
		// Row 2 is bob, created in job122 with password "pw".
		press(popup(users, 2, "Change Password"));
		Dialog d = dialog("Change password for user: bob");
		type(labelled(d, "New Password:", JPasswordField.class), "new");
		type(labelled(d, "Confirm Password:", JPasswordField.class), "old");
		press(button(d, "OK"));
		answer("Password not confirmed", "OK");
		// Only the confirmation is retyped; the new password field keeps "new".
		type(labelled(d, "Confirm Password:", JPasswordField.class), "new");
		press(button(d, "OK"));
		waitUntil(() -> !d.isShowing(), "the password to be set");
		login("bob", "new").logout();
		// After the reset, bob's old password is refused.
		assertThrows(AuthenticationException.class, () -> login("bob", "pw"));
	}

	@Test
	@Order(8)
	void job125DeletesUsersButNotOneself() throws Exception {
		JTable users = table(7);
		// Row 0 is the administrator, who is logged in, so deletion is refused with that reason.
		press(popup(users, 0, "Delete"));
		answer("Confirm user delete", "Yes");
		assertTrue(text(dialog("Cannot delete user")).contains("someone is logged in"));
		answer("Cannot delete user", "OK");

		// alice and bob are selected together, so a single delete removes both and leaves admin
		// and carol.
		onEdt(() -> users.setRowSelectionInterval(1, 2));
		press(popup(users, 1, "Delete"));
		answer("Confirm user delete", "Yes");
		waitUntil(() -> names(users).equals(List.of("admin", "carol")), "alice and bob to be removed");
		assertEquals(List.of("admin", "carol"), tcon.getUsers().values().stream().map(User::getName).toList());
	}

	@Test
	@Order(9)
	void job129DeletesGroupsButNotOneTheUserBelongsTo() throws Exception {
		select(tcon, 66, null);
		JTable groups = table(66);
		// Row 0 is Administrators, which holds the logged-in administrator, so deletion is
		// refused.
		press(popup(groups, 0, "Delete"));
		answer("Confirm group delete", "Yes");
		assertTrue(text(dialog("Cannot delete group")).contains("a member of that group is currently logged in"));
		answer("Cannot delete group", "OK");

		// Rows 3 and 4 are Audit and Ops, leaving Administrators, Everyone and Sales.
		onEdt(() -> groups.setRowSelectionInterval(3, 4));
		press(popup(groups, 3, "Delete"));
		answer("Confirm group delete", "Yes");
		waitUntil(() -> names(groups).equals(List.of("Administrators", "Everyone", "Sales")), "Audit and Ops to be removed");
		assertEquals(3, tcon.getUserGroups().size());
	}

	@Test
	@Order(10)
	void job140ChangesOnesOwnPasswordAndRefusesAWrongCurrentOne() throws Exception {
		press(menu(rb, "File", "Change password"));
		Dialog d = dialog("Change your password");
		// A wrong current password is refused even though the new password and its confirmation
		// match.
		type(labelled(d, "Current Password:", JPasswordField.class), "wrong");
		type(labelled(d, "New Password:", JPasswordField.class), "changed");
		type(labelled(d, "Confirm Password:", JPasswordField.class), "changed");
		press(button(d, "OK"));
		answer("Current password invalid", "OK");
		type(labelled(d, "Current Password:", JPasswordField.class), "admin");
		press(button(d, "OK"));
		waitUntil(() -> !d.isShowing(), "the password to be changed");
		// The stored password becomes the hash of "changed"; from here on "admin" no longer logs
		// in.
		assertEquals(Boutros.getOneWayHash("changed"), tcon.getUser().getPassword());
		login("admin", "changed").logout();
		assertThrows(AuthenticationException.class, () -> login("admin", "admin"));
	}
}
