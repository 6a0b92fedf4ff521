package com.dravilin.rb.gui.menu.menuaction.report;

import com.dravilin.rb.RBException;
import com.dravilin.rb.gui.RBReportFrame;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.InvalidInputException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Report;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Menu action which is responsible for creating a new report
 */
public class ReportNewAction extends RBAction<Report> {
    
    /**
     * No-argument constructor to populate all menu item information
     */
    public ReportNewAction() {
        super("New Report...", RBResourceManager.getImageResource("report_new.gif"));        
        putValue(SHORT_DESCRIPTION, "Create a new report");
        putValue(MNEMONIC_KEY, KeyEvent.VK_R);
        // Ctrl+R invokes the action directly, while the R mnemonic works only inside the open
        // menu.
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.CTRL_MASK, false));
        setLargeIcon(RBResourceManager.getImageResource("report_l.gif"));        
    }
    
    /**
     * Creates a new report by opening modal RBReportFrame with a blank state.
     * If the user makes changes and hits OK, the new report is automatically
     * selected in the menu.
     * @param e event firing event
     */    
    public void actionPerformed(ActionEvent e) {
        try {
            // The create permission is checked first, so an unauthorized user never sees the blank
            // report frame.
            if (!getTCon().canCreateObject("REPORT")) {
                RBOptionPane.showMessageDialog(getRB(), "You are not authorized to create reports!",
                    "Not Authorized", RBOptionPane.ERROR_MESSAGE); 
                return;
            }            
            // A null report opens the frame blank, and the frame is modal, so the lines below run
            // only after it closes.
            RBReportFrame reportFrame = new RBReportFrame(getTCon(), null, getRB());        
            // Cancel leaves the frame unmodified, so nothing is selected or announced.
            if (reportFrame.isModified()) {
                setSelectedItem(reportFrame.getReport());
                notifyActionListeners(reportFrame.getReport(), RBActionEvent.Command.REPORT_NEW);
            }
        } catch (AuthorizationException ex) {
            RBException.handleAuthorizationException(ex);        
        } catch (ExpiredSessionException ex) {
            // After re-login the action restarts and repeats the permission check.
            if (RBException.handleExpiredSessionException(ex, getTCon())) {
                actionPerformed(e);
            }
        } catch (UnexpectedException ex) {
            RBException.handleGlobalError(ex);
        } catch (InvalidInputException ex) {
            // Invalid input goes to the same global error handler as unexpected failures.
            RBException.handleGlobalError(ex);
        }    
    }    
    
}
