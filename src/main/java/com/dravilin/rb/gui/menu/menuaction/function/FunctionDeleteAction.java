/*
 * Deletes the user functions selected in the list after a yes/no confirmation, with one server
 * call per function through getTCon(). Each successful deletion is announced to action listeners
 * with FUNCTION_DELETE, so views can drop that item as the loop goes. A locked or still-referenced
 * function stops the loop: functions before it stay deleted and announced, and later ones are not
 * tried. Authorization, session and unexpected errors are handed to RBException, and an expired
 * session that gets renewed re-runs the whole action.
 */
package com.dravilin.rb.gui.menu.menuaction.function;

import com.dravilin.rb.RBException;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.DependencyException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.LockException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.UserFunction;
import com.dravilin.util.Trace;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public class FunctionDeleteAction extends RBAction<UserFunction> {

    public FunctionDeleteAction() {
        super("Delete", RBResourceManager.getImageResource("edit_delete.gif"));
        putValue(SHORT_DESCRIPTION, "Delete selected function(s)");
        putValue(MNEMONIC_KEY, KeyEvent.VK_D);
        setLargeIcon(RBResourceManager.getImageResource("edit_delete_l.gif"));
    }

    public void actionPerformed(ActionEvent event) {
        String message = null;
        // With more than one item selected the prompt gives only the count, so three selected
        // items yield "these 3 functions"; with one it names that function.
        int size = getSelectedItems().size();
        if (size > 1)
            message = "Are you sure you want to delete these " + size + " functions?";
        else
            message = "Are you sure you want to delete function '" + getSelectedItem().getName() + "'?";

        int response = RBOptionPane.showConfirmDialog(getRB(),
                                                      message,
                                                      "Confirm user function deletion",
                                                      RBOptionPane.YES_NO_OPTION,
                                                      RBOptionPane.WARNING_MESSAGE);
        // Any answer other than Yes, including closing the dialog, leaves every function
        // untouched.
        if (response != RBOptionPane.YES_OPTION)
            return;

        // Declared outside the try so the DependencyException handler can name the function whose
        // deletion failed.
        UserFunction function = null;
        try {
            for (UserFunction tempFunction : getSelectedItems()) {
                if (!(tempFunction instanceof UserFunction))
                    continue;
                function = tempFunction;

                try {
                    getTCon().deleteUserFunction(function);
                } catch (LockException e) {
                    RBOptionPane.showMessageDialog(getRB(), "Function '" + function.getName() + "' could not be deleted because it is locked by someone else!", "Object Locked", RBOptionPane.ERROR_MESSAGE);
                    Trace.debug("LockException: " + e.getMessage());
                    // Returning here ends the whole action, not just this iteration, so no later
                    // selected function is attempted.
                    return;
                }
                
                // Sent only after deleteUserFunction has returned, once per deleted function.
                notifyActionListeners(function, RBActionEvent.Command.FUNCTION_DELETE);
            }
        } catch (AuthorizationException e) {
            RBException.handleAuthorizationException(e);
        } catch (ExpiredSessionException e) {
            if (RBException.handleExpiredSessionException(e, getTCon())) {
                // The retry starts over, so the user is asked to confirm again and the current
                // selection is walked from its first item.
                actionPerformed(event);
            }
        } catch (UnexpectedException e) {
            RBException.handleGlobalError(e);
        } catch (DependencyException e) {
            // A DependencyException ends the loop here, so functions selected after this one are
            // not attempted.
            RBOptionPane.showMessageDialog(getRB(),
                                           "Function '" + function.getName() + "' could not be deleted because it is used by one or more rules!",
                                           "Object in Use",
                                           RBOptionPane.ERROR_MESSAGE);
        }
    }

}
