/*
 * Shows a dialog that lists registered datasources as tree nodes, each with its tables as
 * children, and lets the user pick one table. The constructor builds the tree through loadTree,
 * which calls addDatasource for each datasource, then lays out the buttons and shows the dialog;
 * if no tree could be built, the dialog is disposed instead. Selecting a table node enables OK,
 * and OK or a left double-click on a table sets bChanged and closes the dialog, after which
 * getTable reads the node that is still selected. Expanding a datasource node with status 0 first
 * tries to connect it and vetoes the expansion if that fails. New Datasource registers a
 * datasource and inserts it into the same shared treeModel.
 */
package com.dravilin.rb.gui;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.RBDialog;
import com.dravilin.rb.gui.control.RBMutableTreeNode;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.menu.menuaction.datasource.DatasourceConnectAction;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.Table;
import com.dravilin.util.Sorter;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

public class RBSourceSelection extends RBDialog implements ActionListener, ListSelectionListener  {

    private JButton btOk;
    private JButton btCancel;
    private JButton btNew;
    private JTree tree;
    private TsunamiConn tcon;
    private Object selection;
    private JList list;
    private JScrollPane scrollPane;
    private JPanel notSupportedPanel;
    private JEditorPane editorPane;

    /**
     * True only after the user confirms through OK or a double-click on a table; init and Cancel
     * reset it to false.
     */
    private boolean bChanged;
    /**
     * When set, datasources whose type is not cause-enabled are left out of the tree, and a newly
     * registered one of that kind gets a notice instead of a node.
     */
    private boolean bCauseOnly;

    private JDialog parent;
    /**
     * Shared by loadTree, addDatasource and newDatasource; every insertion goes through
     * insertNodeInto so the JTree is notified of new nodes.
     */
    private DefaultTreeModel treeModel;
    private RBMutableTreeNode root;
    private RBMutableTreeNode datasourceNode;
    
    public RBSourceSelection(TsunamiConn tcon, boolean bCauseOnly, JDialog parent) {
    	this(tcon, bCauseOnly, parent, null);
    }
    
    public RBSourceSelection(TsunamiConn tcon, boolean bCauseOnly, JDialog parent, String title) {
        super(parent, "Select Table", true);
        
        if (title!=null) {
        	setTitle(title);
        }
        this.tcon = tcon;
        this.bCauseOnly = bCauseOnly;
        this.parent = parent;
        setSize(500,350);
        setLocationRelativeTo(parent);
        // init runs last because loadTree reads tcon and bCauseOnly, which must already be
        // assigned.
        init();
    }
    
    private void init() {
        // loadTree returns false when a service exception left tree null; the dialog is then
        // disposed before any buttons are created.
        if (!loadTree()) {
            dispose();
           return; }

        JPanel rightPanel = new JPanel(new BorderLayout());

        JLabel rightLabel = new JLabel(" ");
        rightPanel.add(rightLabel, BorderLayout.NORTH);
        
        scrollPane = new JScrollPane(tree);
        rightPanel.add(scrollPane, BorderLayout.CENTER);

        JPanel bottomPanel = new JPanel(new BorderLayout());

        JPanel bottomRightPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        btOk = new JButton("OK");
        btOk.addActionListener(this);
        // Stays disabled until the tree selection listener sees a table node selected.
        btOk.setEnabled(false);

        btCancel = new JButton("Cancel");
        btCancel.addActionListener(this);

        bottomRightPanel.add(btOk);
        bottomRightPanel.add(btCancel);
        
        JPanel bottomLeftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        // For adding a new DB source while choosing table.

        btNew = new JButton("New Datasource",
                RBResourceManager.getImageResource("datasource_db_new.gif"));
        btNew.addActionListener(this);
        btNew.setToolTipText("Register new DB Datasource");
        btNew.setMargin(new Insets(1, 1, 1, 1));
        bottomLeftPanel.add(btNew);

        bottomPanel.add(bottomLeftPanel, BorderLayout.WEST);
        bottomPanel.add(bottomRightPanel, BorderLayout.EAST);

        JPanel dataPanel = new JPanel(new BorderLayout());
        dataPanel.add(rightPanel, BorderLayout.CENTER);
        dataPanel.add(bottomPanel, BorderLayout.SOUTH);
        dataPanel.setBorder(BorderFactory.createEmptyBorder(10,10,4,10));

        getContentPane().add(dataPanel, BorderLayout.CENTER);
        // Pressing Enter in the dialog activates OK.
        getRootPane().setDefaultButton(btOk);
        
        bChanged = false;
        setVisible(true);
        
    }

