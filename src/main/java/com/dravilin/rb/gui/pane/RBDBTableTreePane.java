/*
 * Shows one datasource as a Swing tree: the datasource node is the root, each table is a child and
 * each column is a grandchild, all fetched through the connection inside an RBWorker. Table and
 * column nodes are themselves Transferable, so a drag on one starts a copy drag that carries the
 * Table or Column object or its name as a string. Two flags, settable at any time, grey out and
 * block dragging of columns that fail their Column's effect or cause check; the drag gesture and
 * the cell renderer apply the same test. Tooltips are small HTML tables built by the static info
 * helpers.
 */
package com.dravilin.rb.gui.pane;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.RBTreeCellRenderer;
import com.dravilin.rb.gui.RBWorker;
import com.dravilin.rb.gui.control.RBMutableTreeNode;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ConnectException;
import com.dravilin.rbservice.exception.DependencyException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.RemoteSQLException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Column;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.RBObject;
import com.dravilin.rbservice.model.Table;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Tree of the tables and columns of a datasource, with drag support for table and column nodes.
 */
public class RBDBTableTreePane extends JPanel implements DragGestureListener, DragSourceListener {
	/**
	 * Created by initTree during init; prepareDnD and getTree rely on it being non-null, so init
	 * must run before them.
	 */
	JTree tableTree;
    /**
     * Used by doLoad to fetch tables and columns and by the expired-session handler to renew the
     * session.
     */
    TsunamiConn tcon;
    
    /**
     * Read by both dragGestureRecognized and DBTreeCellRenderer; when both flags are true a column
     * must pass both checks to stay draggable and uncoloured.
     */
    private boolean disableUnsupportedEffectFields = false;
    private boolean disableUnsupportedCauseFields = false;
    
    public RBDBTableTreePane(TsunamiConn tcon, Datasource selectedDS) {
        super();
        this.tcon = tcon;
        // Must precede prepareDnD, because the gesture recognizer is attached to the tree that
        // init creates.
        init(selectedDS);
        prepareDnD();
        // Any non-null text registers the tree with ToolTipManager; JTree then asks the renderer's
        // label for its tooltip, so each node shows the text DBTreeCellRenderer sets.
        getTree().setToolTipText(""); // we don't preload, but we do want to observe tooltip behavior
        getTree().addMouseListener(new MouseAdapter() {
            // Holds the shared manager's delay as it was on entry, so mouseExited can put it back.
            int oldDelay = 0;
            
            @Override
            public void mouseEntered(MouseEvent e) {
                // lengthen the dismiss delay while over the tree
                oldDelay = ToolTipManager.sharedInstance().getDismissDelay();
                // 10000 ms keeps a tooltip up for ten seconds; the ToolTipManager is shared by
                // every component, so this lasts until mouseExited restores the saved value.
                ToolTipManager.sharedInstance().setDismissDelay(10000);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // reset the delay to normal delay (whatever it was)
                ToolTipManager.sharedInstance().setDismissDelay(oldDelay);
            }
        });
    }
    /**
     * If only particular fields may be used as effects, this renders the others disabled
     * and prevents dragging them.
     * @param disableUnsupportedEffectFields
     */
	public void setDisableUnsupportedEffectFields(boolean disableUnsupportedEffectFields) {
        this.disableUnsupportedEffectFields = disableUnsupportedEffectFields;
        // The repaint makes the renderer re-evaluate greying under the new flag.
        repaint();
    }
    /**
     * If only particular fields may be used as causes, this renders the others disabled
     * and prevents dragging them.
     * @param disableUnsupportedCauseFields
     */
    public void setDisableUnsupportedCauseFields(boolean disableUnsupportedCauseFields) {
        this.disableUnsupportedCauseFields = disableUnsupportedCauseFields;
        // The repaint makes the renderer re-evaluate greying under the new flag.
        repaint();
    }
	
