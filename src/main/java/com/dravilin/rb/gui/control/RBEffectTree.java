/*
 * An editable Swing tree for building an effect expression. Nodes are created from a source node
 * by createLinkNode and placed by linkNode, or removed by deleteNode. getPopup builds a context
 * menu whose items report back to actionPerformed, which dispatches on the command string. Cut,
 * copy and paste go through the shared TClipboard singleton, and the Delete key uses the same
 * delete path. Function nodes keep their argument slots consistent: linking fills the first empty
 * placeholder, and deleting a non-recurring argument puts a placeholder back. Property dialogs
 * open over the JDialog or JFrame stored by the constructor.
 */
package com.dravilin.rb.gui.control;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBTransProperties;
import com.dravilin.rb.gui.RBTreeUtil;
import com.dravilin.rbservice.model.Column;
import com.dravilin.rbservice.model.Function;
import com.dravilin.rbservice.model.FunctionArg;
import com.dravilin.rbservice.model.cause.Cause;
import com.dravilin.rbservice.model.cause.TriggeredCause;
import com.dravilin.rbservice.model.component.AppliedFunction;
import com.dravilin.rbservice.model.component.AppliedResultSet;
import com.dravilin.rbservice.model.component.DynamicString;
import com.dravilin.rbservice.model.component.ResultSetVariable;
import com.dravilin.rbservice.model.component.ResultVariable;
import com.dravilin.util.ClipboardEvent;
import com.dravilin.util.ClipboardListener;
import com.dravilin.util.TClipboard;

import java.awt.Window;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The tree listens to its own keys for Delete and Escape, and to the popup items it creates in
 * getPopup; both constructors register it as its own key listener.
 */
public class RBEffectTree extends RBTree implements KeyListener, ActionListener {

  /**
   * Only a JDialog or JFrame is ever stored here, so every dialog launch checks for JDialog and
   * otherwise casts to JFrame.
   */
  private Window parent;
  private Cause cause;
  /**
   * When true, linkNode sets the key flag on the node that receives a new child; it starts false
   * and is changed only through setAlwaysUseKey.
   */
  private boolean bAlwaysUseKey;
  /**
   * These lists are not read here; they are handed unchanged, with the cause and tcon, to each
   * result-set frame launch.
   */
  private LinkedList globalVariables, localVariables;
  private TsunamiConn tcon;

  /**
   * The tree root is the model's root, cast to RBMutableTreeNode; the two constructors differ only
   * in the type of parent window.
   */
  public RBEffectTree(DefaultTreeModel model, Cause cause, LinkedList globalVariables, LinkedList localVariables, TsunamiConn tcon, JDialog parent) {
    super((RBMutableTreeNode)model.getRoot(),true);
    this.cause = cause;
    this.globalVariables = globalVariables;
    this.localVariables = localVariables;
    this.tcon = tcon;
    this.parent = parent;
    this.bAlwaysUseKey = false;
    addKeyListener(this);
  }

  public RBEffectTree(DefaultTreeModel model, Cause cause, LinkedList globalVariables, LinkedList localVariables, TsunamiConn tcon, JFrame parent) {
    super((RBMutableTreeNode)model.getRoot(),true);
    this.cause = cause;
    this.globalVariables = globalVariables;
    this.localVariables = localVariables;
    this.tcon = tcon;
    this.parent = parent;
    this.bAlwaysUseKey = false;
    addKeyListener(this);
  }

