/*
 * Round-trips rules through a template file. The sales rules are exported to a file, the file is
 * written again over a prior copy, it is imported into archive, and the archive rules are moved
 * from datasource crm to crm2. start() makes two databases, two projects and the rules "on INS"
 * and "on DEL" on crm's customers table, saved with no effects set. The tests run in @Order order
 * on one file, templates/crm.trt, and job 36 remaps the rules that job 145 imported. The combo and
 * worker helpers pair up: choose queues a selection, and settle waits for it and for any "Please
 * wait" window.
 */
package com.dravilin.rb.gui.rule.template;

import static com.dravilin.rb.ConsoleFixture.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.control.RBComboBox;
import com.dravilin.rb.gui.dataframe.RBTabledDataFrame;
import com.dravilin.rbservice.model.BlankProject;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.Project;
import com.dravilin.rbservice.model.Rule;
import com.dravilin.rbservice.model.Table;
import com.dravilin.rbservice.model.cause.TriggeredCause;

/** Jobs 143-145 and 36: rules go to a template file, come back into another project and are remapped. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TemplateJobsTest {

	@TempDir
	static Path dir;
	/**
	 * Shared by all tests and the static helpers: the appliance connection, both projects and both
	 * databases.
	 */
	static TsunamiConn tcon;
	static Project sales, archive;
	static Datasource crm, crm2;

	@BeforeAll
	static void start() throws Exception {
		startLoggedIn(dir);
		tcon = appliance();
		crm = addDatabase("crm");
		crm2 = addDatabase("crm2");
		sales = tcon.addOrUpdateProject(new BlankProject("sales", "", tcon.getUser()));
		archive = tcon.addOrUpdateProject(new BlankProject("archive", "", tcon.getUser()));
		Table customers = null;
		for (Table table : tcon.getTablesByDatabase(crm).values()) {
			if (table.getName().equals("customers")) {
				customers = table;
			}
		}
		// One rule for each operation, named "on INS" and "on DEL"; the template checks look for
		// these names.
		for (String op : new String[] { "INS", "DEL" }) {
			tcon.addOrUpdateRule(new Rule("on " + op, "when a customer row sees " + op, tcon.getUser(),
					new TriggeredCause(op, customers), sales));
		}
	}

	@AfterAll
	static void stop() {
		standIn.stop();
	}

	/** Selects the project node and every rule in its list, then right-clicks the list. */
	static JPopupMenu ruleMenu(Project project) throws Exception {
		// Waits for both rules to be listed, then selects every row and opens the list's popup at
		// 5,5, all in one event-thread task. The showing popup is then found from the main
		// window's layered pane.
		select(tcon, 55, null);
		select(tcon, 59, project.getName());
		RBTabledDataFrame frame = (RBTabledDataFrame) RBMediator.getInstance().getConsoleFrame().getRegisteredDataFrame(tcon, 59);
		JTable table = first(frame, JTable.class, t -> true);
		waitUntil(() -> table.getRowCount() == 2, "the project's rules");
		return onEdt(() -> {
			table.selectAll();
			frame.showPopupMenu(table, 5, 5);
			return first(rb(), JPopupMenu.class, JPopupMenu::isShowing);
		});
	}

	static Container rb() {
		return RBMediator.getInstance().getRB().getLayeredPane();
	}

	static JMenuItem item(JPopupMenu menu, String text) {
		return first(menu, JMenuItem.class, i -> text.equals(i.getText()));
	}

	/** Waits until the events so far have run and no "Please wait..." worker shows. */
	static void settle() throws Exception {
		onEdt(() -> {});
		waitUntil(() -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && title(w).startsWith("Please wait")) {
					return false;
				}
			}
			return true;
		}, "the worker");
	}

	static void choose(RBComboBox combo, String name) {
		// Queued with invokeLater and not waited for, so callers follow it with settle(). Items
		// are matched by toString; with no match the selection stays as it was.
		SwingUtilities.invokeLater(() -> {
			for (int i = 0; i < combo.getItemCount(); i++) {
				if (combo.getItemAt(i).toString().equals(name)) {
					combo.setSelectedIndex(i);
				}
			}
		});
	}

	static Set<String> ruleNames(Project project) throws Exception {
		// A sorted set, so the two projects' names compare equal whatever order the appliance
		// returns them in.
		Set<String> names = new TreeSet<String>();
		for (Rule rule : tcon.getRulesByProject(project).values()) {
			names.add(rule.getName());
		}
		return names;
	}

	@Test
	@Order(1)
	void job143ExportsTheSelectedRulesToATemplateFile() throws Exception {
		press(item(ruleMenu(sales), "Export to Template..."));
		Dialog d = dialog("Export Template");
		Path file = dir.resolve("templates").resolve("crm");
		// The path has no extension, and the export writes "crm.trt". Its folder does not exist
		// yet, hence the prompt answered next.
		type(first(d, JTextComponent.class, c -> c.getText().endsWith("NewTemplate.trt")), file.toString());
		type(first(d, JTextArea.class, c -> true), "customer rules");
		press(button(d, "OK"));
		answer("Directory Does Not Exist", "Yes");
		// The file must hold the typed description and both rule names.
		waitUntil(() -> holds(dir.resolve("templates/crm.trt"), "customer rules", "on INS", "on DEL"), "the template file");
	}

	@Test
	@Order(2)
	void job144ExportsAProjectsRulesOverAnExistingTemplate() throws Exception {
		Path file = dir.resolve("templates/crm.trt");
		// Writing the file first makes the export ask to overwrite it.
		Files.writeString(file, "old");
		select(tcon, 55, null);
		select(tcon, 59, sales.getName());
		press(menu(RBMediator.getInstance().getRB(), "Object", "Project", "Export to Template"));
		Dialog d = dialog("Export Template");
		type(first(d, JTextComponent.class, c -> c.getText().endsWith("NewTemplate.trt")), file.toString());
		press(button(d, "OK"));
		answer("Confirm Overwrite", "Yes");
		waitUntil(() -> !d.isShowing(), "the export");
		// The new file must hold both rule names again in place of "old".
		waitUntil(() -> holds(file, "on INS", "on DEL"), "the template file");
	}

	@Test
	@Order(3)
	void job145ImportsTheTemplateIntoAnotherProject() throws Exception {
		select(tcon, 55, null);
		select(tcon, 59, archive.getName());
		press(menu(RBMediator.getInstance().getRB(), "File", "Import Template..."));
		Dialog wizard = dialog("Import Template Wizard");
		// Next with no template chosen is refused, and the file is then picked through the
		// chooser.
		press(button(wizard, "Next"));
		answer("Invalid Input", "OK");
		press(button(wizard, "Browse..."));
		JFileChooser chooser = first(dialog("Select Template File"), JFileChooser.class, c -> true);
		onEdt(() -> {
			chooser.setSelectedFile(dir.resolve("templates/crm.trt").toFile());
			chooser.approveSelection();
		});
		waitUntil(() -> "crm.trt".equals(first(wizard, JTextComponent.class, c -> true).getText()), "the template");
		settle();
		// The destination combo starts on archive, the project selected in the console.
		assertEquals("archive", String.valueOf(first(wizard, RBComboBox.class, c -> true).getSelectedItem()));
		AbstractButton next = button(wizard, "Next");
		press(next);
		// The same button reads Finish on the rules page, so the second press finishes the import.
		waitUntil(() -> "Finish".equals(next.getText()), "the rules page");
		press(next);
		answer("Map Datasource Dependencies?", "No");
		waitUntil(() -> !wizard.isShowing(), "the import");
		assertEquals(ruleNames(sales), ruleNames(archive));
	}

	@Test
	@Order(4)
	void job36RemapsTheRulesToAnotherDatasource() throws Exception {
		press(item(ruleMenu(archive), "Remap Datasources"));
		Dialog d = dialog("Remap Rule Datasources");
		RBComboBox combo = first(d, RBComboBox.class, c -> true);
		// The combo first shows crm, the datasource the imported rules use.
		waitUntil(() -> "crm".equals(String.valueOf(combo.getSelectedItem())), "the rules' datasource");
		choose(combo, "crm2");
		settle();
		// AutoMatch puts the combo back to crm, and crm2 is then chosen again.
		press(first(d, JButton.class, b -> "AutoMatch Datasource".equals(b.getToolTipText())));
		waitUntil(() -> "crm".equals(String.valueOf(combo.getSelectedItem())), "the automatic match");
		choose(combo, "crm2");
		settle();
		JLabel link = first(d, JLabel.class, l -> String.valueOf(l.getText()).contains("Click here"));
		// A synthetic click is sent to the "Click here" label later on the event thread, which
		// opens the explicit map.
		SwingUtilities.invokeLater(() -> link.dispatchEvent(new MouseEvent(link,
				MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
		Dialog explicit = dialog("Explicit Datasource Map");
		JLabel mapAll = first(explicit, JLabel.class, l -> String.valueOf(l.getText()).contains(">Map All<"));
		// The button pressed is the first component of the label's parent, next to the "Map All"
		// label.
		press((AbstractButton) mapAll.getParent().getComponent(0));
		answer("Explicit Datasource Map", "OK");
		press(button(d, "OK"));
		waitUntil(() -> !d.isShowing(), "the remap");
		List<String> used = new ArrayList<String>();
		for (Rule rule : tcon.getRulesByProject(archive).values()) {
			// Each rule is loaded in full so its cause's table, and that table's database, can be
			// read; both must now be in crm2.
			used.add(((TriggeredCause) tcon.loadRule(rule).getCause()).getTable().getDatabase().getName());
		}
		assertEquals(List.of("crm2", "crm2"), used);
	}
}
