/*
 * Supplies the first step of TableImportDialog: a tree of the cause's database and its tables,
 * from which one table to import is picked. loadTree collects the codes of tables already in use,
 * the cause's own table and every table in the parent's tempTables, and grays those nodes.
 * checkStatus enables the parent's next button only while a table node that is not gray is
 * selected, and a double-click on such a node presses next. The panel reads the parent's cause,
 * tcon and next fields directly, so the parent must set them before building it.
 */
package com.dravilin.rb.gui.table;

import com.dravilin.rb.gui.RBTreeCellRenderer;
import com.dravilin.rb.gui.RBTreeSelectionModel;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBMutableTreeNode;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.ImportTable;
import com.dravilin.rbservice.model.Table;
import com.dravilin.rbservice.model.cause.TriggeredCause;
import com.dravilin.util.Trace;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

class RBTableImport1 extends JPanel
{
    private TableImportDialog parent;
    private JTree tree;
    /**
     * Codes of tables already in use, filled by loadTree and compared with each table's code to
     * decide which nodes are gray.
     */
    private LinkedList usedTables;

    // Constructor
    public RBTableImport1(TableImportDialog parent)
    {
        super(new BorderLayout());
        this.parent = parent;
        usedTables = new LinkedList();
        init();
    }

    // Initialize
    public void init()
    {
    loadTree();
    JScrollPane scrollPane = new JScrollPane(tree);
    this.setBorder(BorderFactory.createEmptyBorder(20,20,20,20));

    JPanel mainPane = new JPanel(new BorderLayout());
    mainPane.add(scrollPane, BorderLayout.CENTER);
    mainPane.setBorder(BorderFactory.createEmptyBorder(10,0,0,0));

    this.add(new RBLabel("Select Table To Import"), BorderLayout.NORTH);
    this.add(mainPane, BorderLayout.CENTER);
        // The selection listener is added after loadTree has selected a row, so this call sets the
        // initial state of next.
        checkStatus();
    }

    public void loadTree()
    {
        try
        {
        // Put the tables that are being used for the cause at the beginning into a collection
        // to determine what tables are colored....
        if (parent.cause.getType()== "DB")
        {
            usedTables.add(((TriggeredCause)parent.cause).getTable().getCode());
        }

        Iterator i = parent.getTempTables().iterator();
        while (i.hasNext()) {
            ImportTable importTable = (ImportTable)i.next();
            usedTables.add((importTable.getJoinedTable()).getCode());
        }

        // Create the root node
        RBMutableTreeNode root = new RBMutableTreeNode("Root", 0);

        // Assign root node to model
        DefaultTreeModel model = new DefaultTreeModel(root);

        // Create a container node for the objects
        Datasource dsn;
        RBMutableTreeNode dsnNode;
        RBMutableTreeNode tableNode;

        if (parent.cause.getType()== "DB")
        {
            dsn = ((TriggeredCause)parent.cause).getTable().getDatabase();
            // The database node goes at index 0 under the root, so with the root hidden it is the
            // first visible row.
            dsnNode = new RBMutableTreeNode(dsn.getName(), 9, dsn);
            model.insertNodeInto(dsnNode, root, 0);
    
            // Load the tables for the selected database.
            Table table;
            for (Table t : parent.tcon.getTablesByDatabase(dsn).values())
            {
                table = t;
                tableNode = new RBMutableTreeNode(table.getFullName(), 8, table);
                // Gray nodes stay visible, but checkStatus never enables next for them.
                if (usedTables.contains(table.getCode()))
                {
                    tableNode.setGray(true);
                }
                model.insertNodeInto(tableNode, dsnNode, dsnNode.getChildCount());
            }
        }
        // Create the tree and attach the model to it
        tree = new JTree(root);
        tree.setModel(model);
        tree.setRootVisible(false);
        tree.setCellRenderer(RBTreeCellRenderer.getInstance());
        tree.setSelectionModel(new RBTreeSelectionModel(true));
        // Row 0 is the database node because the root is hidden; expanding it makes its tables
        // rows 1 and up, so row 1 below is the first table.
        tree.expandRow(0);

        tree.setSelectionRow(1);

        tree.addTreeSelectionListener(new TreeSelectionListener()
        {
            public void valueChanged(TreeSelectionEvent tse)
            {
                checkStatus();
            }
        });

        // Add a mouse listener
        MouseListener ml = new MouseAdapter() {
            public void mouseClicked(MouseEvent e)
            {
                if (e.getClickCount() ==2 ) checkStatusAndGo();
            }
        };
        tree.addMouseListener(ml);

    } catch (Exception e) {
        Trace.exception(e);
        // On failure a tree with only a hidden empty root is built, so init and checkStatus still
        // have a tree to work with.
        if (tree == null) { tree = new JTree(new RBMutableTreeNode("Root", 0)); tree.setRootVisible(false); }
    }
    }

    public void refresh()
    {
    }
    public void checkStatus()
    {
        TreePath tp = tree.getSelectionPath();
        if (tp != null)
        {
            RBMutableTreeNode node = (RBMutableTreeNode)tp.getLastPathComponent();
            // Only nodes made with type 8, which loadTree gives to table nodes, can enable next.
            if (node.getType() == 8 && !node.isGray())  parent.next.setEnabled(true);
            else parent.next.setEnabled(false);
        }
        else
        {
            parent.next.setEnabled(false);
        }
    }

    public void checkStatusAndGo()
    {
        TreePath tp = tree.getSelectionPath();
        if (tp != null)
        {
            RBMutableTreeNode node = (RBMutableTreeNode)tp.getLastPathComponent();
            // doClick fires next as though it were pressed, so a double-click on a usable table
            // moves the dialog forward.
            if (node.getType() == 8 && !node.isGray())  parent.next.doClick();
            else parent.next.setEnabled(false);
        }
        else
        {
            parent.next.setEnabled(false);
        }
    }

    /**
     * Expects a current selection; returns null when the selected node is the database node rather
     * than a table.
     */
    public Table getTable() {
        TreePath tp = tree.getSelectionPath();
        RBMutableTreeNode node = (RBMutableTreeNode)tp.getLastPathComponent();
        if (node.getValue() instanceof Table)  return (Table)node.getValue();
        else return null;
    }

}
