/*
 * Builds the join-mapping step of the table import dialog. The left tree lists the columns of the
 * table being imported and the right tree lists the columns of the primary cause's table. A join
 * is stored by hanging a copy of a left column node under a right column node. loadTrees fills
 * both trees and replays saved mappings, and checkStatus runs on every selection change to decide
 * which of Join and Delete may be pressed. actionPerformed and delete add and remove joins while
 * keeping the joins counter and the dialog's finish button in step, and getJoinMappings reads the
 * result back out of the right tree.
 */
package com.dravilin.rb.gui.table;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBTreeCellRenderer;
import com.dravilin.rb.gui.RBTreeSelectionModel;
import com.dravilin.rb.gui.RBTreeUtil;
import com.dravilin.rb.gui.control.RBMutableTreeNode;
import com.dravilin.rbservice.model.Column;
import com.dravilin.rbservice.model.Table;
import com.dravilin.rbservice.model.cause.TriggeredCause;
import com.dravilin.rbservice.model.util.KeyValue;
import com.dravilin.util.Trace;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

class RBTableImport2 extends JPanel implements ActionListener,KeyListener {

  private TableImportDialog parent;
  private TsunamiConn tcon;
  private JTree tree1;
  private JTree tree2;
  private JButton btJoin;
  private JButton btDelete;
  /**
   * Running join count kept by loadTrees, actionPerformed and delete; the dialog's finish button
   * is disabled when it is zero after loadTrees or when delete brings it down to zero.
   */
  private int joins;
  
  public RBTableImport2 (TableImportDialog parent,TsunamiConn tcon) {
    super(new BorderLayout());
    this.parent=parent;
    this.tcon=tcon;
    joins=0;
    RBTableImport2.this.init();
  } 
  
