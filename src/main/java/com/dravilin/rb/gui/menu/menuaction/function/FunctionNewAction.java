/*
 * Creates a new user function by first asking the server connection whether the user may create
 * objects of type "USERFUNC", then opening RBTransformFrame with no function to edit. When the
 * frame reports a modification, the function it produced becomes the selection and listeners get
 * FUNCTION_NEW. Server errors from either step go to RBException handlers, and a renewed session
 * re-runs the action from the permission check.
 */
package com.dravilin.rb.gui.menu.menuaction.function;

import com.dravilin.rb.RBException;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.RBTransformFrame;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.InvalidInputException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.KeyValueFunction;

import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class FunctionNewAction extends RBAction<KeyValueFunction> {

    public FunctionNewAction() {
        super("New User Function...", RBResourceManager.getImageResource("function_new.gif"));
        putValue(SHORT_DESCRIPTION, "Create a new user-defined function");
        putValue(MNEMONIC_KEY, KeyEvent.VK_F);
        // Ctrl+F triggers the action on key press, because the last argument false turns off
        // onKeyRelease.
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F, Event.CTRL_MASK, false));
        setLargeIcon(RBResourceManager.getImageResource("function_l.gif"));
    }

    public void actionPerformed(ActionEvent event) {
        try {
            // Checked before the frame opens, so a user without rights gets the message without
            // the editor ever appearing.
            if (!getTCon().canCreateObject("USERFUNC")) {
                RBOptionPane.showMessageDialog(getRB(),
                                               "You are not authorized to create functions!",
                                               "Not Authorized",
                                               RBOptionPane.ERROR_MESSAGE);
                return;
            }
            RBTransformFrame frame = new RBTransformFrame(getTCon(), null, getRB());
            // A frame that reports no change leaves the selection as it was and notifies no one.
            if (frame.isModified()) {
                setSelectedItem(frame.getFunction());
                notifyActionListeners(frame.getFunction(), RBActionEvent.Command.FUNCTION_NEW);
            }
        } catch (AuthorizationException e) {
            RBException.handleAuthorizationException(e);
        } catch (ExpiredSessionException e) {
            if (RBException.handleExpiredSessionException(e, getTCon())) {
                actionPerformed(event);
            }
        } catch (UnexpectedException e) {
            RBException.handleGlobalError(e);
        } catch (InvalidInputException e) {
            // Invalid input is reported through the same global error handler as unexpected
            // errors.
            RBException.handleGlobalError(e);
        }
    }

}