    public JTree getTree() {
        return tableTree;
    }
    /**
     * Anything that is not a Column passes, including null, since instanceof is false for null.
     */
    private static boolean isSupportedEffectField(RBObject object) {
        if (!(object instanceof Column)) return true; // tables are always ok
        Column column = (Column) object;
        return column.isValidEffectField();
    }
    private static boolean isSupportedCauseField(RBObject object) {
        if (!(object instanceof Column)) return true; // tables are always ok
        Column column = (Column) object;
        return column.isValidCauseField();
    }
    /**
     * The default recognizer calls dragGestureRecognized on this pane whenever a copy or move drag
     * gesture starts on the tree.
     */
    private void prepareDnD() {
        DragSource dragSource = DragSource.getDefaultDragSource();
        dragSource.createDefaultDragGestureRecognizer(
            tableTree, // component where drag originates
            DnDConstants.ACTION_COPY_OR_MOVE, // actions
            this); // drag gesture recognizer
    }
    /**
     * Start the drag when the user drags a table or column node
     * @see java.awt.dnd.DragGestureListener#dragGestureRecognized(java.awt.dnd.DragGestureEvent)
     */
    public void dragGestureRecognized(DragGestureEvent e) {
        Point origin = e.getDragOrigin();
        // Null when the press point is not over any row.
        TreePath tp  = tableTree.getPathForLocation(origin.x, origin.y);
        if (tp == null) {
            // we weren't dragging a node anyway
            return; // no drag
        }
        // Only table and column nodes are RBDBTableTreeNode; the datasource root and the plain
        // message roots never start a drag.
        if (tp.getLastPathComponent() instanceof RBDBTableTreeNode) {
            RBDBTableTreeNode node = (RBDBTableTreeNode) tp.getLastPathComponent();
            RBObject object = (RBObject) node.getValue();
            if ((disableUnsupportedEffectFields && !isSupportedEffectField(object)) || 
                (disableUnsupportedCauseFields && !isSupportedCauseField(object))) {
                // drag not allowed on unsupported fields
                return;
            }
            // The node itself is passed as the Transferable, with this pane as DragSourceListener,
            // whose callbacks are all empty.
            e.startDrag(DragSource.DefaultCopyDrop, node, this);
        }
    }
    /**
     * Handle dragging events. Nothing special to do here for our purposes.
     */
    public void dragDropEnd(DragSourceDropEvent e) {}
    public void dragEnter(DragSourceDragEvent e)   {}
    public void dragExit(DragSourceEvent e)        {}
    public void dragOver(DragSourceDragEvent e)    {}
    public void dropActionChanged(DragSourceDragEvent e) {}

    /**
     * DataFlavor(Class, String) builds a serialized-object flavor for Table; match compares MIME
     * type and representation class, so any new TableFlavor matches any other and a drop target
     * can create its own to query.
     */
    public static class TableFlavor extends DataFlavor {
        public TableFlavor() {
            super(Table.class, "Table");
        }
    }
    /**
     * Same as TableFlavor but for Column, so column and table flavors never match each other.
     */
    public static class ColumnFlavor extends DataFlavor {
        public ColumnFlavor() {
            super(Column.class, "Column");
        }
    }
    /**
     * Handle the actual data transfer operations
     */
    public class RBDBTableTreeNode extends RBMutableTreeNode implements Transferable {
    	/**
    	 * Per-node instances; because match compares type and class, they still match flavors
    	 * created elsewhere.
    	 */
    	TableFlavor tableFlavor = new TableFlavor();
        ColumnFlavor columnFlavor = new ColumnFlavor();

        public RBDBTableTreeNode(String name, int type, Object value) {
            super(name, type, value);
        }
        public RBDBTableTreeNode(String name, int type) {
            super(name, type);
        }
		/**
		 * Let the consumer of the data grab it in the most appropriate format, 
		 * RBObject: if it is interested in the entire object, 
		 * String name: perhaps if it doesn't want to extract the info for display
		 */
		/* (non-Javadoc)
		 * @see java.awt.datatransfer.Transferable#getTransferData(java.awt.datatransfer.DataFlavor)
		 */
		public Object getTransferData(DataFlavor flavor) {
			// Returns the model object for its own object flavor, or a string for stringFlavor: a
			// table with schema "hr" and name "emp" gives "hr.emp", a column only its bare name.
			// Any other request, such as TableFlavor asked of a column node, yields null.
			if (flavor.match(tableFlavor) && getValue() instanceof Table) return getValue();
			else if (flavor.match(columnFlavor) && getValue() instanceof Column) return getValue();
			else if (flavor.match(DataFlavor.stringFlavor)) {
				if (getValue() instanceof Table) {
					return ((Table) getValue()).getSchema() + "." + ((Table) getValue()).getName();
				}
				else if (getValue() instanceof Column) {
					return ((Column) getValue()).getName();
				}
			}
			return null;
		}

		/* (non-Javadoc)
		 * @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
		 */
		public DataFlavor[] getTransferDataFlavors() {
			DataFlavor[] arr;
			// Flavors are listed in preference order, string first; a node whose value is neither
			// a Table nor a Column offers none.
			if      (getValue() instanceof Table)  arr = new DataFlavor[]{DataFlavor.stringFlavor, tableFlavor};
			else if (getValue() instanceof Column) arr = new DataFlavor[]{DataFlavor.stringFlavor, columnFlavor};
			else 																		 arr = new DataFlavor[0];
			return arr;
		}

