/*
 * Builds a tabbed panel of up to three trees: the source fields and variables available to a
 * cause, the fields of a DB action's destination table, and the server's functions grouped by
 * kind. The three flags choose which tabs appear. Construction stores the inputs and calls
 * loadTrees, which builds every tree and fills the source tree through refresh; the constructor
 * then wraps each tree in a scroll pane. The pane listens to mouse and focus events on each tree
 * it builds. A right-button press records the tree and selects the node under the pointer; the
 * release opens a context menu whose items are handled in actionPerformed, which can sort a
 * branch, import another table into a triggered cause and rebuild, or show a function's
 * description.
 */
package com.dravilin.rb.gui.pane;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBTreeCellRenderer;
import com.dravilin.rb.gui.RBTreeSelectionModel;
import com.dravilin.rb.gui.RBTreeUtil;
import com.dravilin.rb.gui.control.RBMutableTreeNode;
import com.dravilin.rb.gui.control.RBTree;
import com.dravilin.rb.gui.menu.menuaction.RBActionFactory;
import com.dravilin.rb.gui.menu.menuaction.function.FunctionDescriptionAction;
import com.dravilin.rb.gui.table.TableImportDialog;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ConnectException;
import com.dravilin.rbservice.exception.DependencyException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.RemoteSQLException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Column;
import com.dravilin.rbservice.model.Function;
import com.dravilin.rbservice.model.ImportTable;
import com.dravilin.rbservice.model.Table;
import com.dravilin.rbservice.model.cause.Cause;
import com.dravilin.rbservice.model.cause.TriggeredCause;
import com.dravilin.rbservice.model.component.ResultSetVariable;
import com.dravilin.rbservice.model.component.ResultVariable;
import com.dravilin.rbservice.model.component.Variable;
import com.dravilin.rbservice.model.effect.DBAction;
import com.dravilin.util.Trace;

import java.awt.Component;
import java.awt.Event;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Displays the fields of the cause
 */
public class RBCauseTreePane extends JTabbedPane implements MouseListener, ActionListener, FocusListener {

	/**
	 * Cause whose type decides whether refresh lists table columns; for type "DB" it is cast to
	 * TriggeredCause here and in actionPerformed.
	 */
	protected Cause cause;
	/**
	 * Supplies the destination table for efTree; it must be non-null whenever bShowDest is true,
	 * because loadTrees reads it without a check.
	 */
	protected DBAction dbAction;
	/**
	 * Server connection used to load columns, function groups and the destination tree, and passed
	 * to the session-expiry handler.
	 */
	protected TsunamiConn tcon;

	protected RBTree transformTree;
	protected RBTree causeTree;
	protected RBTree efTree;

	/**
	 * Variables listed under the "Global Variables" node; refresh calls size() on this list
	 * without a null check.
	 */
	protected LinkedList globalVariables;
	/**
	 * Variables listed under the "Local Variables" node; null is allowed and is treated like an
	 * empty list.
	 */
	protected LinkedList localVariables;
	protected boolean bShowCause;
	protected boolean bShowDest;
	protected boolean bShowFunctions;

	/**
	 * Tree that last received a mouse press; "By Name" sorts within this tree, so it is null until
	 * the user has pressed on some tree.
	 */
	protected RBTree selectedTree;

	/* reference to the parent window (frame or dialog) */
	protected Window parent;

	/**
	 * Constructor.
	 */
	public RBCauseTreePane(
		Cause cause,
		LinkedList globalVariables,
		LinkedList localVariables,
		TsunamiConn tcon,
		JDialog parent) {
		// No DB action is given, so the destination tab is turned off; the source and function
		// tabs stay on.
		this(cause, null, globalVariables, localVariables, tcon, true, false, true, parent);
	}

	/**
	 * Constructor.
	 */
	public RBCauseTreePane(
		Cause cause,
		LinkedList globalVariables,
		LinkedList localVariables,
		TsunamiConn tcon,
		JFrame parent) {
		this(cause, null, globalVariables, localVariables, tcon, true, false, true, parent);
	}

