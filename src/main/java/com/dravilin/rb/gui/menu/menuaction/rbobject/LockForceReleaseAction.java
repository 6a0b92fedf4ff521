/*
 * Force-releases the locks on every selected object after a single yes/no confirmation. Each
 * object is handed to a new LockReleaseAction through simulateActionPerformed together with the
 * current connection. Listeners then get one LOCK_FORCE_RELEASE event per object.
 */
package com.dravilin.rb.gui.menu.menuaction.rbobject;

import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rbservice.model.RBObject;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;

/**
 * Command to forcefully release a lock on one or more lockable items. A
 * confirmation message box is displayed first.
 * <p>
 */
public class LockForceReleaseAction extends RBAction<RBObject> {
	public LockForceReleaseAction() {
		// TODO Create an force lock release image
		super("Release Lock", RBResourceManager.getImageResource("edit_delete.gif"));
		putValue(SHORT_DESCRIPTION, "Force the lock to be released on selected item(s)");
		putValue(MNEMONIC_KEY, KeyEvent.VK_R);
		setLargeIcon(RBResourceManager.getImageResource("edit_delete_l.gif"));
	}
	
	public void actionPerformed(ActionEvent e) {
		String message = null;
		// With 3 objects selected the prompt reads "these 3 objects"; with one selected, it names
		// that object.
		int size = getSelectedItems().size();
		if (size > 1)
			message = "Are you sure you want to release the lock on these " + size + " objects?";
		else
			message = "Are you sure you want to release the lock on '" + getSelectedItem().getName() + "'?";
		int response = RBOptionPane.showConfirmDialog(getRB(), message, "Confirm lock release", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		// Any answer other than Yes, including closing the dialog, cancels without touching any
		// lock.
		if (response != JOptionPane.YES_OPTION)
			return;
		for (RBObject tempObject : getSelectedItems()) {
			// A new LockReleaseAction is built for every object, so no action state carries over
			// between iterations; listeners are notified for each object whatever the release did.
			LockReleaseAction action = new LockReleaseAction();
			action.simulateActionPerformed(getTCon(), tempObject);
			notifyActionListeners(tempObject, RBActionEvent.Command.LOCK_FORCE_RELEASE);
		}
	}
}
