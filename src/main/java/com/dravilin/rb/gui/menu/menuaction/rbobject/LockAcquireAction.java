/*
 * Takes a lock on the selected object when the user can read it. actionPerformed derives a
 * permission flag from the object's concrete type and shows an error and stops if the flag is
 * false. Otherwise it calls acquireLock, and only a successful lock notifies listeners with
 * OBJECT_PROPERTIES.
 */
package com.dravilin.rb.gui.menu.menuaction.rbobject;

import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.KeyValueFunction;
import com.dravilin.rbservice.model.Project;
import com.dravilin.rbservice.model.RBObject;
import com.dravilin.rbservice.model.Report;
import com.dravilin.rbservice.model.Rule;
import com.dravilin.rbservice.model.diagram.Diagram;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;

/**
 * Command to acquire a lock (if available, displays errors. Otherwise just
 * lets the object be available for editing).
 * <p>
 */
// TODO Look at Lock action to ensure integration into Lock action.
public class LockAcquireAction extends RBAction<RBObject> {
	public LockAcquireAction() {
		// TODO Create an acquire lock image
		super("Acquire Lock", RBResourceManager.getImageResource("status_lock_green.gif"));
		putValue(SHORT_DESCRIPTION, "Acquire a permanent lock on this object");
		putValue(MNEMONIC_KEY, KeyEvent.VK_A);
	}
	
	public void actionPerformed(ActionEvent e) {
		
		// Defaults to true, so any type outside the six listed below gets through without a
		// readability check. Each listed type uses its own isReadable; for example, an unreadable
		// Report yields false and the action stops.
		boolean checkPrivs = true;
        if (getSelectedItem() instanceof Datasource) {
            checkPrivs = ((Datasource)getSelectedItem()).isReadable();
        } else if (getSelectedItem() instanceof Report ) {
        	checkPrivs = ((Report)getSelectedItem()).isReadable();
        } else if (getSelectedItem() instanceof Project ) {
        	checkPrivs = ((Project)getSelectedItem()).isReadable();
        } else if (getSelectedItem() instanceof Rule ) {
        	checkPrivs = ((Rule)getSelectedItem()).isReadable();
        } else if (getSelectedItem() instanceof KeyValueFunction ) {
        	checkPrivs = ((KeyValueFunction)getSelectedItem()).isReadable();
        } else if (getSelectedItem() instanceof Diagram ) {
        	checkPrivs = ((Diagram)getSelectedItem()).isReadable();
        }
    
        if( !checkPrivs ) {
            RBOptionPane.showMessageDialog(getRB(), "You do not have permission to acquire lock on this object", "Not Authorized", JOptionPane.ERROR_MESSAGE);
            return; 
        }
		// The notification passes getObject(), the object held by the action, rather than the raw
		// selection.
		if (acquireLock(getSelectedItem()))
	        notifyActionListeners(getObject(), RBActionEvent.Command.OBJECT_PROPERTIES);
		// Otherwise, do nothing. Error already displayed
	}
}