		/* (non-Javadoc)
		 * @see java.awt.datatransfer.Transferable#isDataFlavorSupported(java.awt.datatransfer.DataFlavor)
		 */
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			// Built on getTransferDataFlavors so the supported set and the listed set cannot
			// differ.
			for (DataFlavor supportedFlavor : getTransferDataFlavors()) if (flavor.match(supportedFlavor)) return true;
			return false;
		}
        
    }
    private void init(Datasource selected) {
        setLayout(new BorderLayout());
        // Builds the empty tree first; loadTree then replaces its root.
        tableTree = initTree();
        loadTree(selected);
        JScrollPane sp = new JScrollPane(tableTree);
        sp.setBorder(null);
        add(sp, BorderLayout.CENTER);
    }
    /**
     * The "DB Tables" root is a placeholder until loadTree swaps in a message root or the
     * datasource node; the tree starts disabled.
     */
    private JTree initTree() {
        String name = "DB Tables";
        RBMutableTreeNode root = new RBMutableTreeNode(name, 3, null);
        DefaultTreeModel tableTreeModel = new DefaultTreeModel(root);
        tableTree = new JTree(tableTreeModel);
        tableTree.setCellRenderer(new DBTreeCellRenderer());
        // Vetoes collapsing whichever node is currently root, so the table list always stays
        // visible; expansion is never vetoed.
        tableTree.addTreeWillExpandListener(new TreeWillExpandListener() {
            public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)event.getPath().getLastPathComponent();
                if (node.isRoot()) {   
                    throw new ExpandVetoException(event);  
                }
            }
            public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {}
        });
        tableTree.setEnabled(false);
        return tableTree;
    }
    /**
     * A null datasource yields a disabled tree whose root is a message node. Otherwise the tree is
     * enabled and an RBWorker carrying the datasource as its selection runs doLoad; any
     * InterruptedException from joinWorker is swallowed, so this method returns normally.
     */
    public void loadTree(Datasource ds) {
        DefaultTreeModel tableTreeModel = (DefaultTreeModel) tableTree.getModel();
        if (ds == null) {
            tableTreeModel.setRoot(new DefaultMutableTreeNode("No datasource selected"));
            tableTree.setEnabled(false);
            return;
        }
        tableTree.setEnabled(true);
        RBWorker loader = new RBWorker("Loading target datasource tables", false, ds) {
            public Object getBusy() {
                doLoad((Datasource) selection);
                cleanup();
                return null;
            }
        };
        try { loader.joinWorker(); } catch (InterruptedException e) { }
    }
    /**
     * Replaces the root with a node for the datasource and expands it, then appends one node per
     * table and, under each, one node per column. insertNodeInto fires model events, so the JTree
     * updates as nodes are added.
     */
    private void doLoad(Datasource ds) {
        DefaultTreeModel tableTreeModel = (DefaultTreeModel) tableTree.getModel();
        RBMutableTreeNode dsNode = new RBMutableTreeNode(ds.getName(), 3, ds);
        tableTreeModel.setRoot(dsNode);
        tableTree.expandPath(new TreePath(dsNode));
        HashMap<Integer, Table> tablesByID;
        try {
            tablesByID = tcon.getTablesByDatabase(ds);
            // A LinkedHashSet keeps the map's iteration order for the tree order and drops values
            // that are equal.
            Set<Table> tables = new LinkedHashSet<Table>(tablesByID.values());
            for (Table table : tables) {
                RBMutableTreeNode tableNode = new RBDBTableTreeNode(table.getSchema() + "." + table.getName(), 8, table);
                // Appending at getChildCount keeps tables in set order; columns below are appended
                // the same way.
                tableTreeModel.insertNodeInto(tableNode, dsNode, dsNode.getChildCount());
                // now insert the actual columns into the nodes
                try {
                    HashMap<Integer, Column> columnsByID = tcon.getColumnsByTable(table);
                    Set<Column> columns = new LinkedHashSet<Column>(columnsByID.values());
                    for (Column column : columns) {
                        RBMutableTreeNode columnNode = null;
                        columnNode = new RBDBTableTreeNode(column.getName(), 14, column);
                        tableTreeModel.insertNodeInto(columnNode, tableNode, tableNode.getChildCount());                        
                    }
                }
                catch (AuthorizationException e) { RBException.handleAuthorizationException(e); }
                catch (ExpiredSessionException e) { if (!RBException.handleExpiredSessionException(e, tcon)) { 
                	tableTreeModel.setRoot(new DefaultMutableTreeNode("Error reading datasource")); 
                	tableTree.setEnabled(false);
                	// If the session cannot be renewed the whole tree is replaced by an error root
                	// and disabled.
                	return; }
                else { loadTree(ds); return; } }
                catch (UnexpectedException e)     { tableTreeModel.setRoot(new DefaultMutableTreeNode("Error reading datasource")); tableTree.setEnabled(false); return; }
                catch (ConnectException e)        { tableTreeModel.setRoot(new DefaultMutableTreeNode("Error reading datasource")); tableTree.setEnabled(false); return; }
                catch (RemoteSQLException e)      { tableTreeModel.setRoot(new DefaultMutableTreeNode("Error reading datasource")); tableTree.setEnabled(false); return; }
                catch (DependencyException e)     { tableTreeModel.setRoot(new DefaultMutableTreeNode("Error reading datasource")); tableTree.setEnabled(false); return; }
                // Each table is collapsed once its columns are in, so the tree opens showing only
                // tables.
                tableTree.collapsePath(new TreePath(tableNode.getPath()));
            }
        } catch (AuthorizationException ex) {
            tableTreeModel.setRoot(new DefaultMutableTreeNode("Error reading datasource"));
            tableTree.setEnabled(false);
        } catch (ExpiredSessionException ex) {
            tableTreeModel.setRoot(new DefaultMutableTreeNode("Error reading datasource"));
            tableTree.setEnabled(false);
        } catch (UnexpectedException ex) {
            tableTreeModel.setRoot(new DefaultMutableTreeNode("Error reading datasource"));
            tableTree.setEnabled(false);
        }
    }
    /**
     * Wraps the shared RBTreeCellRenderer, then greys out columns that fail an active flag, gives
     * tables a tooltip, and gives columns a tooltip plus a key icon when they are primary keys.
     */
    public class DBTreeCellRenderer implements TreeCellRenderer {
        RBTreeCellRenderer renderer = RBTreeCellRenderer.getInstance();
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            JLabel label = (JLabel) renderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            // Message roots are plain DefaultMutableTreeNode, so they get the base rendering only.
            if (!(value instanceof RBMutableTreeNode)) return label; // don't try to get tricky with the generic roots
            RBMutableTreeNode node = (RBMutableTreeNode) value;
            RBObject object = (RBObject) node.getValue();
            // grey out unsupported fields
            if ((disableUnsupportedEffectFields && !isSupportedEffectField(object)) || 
                (disableUnsupportedCauseFields  && !isSupportedCauseField(object))) {
              // Uses the same test as dragGestureRecognized, so a greyed node is always one that
              // cannot be dragged.
              label.setForeground(Color.LIGHT_GRAY);
            }
            if (object instanceof Table) {
                Table table = (Table) object;
                label.setToolTipText(getTableInfoString(table));
            }
            else if (object instanceof Column) {
                Column column = (Column) object;
                if (column.isPrimaryKey()) label.setIcon(RBResourceManager.getImageResource("keyfield_table.gif"));
                label.setToolTipText(getColumnInfoString(column));
            }
            return label;
        }
        
    }
    /**
     * One row holding "schema.name", for example "hr.emp"; that row carries its own html and small
     * tags inside the table htmlTable wraps around it.
     */
    public static String getTableInfoString(Table table) {
        String[] rows = new String[1];
        rows[0] = "<html><small>" + table.getSchema() + "." + table.getName() + "</small></html>";
        return htmlTable(rows);
    }
    /**
     * Rows run: full "schema.table.column" name, type, length, then scale only when it is
     * non-zero, a primary-key line only for keys, then nullability and the effect check shown as
     * writeable and the cause check as cause support. The last two appear whatever the pane's
     * flags are.
     */
    public static String getColumnInfoString(Column column) {
        ArrayList<String> rows = new ArrayList<String>();
        rows.add(column.getTable().getSchema() + "." + column.getTable().getName() + "." + column.getName());
        rows.add("&nbsp;&nbsp;type: " + column.getFieldType().getName());
        rows.add("&nbsp;&nbsp;length/precision: " + column.getLength());
        if (column.getScale() != 0) rows.add("&nbsp;&nbsp;scale: " + column.getScale());
        if (column.isPrimaryKey()) rows.add("&nbsp;&nbsp;<b>primary key</b>");
        rows.add("&nbsp;&nbsp;" + (!column.isNullable() ? "<b>not nullable</b> " : "nullable"));
        rows.add("&nbsp;&nbsp;" + (!isSupportedEffectField(column) ? "<b>not writeable</b> " : "writeable"));
        rows.add("&nbsp;&nbsp;" + (!isSupportedCauseField(column) ? "<b>not supported as cause</b> " : "cause supported"));
        // A zero-length array makes toArray allocate a String[] of the right size.
        String[] stringArr = new String[0];
        return htmlTable(rows.toArray(stringArr));
    }
    /**
     * Each row becomes its own single-cell table row in small text, inside a borderless table with
     * 3-pixel spacing.
     */
    private static String htmlTable(String[] rowContents) {
        String table = "<html><table cellspacing=3 cellpadding=0 border=0>";
        for (String row : rowContents) table += htmlTableRow(row);
        table += "</table></html>";
        return table;
    }
    private static String htmlTableRow(String contents) {
        return "<tr><td><small>" + contents + "</small></td></tr>";
    }
}
