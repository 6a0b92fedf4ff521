/*
 * A modal dialog in which the user picks which columns of one table act as its primary keys, and
 * which writes that choice back through the connection. construct copies the table's key set
 * twice: one copy is the working set, the other is a snapshot for undo. initTree indexes the
 * working keys by column id, and refreshTree builds the tree from the columns the connection
 * returns, using that index to mark key nodes. The toggle button edits both the working set and
 * the node flags, while Undo Changes restores the snapshot and rebuilds the tree. On OK, process
 * sends the keys and the auto-detect flag to the server only when something was changed.
 */
package com.dravilin.rb.gui;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.ObjectDialog;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBMutableTreeNode;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.control.RBPanel;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ConnectException;
import com.dravilin.rbservice.exception.DependencyException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.InvalidInputException;
import com.dravilin.rbservice.exception.KeyException;
import com.dravilin.rbservice.exception.LockException;
import com.dravilin.rbservice.exception.RemoteSQLException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Column;
import com.dravilin.rbservice.model.Table;
import com.dravilin.util.Trace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class RBSelectKeys extends ObjectDialog implements ActionListener {

  /* Class Data Fields */
  private JTabbedPane  tabbedPane;
  private JButton      btToggle;
  private JButton      btReset;
  private JTree        tree;
  private Table     table;
  private boolean      bNew;
  /**
   * Auto-detect setting that process writes to the table. It starts false, a manual toggle clears
   * it, and Undo Changes sets it.
   */
  private boolean      bAuto;
  private JScrollPane  scroll;
  /**
   * Set by both buttons, cleared by dialogClosing; process contacts the server only while it is
   * true.
   */
  private boolean      bDirty;

  /**
   * Snapshot of the table's keys taken when the dialog opens. It is only read, as the source for
   * Undo Changes.
   */
  private Set<Column> backupKeys;
  /**
   * Working key set edited by the toggle button; the table receives it only in process.
   */
  private Set<Column> keys;

  /**
   * Maps a boxed column id to its Column for the keys as they stood when initTree ran. refreshTree
   * uses it to test key membership by id, not by object.
   */
  private HashMap    keyHash;

  public RBSelectKeys(JDialog parent, Table table, TsunamiConn tcon) {
    super(parent, "Designate Tsunami Primary Keys", tcon, true, false, table.getDatabase());

    this.table = table;
    this.setSize(450, 450);
    this.setLocationRelativeTo(parent);

    // Must follow the table assignment, because construct reads table.getPrimaryKeys().
    construct();
  }

  public RBSelectKeys(JFrame parent, Table table, TsunamiConn tcon) {
    super(parent, "Designate Tsunami Primary Keys", tcon, true, false, table.getDatabase());

    this.table = table;
    this.setSize(450, 450);
    this.setLocationRelativeTo(parent);

    construct();
  }

/**
 *  This function sets the data fields to defaults and then calls init.
 */
  private void construct()
  {
    // The casts require getPrimaryKeys to return a HashSet at run time, or a ClassCastException is
    // thrown. HashSet.clone is shallow, so the Column objects are shared, but adding to or
    // removing from this set leaves the table's own set unchanged.
    keys           = (HashSet)((HashSet)table.getPrimaryKeys()).clone();
    backupKeys     = (HashSet)((HashSet)table.getPrimaryKeys()).clone();
    bDirty         = false;

    init();
  }

/**
 *  This function initializes the user interface elements.
 */
  public void init()
  {
    // Check for rejected lock
    if (modeReadOnly && !openReadOnly)
    {
      // Returns before any component is built, so the tree and buttons are never created for this
      // instance.
      releaseLock();
      dispose();
      return;
    }

    // Disable ok button if no keys are selected yet
    if (keys.size() == 0 || bNew)
    {
      // OK stays disabled until checkStatus enables it after a toggle or undo.
      ok.setEnabled(false);
    }

    // Create tree
    initTree();

    JLabel image = new JLabel(RBResourceManager.getImageResource("key_l.gif"));

    JLabel textTopMessage = new JLabel("Designate Tsunami Primary Keys");
    textTopMessage.setForeground(Color.black);

    RBLabel textBottomMessage = new RBLabel("Select Field(s) that will uniquely identify a row of data");
    textBottomMessage.setForeground(Color.black);
    textBottomMessage.setFont(RelationshipBuilder.labelFont);

    RBPanel messagePanel = new RBPanel(new BorderLayout());
    messagePanel.add(textTopMessage, BorderLayout.CENTER);
    messagePanel.add(textBottomMessage, BorderLayout.SOUTH);

    RBPanel headerPanel = new RBPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    headerPanel.add(image);
    headerPanel.add(Box.createRigidArea(new Dimension(10, 5)));
    headerPanel.add(messagePanel);
    headerPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));

    // Wraps the tree, so initTree has to have run before this line.
    JScrollPane scrollPane = new JScrollPane(tree);

    RBPanel fieldPanel = new RBPanel(new BorderLayout());
    fieldPanel.setBorder(BorderFactory.createCompoundBorder(
      BorderFactory.createTitledBorder("Source Fields"),
      BorderFactory.createEmptyBorder(5, 10, 10, 10)));
    fieldPanel.add(scrollPane, BorderLayout.CENTER);

    btToggle = new JButton("Toggle Key", RBResourceManager.getImageResource("key.gif"));
    btToggle.setMargin(new Insets(3, 2, 3, 3));
    btToggle.addActionListener(this);

    btReset = new JButton("Undo Changes", RBResourceManager.getImageResource("edit_undo.gif"));
    btReset.setMargin(new Insets(3, 2, 3, 3));
    btReset.addActionListener(this);

    RBPanel controlButtonPanel = new RBPanel();
    controlButtonPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
    controlButtonPanel.add(btToggle);
    controlButtonPanel.add(Box.createRigidArea(new Dimension(5, 5)));
    controlButtonPanel.add(btReset);

    RBPanel mainPanel = new RBPanel(new BorderLayout());
    mainPanel.add(headerPanel, BorderLayout.NORTH);
    mainPanel.add(fieldPanel, BorderLayout.CENTER);
    mainPanel.add(controlButtonPanel, BorderLayout.SOUTH);

    setMainComponent(mainPanel);
    setVisible(true);
  }

