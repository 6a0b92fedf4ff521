/*
 * Base for undoable edits that target a single effect action, kept in a protected field that
 * subclasses read in undo and redo.
 */
package com.dravilin.rb.gui.undo;

import com.dravilin.rbservice.model.effect.EffectAction;

import javax.swing.undo.AbstractUndoableEdit;

public abstract class ActionUndoableEdit extends AbstractUndoableEdit {
  protected EffectAction action;

  public ActionUndoableEdit(EffectAction action) {
    setAction(action);
  }

  public void setAction(EffectAction action) {
    this.action = action;
  }

  public EffectAction getAction() {
    return action;
  }
}
