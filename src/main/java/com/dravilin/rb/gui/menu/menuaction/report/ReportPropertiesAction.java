package com.dravilin.rb.gui.menu.menuaction.report;

import com.dravilin.rb.RBException;
import com.dravilin.rb.gui.RBReportFrame;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.FinderException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Report;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

/**
 * Menu action which is responsible for displaying the properties of a report
 */
public class ReportPropertiesAction extends RBAction<Report> {
    
    public ReportPropertiesAction() {
        super("Properties", RBResourceManager.getImageResource("edit_properties.gif"));
        putValue(SHORT_DESCRIPTION, "Edit properties for selected report");
        putValue(MNEMONIC_KEY, KeyEvent.VK_P);
        setLargeIcon(RBResourceManager.getImageResource("edit_properties_l.gif"));
    }
    
    /**
     * Verifies object is loaded (otherwise load it) and opens a modal RBReportFrame
     * to display information about selected report. If changes are made to the report, and 
     * the user hits OK, it makes those changes and notifies other components that 
     * the currently selected report was changed.
     * @param e event firing event
     */
    public void actionPerformed(ActionEvent e) {
        // Read access is checked before any load, so an unreadable report is never fetched.
        if (!getSelectedItem().isReadable()) {
            RBOptionPane.showMessageDialog(getRB(), "You do not have read privileges for this report", 
                "Not Authorized", RBOptionPane.ERROR_MESSAGE);            
            return;
        }
        if (!getSelectedItem().isLoaded()) {
            try {
                // A partly loaded report is replaced in the selection by the fully loaded one, so
                // the frame and later actions see the full object.
                setSelectedItem(getTCon().loadReport(getSelectedItem().getId()));
            } catch (AuthorizationException ex) {
                RBException.handleAuthorizationException(ex);
                return;
            } catch (ExpiredSessionException ex) {
                if (RBException.handleExpiredSessionException(ex, getTCon())) {
                    // The rerun repeats the read check and the load; the return below keeps this
                    // call from also opening a frame.
                    actionPerformed(e);
                }
                return;
            } catch (UnexpectedException ex) {
                RBException.handleGlobalError(ex);
                return;
            } catch (FinderException ex) {
                RBOptionPane.showMessageDialog(getRB(), 
                "Could not view function properties because it has been deleted",
                "Function Deleted", RBOptionPane.ERROR_MESSAGE);
                return;        
            }
        }
        RBReportFrame reportFrame = new RBReportFrame(getTCon(), getSelectedItem(), getRB());        
        // Only an OK with changes updates the selection and notifies listeners, and the edited
        // report from the frame replaces the old object.
        if (reportFrame.isModified()) {
            setSelectedItem(reportFrame.getReport());
            notifyActionListeners(reportFrame.getReport(), RBActionEvent.Command.REPORT_PROPERTIES);
        }
    }
    
}