/**
 *  This function creates the initial tree from the table.
 */
  public void initTree()
  {
    RBMutableTreeNode root = new RBMutableTreeNode("Table Fields", 0);
    DefaultTreeModel  model = new DefaultTreeModel(root);

    tree = new JTree(root);
    tree.setRootVisible(false);
    tree.setModel(model);
    tree.setSelectionModel(new RBTreeSelectionModel(false, true));
    tree.putClientProperty("JTree.lineStyle", "Angled");
    // With single selection, the toggle handler acts on exactly the one path returned by
    // getSelectionPath.
    tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    tree.setCellRenderer(RBTreeCellRenderer.getInstance());

    keyHash = new HashMap();
    for (Column column : keys)
    {
      // For example, a key column with id 7 is stored under Integer 7. refreshTree boxes each
      // column id the same way, and Integer compares by value.
      keyHash.put(new Integer(column.getId()), column);
    }

    refreshTree();

    // Registered after refreshTree, so the initial setSelectionRow(0) does not fire it while
    // btToggle is still null.
    tree.addTreeSelectionListener(new TreeSelectionListener(){
      public void valueChanged(TreeSelectionEvent e){
        if (e.getNewLeadSelectionPath() != null){
          RBMutableTreeNode node = (RBMutableTreeNode)e.getNewLeadSelectionPath().getLastPathComponent();
          // The table node has children and gray fields are not valid cause fields, so neither can
          // be toggled. A plain field leaf enables the button.
          if ((node.getChildCount() > 0) || node.isGray()){
            btToggle.setEnabled(false);
          }
          else {
            btToggle.setEnabled(true);
          }
        }
      }
    });
  }

  public void refreshTree()
  {
    DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
    RBMutableTreeNode root = (RBMutableTreeNode)model.getRoot();
    // Clears old nodes so that repeated calls, from undo or a session retry, do not duplicate the
    // table node.
    root.removeAllChildren();

    // 8 = table node type
    RBMutableTreeNode tableRoot = new RBMutableTreeNode(table.getFullName(), 8, table);
    model.insertNodeInto(tableRoot, root, root.getChildCount());

    try
    {
      // Columns are fetched from the server on every refresh, not cached.
      Collection<Column> colstuff = tcon.getColumnsByTable(table).values();
      for (Column column : colstuff)
      {
        // 17 = field node type
        RBMutableTreeNode fieldNode = new RBMutableTreeNode(column.getName(), 17, column);

        if (keyHash.containsKey(new Integer(column.getId())))
        {
          fieldNode.setKey(true);
        }

        if (!column.isValidCauseField())
        {
          fieldNode.setGray(true);
        }
        model.insertNodeInto(fieldNode, tableRoot, tableRoot.getChildCount());
      }
    }
    catch (AuthorizationException ae)
    {
      RBException.handleAuthorizationException(ae);
    }
    catch (ExpiredSessionException ese)
    {
      // When the handler reports the session renewed, the whole refresh runs again recursively.
      // The outer call then still reaches the reload below.
      if (RBException.handleExpiredSessionException(ese, tcon))
        refreshTree();
    }
    catch (UnexpectedException ue)
    {
      RBException.handleGlobalError(ue);
    }
    catch (ConnectException ce)
    {
      RBException.handleGlobalError(ce);
    }
    catch (RemoteSQLException rse)
    {
      RBException.handleGlobalError(rse);
    }
    catch (DependencyException e)
    {
      RBException.handleGlobalError(e);
    }

    // Runs even when the fetch failed, leaving only the table node with no fields.
    model.reload(root);
    // The root is hidden, so row 0 is the table node; expanding it shows the fields.
    tree.setSelectionRow(0);
    tree.expandRow(0);
  }