  /**
   * Needs a selection: without one it returns at once. item is set only when the event comes from
   * an RBMenuItem, and "Insert optional input" reads its Function from that item.
   */
  public void actionPerformed(ActionEvent e) {
    String id = e.getActionCommand();
    TreePath tp;
    tp = getSelectionPath();
    if (tp == null) return;
    RBMenuItem item = null;
    RBMutableTreeNode node = (RBMutableTreeNode)tp.getLastPathComponent();
    // Null for the root. Only "Insert optional input" uses it, and getPopup offers that item only
    // when the parent is a type-18 node.
    RBMutableTreeNode parentNode = (RBMutableTreeNode)node.getParent();

    if (e.getSource() instanceof RBMenuItem)
      item = (RBMenuItem)e.getSource();

    // Builds a type-15 node labelled "Constant" and opens in-place editing on it only if linkNode
    // accepted it.
    if (id.equals("Specify Constant")) {
      RBMutableTreeNode movedNode = new RBMutableTreeNode("Constant",15,"Constant");
    if (linkNode(movedNode, node))
      rename(movedNode);
    } else if (id.equals("Delete")) {
      deleteNode(node);
    } else if (id.equals("Edit")) {
      rename(node);
    } else if (id.equals("Cut")) {
      cutAction();
    } else if (id.equals("Copy")) {
      copyAction();
    } else if (id.equals("Paste")) {
      RBMutableTreeNode destNode = (RBMutableTreeNode)getSelectionPath().getLastPathComponent();
      pasteAction(destNode);
    } else if (id.equals("Properties")) {
      // Type-18 values are AppliedFunction and open the function properties dialog. Type-30 values
      // are AppliedResultSet: the result-set frame opens, then the label is rebuilt from the
      // node's existing AppliedResultSet.
      if (node.getType() == 18) {
        launchTransProp((AppliedFunction)node.getValue());
      }else if (node.getType() == 30) {
        AppliedResultSet result = (AppliedResultSet)node.getValue();
        launchResultSetProperties(result);
        renameResultNode(node,result);
      }
    } else if (id.equals("Add optional input")) {
      RBMutableTreeNode emptyNode = null;
      FunctionArg ta;
      Function function = ((AppliedFunction)node.getValue()).getFunction();
      // The child count is the index of the slot after the last child, so argumentAt picks the
      // argument for that position. With two non-recurring arguments and three children, index 3
      // resolves to the recurring argument.
      int index = node.getChildCount();
      // Appends the new placeholder at the end.
      ta = argumentAt(function, index);
      DefaultTreeModel model = (DefaultTreeModel)getModel();
      // Placeholders are type-20 nodes that carry their FunctionArg as value; the "- optional"
      // suffix marks them as not required.
      emptyNode = new RBMutableTreeNode("{" + ta.getName() + "} - optional", 20, ta);
      model.insertNodeInto(emptyNode,node,node.getChildCount());
      setSelectionPath(new TreePath(emptyNode.getPath()));
    } else if (id.equals("Insert optional input")) {
      RBMutableTreeNode emptyNode = null;
      FunctionArg ta;
      DefaultTreeModel model = (DefaultTreeModel)getModel();
      Function function = (Function)item.getValue();
      // The new placeholder goes right after the selected node.
      int index = parentNode.getIndex(node) + 1;
      ta = argumentAt(function, index);
      emptyNode = new RBMutableTreeNode("{" + ta.getName() + "} - optional", 20, ta);
      model.insertNodeInto(emptyNode,parentNode,index);
      setSelectionPath(new TreePath(emptyNode.getPath()));
    } else if (id.equals("Pre-update value")) {
      // The flag is applied to every selected path, not only the node used for dispatch.
      TreePath[] paths = getSelectionPaths();
      for (int i = 0; i < paths.length; i++) {
        node = (RBMutableTreeNode)paths[i].getLastPathComponent();
        node.setPre(true);
      }
      this.repaint();
    } else if (id.equals("Post-update value")) {
      TreePath[] paths = getSelectionPaths();
      for (int i = 0; i < paths.length; i++) {
        node = (RBMutableTreeNode)paths[i].getLastPathComponent();
        node.setPre(false);
      }
      this.repaint();
      node.setPre(false);
      this.repaint();
    }
  }

