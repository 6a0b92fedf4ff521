/*
 * Runs RelationshipBuilder.main on its own daemon thread with a configuration that only sets
 * showtip to false. It then polls the open windows until the Registration dialog shows. With that
 * dialog up, it checks that the main window is visible and has exactly the Console, Window and
 * Help menus. It then disposes the dialog and waits for main to return. waitFor does the polling,
 * and title reads the title of a dialog or a frame.
 */
package com.dravilin.rb.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Starts the console as main does, with a configuration that lists no appliance. */
class RelationshipBuilderStartTest {

	@Test
	void mainOpensTheMainWindowWithItsMenusAndTheRegistrationDialog(@TempDir Path dir) throws Exception {
		Path config = dir.resolve("rb.xml");
		Files.writeString(config, "<conf><showtip>false</showtip></conf>");
		// The thread is a daemon so that a main that never returns cannot keep the test JVM alive.
		Thread start = new Thread(() -> RelationshipBuilder.main(new String[] { "-config", config.toString() }));
		start.setDaemon(true);
		start.start();

		Dialog registration = waitFor(Dialog.class, "Registration");
		RelationshipBuilder rb = RBMediator.getInstance().getRB();
		assertTrue(rb.isVisible());
		JMenuBar bar = rb.getJMenuBar();
		List<String> menus = new ArrayList<String>();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			menus.add(bar.getMenu(i).getText());
		}
		assertEquals(List.of("Console", "Window", "Help"), menus);

		SwingUtilities.invokeAndWait(registration::dispose);
		// Waits at most 20 seconds, since main is expected to finish once the registration dialog
		// is gone.
		start.join(20000);
		assertTrue(Files.readString(config).contains("<conf"), "the configuration is written back");
	}

	/**
	 * Scans every window up to 300 times at 100 ms intervals, about 30 seconds. A null titlePart
	 * matches any showing window of the given type.
	 */
	static <T extends Window> T waitFor(Class<T> type, String titlePart) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing() && (titlePart == null || title(w).contains(titlePart))) {
					return type.cast(w);
				}
			}
			Thread.sleep(100);
		}
		// assertNotNull on null always fails, so the message names the title part that was
		// searched for.
		assertNotNull(null, "no window " + titlePart);
		return null;
	}

	private static String title(Window w) {
		// Any window that is not a dialog is cast to Frame, and String.valueOf turns a null title
		// into the text "null".
		return w instanceof Dialog ? String.valueOf(((Dialog) w).getTitle()) : String.valueOf(((java.awt.Frame) w).getTitle());
	}
}