    /**
     * Builds a hidden root with a single Datasources child, fills it through addDatasource, then
     * creates the JTree over the model and installs its listeners. It returns false only when tree
     * is still null after the catch blocks, which happens when an exception is thrown before the
     * JTree is constructed and no retried call built one.
     */
    private boolean loadTree() {
        try {

            root = new RBMutableTreeNode("Root", 0);
            treeModel = new DefaultTreeModel(root);

            datasourceNode = new RBMutableTreeNode("Datasources", 3);
            treeModel.insertNodeInto(datasourceNode, root, 0);

            Datasource dsn = null;

            for (Iterator iterator = tcon.getDatasources(true).values().iterator(); iterator.hasNext();) {
                dsn = (Datasource) iterator.next();
                addDatasource(dsn);
            }

            tree = new JTree(root);
            tree.setModel(treeModel);
            tree.setRootVisible(false);
            tree.setCellRenderer(RBTreeCellRenderer.getInstance());
            tree.setSelectionModel(new RBTreeSelectionModel(true));
            // With the root hidden, row 0 is the Datasources node, so the datasource list starts
            // expanded.
            tree.expandRow(0);

            tree.addTreeSelectionListener(new TreeSelectionListener() {
                public void valueChanged(TreeSelectionEvent tse) {

                    // The lead path is null when the selection is cleared, which also disables OK.
                    TreePath tp = tse.getNewLeadSelectionPath();
                    if (tp != null) {
                        RBMutableTreeNode node = (RBMutableTreeNode) tp.getLastPathComponent();
                        // only table nodes can be confirmed
                        if (node.getType() == 8) {
                            btOk.setEnabled(true);}
                        else {
                            btOk.setEnabled(false);
                        }
                    }
                    else{
                        btOk.setEnabled(false);
                    }
                }
            });

            tree.addTreeWillExpandListener(new TreeWillExpandListener() {
                public void treeWillCollapse(TreeExpansionEvent event) {
                }

                public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
                    RBMutableTreeNode node = (RBMutableTreeNode) event.getPath().getLastPathComponent();
                    // connect a disconnected datasource before expanding it
                    if (node.getType() == 9) {
                        Datasource ds = (Datasource) node.getValue();
                        // Only status 0 triggers a connection attempt; the wait cursor covers the
                        // blocking connect call.
                        if (ds.getStatus()==0) {

                            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                            DatasourceConnectAction datasourceConnectAction = new DatasourceConnectAction();
                            datasourceConnectAction.simulateActionPerformed(tcon, ds);
                            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

                            // Drops the table children added by addDatasource and vetoes the
                            // expansion, so the node stays collapsed.
                            if (!ds.isConnected()) {
                                node.removeAllChildren();
                                throw new ExpandVetoException(event);
                            }
                        }
                    }
                }
            });
            

        } catch (AuthorizationException e) {
            RBException.handleAuthorizationException(e);
        } catch (ExpiredSessionException e) {
            // When the handler reports success, the whole load is retried by calling loadTree
            // again; otherwise tree may stay null and the dialog closes.
            if (RBException.handleExpiredSessionException(e, tcon))
                loadTree();
        } catch (UnexpectedException e) {
            RBException.handleGlobalError(e);
        }
             
        if (tree == null) {
            return false;
        } 