    /**
     * Rebuilds the label from getResultNodeName; reload makes the model redraw the node with the
     * new text.
     */
    public void renameResultNode(RBMutableTreeNode node, AppliedResultSet ars) {
      String nodeName = getResultNodeName(ars);
      node.setText(nodeName);
      DefaultTreeModel model = (DefaultTreeModel)getModel();
      model.reload(node);
    }


/**
 * Label is "resultSet.result", plus an index suffix when there is an expression. A single String
 * token "3" gives "orders.total (index = 3)". More than one token, or a non-String first token,
 * gives "(index = dynamic)". With no expression there is no suffix.
 */
public static String getResultNodeName(AppliedResultSet ars) {
  ResultSetVariable resultSet = ars.getResult().getResultSet();
  ResultVariable result = ars.getResult();
  DynamicString expression = ars.getExpression();
  String nodeName = resultSet.getName() + "." + result.getName();
  if (expression != null) {
    String indexString;
  if (expression.size() > 1 || !(expression.getTokens().get(0) instanceof String)) {
    indexString = "dynamic";
  } else {
    indexString = (String)expression.getTokens().get(0);
  }
  nodeName += " (index = " + indexString + ")";
  }
  return nodeName;
}

  /**
   * Returns a new node built from sourceNode by type, or null when a dialog is cancelled or the
   * type is not handled here. For type 12 the value is a Function: RBTreeUtil builds an
   * applied-function subtree. If the function has required parameters, the properties dialog
   * opens, and the node is dropped unless it reports a change.
   */
  public RBMutableTreeNode createLinkNode(RBMutableTreeNode sourceNode) {
    RBMutableTreeNode movedNode = null;
    DefaultTreeModel model = (DefaultTreeModel)getModel();
    if (sourceNode.getType() == 12) {
      FunctionArg ta = null;
      Function function = (Function)sourceNode.getValue();
      movedNode = RBTreeUtil.createNodeFromEmptyTransform(function);
      RBTreeUtil.expandAll(this,movedNode);
      if (function.isHasRequiredParams()) {
        RBTransProperties transProp = null;
        if (parent instanceof JDialog)
          transProp = new RBTransProperties((JDialog)parent,(AppliedFunction)movedNode.getValue());
        else
          transProp = new RBTransProperties((JFrame)parent,(AppliedFunction)movedNode.getValue());
        if (!transProp.isChanged())
          return null;
      }

    } else if (sourceNode.getType() == 16 || sourceNode.getType() == 30) {
      AppliedResultSet ars = null;
      ResultSetVariable resultSet = null;
      ResultVariable result;
      // Copies text, type and value. For a result whose set is assigned, the value is replaced
      // below by an AppliedResultSet.
      movedNode = new RBMutableTreeNode(sourceNode.getText(),sourceNode.getType(),sourceNode.getValue());
      // On a DB trigger with operation "DEL" the new node starts as pre-update, the same choice
      // getPopup locks in for DEL.
      if (cause.getType() == "DB" && ((TriggeredCause)cause).getOperationType().equals("DEL"))
        movedNode.setPre(true);
      if (sourceNode.getValue() instanceof ResultVariable) {
        result = (ResultVariable)sourceNode.getValue();
        // Only a result whose result set exists and is assigned is wrapped. Reserved results are
        // wrapped directly. Others go through the result-set frame, and a null return cancels the
        // link. Otherwise the node keeps the bare ResultVariable.
        if (result.getResultSet() != null && result.getResultSet().isAssigned()) {
          if (result.isReserved()) {
            ars = new AppliedResultSet(result);
            movedNode.setValue(ars);
          } else {
            ars = launchResultSetProperties(result);
            if (ars == null) return null;
          }
          resultSet = result.getResultSet();
          movedNode.setValue(ars);
          // Reserved results get the plain "set.result" label; others go through renameResultNode,
          // which can add the index suffix.
          if (result.isReserved()) {
            movedNode.setText(resultSet.getName() + "." + result.getName());
          } else {
            renameResultNode(movedNode,ars);
          }
        }
      }
    } else if (sourceNode.getType() == 36) {
      movedNode = new RBMutableTreeNode(sourceNode.getText(),36,sourceNode.getValue());
    }
    return movedNode;
  }

