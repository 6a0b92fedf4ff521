/*
 * Opens the selected function in RBTransformFrame for viewing or editing. The selection is cast to
 * KeyValueFunction, refused when it is not readable, and loaded from the server when isLoaded() is
 * false, the loaded copy replacing the selection before the frame opens. If the frame reports a
 * change, its function replaces the selection and listeners receive FUNCTION_PROPERTIES.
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
import com.dravilin.rbservice.exception.FinderException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Function;
import com.dravilin.rbservice.model.KeyValueFunction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public class FunctionPropertiesAction extends RBAction<Function> {

    public FunctionPropertiesAction() {
        super("Properties", RBResourceManager.getImageResource("edit_properties.gif"));
        putValue(SHORT_DESCRIPTION, "View properties for selected function");
        putValue(MNEMONIC_KEY, KeyEvent.VK_P);
        setLargeIcon(RBResourceManager.getImageResource("edit_properties_l.gif"));
    }

    public void actionPerformed(ActionEvent event) {
        // The read check comes before any load, so an unreadable function causes no server call.
        if (!((KeyValueFunction) getSelectedItem()).isReadable()) {
            RBOptionPane.showMessageDialog(getRB(),
                    "You do not have read privileges for this function",
                    "Not Authorized",
                    RBOptionPane.ERROR_MESSAGE);
            return;
        }
        if (!((KeyValueFunction) getSelectedItem()).isLoaded()) {
            try {
                // Replacing the selection here means the frame below receives the loaded function
                // rather than the list entry.
                setSelectedItem(getTCon().loadUserFunction(getSelectedItem().getId()));
            } catch (AuthorizationException e) {
                RBException.handleAuthorizationException(e);
                return;
            } catch (ExpiredSessionException e) {
                // Each failure branch returns so the frame never opens on an unloaded function;
                // after a renewed session the recursive call has already done the whole job.
                if (RBException.handleExpiredSessionException(e, getTCon())) {
                    actionPerformed(event);
                }
                return;
            } catch (UnexpectedException e) {
                RBException.handleGlobalError(e);
                return;
            } catch (FinderException e) {
                // A FinderException from the load is reported as the function having been deleted.
                RBOptionPane.showMessageDialog(getRB(),
                                               "Could not view function properties because it has been deleted",
                                               "Function Deleted",
                                               RBOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        RBTransformFrame frame = new RBTransformFrame(getTCon(), (KeyValueFunction) getSelectedItem(), getRB());
        if (frame.isModified()) {
            setSelectedItem(frame.getFunction());
            notifyActionListeners(frame.getFunction(), RBActionEvent.Command.FUNCTION_PROPERTIES);
        }
    }

}
