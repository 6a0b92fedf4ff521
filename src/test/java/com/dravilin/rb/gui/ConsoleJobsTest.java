/*
 * Ordered JUnit tests that drive one running console through what a user sees and checks the
 * result on screen. The console is started once for the class with a saved admin login, and `rb`,
 * its desktop windows and the appliance data carry over from test to test, so the `@Order` values
 * matter. Job 8 creates two projects, one datasource and two rules, and its click opens the log
 * viewer. Jobs 14 and 13 then switch to that log viewer and close it. Each step either presses a
 * control without waiting, because it may open a modal dialog, or runs on the event thread and
 * waits, and then polls for the outcome.
 */
package com.dravilin.rb.gui;

import static com.dravilin.rb.ConsoleFixture.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import com.dravilin.rb.Global;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.RBHyperLabel;
import com.dravilin.rb.gui.control.RBMutableTreeNode;
import com.dravilin.rb.gui.log.LogViewer;
import com.dravilin.rbservice.model.BlankProject;
import com.dravilin.rbservice.model.Project;
import com.dravilin.rbservice.model.Rule;
import com.dravilin.rbservice.model.cause.ScheduledCause;

/** Jobs 8 and 12-19: the dashboard, navigating, the desktop windows, help and messages. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ConsoleJobsTest {

	/**
	 * JUnit creates this folder once for the whole class; it holds the `rb.xml` that the console
	 * reads.
	 */
	@TempDir
	static Path dir;
	static RelationshipBuilder rb;

	@BeforeAll
	static void start() throws Exception {
		startStandIn();
		// The config registers the appliance and keeps the admin login, so the console logs in by
		// itself and shows no login dialog.
		rb = startConsole("-config", config(dir, true, "admin", "admin").toString());
		// `main` runs on a thread of its own, so the test polls until the login has opened the
		// connection.
		waitUntil(() -> !rb.getAppliances().isEmpty() && appliance().isOpen(), "the login at start");
	}

	@AfterAll
	static void stop() {
		standIn.stop();
	}

	static RBMutableTreeNode selected() throws Exception {
		// Read on the event thread, which is the thread that changes the tree's selection.
		return onEdt(() -> RBMediator.getInstance().getConsoleFrame().getTreeFrame().getSelectedNode());
	}

	static void waitForSelection(int type) throws InterruptedException {
		// `waitUntil` polls every 100 ms and fails the test after 600 tries, which is about a
		// minute.
		waitUntil(() -> {
			RBMutableTreeNode node = RBMediator.getInstance().getConsoleFrame().getTreeFrame().getSelectedNode();
			return node != null && node.getType() == type;
		}, "node type " + type + " to be selected");
	}

	static String dashboard() throws Exception {
		// The labels of the right pane for node type 2, joined with spaces; the job 8 assertions
		// search this text.
		return onEdt(() -> text(RBMediator.getInstance().getConsoleFrame().getRegisteredDataFrame(appliance(), 2)));
	}

	/** Releases the mouse over the last link of that text, as a click does. */
	static void click(String linkText) throws Exception {
		onEdt(() -> {
			// `reduce((a, b) -> b)` keeps the last matching link. `get()` throws when no link's
			// text starts with `linkText`.
			RBHyperLabel link = all(RBMediator.getInstance().getConsoleFrame().getRegisteredDataFrame(appliance(), 2),
					RBHyperLabel.class).stream().filter(l -> l.getText().startsWith(linkText)).reduce((a, b) -> b).get();
			// The release is placed at (30, 5) inside the link with button 1. It is handed to each
			// listener directly instead of going through the event queue.
			MouseEvent release = new MouseEvent(link, MouseEvent.MOUSE_RELEASED, 0, 0, 30, 5, 1, false, MouseEvent.BUTTON1);
			for (MouseListener listener : link.getMouseListeners()) {
				listener.mouseReleased(release);
			}
		});
	}

	static AbstractButton tool(String tip) {
		// The first button of the main window whose tool tip equals `tip`; the test fails if there
		// is none.
		return first(rb, AbstractButton.class, b -> tip.equals(b.getToolTipText()));
	}

	@Test
	@Order(1)
	void job8ShowsTheCountsRecentRulesAndRecentActivity() throws Exception {
		TsunamiConn tcon = appliance();
		Project sales = tcon.addOrUpdateProject(new BlankProject("Sales", "", tcon.getUser()));
		tcon.addOrUpdateProject(new BlankProject("Support", "", tcon.getUser()));
		addDatabase("rbtest");
		// Both rules are added to Sales. Running one of them fills the recent activity, so "(No
		// activity)" must not show.
		Rule nightly = tcon.addOrUpdateRule(new Rule("Nightly export", "", tcon.getUser(), new ScheduledCause(), sales));
		tcon.addOrUpdateRule(new Rule("Weekly summary", "", tcon.getUser(), new ScheduledCause(), sales));
		tcon.executeRule(nightly);

		select(tcon, 3, null);
		select(tcon, 55, null);
		select(tcon, 2, "stand-in");
		String shown = dashboard();
		assertTrue(shown.contains("Datasources (1)"), shown);
		assertTrue(shown.contains("Projects (2) / Rules (2)"), shown);
		assertTrue(shown.contains("Reports (0)") && shown.contains("User Functions (0)"), shown);
		assertTrue(shown.contains("Weekly summary") && shown.contains("Nightly export"), shown);
		assertFalse(shown.contains("(No activity)"), shown);

		// The activity entry is the last link named "Nightly export". Clicking it brings the log
		// viewer to the front and opens its "Log Details" dialog.
		click("Nightly export");
		waitUntil(() -> RBMediator.getInstance().getRB().getDesktop().getSelectedFrame() instanceof LogViewer,
				"the activity log");
		Dialog details = dialog("Log Details");
		// Disposed directly, so no dialog is left open for the tests that follow.
		onEdt(details::dispose);
	}

	@Test
	@Order(2)
	void job12NavigatesBackForwardUpAndByLinksAndLists() throws Exception {
		select(appliance(), 2, "stand-in");
		click("Datasources");
		waitForSelection(3);
		select(appliance(), 55, null);
		// History order here is 3 then 55, so Back returns to 3 and Forward goes to 55 again.
		press(tool("Back"));
		waitForSelection(3);
		press(tool("Forward"));
		waitForSelection(55);
		onEdt(() -> {
			JTable projects = all(RBMediator.getInstance().getConsoleFrame().getRegisteredDataFrame(appliance(), 55),
					JTable.class).get(0);
			Rectangle cell = projects.getCellRect(1, 0, true);
			// A press with a click count of 2 on row 1 opens that project. The assertion below
			// checks that row 1 is "Support".
			projects.dispatchEvent(new MouseEvent(projects, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK,
					cell.x + 5, cell.y + 5, 2, false, MouseEvent.BUTTON1));
		});
		waitForSelection(59);
		assertEquals("Support", selected().getText());
		// Up moves one level at a time: 59 to 55, then 55 to 2.
		press(tool("Up"));
		waitForSelection(55);
		press(tool("Up"));
		waitForSelection(2);

		JSplitPane split = (JSplitPane) SwingUtilities.getAncestorOfClass(JSplitPane.class,
				RBMediator.getInstance().getConsoleFrame().getTreeFrame());
		press(tool("Show/hide console tree"));
		// Hiding the tree leaves the split pane's left side empty; showing it puts the tree back.
		waitUntil(() -> split.getLeftComponent() == null, "the tree to hide");
		press(tool("Show/hide console tree"));
		waitUntil(() -> split.getLeftComponent() != null, "the tree to show");
	}

	@Test
	@Order(3)
	void job14SwitchesWindowsFromTheWindowMenu() throws Exception {
		JDesktopPane desktop = rb.getDesktop();
		press(menu(rb, "Window", "Console Root"));
		waitUntil(() -> desktop.getSelectedFrame() == rb.getConsoleFrame(), "the console to be selected");
		// The entry's name carries the appliance's alias. The log viewer it selects was opened by
		// job 8.
		press(menu(rb, "Window", "Log Viewer - stand-in"));
		waitUntil(() -> desktop.getSelectedFrame() instanceof LogViewer, "the log viewer to be selected");
		assertTrue(menu(rb, "Window", "Log Viewer - stand-in").isSelected());
	}

	@Test
	@Order(4)
	void job13TilesCascadesAndClosesWindows() throws Exception {
		JDesktopPane desktop = rb.getDesktop();
		press(menu(rb, "Window", "Tile All"));
		// With exactly two frames, tiling gives each one half the desktop width, using integer
		// division: a width of 1001 gives 500.
		waitUntil(() -> desktop.getAllFrames()[0].getWidth() == desktop.getWidth() / 2
				&& desktop.getAllFrames()[1].getWidth() == desktop.getWidth() / 2, "the windows to be tiled");
		press(menu(rb, "Window", "Cascade All"));
		// The positions are compared as a set, so the order in which `getAllFrames` returns the
		// frames does not matter.
		waitUntil(() -> Arrays.stream(desktop.getAllFrames()).map(JComponent::getLocation).collect(Collectors.toSet())
				.equals(Set.of(new Point(20, 20), new Point(40, 40))), "the cascade");

		press(menu(rb, "Window", "Console Root"));
		waitUntil(() -> desktop.getSelectedFrame() == rb.getConsoleFrame(), "the console to be selected");
		press(menu(rb, "Window", "Close All Except Selected"));
		// `answer` waits until the asking thread blocks on the dialog, then presses Yes.
		answer("Confim Window Close", "Yes");
		waitUntil(() -> desktop.getAllFrames().length == 1, "the log viewer to close");
		waitUntil(() -> all(rb.mWindow.getPopupMenu(), JMenuItem.class).stream()
				.noneMatch(i -> i.getText().startsWith("Log Viewer")), "its Window entry to go");
	}

	@Test
	@Order(5)
	void job15ShowsTheNextTipAndKeepsTheStartupChoice() throws Exception {
		// The config wrote `showtip` false, so tips start switched off.
		assertFalse(Global.showTips);
		press(menu(rb, "Help", "Tip of the Day..."));
		Dialog d = dialog("Tip of the Day");
		JTextArea tip = first(d, JTextArea.class, t -> true);
		String first = tip.getText();
		assertTrue(rb.getTips().contains(first.trim()), first);
		// `onEdt` waits for the click to finish, so the tip text read on the next line is already
		// the new one.
		onEdt(() -> button(d, "Next Tip").doClick());
		assertNotEquals(first, tip.getText());
		onEdt(() -> button(d, "Show tips at startup").doClick());
		answer("Tip of the Day", "OK");
		// The choice is kept only after OK closes the dialog, so the test polls for it.
		waitUntil(() -> Global.showTips, "the startup choice to be kept");
	}

	@Test
	@Order(6)
	void job16ShowsTheReleaseAndTheReleaseNotes() throws Exception {
		press(menu(rb, "Help", "About Relationship Builder..."));
		Dialog d = dialog("About Relationship Builder");
		assertTrue(text(d).contains("Release Number: " + rb.getRelease().getReleaseNumber()), text(d));
		assertTrue(first(d, JTextArea.class, t -> true).getText().contains("Release: 3.1.0"));
		answer("About Relationship Builder", "OK");
	}

	@Test
	@Order(7)
	void job17RunsTheBrowserCommandItsCodeNames() throws Exception {
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		PrintStream err = System.err;
		// Trace writes to standard error, so swapping the stream captures the console's log.
		// Autoflush makes each line visible to the poll.
		System.setErr(new PrintStream(log, true));
		try {
			press(menu(rb, "Help", "Online Help"));
			waitUntil(() -> log.toString().contains("mozilla"), "the browser command to be run");
		} finally {
			// Restored in `finally`, so later log output goes to the real stream even if the wait
			// fails.
			System.setErr(err);
		}
		// "Cannot run program" is the message `ProcessBuilder` gives when a command cannot be
		// started. It shows that the console tried to run `mozilla`.
		assertTrue(log.toString().contains("Cannot run program \"mozilla\""), log.toString());
	}

	@Test
	@Order(8)
	void job18OpensTheHelpTopicsInTheHelpViewer() throws Exception {
		AbstractButton item = menu(rb, "Help", "Help Topics");
		assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), ((JMenuItem) item).getAccelerator());
		press(item);
		Frame viewer = window(Frame.class, "Relationship Builder Help");
		// The help page loads after the frame shows, so the test polls every editor pane. A
		// `BadLocationException` counts as not loaded yet.
		waitUntil(() -> all(viewer, JEditorPane.class).stream().anyMatch(p -> {
			try {
				return p.getDocument().getText(0, p.getDocument().getLength()).contains("manages the rule projects");
			} catch (BadLocationException e) {
				return false;
			}
		}), "the topic page");
		onEdt(viewer::dispose);
	}

	@Test
	@Order(9)
	void job19ShowsAdminAndSystemMessagesAsPopUps() throws Exception {
		// Sent over this console's own connection, the message comes back through its notification
		// client and appears as a dialog with the admin prefix.
		appliance().sendAdminMessageToAllUsers("Back up before five");
		assertTrue(text(dialog("Message")).contains("[Admin message] Back up before five"));
		answer("Message", "OK");
		// This message is sent from the appliance side and is shown with the system prefix.
		standIn.sendSystemMessage("The appliance restarts at noon");
		assertTrue(text(dialog("Message")).contains("[System message] The appliance restarts at noon"));
		answer("Message", "OK");
	}
}