  /**
   * Inserts movedNode under node, or in place of a placeholder, and returns whether it did. Types
   * 16, 30, 36 and 15 never take children. A type-17 node takes only one child. A type-18 node is
   * refused when it is full.
   */
  public boolean linkNode(RBMutableTreeNode movedNode, RBMutableTreeNode node) {
    DefaultTreeModel model = (DefaultTreeModel)getModel();
    RBMutableTreeNode parentNode = (RBMutableTreeNode)node.getParent();
    RBMutableTreeNode selectNode = movedNode;
    // Default position is after the last child; a placeholder target replaces this with the
    // placeholder's own index.
    int nodes = model.getChildCount(node);
    if (node.getType() == 16 ||
       node.getType() == 30 ||
       node.getType() == 36 ||
       node.getType() == 15) {
      return false;
    } else if (node.getType() == 18) {
      Function function = ((AppliedFunction)node.getValue()).getFunction();
      // Children here include placeholders, so reaching getMaxInputs refuses the link before any
      // placeholder is looked at.
      if (node.getChildCount() == function.getMaxInputs()) {
        return false;
      }
      // link into the first empty argument placeholder, if any
      RBMutableTreeNode subNode;
      // The first type-20 child becomes the target. If there is none, node stays the function and
      // the new node is appended at the end.
      for (Enumeration en = node.children(); en.hasMoreElements(); ) {
        subNode = (RBMutableTreeNode)en.nextElement();
        if (subNode.getType() == 20) {
          node = subNode;
          parentNode = (RBMutableTreeNode)node.getParent();
          break;
        }
      }
    } else if (node.getType() == 17) {
      if (node.getChildCount() > 0) {
        return false;
      }
    }

    // The placeholder's index becomes the insert position, the placeholder is detached, and its
    // parent becomes the target. The next sibling, if any, is selected so the following link fills
    // the next slot. Example: a placeholder at index 1 of three children is replaced at index 1,
    // and the child that was at index 2 gets the selection.
    if (node.getType() == 20) {
      nodes = parentNode.getIndex(node);
      if (node.getNextSibling() != null)
        selectNode = (RBMutableTreeNode)node.getNextSibling();
      node.removeFromParent();
      node = parentNode;
    }

    // A column from a table other than the trigger's table gets that table's full name appended to
    // its label; this casts the cause to TriggeredCause.
    if (movedNode.getType() == 16) {
      Column column = (Column)movedNode.getValue();
      if (!column.getTable().equals(((TriggeredCause)cause).getTable()))
        movedNode.setText(movedNode.getText() + " (" + column.getTable().getFullName() + ")");
    }

    // A newly inserted function with arguments selects its first argument, so it can be filled
    // next.
    if (movedNode.getType() == 18) {
      if (movedNode.getChildCount() > 0) {
        selectNode = (RBMutableTreeNode)movedNode.getFirstChild();
      }
    }
    model.insertNodeInto(movedNode,node,nodes);
    if (bAlwaysUseKey) {
      node.setKey(true);
    }
    // The placeholder was detached directly on the node, not through the model, so the whole
    // parent subtree is reloaded to redraw it.
    model.reload(node);

    RBTreeUtil.expandAll(this,node);
    setSelectionPath(new TreePath(selectNode.getPath()));
    return true;
  }

