/*
 * Shows every appliance connection known to the parent's parent frame as one row. The row holds a
 * label with the connection's alias and an icon picked from its status. Unlike the per-connection
 * frames, it takes no connection and registers no listeners. The constructor fills the table at
 * once, and refresh rebuilds it on show. Popup menu and toolbar pass the selected connection and
 * the selection to the appliance action menu.
 */
package com.dravilin.rb.gui.dataframe;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.ConsoleFrame;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.RBTableModel;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBPopupMenu;
import com.dravilin.rb.gui.menu.RBApplianceActionMenu;

import java.awt.Component;
import java.util.Vector;

/**
 * Displays the list of Tsunami appliances
 */
public class RBGroupDataFrame extends RBTabledDataFrame {

    public RBGroupDataFrame(ConsoleFrame parent) {
        super(parent);

        setTitle("Tsunami Appliances 0 item(s)");

        // Set up the table model
        RBTableModel model = new RBTableModel(new Class[] { RBLabel.class });
        String[] columns = { "Name" };
        model.setColumnIdentifiers(columns);
        setTableModel(model);

        // The table is filled at construction, before show is ever called.
        refresh();
    }

    /**
     * Show this frame
     */
    public void show(Object item) {
        refresh();
        resetHeaders();
    }

    public void refresh() {
        tableModel.removeAll();
        table.getSelectionModel().removeListSelectionListener(lsl);
        // Rows follow the iteration order of the appliance map's values.
        for (TsunamiConn tcon : parent.parent.getAppliances().values())
        {
        	addItem(tcon);
        }
        table.clearSelection();
        table.getSelectionModel().addListSelectionListener(lsl);
        table.repaint();
    }

    public void addItem(Object item) {
        TsunamiConn tcon = (TsunamiConn)item;
        Vector data = new Vector();
        RBLabel label;
        
        // Status 3: unknown, 2: inactive, otherwise active
        if(tcon.getStatus()==TsunamiConn.STATUS_UNKNOWN)
        	label = new RBLabel(tcon.getAlias(),RBResourceManager.getImageResource("host_unknown.gif"),tcon);
        else if(tcon.getStatus()==TsunamiConn.STATUS_DISCONNECTED)
	    	label = new RBLabel(tcon.getAlias(),RBResourceManager.getImageResource("host_inactive.gif"),tcon);
	    else
	        label = new RBLabel(tcon.getAlias(),RBResourceManager.getImageResource("host_active.gif"),tcon);
        
        // The connection is kept as the label's value; removeItem and the menus read it back from
        // column 0.
        data.add(label);
        tableModel.addRow(data);
        setTitle("Tsunami Appliances "+table.getRowCount()+" item(s)");
    }

    public void removeItem(Object item) {
        TsunamiConn tcon = (TsunamiConn)item;
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            RBLabel label = (RBLabel)tableModel.getValueAt(i,0);
            TsunamiConn tempTCon = (TsunamiConn)label.getValue();
            // Rows match by appliance id using equals, and only the first matching row is removed.
            if (tempTCon.getApplianceID().equals(tcon.getApplianceID())) {
                tableModel.removeRow(i);
                break;
            }
        }
        table.clearSelection();
        setTitle("Tsunami Appliances "+table.getRowCount()+" item(s)");
    }

    /**
     * Does nothing, so a status change only shows up through refresh, or through removing and
     * re-adding the row.
     */
    public void updateItem(Object item)
    {

    }

    public void showPopupMenu(Object source,int x,int y) {
        // The single selected item is cast to a connection and passed along with the full
        // selection.
        RBPopupMenu menu = RBApplianceActionMenu.getInstance().getPopupMenu((TsunamiConn)getSelectedItem(),getSelectedItems(),false);
        menu.show((Component)source, x,y);
    }

    public void showDynamicToolBar() {
        RBApplianceActionMenu.getInstance().updateConsoleToolBars((TsunamiConn)getSelectedItem(),getSelectedItems());
    }

    protected void doubleClick(Object object) {
        TsunamiConn tcon = (TsunamiConn)object;
        // The parent console switches to another view for the double-clicked connection.
        parent.setConsoleView(2,tcon,null);
    }


    protected int getMinResizeWidth() {
        return 150;
    }
}
