/*
 * Base for undoable tree edits: stores the JTree and its model cast to DefaultTreeModel, so the
 * tree must use that model type or a ClassCastException is thrown.
 */
package com.dravilin.rb.gui.undo;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.undo.AbstractUndoableEdit;

public abstract class TreeUndoableEdit extends AbstractUndoableEdit {
  protected JTree tree;
  protected DefaultTreeModel model;

  public TreeUndoableEdit(JTree tree) {
    setTree(tree);
  }

  public void setTree(JTree tree) {
    this.tree = tree;
    model = (DefaultTreeModel) tree.getModel();
  }

  public JTree getTree() {
    return tree;
  }
}