  /**
   * Only the listed value types and type-20 placeholders are handled; other types are left alone.
   * Under a non-function parent the node is removed, and the parent's key flag is cleared and the
   * parent selected. Under a function, the argument at the node's index decides what happens.
   */
  public void deleteNode(RBMutableTreeNode node) {
    DefaultTreeModel model = (DefaultTreeModel)getModel();
    RBMutableTreeNode emptyNode = null;
    RBMutableTreeNode parentNode = (RBMutableTreeNode)node.getParent();
    if (node.getType() == 16 ||
        node.getType() == 18 ||
        node.getType() == 15 ||
        node.getType() == 30 ||
        node.getType() == 36 ||
        node.getType() == 33) {
      if (parentNode.getType() != 18) {
        parentNode.setKey(false);
        model.removeNodeFromParent(node);
        setSelectionPath(new TreePath(parentNode.getPath()));
        // The shared clipboard is reset after each removal of a value node.
        TClipboard.getInstance().fireResetContents();
      } else {
        int index = parentNode.getIndex(node);
        FunctionArg ta = null;
        AppliedFunction at = (AppliedFunction)parentNode.getValue();
        Function function = at.getFunction();
        ta = argumentAt(function, index);
        // A recurring argument is removed outright with no placeholder. A non-recurring one is
        // replaced at the same index. Example: with getMinInputs 2, index 1 leaves "{name}" and
        // index 2 leaves "{name} - optional".
        if (ta.isRecurring()) {
          parentNode.setKey(false);
          model.removeNodeFromParent(node);
          setSelectionPath(new TreePath(parentNode.getPath()));
          TClipboard.getInstance().fireResetContents();
        } else {
          // leave an empty placeholder for the non-recurring argument
          if (index >= function.getMinInputs())
            emptyNode = new RBMutableTreeNode("{" + ta.getName() + "} - optional", 20, ta);
          else
            emptyNode = new RBMutableTreeNode("{" + ta.getName() + "}", 20, ta);
          model.removeNodeFromParent(node);
          model.insertNodeInto(emptyNode,parentNode,index);
          setSelectionPath(new TreePath(emptyNode.getPath()));
          TClipboard.getInstance().fireResetContents();
        }
      }
    } else if (node.getType() == 20) {
        // Removing a placeholder leaves the slot empty and selects the owning function node.
        RBMutableTreeNode functionNode = (RBMutableTreeNode)node.getParent();
        model.removeNodeFromParent(node);
        setSelectionPath(new TreePath(functionNode.getPath()));
    }
  }


  /**
   * Switches the whole tree to editable, then opens the cell editor on this node's path.
   */
  public void rename(RBMutableTreeNode node) {
    TreePath tp = new TreePath(node.getPath());
    setEditable(true);
    startEditingAtPath(tp);
  }

  /**
   * The cut itself is deferred. The selected nodes, sorted by row so they keep display order, are
   * faded and stored with a listener. When a paste is made, pastingContent deletes each cut node
   * through deleteNode, so argument slots get placeholders back. resetContent unfades them.
   */
  private void cutAction() {
    int rowsTemp[] = getSelectionRows();
    int rows[];
    rows = rowsTemp;
    Arrays.sort(rows);
    DefaultTreeModel model = (DefaultTreeModel)getModel();
    final ArrayList cutList = new ArrayList();
    // Clears any earlier clipboard contents before the new list is registered.
    TClipboard.getInstance().fireResetContents();
        for(int i = 0; i < rows.length; i++) {
          TreePath tp = getPathForRow(rows[i]);
          RBMutableTreeNode node = (RBMutableTreeNode)tp.getLastPathComponent();
          node.setFaded(true);
          cutList.add(node);
        }
    repaint();
    TClipboard.getInstance().setContents(cutList,this,new ClipboardListener() {
      public boolean pastingContent(ClipboardEvent e) {
        JTree destTree = (JTree)e.getSource();
        Iterator i;
        RBMutableTreeNode node;
        RBMutableTreeNode selNode = (RBMutableTreeNode)destTree.getSelectionPath().getLastPathComponent();
        i = cutList.iterator();
        while (i.hasNext()) {
          node = (RBMutableTreeNode)i.next();
          // Skips nodes that are already detached, for example by an earlier delete in the same
          // list.
          if (node.getParent() != null)
            deleteNode(node);
        }
        return true;
      }

      public void pastedContent(ClipboardEvent e) {
      }

      public void resetContent(ClipboardEvent e) {
        Iterator i = cutList.iterator();
        while(i.hasNext()) {
          RBMutableTreeNode node = (RBMutableTreeNode)i.next();
          node.setFaded(false);
        }
      }
    });
  }

