/*
 * Lists the object locks held on the server, one row per lock, with the lock's object type, owner
 * and time. refresh replaces every row with the values of the map from tcon.getLocks. Two mediator
 * listeners for this connection keep the table current: LOCK_REFRESH_LIST refetches everything,
 * while LOCK_FORCE_RELEASE removes only the row whose label matches the event's object. Pressing
 * Delete gathers the selected objects and hands them to LockForceReleaseAction, and removeItem
 * later finds rows by matching the id and type of the label value in column 1.
 */
package com.dravilin.rb.gui.dataframe;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.ConsoleFrame;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.RBTableModel;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBPopupMenu;
import com.dravilin.rb.gui.menu.RBLockActionMenu;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rb.gui.menu.menuaction.RBActionFactory;
import com.dravilin.rb.gui.menu.menuaction.RBActionListener;
import com.dravilin.rb.gui.menu.menuaction.rbobject.LockForceReleaseAction;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Lock;
import com.dravilin.rbservice.model.RBObject;
import com.dravilin.rbservice.model.Rule;

import java.awt.Component;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.Icon;

public class RBLockDataFrame extends RBTabledDataFrame {
	private TsunamiConn tcon;
	
    public RBLockDataFrame(ConsoleFrame parent, TsunamiConn tcon) {
        super(parent, tcon);
        this.tcon = tcon;
        setTitle("Object Locks 0 item(s)");
        // Column 0 holds the Lock object itself and column 1 the display label, whose value
        // removeItem compares against.
        RBTableModel model = new RBTableModel(new Class[] {Lock.class, RBLabel.class, String.class, String.class, String.class});
        String[] columns = new String[] {"", "Object Locked", "Lock Type", "Lock Owner", "Locked Since"};
        model.setColumnIdentifiers(columns);
        setTableModel(model);
        setFixedColumnWidth(0, 18);
        setColumnWidth(1, 300);
        setColumnWidth(2, 100);
        setColumnWidth(3, 135);

        initActions(); 
    }    
    
    private void initActions() {
    	// A force release drops just the matching row instead of refetching the whole list from
    	// the server.
    	RBActionListener<RBObject> releaseListener = new RBActionListener<RBObject>() {
			@SuppressWarnings("unchecked")
			public void actionPerformed(RBActionEvent<RBObject> e) {
				removeItem(e.getSelectedItem());
			}
        };
        // Register the action listener with the event manager
        RBMediator.getInstance().registerActionListener(this.tcon, RBActionEvent.Command.LOCK_FORCE_RELEASE, releaseListener);    	

        RBActionListener<RBObject> refreshListener = new RBActionListener<RBObject>() {
			@SuppressWarnings("unchecked")
			public void actionPerformed(RBActionEvent<RBObject> e) {
				refresh();
			}
        };
        // Register the action listener with the event manager
        RBMediator.getInstance().registerActionListener(this.tcon, RBActionEvent.Command.LOCK_REFRESH_LIST, refreshListener);    	
    }
    
    public void show(Object object) {
        refresh();
        resetHeaders();
    }
    
    public void refresh() {
        tableModel.removeAll();
        table.getSelectionModel().removeListSelectionListener(lsl);
        
        // This empty map remains when a caught exception is handled without a retry, so no rows
        // are added.
        Map<Integer, Lock> locks = new HashMap<Integer, Lock>();
        try {
            locks = tcon.getLocks();
        } catch (AuthorizationException e) {
            RBException.handleAuthorizationException(e);
        } catch (ExpiredSessionException e) {
            // A true result retries the refresh, and this call then ends.
            if (RBException.handleExpiredSessionException(e, this.tcon)) {
                refresh();
                return;
            }
        } catch (UnexpectedException e) {
            RBException.handleGlobalError(e);
        }

        // Only the map values are used; the Integer keys play no part in building the rows.
        Iterator<Lock> ite = locks.values().iterator();
        while (ite.hasNext()) {
            Lock lock = ite.next();
            addItem(lock);
        }
        // The title is set here as well as in addItem, so a fetch that returns no locks still
        // shows a count of 0.
        setTitle("Object Locks " + table.getRowCount() + " item(s)");

        table.clearSelection();
        table.getSelectionModel().addListSelectionListener(lsl);
        table.repaint();
    }
    