	/**
	 * Constructor.
	 */
	public RBCauseTreePane(
		Cause cause,
		DBAction dbAction,
		LinkedList globalVariables,
		LinkedList localVariables,
		TsunamiConn tcon,
		JDialog parent) {
		// With a DB action supplied, all three tabs are shown.
		this(cause, dbAction, globalVariables, localVariables, tcon, true, true, true, parent);
	}

	/**
	 * Constructor.
	 */
	public RBCauseTreePane(
		Cause cause,
		DBAction dbAction,
		LinkedList globalVariables,
		LinkedList localVariables,
		TsunamiConn tcon,
		JFrame parent) {
		this(cause, dbAction, globalVariables, localVariables, tcon, true, true, true, parent);
	}

	/**
	 * Constructor.
	 */
	public RBCauseTreePane(
		Cause cause,
		DBAction dbAction,
		LinkedList globalVariables,
		LinkedList localVariables,
		TsunamiConn tcon,
		boolean bShowCause,
		boolean bShowDest,
		boolean bShowFunctions,
		JDialog parent) {
		super();

		this.cause = cause;
		this.globalVariables = globalVariables;
		this.tcon = tcon;
		this.localVariables = localVariables;
		this.dbAction = dbAction;
		this.bShowCause = bShowCause;
		this.bShowDest = bShowDest;
		this.bShowFunctions = bShowFunctions;
		this.parent = parent;

		// loadTrees must run before the scroll panes are made, because it creates the tree objects
		// they wrap.
		loadTrees();
		JScrollPane sp1 = new JScrollPane(causeTree);
		JScrollPane sp2 = new JScrollPane(efTree);
		JScrollPane sp3 = new JScrollPane(transformTree);

		// Tabs are added in a fixed order, so tab indexes shift when a flag is false; with
		// bShowCause false the functions tab becomes index 1.
		if (bShowCause) {
			addTab("Source Fields", sp1);
		}
		if (bShowDest) {
			addTab("Dest Fields", sp2);
		}
		if (bShowFunctions) {
			addTab("Functions", sp3);
		}
	}

	/**
	 * Constructor.
	 */
	public RBCauseTreePane(
		Cause cause,
		DBAction dbAction,
		LinkedList globalVariables,
		LinkedList localVariables,
		TsunamiConn tcon,
		boolean bShowCause,
		boolean bShowDest,
		boolean bShowFunctions,
		JFrame parent) {
		super();

		this.cause = cause;
		this.globalVariables = globalVariables;
		this.tcon = tcon;
		this.localVariables = localVariables;
		this.dbAction = dbAction;
		this.bShowCause = bShowCause;
		this.bShowDest = bShowDest;
		this.bShowFunctions = bShowFunctions;
		this.parent = parent;

		// Same build sequence as the JDialog constructor; only the type of the stored parent
		// differs, and that type later picks the TableImportDialog constructor.
		loadTrees();
		JScrollPane sp1 = new JScrollPane(causeTree);
		JScrollPane sp2 = new JScrollPane(efTree);
		JScrollPane sp3 = new JScrollPane(transformTree);

		if (bShowCause) {
			addTab("Source Fields", sp1);
		}
		if (bShowDest) {
			addTab("Dest Fields", sp2);
		}
		if (bShowFunctions) {
			addTab("Functions", sp3);
		}
	}

	public RBTree getCauseTree() {
		return causeTree;
	}

	public RBTree getDestTree() {
		return efTree;
	}

	public RBTree getFunctionTree() {
		return transformTree;
	}

	/**
	 * Takes the view of the selected tab's scroll pane, so it needs at least one tab to be shown
	 * and each tab to hold a scroll pane around an RBTree.
	 */
	public RBTree getActiveTree() {
		JScrollPane sp = (JScrollPane) getSelectedComponent();
		return (RBTree) sp.getViewport().getView();
	}

