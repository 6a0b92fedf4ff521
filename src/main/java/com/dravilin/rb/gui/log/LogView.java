/*
 * Shared base for log panels: holds the entry table, the current filter and the details-dialog
 * flag, and declares the refresh, details, popup and filter operations each concrete view
 * supplies.
 */
package com.dravilin.rb.gui.log;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rbservice.model.RBObject;
import com.dravilin.rbservice.model.log.LogFilter;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public abstract class LogView extends JPanel
{
    protected JTable table;     // Master table which displays the log entries
    protected boolean bDetailsOpen;
    protected LogFilter logFilter;

    public abstract void refresh();
    public abstract void fullRefresh();
    public abstract void launchLogDetails();
    public abstract void addPopup(int x, int y);
    public abstract void launchFilterFrame(TsunamiConn tcon);

    public JTable getTable()
    {
        return table;
    }

    public boolean isDetailsWindowOpen()
    {
        return bDetailsOpen;
    }

    public LogFilter getLogFilter() {return logFilter;}
    public void setLogFilter(LogFilter logFilter) { this.logFilter = logFilter; }
    
    /**
     * Selects the first row whose column 0 object has the given ID; if no row matches, for example
     * when the ID is -1, row 0 is selected, unless the table is empty.
     */
    public void selectEntryID(int entryID) {
		DefaultTableModel model = (DefaultTableModel)table.getModel();
		boolean entryFound = false;
        for (int i=0; i<model.getRowCount(); i++) {
        	RBObject entry = (RBObject)model.getValueAt(i,0);
        	if (entry.getId() == entryID) {
        		table.setRowSelectionInterval(i, i);
        		entryFound = true;
        		break;
        	}
        }
        if (!entryFound) {
            if (table.getRowCount() != 0) {
        	    table.setRowSelectionInterval(0, 0);
            }
        }		        	
    }
}
