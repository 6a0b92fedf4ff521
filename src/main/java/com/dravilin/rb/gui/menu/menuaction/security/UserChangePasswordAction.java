/*
 * Opens the change-password dialog for the user selected in the list. If the dialog reports a
 * change, it notifies listeners with the dialog's user under the USER_PROPERTIES command, the same
 * command the properties action uses.
 */
package com.dravilin.rb.gui.menu.menuaction.security;

import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rb.gui.security.ChangePasswordDialog;
import com.dravilin.rbservice.model.User;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import javax.swing.Action;

public class UserChangePasswordAction
	extends RBAction<User>
{
	/** Constructor */	
	public UserChangePasswordAction()
	{
		super("Change Password", 
			RBResourceManager.getImageResource("key.gif"));

		this.putValue(Action.SHORT_DESCRIPTION, "Change password for selected user");
		this.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_P);
	}

	public void actionPerformed(ActionEvent event)
	{
		// The selected user goes to the dialog, and isModified is read right after construction,
		// so the dialog has finished by then.
		ChangePasswordDialog frame = new ChangePasswordDialog(this.getRB(), this.getTCon(), 
			this.getSelectedItem());
		// Listeners get frame.getUser() rather than the selection, so a view can update the entry
		// from the dialog's copy.
		if(frame.isModified())
			this.notifyActionListeners(frame.getUser(), RBActionEvent.Command.USER_PROPERTIES);
	}
}
// end of file