	/**
	 * Builds the three trees and attaches this pane as mouse and focus listener on each one; the
	 * cause tree is created before refresh because refresh reads its model. If the session expired
	 * and the handler returns true, the whole method runs again and replaces every tree.
	 */
	public void loadTrees() {

		int iField = 0;
		int iTransform = 0;
		int iType = 0;

		try {
			if (bShowDest) {

				// The destination tree is only built when its tab is shown, so efTree stays null
				// otherwise.
				efTree = RBTreeUtil.createDestTree(dbAction.getTable(), tcon);
				efTree.setSelectionRow(1);
				efTree.putClientProperty("RBTree.lineStyle", "Angled");
				efTree.setCellRenderer(RBTreeCellRenderer.getInstance());
				efTree.addMouseListener(this);
				efTree.addFocusListener(this);
			}

			RBMutableTreeNode fieldNode;
			RBMutableTreeNode transformNode;

			RBMutableTreeNode root = new RBMutableTreeNode("Variables", 0);
			DefaultTreeModel causeModel = new DefaultTreeModel(root);
			causeTree = new RBTree(root, true, false, true);
			causeTree.setSelectOnDragOver(false);
			causeTree.setModel(causeModel);
			causeTree.setSelectionModel(new RBTreeSelectionModel(false, true));
			causeTree.putClientProperty("RBTree.lineStyle", "Angled");
			causeTree.addMouseListener(this);
			causeTree.setCellRenderer(RBTreeCellRenderer.getInstance());
			causeTree.addFocusListener(this);

			// Fills the empty "Variables" root with tables and variables; row 0 is then expanded
			// so the root's groups are visible.
			refresh();
			causeTree.expandRow(0);

			root = new RBMutableTreeNode("Functions", 0);
			DefaultTreeModel transformModel = new DefaultTreeModel(root);

			Set<String> tTypes = tcon.getFunctionGroups();

			// Each group becomes a type -1 node, and every function in it becomes a type 12 node
			// carrying the Function object. Help in actionPerformed and addPopup checks for that
			// type.
			for (String tType : tTypes) {

				fieldNode = new RBMutableTreeNode(tType, -1);
				Set<Function> transforms = tcon.getFunctionsForGroup(tType);
				for (Function function : transforms) {

					transformNode = new RBMutableTreeNode(function.getLongName(), 12, function);
					transformModel.insertNodeInto(
						transformNode,
						fieldNode,
						iTransform++);
				}
				// The child index restarts for each group; without this reset the second group's
				// first insert would use an index past its child count.
				iTransform = 0;
				transformModel.insertNodeInto(fieldNode, root, iType++);
			}

			transformTree = new RBTree(root, true);
			transformTree.setSelectOnDragOver(false);
			transformTree.setModel(transformModel);
			transformTree.setSelectionModel(new RBTreeSelectionModel(true, true));
			transformTree.addMouseListener(this);
			transformTree.expandRow(0);
			transformTree.setSelectionRow(0);
			transformTree.putClientProperty("RBTree.lineStyle", "Angled");
			transformTree.setCellRenderer(RBTreeCellRenderer.getInstance());
			transformTree.addFocusListener(this);

		} catch (AuthorizationException e) {
			RBException.handleAuthorizationException(e);
		} catch (ExpiredSessionException e) {
			if (RBException.handleExpiredSessionException(e, tcon)) {
				loadTrees();
			}
		} catch (UnexpectedException e) {
			RBException.handleGlobalError(e);
		}
	}