  /**
   * Like cutAction, but the nodes are neither faded nor given a listener. The nodes themselves are
   * stored, and paste clones them.
   */
  private void copyAction() {
    int rowsTemp[] = getSelectionRows();
    int rows[];
    rows = rowsTemp;
    Arrays.sort(rows);
    DefaultTreeModel model = (DefaultTreeModel)getModel();
    final ArrayList copyList = new ArrayList();
    TClipboard.getInstance().fireResetContents();
        for(int i = 0; i < rows.length; i++) {
          TreePath tp = getPathForRow(rows[i]);
          RBMutableTreeNode node = (RBMutableTreeNode)tp.getLastPathComponent();
          copyList.add(node);
        }
    repaint();
    TClipboard.getInstance().setContents(copyList);
  }

  /**
   * Returns false unless the clipboard's first entry is a tree node. A faded destination is one of
   * the nodes being cut, so pasting into it is refused with an error and the clipboard is reset.
   * Each mutable entry is unfaded, cloned and linked into the destination. linkNode's result is
   * not checked, and the clipboard is reset afterwards.
   */
  private boolean pasteAction(RBMutableTreeNode destNode) {
    if (!(TClipboard.getInstance().getFirst() instanceof RBMutableTreeNode))
      return false;
    if (destNode.isFaded()) {
      RBOptionPane.showMessageDialog(this, "Cannot move input(s): The destination node is the same as the source node.", "Error Moving Input", RBOptionPane.ERROR_MESSAGE);
      TClipboard.getInstance().fireResetContents();
      return false;
    }

    Iterator i = TClipboard.getInstance().getContents().iterator();
    while (i.hasNext()) {
      RBMutableTreeNode node = (RBMutableTreeNode)i.next();
      if (isMutable(node)) {
        node.setFaded(false);
        RBMutableTreeNode cNode = (RBMutableTreeNode)node.clone();
        linkNode(cNode,destNode);
      }
    }
    TClipboard.getInstance().fireResetContents();
    return true;
  }

