/*
 * Undoable edit that flips an effect action's enabled flag: redo sets the stored state and undo
 * sets its negation, each only after the inherited check accepts the call.
 */
package com.dravilin.rb.gui.undo;

import com.dravilin.rbservice.model.effect.EffectAction;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class ActionStateUndoableEdit extends ActionUndoableEdit {
    private boolean state;


    public ActionStateUndoableEdit(EffectAction action, boolean state) {
        super(action);
        setState(state);
    }
    

    private void setState(boolean state) {
        this.state = state;
    }

    public void redo() throws CannotRedoException {
        super.redo();
        action.setEnabled(state);
    }

    public void undo() throws CannotUndoException {
        super.undo();
        // Undo assumes the flag was !state before the edit was made.
        action.setEnabled(!state);
    }
}