  /**
   * Builds two trees with hidden roots whose selection changes both re-run checkStatus, places
   * them in tabbed scroll panes on either side of a vertical Join/Delete button column, and puts a
   * heading label above; the trees stay empty until loadTrees runs.
   */
  public void init() {
    setLayout(new BorderLayout());
    
    RBMutableTreeNode root=new RBMutableTreeNode("Root",0);
    DefaultTreeModel model=new DefaultTreeModel(root);
    tree1=new JTree(root);
    tree1.setModel(model);
    tree1.setRootVisible(false);
    tree1.setCellRenderer(RBTreeCellRenderer.getInstance());
    tree1.setSelectionModel(new RBTreeSelectionModel(true,true));
    tree1.addTreeSelectionListener(new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent tse) {
        checkStatus();
      }
    });
    
    root=new RBMutableTreeNode("Root",0);
    model=new DefaultTreeModel(root);
    tree2=new JTree(root);
    tree2.setModel(model);
    tree2.setRootVisible(false);
    tree2.setCellRenderer(RBTreeCellRenderer.getInstance());
    tree2.setSelectionModel(new RBTreeSelectionModel(true,true));
    tree2.addTreeSelectionListener(new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent tse) {
        checkStatus();
      }
    });
    // Only the primary tree listens for keys, so the Delete key removes joins only there.
    tree2.addKeyListener(this);
    
    JScrollPane scroll1=new JScrollPane(tree1);
    JScrollPane scroll2=new JScrollPane(tree2);
    JTabbedPane pane1=new JTabbedPane();
    pane1.addTab("Imported Cause Fields",scroll1);
    JTabbedPane pane2=new JTabbedPane();
    pane2.addTab("Primary Cause Fields",scroll2);
    
    btJoin=new JButton("Join>");
    btJoin.addActionListener(this);
    btDelete=new JButton("Delete");
    btDelete.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // checkStatus follows delete because removing a join changes which right-tree nodes are
        // childless.
        delete();
        checkStatus();
      }
    });
    
    JPanel buttonPanel=new JPanel();
    buttonPanel.setLayout(new BoxLayout(buttonPanel,BoxLayout.Y_AXIS));
    buttonPanel.add(btJoin);
    buttonPanel.add(Box.createRigidArea(new Dimension(15,15)));
    buttonPanel.add(btDelete);
    
    JPanel mainPane=new JPanel();
    mainPane.setLayout(new BoxLayout(mainPane,BoxLayout.X_AXIS));
    mainPane.add(pane1);
    mainPane.add(Box.createRigidArea(new Dimension(20,0)));
    mainPane.add(buttonPanel);
    mainPane.add(Box.createRigidArea(new Dimension(20,0)));
    mainPane.add(pane2);
    mainPane.setBorder(BorderFactory.createEmptyBorder(10,0,0,0));
    
    setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
    add(new JLabel("Choose The Field Mappings On Which The Imported Table Will be Joined"),BorderLayout.NORTH);
    add(mainPane,BorderLayout.CENTER);
  }
  
  public void refresh() {
    loadTrees();
  }
  
  /**
   * Rebuilds both trees from the connection's column lists. For an existing import table it first
   * maps each primary column id to its joined imported column, so a saved pair (primary CUST_ID,
   * imported ID) reappears as node ID under CUST_ID. Any exception while loading is traced and
   * leaves the trees as far as they got.
   */
  public void loadTrees () {
    HashMap mappings=new HashMap();
    if (!parent.bNew) {
      Iterator mappingIterator=parent.importTable.getJoinMappings().iterator();
      while (mappingIterator.hasNext()) {
        KeyValue mapping=(KeyValue)mappingIterator.next();
        mappings.put(((Column)mapping.getKey()).getId(),mapping.getValue());
        // Each saved mapping counts as one join, so delete can later bring the count back to zero.
        joins++;
      }
    }
    if (joins==0) {
      parent.finish.setEnabled(false);
    } else {
      parent.finish.setEnabled(true);
    }
    try {
      DefaultTreeModel model=(DefaultTreeModel)tree1.getModel();
      RBMutableTreeNode root=(RBMutableTreeNode)model.getRoot();
      root.removeAllChildren();
      RBMutableTreeNode tableNode=new RBMutableTreeNode(parent.table.getFullName(),8,parent.table);
      model.insertNodeInto(tableNode,root,0);
      Iterator iterator1=parent.tcon.getColumnsByTable(parent.table).values().iterator();
      while (iterator1.hasNext()) {
        Column column=(Column) iterator1.next();
        // Column nodes are made with type 16 and table nodes with 8; checkStatus, delete and
        // actionPerformed test for 16.
        RBMutableTreeNode fieldNode=new RBMutableTreeNode(column.getName(),16,column);
        
        // Gray nodes stay visible, but checkStatus never allows them to be joined.
        if (!column.isValidCauseField()) fieldNode.setGray(true);
        model.insertNodeInto(fieldNode,tableNode,tableNode.getChildCount());
      }
      model.reload(root);
      // With the root hidden, row 0 is the table node and row 1 is its first column, which becomes
      // the initial selection.
      tree1.expandRow(0);
      tree1.setSelectionRow(1);

      model=(DefaultTreeModel)tree2.getModel();
      root=(RBMutableTreeNode)model.getRoot();
      root.removeAllChildren();
      // The right tree gets columns only when the cause type is DB, in which case the cause is
      // cast to TriggeredCause for its table; otherwise the tree stays empty and no join can be
      // made.
      if (parent.cause.getType()=="DB") {
          Table table=((TriggeredCause)parent.cause).getTable();
          tableNode=new RBMutableTreeNode(table.getFullName(),8,table);
          model.insertNodeInto(tableNode,root,0);    
          Iterator iterator2=parent.tcon.getColumnsByTable(table).values().iterator();
          while (iterator2.hasNext()) {
            Column column=(Column) iterator2.next();
            RBMutableTreeNode fieldNode=new RBMutableTreeNode(column.getName(),16,column);
            if (!parent.bNew) {
              // The map is keyed by primary column id, so at most one saved imported column is
              // attached to each primary column.
              if (mappings.containsKey(column.getId())) {
                Column c2=(Column)mappings.get(column.getId());
                RBMutableTreeNode n2=new RBMutableTreeNode(c2.getName(),16,c2);
                model.insertNodeInto(n2,fieldNode,fieldNode.getChildCount());
              }
            }
            if (!column.isValidCauseField()) fieldNode.setGray(true);
            model.insertNodeInto(fieldNode,tableNode,tableNode.getChildCount());
          }
      }
      model.reload(root);
      RBTreeUtil.expandAll(tree2);
      tree2.setSelectionRow(1);
    } catch (Exception exc) {
      Trace.exception(exc);
    }
  }

  /**
   * Join is allowed only when the left selection is a column node and the right selection is a
   * level-2 column (root 0, table 1) that has no join yet, with neither node gray. For example,
   * choosing a right column that already has a child disables Join. Otherwise Delete is enabled
   * for a childless type-16 right node, which covers both joined imported nodes at level 3 and
   * unjoined primary columns, though delete only acts on the former.
   */
  public void checkStatus() {
    TreePath tp1=tree1.getSelectionPath();
    TreePath tp2=tree2.getSelectionPath();
    if ((tp1!=null)&&(tp2!=null)) {
      RBMutableTreeNode node1=(RBMutableTreeNode)tp1.getLastPathComponent();
      RBMutableTreeNode node2=(RBMutableTreeNode)tp2.getLastPathComponent();
      if ((node1.getType()==16)&&(node2.getChildCount()==0)&&(node2.getLevel()==2)&&(!node1.isGray())&&(!node2.isGray())) {
        btJoin.setEnabled(true);
        btDelete.setEnabled(false);
      } else {
        btJoin.setEnabled(false);
        if ((node2.getType()==16)&&(node2.getChildCount()==0)) {
          btDelete.setEnabled(true);
        } else {
          btDelete.setEnabled(false);
        }
      }
    } else {
      btJoin.setEnabled(false);
      btDelete.setEnabled(false);
    }
  }
  
  /**
   * Handles the Join button: a clone of the selected imported column becomes the first child of
   * the selected primary column, that subtree is reloaded and expanded, and the count and finish
   * button are updated. checkStatus then disables Join because the target now has a child.
   */
  public void actionPerformed(ActionEvent ae) {
    TreePath tp1=tree1.getSelectionPath();
    TreePath tp2=tree2.getSelectionPath();
    if ((tp1!=null)&&(tp2!=null)) {
      RBMutableTreeNode node1=(RBMutableTreeNode)tp1.getLastPathComponent();
      RBMutableTreeNode node2=(RBMutableTreeNode)tp2.getLastPathComponent();
      RBMutableTreeNode newNode=(RBMutableTreeNode)node1.clone();
      DefaultTreeModel model=(DefaultTreeModel)tree1.getModel();
      model.insertNodeInto(newNode,node2,0);
      model.reload(node2);
      RBTreeUtil.expandAll(tree2,node2);
      joins++;
      checkStatus();
      parent.finish.setEnabled(true);
    }
  }

  public void keyPressed(KeyEvent pressed) {
    if ((pressed.getKeyCode()==KeyEvent.VK_DELETE)&&(tree2.getSelectionPath()!=null)) {
      delete();
    }
  }
  
  /**
   * Removes the selected right-tree node only when its parent is a column node, that is, when it
   * is a joined imported column; selecting a primary column or the table node does nothing. The
   * local parent shadows the dialog field, so this.parent is used for the finish button.
   */
  private void delete() {
    RBMutableTreeNode node=(RBMutableTreeNode)tree2.getSelectionPath().getLastPathComponent();
    RBMutableTreeNode parent=(RBMutableTreeNode)node.getParent();
    if (parent.getType()==16) {
      // Clears the key flag on the primary column that lost its join.
      parent.setKey(false);
      node.removeFromParent();
      ((DefaultTreeModel)tree2.getModel()).reload(parent);
      joins--;
      if (joins==0) {
        this.parent.finish.setEnabled(false);
      }
    }
  }
  
  public void keyReleased(KeyEvent arg0) { }
  public void keyTyped(KeyEvent arg0) { }
  
  /**
   * Walks the right tree in preorder and turns every level-3 node into a KeyValue of its primary
   * column (key) and the imported column it holds (value); with no joins the set is empty.
   */
  public HashSet<KeyValue> getJoinMappings () {
    HashSet<KeyValue> joinMappings=new HashSet<KeyValue>();
    DefaultTreeModel model=(DefaultTreeModel)tree2.getModel();
    RBMutableTreeNode root=(RBMutableTreeNode)model.getRoot();
    Enumeration nodes=root.preorderEnumeration();
    while (nodes.hasMoreElements()) {
      RBMutableTreeNode node=(RBMutableTreeNode)nodes.nextElement();
      if (node.getLevel()==3) {
        RBMutableTreeNode parent=(RBMutableTreeNode)node.getParent();
        KeyValue joinMapping=new KeyValue((Column)parent.getValue(),(Column)node.getValue());
        joinMappings.add(joinMapping);
      }
    }
    return joinMappings;
    
  }
  
}
