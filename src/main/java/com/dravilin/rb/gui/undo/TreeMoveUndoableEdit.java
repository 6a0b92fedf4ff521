/*
 * Undoable record of moving one action node, kept as the same object, between positions in the
 * tree. Redo inserts it under the new parent at the new index, and undo inserts it under the old
 * parent at the old index. Each then selects the node and logs a move line to the effect frame.
 */
package com.dravilin.rb.gui.undo;

import com.dravilin.rb.gui.rule.EffectFrame;
import com.dravilin.rbservice.model.effect.EffectAction;

import javax.swing.JTree;
import javax.swing.tree.TreePath;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class TreeMoveUndoableEdit extends TreeUndoableEdit {
  private int oldIndex;
  private int newIndex;
  private EffectAction oldParent;
  private EffectAction newParent;
  private EffectAction node;
  private EffectFrame effectFrame;

  public TreeMoveUndoableEdit(JTree tree, EffectFrame effectFrame, EffectAction node, EffectAction oldParent, int oldIndex,
                          EffectAction newParent, int newIndex) {
    super(tree);
    setEffectFrame(effectFrame);
    setNode(node);
    setOldParent(oldParent);
    setOldIndex(oldIndex);
    setNewParent(newParent);
    setNewIndex(newIndex);
  }


  private void setEffectFrame(EffectFrame effectFrame) {
    this.effectFrame = effectFrame;
  }

  private void setNode(EffectAction node) {
    this.node = node;
  }

  private void setOldParent(EffectAction oldParent) {
    this.oldParent = oldParent;
  }

  private void setOldIndex(int oldIndex) {
    this.oldIndex = oldIndex;
  }

  private void setNewParent(EffectAction newParent) {
    this.newParent = newParent;
  }

  private void setNewIndex(int newIndex) {
    this.newIndex = newIndex;
  }

  public void redo() throws CannotRedoException {
    super.redo();
    // Unlike the cut and paste edit, no removeNodeFromParent call precedes this insertion; the
    // same node object is inserted directly under newParent.
    model.insertNodeInto(node, newParent, newIndex);
    tree.setSelectionPath(new TreePath(node.getPath()));
    String effectName = effectFrame.getEffect().getName();
    effectFrame.addLogEntry(effectName + " | action '" + node.getName() +"' move redone");
  }

  public void undo() throws CannotUndoException {
    super.undo();
    // This mirrors redo with the old parent and index; the stored indices must match the tree as
    // it stands when each call runs.
    model.insertNodeInto(node, oldParent, oldIndex);
    tree.setSelectionPath(new TreePath(node.getPath()));
    String effectName = effectFrame.getEffect().getName();
    effectFrame.addLogEntry(effectName + " | action '" + node.getName() +"' move undone");
  }


   public String getRedoPresentationName() {
    return "Redo effect action move";
  }

  public String getUndoPresentationName() {
    return "Undo effect action move";
  }
}