        tree.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
               TreePath tp = tree.getSelectionPath();
                // Needs a selected path, at least two clicks and button 1; only a node holding a
                // Table closes the dialog as confirmed.
                if (e.getClickCount() >= 2 && (e.getModifiers() & e.BUTTON1_MASK) != 0 && tp!=null ) {
                    RBMutableTreeNode node = (RBMutableTreeNode) tp.getLastPathComponent();
                    if (node.getValue() instanceof Table) {
                        bChanged=true;
                        dispose();
                    }
                }
            }
        });

        return true;
    }


    /**
     * Returns the new datasource node after attaching it with its table children, or null when the
     * datasource is skipped: not cause-enabled in cause-only mode, status 2, deleted, not a
     * database type, or its tables could not be loaded. An expired session repeats the whole call
     * when the handler succeeds.
     */
    private DefaultMutableTreeNode addDatasource(Datasource dsn) {
        LinkedList tables = null;
        if (bCauseOnly && !dsn.getDatasourceType().isCauseEnabled())
            return null;

        if (dsn.getStatus() != 2 && !dsn.isDeleted() && dsn.getDatasourceType().isDatabaseType()) {

            RBMutableTreeNode dsnNode = new RBMutableTreeNode(dsn.getName(), 9, dsn);
            try {

                tables = new LinkedList(tcon.getTablesByDatabase(dsn).values());

            } catch (AuthorizationException e) {
                RBException.handleAuthorizationException(e);
            } catch (ExpiredSessionException e) {
                if (RBException.handleExpiredSessionException(e, tcon))
                    return addDatasource(dsn);
            } catch (UnexpectedException e) {
                RBException.handleGlobalError(e);
            }
            if (tables == null)
                return null;
            // Tables are sorted before insertion, and each is appended at the current child count,
            // so the children keep the sorted order.
            Sorter.sort(tables);
            for (Iterator iterator = tables.iterator(); iterator.hasNext();) {
                Table table = (Table) iterator.next();
                RBMutableTreeNode tableNode = new RBMutableTreeNode(table.getFullName(), 8, table);
                treeModel.insertNodeInto(tableNode, dsnNode, dsnNode.getChildCount());
            }

            // The datasource node joins the tree only after its children are filled, and it is
            // appended after existing datasources.
            treeModel.insertNodeInto(dsnNode, datasourceNode, datasourceNode.getChildCount());
            
            return dsnNode;
        }
        else
            return null;
    }

    /**
     * Registers a datasource through RBMediator and, if addDatasource accepts it, expands and
     * scrolls to its node. It returns the datasource unchanged when cause-only mode rejects its
     * type, so the caller can show its notice. It returns null when nothing was registered or
     * addDatasource skipped it.
     */
    private Datasource newDatasource() {
        Datasource ds = RBMediator.getInstance().newDatasource(tcon, 0);

        if (ds != null) {
            if (bCauseOnly && !ds.getDatasourceType().isCauseEnabled()) {
                return ds;
            }
            DefaultMutableTreeNode node = addDatasource(ds);
            if (node == null)
                return null;
            TreePath path = new TreePath(node.getPath());
            tree.setModel(treeModel);
            tree.repaint();
            tree.setScrollsOnExpand(true);
            tree.expandPath(path);
            tree.scrollPathToVisible(path);
        }
        return ds;
    }

    /**
     * Reads the current tree selection and returns null when nothing is selected. Because OK and
     * double-click confirm only table nodes, a confirmed selection holds a Table.
     */
    public Table getTable() {
        TreePath tp = tree.getSelectionPath();
        if (tp == null) {
            return null; }
        else {
            RBMutableTreeNode node = (RBMutableTreeNode) tp.getLastPathComponent();
            return (Table)node.getValue();
        }
    }

    public boolean isChanged() {
        return bChanged;
    }

    /**
     * Cancel clears selection and bChanged before closing, so callers see no confirmed choice; OK
     * marks the current selection as confirmed.
     */
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == btCancel) {
            selection = null;
            bChanged = false;
            dispose();
        } else if (event.getSource() == btOk) {
            bChanged = true;
            dispose();
        } else if (event.getSource() == btNew) {
            Datasource ds = newDatasource();
            if (ds!=null) {
               // Reached when newDatasource returned a datasource that was registered but kept out
               // of the tree in cause-only mode.
               if(bCauseOnly && !ds.getDatasourceType().isCauseEnabled()){
                    RBOptionPane.showMessageDialog(this,
                        "The Datasource was registered succesfully, but the database type does not<br>support remote monitoring and cannot be used as a cause Datasource",
                        "Invalid Cause Datasource",
                        RBOptionPane.INFORMATION_MESSAGE);}
            }
        }
    }

    public void valueChanged(ListSelectionEvent e) {
    }



}
