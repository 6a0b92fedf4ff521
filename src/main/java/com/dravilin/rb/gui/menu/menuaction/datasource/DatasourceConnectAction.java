/*
 * Tests the connection of the selected datasource through the action's connection object, first
 * loading the full datasource when the selected one is not loaded. On success it either notifies
 * action listeners or, when the caller set the no-notify flag, refreshes the datasource menu's
 * enabled states directly. Failures are shown in a dialog or passed to shared handlers. An expired
 * session re-runs the whole action once renewed, and a control flag can clear the selection after
 * a failed test.
 */
package com.dravilin.rb.gui.menu.menuaction.datasource;

import com.dravilin.rb.RBException;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.menu.RBDatasourceActionMenu;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rb.gui.menu.menuaction.RBActionFactory;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ConnectException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.FinderException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.util.Trace;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;

public class DatasourceConnectAction extends RBAction<Datasource> {
    public DatasourceConnectAction() {
        super("Connect", RBResourceManager.getImageResource("datasource_db_active.gif"));
        putValue(SHORT_DESCRIPTION, "Connect to this datasource");
        putValue(MNEMONIC_KEY, KeyEvent.VK_C);
    }

    public void actionPerformed(ActionEvent event) {
        // Permission is checked on the selected item before any server call; only the item
        // returned by getSelectedItem is handled, not the rest of a multi-selection.
        if (!getSelectedItem().isReadable()) {
            RBOptionPane.showMessageDialog(getRB(),
                    "You do not have permission to connect this datasource!",
                    "Not Authorized", JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (!getSelectedItem().isLoaded()) {
            try {
                // The loaded copy replaces the selection so the connection test and the listeners
                // below see the full object.
                setSelectedItem(getTCon().loadDatasource(getSelectedItem().getId()));
            } catch (AuthorizationException e) {
                RBException.handleAuthorizationException(e);
                return;
            } catch (ExpiredSessionException e) {
                // After a successful renewal the action recurses from the start and loads again;
                // the return stops this call either way, so a failed load never reaches the
                // connection test.
                if (RBException.handleExpiredSessionException(e, getTCon())) {
                    actionPerformed(event);
                }
                return;
            } catch (UnexpectedException e) {
                RBException.handleGlobalError(e);
                return;
            } catch (FinderException e) {
                RBOptionPane.showMessageDialog(getRB(),
                        "Could not view function properties because it has been deleted",
                        "Function Deleted", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }

        try {
            getTCon().testDatasourceConnection(getSelectedItem());
            // With DONT_NOTIFY_LISTENERS set the listeners are skipped, so the menu is refreshed
            // here instead, using the factory's shared instance's connection and selection rather
            // than this instance's.
            if (!isControlFlagSet(RBActionEvent.ControlFlag.DONT_NOTIFY_LISTENERS)) {
                notifyActionListeners(getSelectedItem(), RBActionEvent.Command.DATASOURCE_CONNECT);
            } else {
                DatasourceConnectAction commonDSConnectAction =
                        (DatasourceConnectAction) RBActionFactory.getInstance().getAction(DatasourceConnectAction.class);
                RBDatasourceActionMenu.getInstance().updateActionStates(
                        commonDSConnectAction.getTCon(),
                        commonDSConnectAction.getSelectedItems());
            }
            // Success returns here, so the reset step below runs only after a caught
            // connection-test failure.
            return;
        } catch (ConnectException e) {
            String message = "Could not connect to datasource (" +
                    getSelectedItem().getName() + ") [" +
                    getSelectedItem().getId() + "]: " + e.getMessage();
            RBOptionPane.showMessageDialog(getRB(),
                    message,
                    "Could not connect to Datasource",
                    JOptionPane.ERROR_MESSAGE);
            Trace.warn(message);
        } catch (AuthorizationException e) {
            RBException.handleAuthorizationException(e);
        } catch (ExpiredSessionException e) {
            // If renewal fails, control falls through to the reset step like any other test
            // failure.
            if (RBException.handleExpiredSessionException(e, getTCon())) {
                actionPerformed(event);
                return;
            }
        } catch (UnexpectedException e) {
            RBException.handleGlobalError(e);
        }

        // Failures in the load phase above return early and never reach this reset.
        if (isControlFlagSet(RBActionEvent.ControlFlag.RESET_SELECTED_ITEMS_ON_FAIL)) {
            setSelectedItem(null);
        }
    }
}
