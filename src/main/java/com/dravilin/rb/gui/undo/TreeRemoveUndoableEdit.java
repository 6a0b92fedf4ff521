/*
 * Undoable record of deleting an action node from the tree. Redo detaches the node again and
 * selects its former parent; undo puts the same node object back under that parent at the stored
 * index and selects it. Both log a delete line with the effect and action names to the effect
 * frame.
 */
package com.dravilin.rb.gui.undo;

import com.dravilin.rb.gui.rule.EffectFrame;
import com.dravilin.rbservice.model.effect.EffectAction;

import javax.swing.JTree;
import javax.swing.tree.TreePath;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class TreeRemoveUndoableEdit extends TreeUndoableEdit {
  private EffectAction parent;
  private EffectAction node;
  private int index;
  private EffectFrame effectFrame;

  public TreeRemoveUndoableEdit(JTree tree, EffectFrame effectFrame, EffectAction parent, int index,
                          EffectAction node) {
    super(tree);
    setEffectFrame(effectFrame);
    setParent(parent);
    setIndex(index);
    setNode(node);
  }

  private void setParent(EffectAction parent) {
    this.parent = parent;
  }

  private void setIndex(int index) {
    this.index = index;
  }

  private void setNode(EffectAction node) {
    this.node = node;
  }

  private void setEffectFrame(EffectFrame effectFrame) {
    this.effectFrame = effectFrame;
  }

   public void redo() throws CannotRedoException {
    super.redo();
    model.removeNodeFromParent(node);
    tree.setSelectionPath(new TreePath(parent.getPath()));
    String effectName = effectFrame.getEffect().getName();
    effectFrame.addLogEntry(effectName + " | action '" + node.getName() +"' delete redone");
  }

  public void undo() throws CannotUndoException {
    super.undo();
    // index is where the node sat before deletion and must not exceed the parent's current child
    // count, for example at most 3 for a parent with three children.
    model.insertNodeInto(node, parent, index);
    tree.setSelectionPath(new TreePath(node.getPath()));
    String effectName = effectFrame.getEffect().getName();
    effectFrame.addLogEntry(effectName + " | action '" + node.getName() +"' delete undone");
  }

   public String getRedoPresentationName() {
    return "Redo effect action remove";
  }

  public String getUndoPresentationName() {
    return "Undo effect action remove";
  }
}
