/*
 * Asks the user to confirm, then deletes each selected report in turn through the connection and
 * notifies listeners after each successful deletion. A lock on any report stops the loop at that
 * report. Reports already deleted stay deleted and have already been announced. After an expired
 * session is handled successfully, the whole action runs again from the confirmation prompt.
 */
package com.dravilin.rb.gui.menu.menuaction.report;

import com.dravilin.rb.RBException;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.LockException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Report;
import com.dravilin.util.Trace;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

/**
 * Menu action which is responsible for deleting a report
 */
public class ReportDeleteAction extends RBAction<Report> {
    
    /**
     * No-argument constructor to populate all menu item information
     */
    public ReportDeleteAction() {
        super("Delete", RBResourceManager.getImageResource("edit_delete.gif"));
        putValue(SHORT_DESCRIPTION, "Delete selected report(s)");
        putValue(MNEMONIC_KEY, KeyEvent.VK_D);
        setLargeIcon(RBResourceManager.getImageResource("edit_delete_l.gif"));
    }
    
    /**
     * Attempts to delete selected report. If successful, notifies other
     * components that the currently selected report was changed.
     * @param e event firing event
     */
    public void actionPerformed(ActionEvent e) {
        String message = "";
        // The wording depends on the selection size; for example, three selected reports give
        // "delete these 3 reports".
        if (getSelectedItems().size() == 1) {
            message = "Are you sure you wish to delete report '" +  getSelectedItem().getName() + "'?";
        } else {
            message = "Are you sure you wish to delete these " + getSelectedItems().size() + " reports?";
        }
        int response = RBOptionPane.showConfirmDialog(getRB(), message, "Confirm report deletion", 
            RBOptionPane.YES_NO_OPTION, RBOptionPane.WARNING_MESSAGE);
        // Any answer other than YES cancels before anything is deleted.
        if (response != RBOptionPane.YES_OPTION) {
            return;
        }
        try {
            for (Report report : getSelectedItems()) {
                try {
                    // Deletion happens one report at a time, so a failure partway through leaves
                    // the earlier reports deleted.
                    getTCon().deleteReport(report);
                } catch (LockException e2) {
                    RBOptionPane.showMessageDialog(getRB(), "Could not delete report '" +  
                        report.getName() + "' because someone else has a lock on it!", 
                        "Object Locked", RBOptionPane.ERROR_MESSAGE);
                    Trace.debug("LockException: " + e2.getMessage());
                    return;
                }
                // Listeners are told about each report only after its own deletion succeeded.
                notifyActionListeners(report, RBActionEvent.Command.REPORT_DELETE);
            }            
        }  catch (AuthorizationException ex) {
            RBException.handleAuthorizationException(ex);
        } catch (ExpiredSessionException ex) {
            // On a true result the action re-runs over the current selection and asks for
            // confirmation again.
            if (RBException.handleExpiredSessionException(ex, getTCon())) {
                actionPerformed(e);
            }
        } catch (UnexpectedException ex) {
            RBException.handleGlobalError(ex);
        }
    }    
    
}
