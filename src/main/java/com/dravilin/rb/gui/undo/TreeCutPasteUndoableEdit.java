/*
 * Undoable record of a cut and paste of an action, where the pasted node is a separate object from
 * the one that was cut. Redo inserts the pasted node at its target and then removes the cut one.
 * Undo removes the pasted node and then puts the cut node back at its first place. Each step
 * selects the node now in the tree and logs a move to the effect frame.
 */
package com.dravilin.rb.gui.undo;

import com.dravilin.rb.gui.rule.EffectFrame;
import com.dravilin.rbservice.model.effect.EffectAction;

import javax.swing.JTree;
import javax.swing.tree.TreePath;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class TreeCutPasteUndoableEdit extends TreeUndoableEdit {
  private int oldIndex;
  private int newIndex;
  private EffectAction oldParent;
  private EffectAction newParent;
  /**
   * The node as it sat before the cut; newNode is the one placed by the paste.
   */
  private EffectAction oldNode;
  private EffectAction newNode;
  private EffectFrame effectFrame;

  public TreeCutPasteUndoableEdit(JTree tree, EffectFrame effectFrame, EffectAction oldNode, EffectAction oldParent, int oldIndex,
                                  EffectAction newNode, EffectAction newParent, int newIndex) {
    super(tree);
    setEffectFrame(effectFrame);
    setOldNode(oldNode);
    setNewNode(newNode);
    setOldParent(oldParent);
    setOldIndex(oldIndex);
    setNewParent(newParent);
    setNewIndex(newIndex);
  }


  private void setEffectFrame(EffectFrame effectFrame) {
    this.effectFrame = effectFrame;
  }

  private void setOldNode(EffectAction oldNode) {
    this.oldNode = oldNode;
  }

  private void setNewNode(EffectAction newNode) {
    this.newNode = newNode;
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
    // Insertion runs before removal, so newIndex counts oldNode as still present: for children
    // A,B,C with A cut and newIndex 2, the tree goes A,B,A',C and then B,A',C, leaving the pasted
    // node at index 1.
    model.insertNodeInto(newNode, newParent, newIndex);
    model.removeNodeFromParent(oldNode);
    tree.setSelectionPath(new TreePath(newNode.getPath()));
    String effectName = effectFrame.getEffect().getName();
    effectFrame.addLogEntry(effectName + " | action '" + newNode.getName() +"' move redone");
  }

  public void undo() throws CannotUndoException {
    super.undo();
    model.removeNodeFromParent(newNode);
    model.insertNodeInto(oldNode, oldParent, oldIndex);
    tree.setSelectionPath(new TreePath(oldNode.getPath()));
    String effectName = effectFrame.getEffect().getName();
    effectFrame.addLogEntry(effectName + " | action '" + oldNode.getName() +"' move undone");
  }

  public String getRedoPresentationName() {
    return "Redo effect action cut paste";
  }

  public String getUndoPresentationName() {
    return "Undo effect action cut paste";
  }
}
