/*
 * Shows a fixed list of three logs as name and description rows, filled only while the connection
 * reports STATUS_CONNECTED. The constructor fills the table once; show only resets the headers, so
 * the rows change only when refresh is called again. Double-clicking a row passes the log name to
 * LogPropertiesAction with this connection.
 */
package com.dravilin.rb.gui.dataframe;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.ConsoleFrame;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.RBTableModel;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBPopupMenu;
import com.dravilin.rb.gui.menu.RBLogActionMenu;
import com.dravilin.rb.gui.menu.menuaction.RBActionFactory;
import com.dravilin.rb.gui.menu.menuaction.log.LogPropertiesAction;

import java.awt.Component;
import java.util.Vector;

public class RBLogDataFrame extends RBTabledDataFrame {
	private TsunamiConn tcon;
	
    public RBLogDataFrame(ConsoleFrame parent, TsunamiConn tcon) {
        super(parent, tcon);
        this.tcon = tcon;
        setTitle("Logs 0 item(s)");
        // Column 0 is an icon label carrying the log name; column 1 is plain description text.
        RBTableModel model = new RBTableModel(new Class[] {RBLabel.class, String.class});
        String[] columns = new String[] {"Name", "Description"};
        model.setColumnIdentifiers(columns);
        setTableModel(model);
        setColumnWidth(0, 150);
        setColumnWidth(1, 450);
        
        // Initial refresh
        refresh();
    }
    
    /**
     * show does not refetch, because the rows are static and were filled in the constructor.
     */
    public void show(Object object) {
        resetHeaders();
    }
    
    public void refresh() {
        tableModel.removeAll();
        table.getSelectionModel().removeListSelectionListener(lsl);
        
        // Add three logs
        if (tcon.getStatus() == TsunamiConn.STATUS_CONNECTED) {
            addItem("Activity Log");
            addItem("System Log");
            addItem("Security Log");
        }

        table.clearSelection();
        table.getSelectionModel().addListSelectionListener(lsl);
        table.repaint();
    }
    
    public void addItem(Object object) {
        String name = (String) object;
        Vector<Object> data = new Vector<Object>();
        
        // The label value is the name string itself, which matches the String cast in doubleClick.
        RBLabel label = new RBLabel(name, RBResourceManager.getImageResource("log.gif"), name);        
        data.add(label);
        // A name other than the three known ones gets only its label, with no description cell.
        if (name.equals("Activity Log")) {
            data.add("View rule execution process, including completed and queued rules");
        }
        else if (name.equals("System Log")) {
            data.add("View system messages and warnings sent out by the Tsunami appliance");
        }
        else if (name.equals("Security Log")) {
            data.add("View system messages and warnings sent out by the security manager");
        }
        tableModel.addRow(data);
        setTitle("Logs " + table.getRowCount() + " item(s)");
    }

    @SuppressWarnings("unchecked")
    public void removeItem(Object object) {  
    }
    
    public void updateItem(Object object) {
    }
    
    @SuppressWarnings("unchecked")
    protected void doubleClick(Object object) {
        // The name selects which log the properties action opens, for example "System Log".
        String name = (String) object;
        LogPropertiesAction action = (LogPropertiesAction) RBActionFactory.getInstance().getAction(LogPropertiesAction.class);
        action.simulateActionPerformed(this.tcon, name);
    }
    
    public void showPopupMenu(Object source, int x, int y) {
        // The popup is built from the log names currently selected.
        RBPopupMenu menu = RBLogActionMenu.getInstance().getPopupMenu(this.tcon, getSelectedItems(), false);
        menu.show((Component) source, x, y);
    }

    public void showDynamicToolBar() {
        RBLogActionMenu.getInstance().updateConsoleToolBars(this.tcon, getSelectedItems());
    }
    
    protected int getMinResizeWidth() {
        return 350;
    }
}