	/*
	 * Rebuilds the nodes of the cause tree.
	 */
	public void refresh() {

		// Clears the root and rebuilds the cause tree in this order: tables (DB causes only), then
		// global variables, then local variables, then system variables. On an expired session
		// that the handler renews, it calls itself and returns at once. This keeps the outer call
		// from appending the variable groups a second time after the inner call has already built
		// them.
		DefaultTreeModel causeModel = (DefaultTreeModel) causeTree.getModel();

		RBMutableTreeNode fieldNode;
		RBMutableTreeNode tableRoot;
		RBMutableTreeNode resultNode;

		RBMutableTreeNode root = (RBMutableTreeNode) causeModel.getRoot();

		HashMap causeTables = new HashMap();
		Table table;
		ImportTable importTable;
		ResultSetVariable set;
		Iterator i;

		root.removeAllChildren();

		try {

			// The primary table node is inserted first so it sits directly under the root, but its
			// columns are added only after all imported tables are filled. They are found again
			// through causeTables by table code.
			if (cause.getType() == "DB") {

				TriggeredCause triggeredCause = (TriggeredCause) cause;
				table = triggeredCause.getTable();
				tableRoot = new RBMutableTreeNode(table.getFullName() + " (Primary)", 8, table);
				causeModel.insertNodeInto(tableRoot, root, root.getChildCount());
				causeTables.put(table.getCode(), tableRoot);
				i = triggeredCause.getImportedTables().iterator();

				while (i.hasNext()) {

					importTable = (ImportTable) i.next();
					table = importTable.getJoinedTable();
					tableRoot = new RBMutableTreeNode(table.getFullName(), 24, importTable);
					causeTables.put(table.getCode(), tableRoot);
					Collection aColumns = tcon.getColumnsByTable(table).values();
					Iterator ic = aColumns.iterator();

					while (ic.hasNext()) {

						Column column = (Column) ic.next();
						fieldNode = new RBMutableTreeNode(column.getName(), 16, column);

						// Columns that are not valid cause fields are still listed, but they are
						// marked gray and faded.
						if (!column.isValidCauseField()) {
							fieldNode.setGray(true);
							fieldNode.setFaded(true);
						}

						causeModel.insertNodeInto(fieldNode, tableRoot, tableRoot.getChildCount());
					}

					// Each imported table node is filled with its columns before it is attached to
					// the root, so imports appear in the order of getImportedTables.
					causeModel.insertNodeInto(tableRoot, root, root.getChildCount());
				}

				table = triggeredCause.getTable();
				Collection aColumns = tcon.getColumnsByTable(table).values();
				Iterator ic = aColumns.iterator();

				while (ic.hasNext()) {

					Column column = (Column) ic.next();
					tableRoot = (RBMutableTreeNode) causeTables.get(table.getCode());
					fieldNode = new RBMutableTreeNode(column.getName(), 16, column);

					if (!column.isValidCauseField()) {
						fieldNode.setGray(true);
						fieldNode.setFaded(true);
					}

					causeModel.insertNodeInto(fieldNode, tableRoot, tableRoot.getChildCount());
				}
			}

		} catch (AuthorizationException e) {
			RBException.handleAuthorizationException(e);
		} catch (ExpiredSessionException e) {
			if (RBException.handleExpiredSessionException(e, tcon)) {
				refresh();
				return;
			}
		} catch (UnexpectedException e) {
			RBException.handleGlobalError(e);
		} catch (ConnectException e) {
			RBException.handleGlobalError(e);
		} catch (RemoteSQLException e) {
			RBException.handleGlobalError(e);
		} catch (DependencyException e) {
			RBException.handleGlobalError(e);
		}

		// resultNode is reset so that a group node is attached only if at least one variable was
		// added to it; an empty list leaves no group node.
		resultNode = null;

		if (globalVariables.size() > 0) {

			RBMutableTreeNode globalNode = new RBMutableTreeNode("Global Variables (from Pre-effect)", 0);

			i = globalVariables.iterator();

			while (i.hasNext()) {
				Variable result2 = (Variable) i.next();
				resultNode = new RBMutableTreeNode(result2.getName(), 30, result2);
				causeModel.insertNodeInto(resultNode, globalNode, globalNode.getChildCount());

				// Type 1 variables are cast to ResultSetVariable; their node type changes to 48
				// and their results become child nodes.
				if (result2.getType() == 1) {

					set = (ResultSetVariable) result2;
					resultNode.setType(48);
					Iterator i2 = set.getResults().values().iterator();

					while (i2.hasNext()) {
						ResultVariable subResult2 = (ResultVariable) i2.next();
						RBMutableTreeNode subResultNode2 =
							new RBMutableTreeNode(subResult2.getName(), 30, subResult2);
						causeModel.insertNodeInto(subResultNode2, resultNode, resultNode.getChildCount());
					}
				}
			}

			if (resultNode != null) causeModel.insertNodeInto(globalNode, root, root.getChildCount());
		}

		resultNode = null;

		if (localVariables != null && localVariables.size() > 0) {

			RBMutableTreeNode localNode = new RBMutableTreeNode("Local Variables (from this effect)", 0);

			i = localVariables.iterator();

			while (i.hasNext()) {

				Variable result2 = (Variable) i.next();
				resultNode = new RBMutableTreeNode(result2.getName(), 30, result2);
				causeModel.insertNodeInto(resultNode, localNode, localNode.getChildCount());

				if (result2.getType() == 1) {

					set = (ResultSetVariable) result2;
					resultNode.setType(48);
					Iterator i2 = set.getResults().values().iterator();

					while (i2.hasNext()) {

						ResultVariable subResult2 = (ResultVariable) i2.next();
						RBMutableTreeNode subResultNode2 =
							new RBMutableTreeNode(subResult2.getName(), 30, subResult2);
						causeModel.insertNodeInto(subResultNode2, resultNode, resultNode.getChildCount());
					}
				}
			}

			if (resultNode != null) causeModel.insertNodeInto(localNode, root, root.getChildCount());
		}

		// The system group is always added, so the root never ends up empty.
		RBMutableTreeNode systemNode = new RBMutableTreeNode("System Variables", 0);

		Collection coll = ResultVariable.getSystemVariables().values();
		i = coll.iterator();

		while (i.hasNext()) {
			ResultVariable result2 = (ResultVariable) i.next();
			resultNode = new RBMutableTreeNode(result2.getName(), 30, result2);
			causeModel.insertNodeInto(resultNode, systemNode, systemNode.getChildCount());
		}

		causeModel.insertNodeInto(systemNode, root, root.getChildCount());

		// The model is reloaded in one pass after all inserts, and rows collapse. The expansion
		// and selection below are therefore applied to a freshly collapsed tree.
		causeModel.reload(root);

		// With more groups than the system one, the root is expanded and its first child is
		// selected. With only the system group, row 1 is that group, so it is expanded to show its
		// variables.
		if (root.getChildCount() > 1) {

			causeTree.expandRow(0);
			causeTree.setSelectionRow(1);
		} else {

			causeTree.expandRow(1);
			causeTree.setSelectionRow(1);
		}
	}

