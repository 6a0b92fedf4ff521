package com.dravilin.rb.gui.menu.menuaction.report;

import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rbservice.model.Report;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

/**
 * Menu action which is responsible for refreshing a list of reports
 */
public class ReportRefreshListAction extends RBAction<Report> {
    
    /**
     * Adds the refresh entry with mnemonic L; no selection is needed.
     */
    public ReportRefreshListAction() {
        super("Refresh Report List", RBResourceManager.getImageResource("edit_refresh.gif"));
        putValue(SHORT_DESCRIPTION, "Refresh a list of reports");
        putValue(MNEMONIC_KEY, KeyEvent.VK_L);
        setLargeIcon(RBResourceManager.getImageResource("edit_refresh_l.gif"));
    }
    
    /**
     * Notifies other components to refresh the report list. 
     * @param e event firing event
     */    
    public void actionPerformed(ActionEvent e) {
        // Sends only the command with no report attached; the reload is left to the listeners.
        notifyActionListeners(RBActionEvent.Command.REPORT_REFRESH_LIST);    
    }
    
}
