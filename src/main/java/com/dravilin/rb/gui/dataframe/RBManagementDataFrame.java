/*
 * Shows a fixed navigation table of four management entries, Users, Groups, Sessions and Locks,
 * each with an icon and a description. The rows are filled once in the constructor and only while
 * the connection is connected; show just resets the headers. Double-clicking an entry asks the
 * parent console to switch to another view for this connection. The popup menu and toolbar come
 * from RBRootActionMenu.
 */
package com.dravilin.rb.gui.dataframe;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.ConsoleFrame;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.RBTableModel;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBPopupMenu;
import com.dravilin.rb.gui.menu.RBRootActionMenu;

import java.awt.Component;
import java.util.Vector;

public class RBManagementDataFrame extends RBTabledDataFrame {
	private TsunamiConn tcon;
	
    public RBManagementDataFrame(ConsoleFrame parent, TsunamiConn tcon) {
        super(parent, tcon);
        this.tcon = tcon;
        setTitle("Management 0 item(s)");
        // Column 0 is an icon label whose value is the entry name; column 1 is the description
        // text.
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
     * The entries are static, so showing the frame does not rebuild them.
     */
    public void show(Object object) {
        resetHeaders();
    }
    
    public void refresh() {
        tableModel.removeAll();
        table.getSelectionModel().removeListSelectionListener(lsl);
        
        // Add the management entries
        if (tcon.getStatus() == TsunamiConn.STATUS_CONNECTED) {
            addItem("Users");
            addItem("Groups");
            addItem("Sessions");
            addItem("Locks");
        }

        table.clearSelection();
        table.getSelectionModel().addListSelectionListener(lsl);
        table.repaint();
    }
    
    public void addItem(Object object) {
        String name = (String) object;
        Vector<Object> data = new Vector<Object>();
        
        // Each known name picks its own icon and description. An unrecognized name leaves data
        // empty, and the row is added with no cells.
        RBLabel label = null;
        if (name.equals("Users")) {
            label = new RBLabel(name, RBResourceManager.getImageResource("user_single.gif"), name);
            data.add(label);
            data.add("View and manage currently registered users");
        }
        else if (name.equals("Groups")) {
            label = new RBLabel(name, RBResourceManager.getImageResource("user_group.gif"), name);
            data.add(label);
            data.add("View and manage currently defined groups");
        }
        else if (name.equals("Sessions")) {
            label = new RBLabel(name, RBResourceManager.getImageResource("user_session.gif"), name);
            data.add(label);
            data.add("View and manage active sessions");
        }
        else if (name.equals("Locks")) {
            label = new RBLabel(name, RBResourceManager.getImageResource("status_lock.gif"), name);
            data.add(label);
            data.add("View and manage locked objects");
        }
        
        tableModel.addRow(data);
        setTitle("Management " + table.getRowCount() + " item(s)");
    }

    @SuppressWarnings("unchecked")
    public void removeItem(Object object) {  
    }
    
    public void updateItem(Object object) {
    }
    
    @SuppressWarnings("unchecked")
    protected void doubleClick(Object object) {
        // The argument is the entry name stored as the label value. Each known name maps to a
        // fixed view number passed to setConsoleView with this connection and a null third
        // argument. Any other name does nothing.
        String name = (String) object;
        if (name.equals("Users")) {
            parent.setConsoleView(7, this.tcon, null);
        }
        else if (name.equals("Groups")) {
            parent.setConsoleView(66, this.tcon, null);
        }
        else if (name.equals("Sessions")) {
            parent.setConsoleView(69, this.tcon, null);
        }
        else if (name.equals("Locks")) {
            parent.setConsoleView(70, this.tcon, null);
        }
    }
    
    @SuppressWarnings("unchecked")
    public void showPopupMenu(Object source, int x, int y) {
        // The menu is built from the entry names selected at the time of the click.
        RBPopupMenu menu = RBRootActionMenu.getInstance().getPopupMenu(this.tcon, getSelectedItems(), false);
        menu.show((Component) source, x, y);
    }

    @SuppressWarnings("unchecked")
    public void showDynamicToolBar() {
        RBRootActionMenu.getInstance().updateConsoleToolBars(this.tcon, getSelectedItems());
    }
    
    /**
     * The smallest width the frame can be resized to, 300, is smaller than the 600 set by the two
     * column widths.
     */
    protected int getMinResizeWidth() {
        return 300;
    }
}