/**
 *  This function enables / disables the ok button depending
 *  on input status.
 */
  public void checkStatus()
  {
    // An empty set always disables OK. A non-empty set enables it only when the dialog was not
    // opened read-only.
    if (keys.size() == 0)
    {
      ok.setEnabled(false);
    }
    else if (openReadOnly == false)
    {
      ok.setEnabled(true);
    }
  }

/**
 *  Handles the toggle key and undo buttons.
 */
  public void actionPerformed(ActionEvent event)
  {
    if (event.getSource() == btToggle)
    {
      // Any manual toggle turns auto-detection off, and the choice is saved in process. The dirty
      // flag is set only once a key has actually changed.
      DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
      TreePath sourcePath = tree.getSelectionPath();
      RBMutableTreeNode sourceNode = (RBMutableTreeNode)sourcePath.getLastPathComponent();

      // only field nodes can be toggled
      if (sourceNode.getType() != 17)
      {
        return;
      }

      if (sourceNode.isKey())
      {
        sourceNode.setKey(false);
        // Removal matches by Column equality, because the node's value comes from
        // getColumnsByTable rather than from the keys set.
        keys.remove((Column)sourceNode.getValue());
      }
      else
      {
        // The limit applies only to additions. With five keys, choosing a sixth shows the error
        // and changes nothing, while removing a key is always allowed.
        if (keys.size() == 5)
        {
          RBOptionPane.showMessageDialog(this, "You cannot have more than 5 Tsunami Keys", "Reached Key Limit", JOptionPane.ERROR_MESSAGE);
          return;
        }

        sourceNode.setKey(true);
        keys.add((Column)sourceNode.getValue());
      }
      bAuto = false;
      bDirty = true;
      // Reloads just the toggled node so its key marking repaints; expandAll keeps it expanded
      // afterwards.
      model.reload(sourceNode);
      RBTreeUtil.expandAll(tree, sourceNode);
      checkStatus();
    }
    else if (event.getSource() == btReset)
    {
      // Clones again so later toggles cannot alter the snapshot, which keeps repeated undo
      // working. The dirty flag is set even if nothing had changed, so OK will still write the
      // restored keys with auto-detect on.
      keys = (HashSet)((HashSet)backupKeys).clone();
      bDirty = true;
      bAuto = true;
      refreshTree();
      checkStatus();
    }
  }

  /**
   *  Clears the changed flag and allows the dialog to close.
   */
  @Override
  public boolean dialogClosing()
  {
    // After this, isChanged reports false.
    bDirty = false;

    return true;
  }

  /**
   *  If the user has made any changes, this function will return true.
   *  It will return false otherwise.
   */
  public boolean isChanged()
  {
    return bDirty;
  }

  /**
   *  process overrides the default process function of ObjectDialog.
   */
  @Override
  protected void process()
  {
    // Without changes, no server call is made before the base processing.
    if (bDirty == false)
    {
      super.process();
    }
    else
    {
      try
      {
        // The table object is updated before the server call, so if the update throws, the local
        // table already holds the new keys and flag.
        table.setAutoDetectKeys(bAuto);

        table.setPrimaryKeys(keys);
           // updateTableSettings takes a set, so this single table is wrapped in one.
           HashSet <Table> tables = new HashSet <Table>();
           tables.add(table);
        tcon.updateTableSettings(tables);

        // Reached only when the update succeeds; every catch below skips it.
        super.process();
      }
      catch (LockException e)
      {
        RBOptionPane.showMessageDialog(this, "Could not update table settings because an administrator has revoked your lock!", "Object lock revoked", JOptionPane.ERROR_MESSAGE);
        return;
      }
      catch (AuthorizationException e)
      {
        RBException.handleAuthorizationException(e);
      }
      catch (ExpiredSessionException e)
      {
        // Unlike refreshTree, the update is not retried after the session is renewed.
        RBException.handleExpiredSessionException(e, tcon);
      }
      catch (UnexpectedException e)
      {
        RBException.handleGlobalError(e);
      }
      catch (InvalidInputException e)
      {
        Trace.warn("InvalidInputException: " + e.getMessage());
        RBOptionPane.showMessageDialog(this, "Could not update table settings because some input was invalid.<br>Error reported: " + e.getMessage(), "Invalid Input Exception", JOptionPane.ERROR_MESSAGE);
        return;
      }
      catch (KeyException e)
      {
        RBOptionPane.showMessageDialog(this, "Could not update table keys because an active rule is dependent on table: " + e.getMessage(), "Key Exception", JOptionPane.ERROR_MESSAGE);
        return;
      }
    }
  }
}
