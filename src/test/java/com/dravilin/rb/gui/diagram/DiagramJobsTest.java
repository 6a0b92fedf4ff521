/*
 * Drives the diagram jobs in a fixed order on one logged-in console. Setup registers three
 * databases and two rules that chain crm to archive to warehouse, and each test builds on the
 * frames and list the one before left, from creating and saving a diagram to reopening, filtering,
 * printing and deleting. Helpers find diagram frames on the desktop by title, reduce a pane to
 * sorted strings of nodes and arcs, and answer the add and name dialogs; printing is checked by
 * inflating the new PDF's compressed streams.
 */
package com.dravilin.rb.gui.diagram;

import static com.dravilin.rb.ConsoleFixture.*;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.Point;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.Inflater;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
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
import com.dravilin.rbservice.model.BlankProject;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.Project;
import com.dravilin.rbservice.model.Rule;
import com.dravilin.rbservice.model.Table;
import com.dravilin.rbservice.model.cause.TriggeredCause;
import com.dravilin.rbservice.model.diagram.Diagram;
import com.dravilin.rbservice.model.effect.DBAction;
import com.dravilin.rbservice.model.effect.EffectGroup;

/**
 * Jobs 92-98: data flow diagrams of three datasources and two rules, "Copy" (crm to archive) and
 * "Feed" (archive to warehouse), saved as the rule editor saves them.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DiagramJobsTest {

	@TempDir
	static Path dir;
	static RelationshipBuilder rb;
	static TsunamiConn tcon;

	@BeforeAll
	static void start() throws Exception {
		rb = startLoggedIn(dir);
		tcon = appliance();
		List<Datasource> ds = new ArrayList<Datasource>();
		for (String name : new String[] { "crm", "archive", "warehouse" }) {
			ds.add(addDatabase(name));
		}
		// The project Flows holds both rules: Copy reads crm.customers and writes archive.events,
		// and Feed reads archive.events and writes warehouse.customers, so the three databases
		// form a chain.
		Project project = tcon.addOrUpdateProject(new BlankProject("Flows", "", tcon.getUser()));
		rule("Copy", project, table(ds.get(0), "customers"), table(ds.get(1), "events"));
		rule("Feed", project, table(ds.get(1), "events"), table(ds.get(2), "customers"));
	}

	/**
	 * Null when the datasource has no table of that name.
	 */
	static Table table(Datasource ds, String name) throws Exception {
		for (Table t : tcon.getTablesByDatabase(ds).values()) {
			if (name.equals(t.getName())) {
				return t;
			}
		}
		return null;
	}

	/** A real-time rule on inserts into the cause table whose effect inserts into the other. */
	static void rule(String name, Project project, Table cause, Table written) throws Exception {
		Rule rule = new Rule(name, "", tcon.getUser(), new TriggeredCause("INS", cause), project);
		EffectGroup effect = new EffectGroup("New Effect", rule);
		effect.getRootNode().add(new DBAction("Write", "INS", written));
		rule.setEffects(new LinkedHashSet<EffectGroup>(List.of(effect)));
		tcon.addOrUpdateRule(rule);
	}

	@AfterAll
	static void stop() {
		standIn.stop();
	}

	static JTable diagramTable() {
		// The first JTable of the data frame registered for type 71, whose table these tests read
		// as the diagram list.
		return all(rb.getConsoleFrame().getRegisteredDataFrame(tcon, 71), JTable.class).get(0);
	}

	static RBDiagramFrame frame(String title) throws Exception {
		// Waits until exactly one showing frame has the title, so two open frames of the same name
		// would keep it waiting.
		waitUntil(() -> frames(title).size() == 1, "the diagram frame " + title);
		return frames(title).get(0);
	}

	static List<RBDiagramFrame> frames(String title) {
		List<RBDiagramFrame> found = new ArrayList<RBDiagramFrame>();
		for (JInternalFrame f : rb.getDesktop().getAllFrames()) {
			if (f instanceof RBDiagramFrame && f.isShowing() && title.equals(f.getTitle())) {
				found.add((RBDiagramFrame) f);
			}
		}
		return found;
	}

	static RBDataFlowPane pane(RBDiagramFrame f) {
		return all(f, RBDataFlowPane.class).get(0);
	}

	/** The nodes' names and the arcs with their rules, as the pane draws them. */
	static Set<String> drawn(RBDiagramFrame f) {
		Set<String> drawn = new TreeSet<String>();
		for (RBVisualNode n : pane(f).getNodes()) {
			drawn.add(((RBDatasourceNode) n).getDatasource().getName());
		}
		for (RBVisualArc a : pane(f).getArcs()) {
			RBDatasourceArc arc = (RBDatasourceArc) a;
			// Each arc reads as "source>dest:rule" with the first of its rules, such as
			// "crm>archive:Copy"; node names and arcs share one sorted set, so its size counts
			// both.
			drawn.add(arc.getSource().getDatasource().getName() + ">" + arc.getDest().getDatasource().getName() + ":"
					+ arc.rulesToDest.get(0).getName());
		}
		return drawn;
	}

	/** The toolbar buttons in order: Save, Print, Filter, Rearrange, ZoomIn, ZoomOut. */
	static JButton tool(RBDiagramFrame f, int index) {
		return all(all(f, RBDiagramToolbar.class).get(0), JButton.class).get(index);
	}

	static void pick(Dialog adder, String... names) throws Exception {
		JTable left = all(adder, JTable.class).get(0);
		onEdt(() -> {
			left.clearSelection();
			for (int i = 0; i < left.getRowCount(); i++) {
				// Rows whose column 0 reads as any of the names are added to the selection, then
				// moved across with ">" and confirmed.
				if (List.of(names).contains(String.valueOf(left.getValueAt(i, 0)))) {
					left.addRowSelectionInterval(i, i);
				}
			}
		});
		press(button(adder, ">"));
		press(button(adder, "OK"));
		waitUntil(() -> !adder.isShowing(), "the adder to close");
	}

	static void save(RBDiagramFrame f, String name) throws Exception {
		press(tool(f, 0));
		name(name);
	}

	/** Answers the prompt that names a new diagram. */
	static void name(String name) throws Exception {
		Dialog naming = dialog("Name New Diagram");
		type(all(naming, JTextField.class).get(0), name);
		press(button(naming, "OK"));
		waitUntil(() -> !naming.isShowing(), "the name prompt to close");
	}

	@Test
	@Order(1)
	void job92CreatesADiagramOfChosenDatasourcesAndRules() throws Exception {
		select(tcon, 71, null);
		press(popup(diagramTable(), -1, "New Diagram..."));
		Dialog w = dialog("New Diagram");
		press(button(w, "Add Datasource..."));
		pick(dialog("Add Datasources"), "crm", "archive");
		press(button(w, "Add Rule..."));
		Dialog adder = dialog("Add Rules");
		JTree tree = all(adder, JTree.class).get(0);
		// Row 1 adds both rules: the saved diagram later holds two, yet only Copy is drawn,
		// because Feed needs warehouse and warehouse is not a node.
		onEdt(() -> tree.setSelectionRow(1));
		press(button(adder, ">"));
		press(button(adder, "OK"));
		waitUntil(() -> !adder.isShowing(), "the rules to be added");
		press(button(w, "OK"));
		RBDiagramFrame f = frame("New Diagram");
		waitUntil(() -> drawn(f).size() == 3, "the nodes and arcs");
		assertEquals(Set.of("archive", "crm", "crm>archive:Copy"), drawn(f));
	}

	@Test
	@Order(2)
	void job94SavesTheDiagramAndRefusesAnEmptyName() throws Exception {
		RBDiagramFrame f = frame("New Diagram");
		// An empty name is refused with "No Name Entered", and the save is then repeated with
		// Flow.
		save(f, "");
		answer("No Name Entered", "OK");
		save(f, "Flow");
		waitUntil(() -> "Flow".equals(f.getTitle()), "the frame to take the name");
		waitUntil(() -> diagramTable().getRowCount() == 1, "the diagram to be listed");
		// The only diagram saved so far.
		Diagram saved = tcon.getDiagrams().values().iterator().next();
		assertEquals("Flow", saved.getName());
		// Two nodes, crm and archive, and two rules, though only one is drawn.
		assertEquals(2, saved.getNodes().size());
		assertEquals(2, saved.getRules().size());
		onEdt(() -> f.doDefaultCloseAction());
		waitUntil(() -> frames("Flow").isEmpty(), "the frame to close");
	}

	@Test
	@Order(3)
	void job98BrowsesAndRefreshesTheDiagrams() throws Exception {
		// Added through the connection, so the list keeps its one row until it is refreshed.
		tcon.addOrUpdateDiagram(new Diagram("Everything", "all flows", tcon.getUser(), null, null, 1.0, null));
		assertEquals(1, diagramTable().getRowCount());
		click(diagramTable(), 0, 1, 1);
		press(popup(diagramTable(), 0, "Refresh Diagram List"));
		waitUntil(() -> diagramTable().getRowCount() == 2, "the refreshed list");
		assertEquals("all flows", diagramTable().getValueAt(1, 4));

		press(popup(diagramTable(), 2, "New Diagram..."));
		Dialog w = dialog("New Diagram");
		press(button(w, "Add Datasource..."));
		pick(dialog("Add Datasources"), "crm");
		press(button(w, "OK"));
		RBDiagramFrame second = frame("New Diagram");
		// invokeLater, because closing asks whether to save and this thread must stay free to
		// answer.
		SwingUtilities.invokeLater(second::doDefaultCloseAction);
		answer("Save Changes", "Yes");
		name("Flow");
		// Flow is taken, so the save fails with "Duplicate Entry" and the frame stays open;
		// closing again with No discards it.
		answer("Duplicate Entry", "OK");
		assertTrue(onEdt(second::isShowing), "a failed save keeps the diagram open");
		SwingUtilities.invokeLater(second::doDefaultCloseAction);
		answer("Save Changes", "No");
		waitUntil(() -> frames("New Diagram").isEmpty(), "the unsaved diagram to close");
	}

	@Test
	@Order(4)
	void job93OpensASavedDiagramWithItsLinks() throws Exception {
		open(diagramTable(), 0);
		RBDiagramFrame f = frame("Flow");
		waitUntil(() -> drawn(f).size() == 3, "the nodes and arcs");
		assertEquals(Set.of("archive", "crm", "crm>archive:Copy"), drawn(f));
		// Opening the diagram gives admin its exclusive lock.
		assertEquals("admin", tcon.loadDiagram(f.getDiagram()).getExclusiveLock().getUser().getName());
	}

	@Test
	@Order(5)
	void job95FiltersRearrangesAndZoomsTheDiagram() throws Exception {
		RBDiagramFrame f = frame("Flow");
		press(tool(f, 2));
		Dialog d = dialog("Filter Diagram -- Flow");
		JTable chosen = all(d, JTable.class).get(0);
		// The filter starts from the diagram's crm and archive; adding warehouse also brings in
		// the Feed arc, since Feed is among the diagram's rules.
		assertEquals(2, chosen.getRowCount(), "the filter lists the diagram's own datasources");
		press(button(d, "Add Datasource..."));
		pick(dialog("Add Datasources"), "warehouse");
		press(button(d, "OK"));
		waitUntil(() -> drawn(f).size() == 5, "the filtered diagram");
		assertEquals(Set.of("archive", "crm", "warehouse", "crm>archive:Copy", "archive>warehouse:Feed"), drawn(f));

		RBVisualNode node = pane(f).getNodes().iterator().next();
		Point before = onEdt(() -> node.getLocation());
		press(tool(f, 3));
		// Rearranging counts as done once the first node has moved from where it was.
		waitUntil(() -> !before.equals(node.getLocation()), "the nodes to move");

		double zoom = pane(f).getZoomState();
		press(tool(f, 4));
		press(tool(f, 4));
		// Each zoom step scales by 1.25: two steps in give 1.25 × 1.25 = 1.5625 times the start,
		// and one step out brings that back to 1.25.
		waitUntil(() -> Math.abs(pane(f).getZoomState() - zoom * 1.5625) < 1e-9, "the zoom in");
		press(tool(f, 5));
		waitUntil(() -> Math.abs(pane(f).getZoomState() - zoom * 1.25) < 1e-9, "the zoom out");
	}

	@Test
	@Order(6)
	void job96PrintsTheDiagramOnThePdfPrinter() throws Exception {
		File folder = new File(System.getProperty("user.home"), "PDF");
		// Files already complete before printing are recorded so the new PDF can be told apart
		// from them.
		Set<File> before = pdfs(folder);
		press(tool(frame("Flow"), 1));
		JComboBox<?> printers = all(dialog("Print"), JComboBox.class).get(0);
		onEdt(() -> printers.setSelectedItem("PDF"));
		answer("Print", "Print");
		// The wait ends once a complete PDF exists that was not there before; the set difference
		// then leaves just the new files.
		waitUntil(() -> !before.containsAll(pdfs(folder)), "the printed PDF in " + folder);
		Set<File> printed = pdfs(folder);
		printed.removeAll(before);
		String page = streams(printed.iterator().next());
		for (String name : List.of("crm", "archive", "warehouse")) {
			// "(name)Tj" is the PDF operator that shows a literal string, so each datasource name
			// must be drawn as text on the page.
			assertTrue(page.contains("(" + name + ")Tj"), "the page shows the datasource " + name);
		}
	}

	/** The PDFs in the folder that are written to their end. */
	static Set<File> pdfs(File folder) {
		Set<File> found = new HashSet<File>();
		// A folder that does not exist yet yields no files.
		for (File f : folder.exists() ? folder.listFiles() : new File[0]) {
			try {
				// A file counts as written only once it ends with the PDF end-of-file marker; a
				// file still being written or not readable is skipped on this pass.
				if (new String(Files.readAllBytes(f.toPath()), ISO_8859_1).trim().endsWith("%%EOF")) {
					found.add(f);
				}
			} catch (IOException e) {
				// gone or not readable yet
			}
		}
		return found;
	}

	/** The PDF's compressed streams (the pages' contents among them), inflated. */
	static String streams(File pdf) throws Exception {
		// ISO-8859-1 maps each byte to one char, so the binary streams survive the String and
		// convert back to the same bytes.
		String raw = new String(Files.readAllBytes(pdf.toPath()), ISO_8859_1);
		StringBuilder text = new StringBuilder();
		for (int at = raw.indexOf("/FlateDecode"); at >= 0; at = raw.indexOf("/FlateDecode", at + 1)) {
			// Each /FlateDecode filter entry is followed by its stream; the data starts after the
			// newline that follows the stream keyword and ends at endstream.
			int start = raw.indexOf('\n', raw.indexOf("stream", at)) + 1;
			Inflater inflater = new Inflater();
			inflater.setInput(raw.substring(start, raw.indexOf("endstream", start)).getBytes(ISO_8859_1));
			// Up to 1 << 20 bytes (1 MiB) of inflated output are taken from each stream.
			byte[] out = new byte[1 << 20];
			text.append(new String(out, 0, inflater.inflate(out), ISO_8859_1));
		}
		return text.toString();
	}

	@Test
	@Order(7)
	void job97DeletesDiagramsButNotAnOpenOne() throws Exception {
		click(diagramTable(), 1, 1, 1);
		// Both diagrams are selected for one delete; Flow is open, so its deletion is refused with
		// "Diagram Open" and only Everything goes.
		onEdt(() -> diagramTable().selectAll());
		press(popup(diagramTable(), 1, "Delete"));
		answer("Confirm diagram deletion", "Yes");
		answer("Diagram Open", "OK");
		waitUntil(() -> diagramTable().getRowCount() == 1, "the closed diagram to go");
		assertEquals(1, tcon.getDiagrams().size());
		assertEquals("Flow", diagramTable().getValueAt(0, 2));
		assertTrue(frame("Flow").isShowing());
	}
}