  /**
   * The first section depends on the node type. "Insert optional input" appears for children of a
   * function. Cut, Copy, Paste, Delete, Edit and Properties always appear, and each is enabled by
   * its own rule.
   */
  public JPopupMenu getPopup(RBMutableTreeNode node) {
    JPopupMenu pMenu = new JPopupMenu();
    RBMutableTreeNode parentNode = (RBMutableTreeNode)node.getParent();
    RBMenuItem item;
    int index;
    boolean bMutable = false;
    String opID =null;
    TriggeredCause triggeredCause;
    // opID is read only for a DB cause; the type-16 branch uses it.
    if (cause.getType() == "DB") {
      triggeredCause = (TriggeredCause)cause;
      opID = triggeredCause.getOperationType();
    }

    bMutable = isMutable(node);

    if (node.getType() == 18) {
      Function function = ((AppliedFunction)node.getValue()).getFunction();
      item = new RBMenuItem("Add optional input",node.getType(),function, null);
      if (node.getChildCount() >= function.getMaxInputs()) {
        item.setEnabled(false);
      }
      item.addActionListener(this);
      pMenu.add(item);
      pMenu.addSeparator();
    } else if (node.getType() == 16) {
      JMenu valueMenu = new RBMenu("Pre/Post value");
      JRadioButtonMenuItem jitem = new JRadioButtonMenuItem("Pre-update value");
      jitem.addActionListener(this);
      valueMenu.add(jitem);
      JRadioButtonMenuItem jitem2 = new JRadioButtonMenuItem("Post-update value");
      jitem2.addActionListener(this);
      valueMenu.add(jitem2);
      // "INS" locks the choice to post-update and "DEL" to pre-update. For "UPD" the choice
      // follows node.isPre and stays changeable.
      if (opID.equals("INS")) {
        jitem2.setSelected(true);
        jitem.setEnabled(false);
        jitem2.setEnabled(false);
      } else if (opID.equals("DEL")) {
        jitem.setSelected(true);
        jitem.setEnabled(false);
        jitem2.setEnabled(false);
      } else if (opID.equals("UPD")) {
        if (node.isPre()) {
          jitem.setSelected(true);
        }else {
          jitem2.setSelected(true);
        }
      }
      pMenu.add(valueMenu);
      pMenu.addSeparator();
    } else if (node.getType() == 20 ||
               node.getType() == 17 ||
               node.getType() == 0 ||
               node.getType() == 33) {
      item = new RBMenuItem("Specify Constant",node.getType(),node, null);
      item.addActionListener(this);
      // A type-0 node accepts a constant only if allowConstants and it has no child; types 17 and
      // 33 only while they are empty.
      if (node.getType() == 0 && (!node.allowConstants() || node.getChildCount() > 0)) {
          item.setEnabled(false);
      }
      if ((node.getType() == 17 ||
          node.getType() == 33) && node.getChildCount() > 0)
        item.setEnabled(false);
      pMenu.add(item);
      pMenu.addSeparator();
    }

    if (parentNode != null && parentNode.getType() == 18) {
      Function function = ((AppliedFunction)parentNode.getValue()).getFunction();
      item = new RBMenuItem("Insert optional input",node.getType(),function, null);
      index = parentNode.getIndex(node) + 1;
      // Example: a function with getMinInputs 2 and getMaxInputs 4. A child at index 0 gives index
      // 1, which is below 2, so the item is disabled. A child at index 1 with three siblings gives
      // index 2, and the count 3 is below 4, so it is enabled.
      if (index < function.getMinInputs() || parentNode.getChildCount() >= function.getMaxInputs()) {
        item.setEnabled(false);
      }
      item.addActionListener(this);
      pMenu.add(item);
      pMenu.addSeparator();
    }

    item = new RBMenuItem("Cut",node.getType(),node, null);
    item.addActionListener(this);
    if (!bMutable)
      item.setEnabled(false);
    pMenu.add(item);
    item = new RBMenuItem("Copy",node.getType(),node, null);
    item.addActionListener(this);
    if (!bMutable)
      item.setEnabled(false);
    pMenu.add(item);
    item = new RBMenuItem("Paste",node.getType(),node,null);
    // Paste needs a non-empty clipboard and a target that can take a node: a placeholder, a
    // type-17 node, or an empty type-33 node.
    if (!TClipboard.getInstance().isEmpty() &&
        (node.getType() == 20 ||
         node.getType() == 17 ||
        (node.getType() == 33 && node.getChildCount() == 0)))
      item.setEnabled(true);
    else
      item.setEnabled(false);
    item.addActionListener(this);
    pMenu.add(item);
    pMenu.addSeparator();
    item = new RBMenuItem("Delete",node.getType(),node, null);
    item.addActionListener(this);
    if (!bMutable)
      item.setEnabled(false);
    pMenu.add(item);
    item = new RBMenuItem("Edit",node.getType(),node, null);
    item.addActionListener(this);
    // The empty statement keeps Edit enabled for types 15 and 33 only.
    if (node.getType() == 15 || node.getType() == 33)
      ;
    else
      item.setEnabled(false);
    pMenu.add(item);
    pMenu.addSeparator();
    item = new RBMenuItem("Properties",node.getType(),node, null);
    item.addActionListener(this);
    // Result-set nodes get Properties only when the result is not reserved and its set allows
    // multiple rows. Function nodes always get it, and every other value disables it.
    if (node.getValue() instanceof AppliedResultSet) {
      AppliedResultSet rs = (AppliedResultSet)node.getValue();
      if (rs.getResult().isReserved() || !rs.getResult().getResultSet().isAllowMultipleRows())
        item.setEnabled(false);
    } else if (!(node.getValue() instanceof AppliedFunction)) {
      item.setEnabled(false);
    }
    pMenu.add(item);
    return pMenu;
  }

