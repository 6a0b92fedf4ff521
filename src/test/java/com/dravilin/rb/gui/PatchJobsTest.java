/*
 * Drives the console's update flow against what startStandIn starts, with the console logged in at
 * start from a saved login in the configuration. The two tests run in Order and share one console.
 * The first declines the update prompt, which must still leave a label in the status bar. The
 * second clicks that label to open the update table. The helpers find a row by the name in column
 * 3, toggle that row's check box in column 0, and read every column 0 value back in row order.
 */
package com.dravilin.rb.gui;

import static com.dravilin.rb.ConsoleFixture.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 146 and 147: the console starts with a saved login and hears of the stand-in's patches. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PatchJobsTest {

	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception {
		startStandIn();
		startConsole("-config", config(dir, true, "admin", "admin").toString());
	}

	@AfterAll
	static void stop() {
		standIn.stop();
	}

	@Test
	@Order(1)
	void job146TellsOfAvailablePatchesAfterLogin() throws Exception {
		// The prompt is expected right after the saved login, and answering No must still leave
		// the status label showing.
		assertTrue(text(dialog("Updates available")).contains("New Tsunami updates are now available"));
		answer("Updates available", "No");
		JLabel label = first(RBMediator.getInstance().getConsoleFrame().getStatusBar(), JLabel.class,
				l -> "Update(s) available  ".equals(l.getText()));
		assertTrue(label.isShowing());
	}

	@Test
	@Order(2)
	void job147ChoosesPatchesAndInstallsTheChosen() throws Exception {
		JLabel label = first(RBMediator.getInstance().getConsoleFrame().getStatusBar(), JLabel.class,
				l -> "Update(s) available  ".equals(l.getText()));
		// Posted with invokeLater because the click may open a modal dialog, and invokeAndWait
		// would hold the test thread until that dialog closed, though only this thread finds and
		// handles it.
		SwingUtilities.invokeLater(() -> label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
		Dialog d = dialog("Available update(s) for - stand-in");
		JTable table = first(d, JTable.class, t -> true);
		assertEquals(2, table.getRowCount());
		int first = row(table, "Console update 1");
		click(table, first);
		answer("Dependents found", "Yes");
		// Both rows are expected unchecked after Yes, so unchecking update 1 also unchecked update
		// 2, which needs it.
		assertEquals(List.of(false, false), checks(table), "unchecking a patch unchecks the patches that need it");
		click(table, row(table, "Console update 2"));
		answer("Dependencies found", "Yes");
		// After Yes, checking update 2 checks update 1 again, giving [true, true].
		assertEquals(List.of(true, true), checks(table), "checking a patch checks the patches it needs");
		press(button(d, "Install"));
		waitUntil(() -> !d.isShowing(), "the patcher to close");
	}

	/**
	 * Looks the name up in column 3 of each row; a name that is not found fails the test with an
	 * AssertionError carrying that name.
	 */
	static int row(JTable table, String name) {
		for (int i = 0; i < table.getRowCount(); i++) {
			if (name.equals(table.getValueAt(i, 3))) {
				return i;
			}
		}
		throw new AssertionError(name);
	}

	/** Clicks the check box of the row, as a user selects the row and toggles it. */
	static void click(JTable table, int row) {
		// Posted rather than waited on because the toggle raises the "Dependents found" or
		// "Dependencies found" confirmations, which the test thread must answer while this task is
		// still running.
		SwingUtilities.invokeLater(() -> {
			table.setRowSelectionInterval(row, row);
			// editCellAt must come first, since it installs the editor that getEditorComponent
			// returns and that is cast to a check box.
			table.editCellAt(row, 0);
			((JCheckBox) table.getEditorComponent()).doClick();
		});
	}

	/**
	 * Reads column 0 of every row inside onEdt, returning one Boolean per row in row order.
	 */
	static List<Boolean> checks(JTable table) throws Exception {
		return onEdt(() -> {
			List<Boolean> checks = new ArrayList<Boolean>();
			for (int i = 0; i < table.getRowCount(); i++) {
				checks.add((Boolean) table.getValueAt(i, 0));
			}
			return checks;
		});
	}
}
