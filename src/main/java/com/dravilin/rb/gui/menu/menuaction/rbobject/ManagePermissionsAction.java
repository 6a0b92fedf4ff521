/*
 * Opens the permissions dialog for the selected object, for admin users only, and notifies
 * listeners with OBJECT_PROPERTIES when the dialog reports a change.
 */
package com.dravilin.rb.gui.menu.menuaction.rbobject;

import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rb.gui.security.PermissionsDialog;
import com.dravilin.rbservice.model.RBObject;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;

/**
 * Manage permissions action
 * <p>
 */
public class ManagePermissionsAction extends RBAction<RBObject> {
	public ManagePermissionsAction() {
		super("Manage Permissions", RBResourceManager.getImageResource("key.gif"));
		putValue(SHORT_DESCRIPTION, "Manage permissions for this object");
		putValue(MNEMONIC_KEY, KeyEvent.VK_M); // Manage Permissions
	}
	
	public void actionPerformed(ActionEvent e) {
		// Get permissions for object
		
		// First, check current state of user.
		if (!getTCon().isCurrentUserAdmin()) {
            // Non-admins are refused before the dialog is built, so it never opens for them.
            RBOptionPane.showMessageDialog(getRB(), "You are not authorized to manage permissions for objects!",
                    "Not Authorized", JOptionPane.ERROR_MESSAGE);
            return;
		}
		
		PermissionsDialog dialog = new PermissionsDialog(getRB(), getTCon(), getSelectedItem());
		// Listeners receive the dialog's object rather than the original selection, and only when
		// isModified is true, so an unchanged dialog triggers no refresh.
		if (dialog.isModified())
			// Change in permissions may have occurred
	        notifyActionListeners(dialog.getObject(), RBActionEvent.Command.OBJECT_PROPERTIES);
	}
}