  /**
   * Delete removes each selected node that isMutable allows. Escape resets the shared clipboard
   * and repaints.
   */
  public void keyPressed(KeyEvent e) {
    if (e.getKeyCode() == KeyEvent.VK_DELETE) {
      TreePath[] paths = getSelectionPaths();
      if (paths == null) return;
      for (int i = 0; i < paths.length; i++) {
        RBMutableTreeNode node = (RBMutableTreeNode)paths[i].getLastPathComponent();
        if (isMutable(node)) {
          deleteNode(node);
        }
      }
    } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
      TClipboard.getInstance().fireResetContents();
      repaint();
    }
  }

  public void keyReleased(KeyEvent e) {}

  public void keyTyped(KeyEvent e) {}

  /**
   * Opens the function properties dialog over whichever window type the parent is.
   */
  public void launchTransProp(AppliedFunction at) {
    RBTransProperties transProp = null;
    if (parent instanceof JDialog)
      transProp = new RBTransProperties((JDialog)parent,at);
    else
      transProp = new RBTransProperties((JFrame)parent,at);
  }

  /**
   * Both overloads pass the cause, the variable lists and the connection to the RBMediator
   * singleton and return its AppliedResultSet; createLinkNode treats null as a cancel.
   */
  public AppliedResultSet launchResultSetProperties(AppliedResultSet ars) {
    if (parent instanceof JDialog)
      return RBMediator.getInstance().launchResultSetFrame((JDialog)parent,ars,cause, globalVariables, localVariables, tcon);
    else
      return RBMediator.getInstance().launchResultSetFrame((JFrame)parent,ars,cause, globalVariables, localVariables, tcon);
  }

  public AppliedResultSet launchResultSetProperties(ResultVariable result) {
    if (parent instanceof JDialog)
      return RBMediator.getInstance().launchResultSetFrame((JDialog)parent,result,cause, globalVariables, localVariables, tcon);
    else
      return RBMediator.getInstance().launchResultSetFrame((JFrame)parent,result,cause, globalVariables, localVariables, tcon);
  }

  public void setAlwaysUseKey(boolean bAlwaysUseKey) {
    this.bAlwaysUseKey = bAlwaysUseKey;
  }

  /**
   * The listed value types always count as mutable. Any other node counts only as an optional
   * child of a function, meaning its index is at least getMinInputs. With a minimum of 2, a
   * placeholder at index 2 is mutable and one at index 1 is not.
   */
  private boolean isMutable(RBMutableTreeNode node) {
    if (node.getType() == 18 ||
        node.getType() == 16 ||
        node.getType() == 36 ||
        node.getType() == 33 ||
        node.getType() == 30 ||
        node.getType() == 15)
      return true;
    else {
      RBMutableTreeNode parent = (RBMutableTreeNode)node.getParent();
      if (parent != null && parent.getType() == 18) {
        AppliedFunction function = (AppliedFunction)parent.getValue();
        if (parent.getIndex(node) >= function.getFunction().getMinInputs())
          return true;
      }
      return false;
    }
  }

  @Override
  public void drop(DropTargetDropEvent dtde) {
    ArrayList contents = TClipboard.getInstance().getContents();
    RBMutableTreeNode sourceNode = (RBMutableTreeNode)contents.get(0);
    // The drop itself is handled by RBTree.
    super.drop(dtde);
  }

  /**
   * The empty body means this tree starts no drags of its own.
   */
  @Override
  public void dragGestureRecognized(DragGestureEvent e) { }

  /**
   * The function argument for an input at the given index. Indexes past the non-recurring
   * arguments map to the single recurring argument at getNonRecurringArgCount(). With args
   * [a, b, c] and two non-recurring, index 4 resolves to c.
   */
  private static FunctionArg argumentAt(Function function, int index) {
    if (index < function.getNonRecurringArgCount()) {
      return (FunctionArg)function.getFunctionArgs().toArray()[index];
    }
    return (FunctionArg)function.getFunctionArgs().toArray()[function.getNonRecurringArgCount()];
  }
}