	public void actionPerformed(ActionEvent e) {

		String id = e.getActionCommand();

		// Sorts the children of the selected node's parent when the node is a leaf, or of the node
		// itself otherwise. The path is then selected again on causeTree, since "By Name" is only
		// offered in that tree's menu.
		if (id.equals("By Name")) {
			TreePath tp = selectedTree.getSelectionPath();
			RBMutableTreeNode node = (RBMutableTreeNode) tp.getLastPathComponent();
			RBMutableTreeNode parent;

			if (node.isLeaf()) {
				parent = (RBMutableTreeNode) node.getParent();
			} else {
				parent = node;
			}

			RBTreeUtil.sortTree(selectedTree, parent);
			causeTree.setSelectionPath(tp);
		} else if (!id.equals("Default Order")) {

			// The stored parent window chooses which dialog constructor is called; each receives
			// the cause's current imported-table list.
			if (id.equals("Import Table...")) {

				TableImportDialog importDialog = null;
				if (parent instanceof JDialog)
					importDialog =
						new TableImportDialog(
							null,
							tcon,
							cause,
							(JDialog) parent,
							((TriggeredCause) cause).getImportedTables());
				else
					importDialog =
						new TableImportDialog(
							null,
							tcon,
							cause,
							(JFrame) parent,
							((TriggeredCause) cause).getImportedTables());
				try {
					if (importDialog.isChanged()) {

						ImportTable importTable = importDialog.getImportTable();
						((TriggeredCause) cause).getImportedTables().add(importTable);
						refresh();
						DefaultTreeModel model = (DefaultTreeModel) causeTree.getModel();
						RBMutableTreeNode root = (RBMutableTreeNode) model.getRoot();

						// Refresh puts the root at row 0 and the primary table at row 1, followed
						// by the imported tables in list order. Because the new import is appended
						// last, it lands at row size()+1; for example, a third import ends up at
						// row 4 when rows are collapsed.
						int newRow = ((TriggeredCause) cause).getImportedTables().size() + 1;

						causeTree.expandRow(newRow);
						causeTree.setSelectionRow(newRow);
					}

				} catch (Exception ex) {
					Trace.exception(ex);
				}

			} else if (id.equals("Help")) {
				// Reads the selection of the function tree, where the Help item lives, and acts
				// only on type 12 nodes, whose value is a Function.
				TreePath tp = transformTree.getSelectionPath();
				RBMutableTreeNode node = (RBMutableTreeNode) tp.getLastPathComponent();

				if (node.getType() == 12) {
					Function function = (Function) node.getValue();
					FunctionDescriptionAction action =
						(FunctionDescriptionAction) RBActionFactory.getInstance().getAction(FunctionDescriptionAction.class);
					action.simulateActionPerformed(tcon, function);
				}
			}
		}
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	/**
	 * Every press records its tree for later menu actions. A right-button press also selects the
	 * path under the pointer, so the menu acts on the clicked node; the equality test means it
	 * only fires with no other modifier held. A press outside any row changes nothing.
	 */
	public void mousePressed(MouseEvent e) {
		selectedTree = (RBTree) e.getSource();

		if (e.getModifiers() == Event.META_MASK) {

			RBTree activeTree = (RBTree) e.getSource();
			TreePath tp = activeTree.getPathForLocation(e.getX(), e.getY());

			if (tp == null) return;

			activeTree.setSelectionPath(tp);
		}
	}

	public void mouseReleased(MouseEvent e) {

		// The menu opens on release, and only when a node lies under the pointer.
		if (e.getModifiers() == Event.META_MASK) {

			RBTree activeTree = (RBTree) e.getSource();
			TreePath tp = activeTree.getPathForLocation(e.getX(), e.getY());

			if (tp == null) return;

			RBMutableTreeNode node = (RBMutableTreeNode) tp.getLastPathComponent();
			addPopup(e.getX(), e.getY(), node, activeTree);
		}
	}

	/**
	 * Shows the context menu for a node of one of the trees.
	 * @param x int
	 * @param y int
	 * @param node com.dravilin.rb.gui.control.RBMutableTreeNode
	 * @param component the tree the menu is shown on
	 */
	private void addPopup(int x, int y, RBMutableTreeNode node, Component component) {

		// Builds a new menu on each call, with items that depend on which tree was clicked; the
		// items report back to actionPerformed by their labels.
		JMenu sortMenu;
		JMenuItem item;
		JPopupMenu pMenu = new JPopupMenu();

		if (component == causeTree) {
			item = new JMenuItem("Import Table...");

			// You can't import tables unless you're in a DBcause
			if (cause.getType() != "DB") {
				item.setEnabled(false);
			}

			item.addActionListener(this);
			pMenu.add(item);
			pMenu.addSeparator();

			sortMenu = new JMenu("Sort Fields");

			if (component != causeTree) {
				sortMenu.setEnabled(false);
			}

			// "Default Order" is always disabled, and actionPerformed ignores that command.
			item = new JMenuItem("Default Order");
			item.addActionListener(this);
			item.setEnabled(false);
			sortMenu.add(item);

			item = new JMenuItem("By Name");
			item.addActionListener(this);
			sortMenu.add(item);
			pMenu.add(sortMenu);
		} else if (component == transformTree) {

			item = new JMenuItem("Help");

			// Help is enabled only for function nodes, so a group node cannot reach the cast to
			// Function.
			if (node.getType() != 12) {
				item.setEnabled(false);
			}

			item.addActionListener(this);
			pMenu.add(item);
		}

		// The menu is shown at the pointer position relative to the clicked tree.
		pMenu.show(component, x, y);
	}

	public void focusLost(FocusEvent e) {
		RBTree tree = (RBTree) e.getSource();
		// Repaints the whole tree whenever focus changes, so the rows are drawn again by the
		// renderer.
		tree.repaint();
	}

	public void focusGained(FocusEvent e) {
		RBTree tree = (RBTree) e.getSource();
		tree.repaint();
	}
}