    public void addItem(Object object) {
        Lock lock = (Lock) object;
        Vector<Object> data = new Vector<Object>();
        
        Icon icon = null;
        // An object type not listed below leaves icon null, so the label is shown without an icon.
        if ("DS".equals(lock.getObjectType())) {
            icon = RBResourceManager.getImageResource("datasource_db_plain.gif");
        }
        else if ("PROJECT".equals(lock.getObjectType())) {
            icon = RBResourceManager.getImageResource("project.gif");
        }
        else if ("RULE".equals(lock.getObjectType())) {
            icon = RBResourceManager.getImageResource("rule.gif");
        }
        else if ("REPORT".equals(lock.getObjectType())) {
            icon = RBResourceManager.getImageResource("report.gif");
        }
        else if ("USERFUNC".equals(lock.getObjectType())) {
            icon = RBResourceManager.getImageResource("function.gif");
        }
        else if ("DIAGRAM".equals(lock.getObjectType())) {
            icon = RBResourceManager.getImageResource("diagram.gif");
        }
        else if ("USER".equals(lock.getObjectType())) {
            icon = RBResourceManager.getImageResource("user_single.gif");
        }
        else if ("GROUP".equals(lock.getObjectType())) {
            icon = RBResourceManager.getImageResource("user_group.gif");
        }
        
        data.add(lock);
        
        String name = null;
        // Rule locks are cast to Rule so the project name can be added: rule "R1" in project "P"
        // is shown as "R1 (in project 'P')".
        if (lock.getObjectType().equals("RULE")) {
            Rule rule = (Rule) lock.getObject();
            name = rule.getName() + " (in project '" + rule.getProject().getName() + "')";
        }
        else {
            name = lock.getObject().getName();
        }
        
        // Exclusive locks carry the locked object so right-click actions work on it
        if (lock.getLockType().equals("X")) {
        	data.add(new RBLabel(name, icon, lock.getObject()));
        }
        else {
            // Non-exclusive rows keep the Lock itself as the label value instead of the locked
            // object.
            data.add(new RBLabel(name, icon, lock));
        }

        // Any lock type other than "X" is displayed as "Read-Only".
        data.add(lock.getLockType().equals("X") ? "Exclusive" : "Read-Only");
        
        data.add(lock.getUser().getName());
        // The time of the lock's last update fills the "Locked Since" column.
        data.add(formatDate(lock.getLastUpdated()));
        tableModel.addRow(data);
        setTitle("Object Locks " + table.getRowCount() + " item(s)");
    }

    @SuppressWarnings("unchecked")
    public void removeItem(Object object) {
        // The argument must be an RBObject; its id and type are compared with the value of each
        // row's column 1 label.
        RBObject rboject = (RBObject) object;
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            RBLabel label = (RBLabel) tableModel.getValueAt(i, 1); 
            RBObject tempObject = (RBObject) label.getValue();
            // Both id and type must match, so objects of different types that share an id are not
            // confused.
            if (tempObject.getId() == rboject.getId() && tempObject.getType().equals(rboject.getType())) {
                tableModel.removeRow(i);
                // Only the first matching row is removed; if nothing matches, the table is
                // unchanged apart from the selection being cleared and the title being reset.
                break;
            }
        }
        table.clearSelection();
        setTitle("Object Locks " + table.getRowCount() + " item(s)");
    }
    
    public void updateItem(Object object) {
    }
    
    protected void doubleClick(Object object) {
    }

    @SuppressWarnings("unchecked")
	public void showPopupMenu(Object source, int x, int y) {
        // The popup lists the actions for the locks selected at the time of the click.
        RBPopupMenu menu = RBLockActionMenu.getInstance().getPopupMenu(this.tcon, getSelectedItems(), false);
        menu.show((Component) source, x, y);
    }
    
    @SuppressWarnings("unchecked")
	public void showDynamicToolBar() {
        RBLockActionMenu.getInstance().updateConsoleToolBars(this.tcon, getSelectedItems());
    }
    
    // Releases the selected locks when the "Delete" key is used
    @SuppressWarnings("unchecked")
	protected void deleteKeyUsed() {
        // A LinkedHashSet keeps the selection order and drops duplicates; every selected item must
        // be an RBObject, or the cast fails.
        Set<RBObject> objects = new LinkedHashSet<RBObject>();
        Iterator<Object> ite = getSelectedItems().iterator();
        while (ite.hasNext()) {
            RBObject object = (RBObject) ite.next();
            objects.add(object);
        }
    
        // The shared release action is looked up by class and run directly, just as if the user
        // had chosen it from a menu.
        LockForceReleaseAction action = (LockForceReleaseAction) RBActionFactory.getInstance().getAction(LockForceReleaseAction.class);
        action.simulateActionPerformed(this.tcon, objects);
    }
    
    protected int getMinResizeWidth() {
        return 400;
    }
}
