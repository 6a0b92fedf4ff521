/*
 * Releases the lock on the selected object for users who can read it. actionPerformed computes the
 * same per-type readability flag as the acquire action and stops with an error if it is false. It
 * then stores the selection as the held object, calls releaseLock(true) and notifies listeners
 * with OBJECT_PROPERTIES. The force-release action drives this class once per object through
 * simulateActionPerformed.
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
 * Command to release a lock on the specified object.
 * <p>
 */
public class LockReleaseAction extends RBAction<RBObject> {
	public LockReleaseAction() {
		super("Release Lock", RBResourceManager.getImageResource("status_lock_grey.gif"));
		putValue(SHORT_DESCRIPTION, "Release a lock on this object");
		putValue(MNEMONIC_KEY, KeyEvent.VK_E);
	}
	
	public void actionPerformed(ActionEvent e) {
		// Types outside the six checked here keep true and are released without any readability
		// check.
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
	        RBOptionPane.showMessageDialog(getRB(), "You do not have permission to release lock on this object", "Not Authorized", JOptionPane.ERROR_MESSAGE);
	        return; }
		// Storing the selection first means releaseLock and the getObject() passed to listeners
		// refer to this object, not to whatever the action held before.
		setObject(getSelectedItem());
		releaseLock(true);
		notifyActionListeners(getObject(), RBActionEvent.Command.OBJECT_PROPERTIES);
	}
}
