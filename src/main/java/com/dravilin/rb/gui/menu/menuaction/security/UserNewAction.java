/*
 * Opens the user dialog with no existing user so that a new account can be created. When the
 * dialog reports a change, it passes the resulting user to the listeners with a USER_NEW command.
 */
package com.dravilin.rb.gui.menu.menuaction.security;

import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rb.gui.security.UserDialog;
import com.dravilin.rbservice.model.User;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import javax.swing.Action;

public class UserNewAction 
	extends RBAction<User>
{
	/** Constructor */
	public UserNewAction()
	{
		super("New User...", 
			RBResourceManager.getImageResource("user_single.gif"));
		this.putValue(Action.SHORT_DESCRIPTION, "Create a new user");
		this.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_U);
	}


	public void actionPerformed(ActionEvent event)
	{
		// null selects creation mode in the dialog; isModified is read immediately after
		// construction, so the dialog has closed by then.
		UserDialog frame = new UserDialog(this.getRB(), this.getTCon(),  null);
		// Cancelling or leaving the dialog unchanged sends no event.
		if(frame.isModified())
			this.notifyActionListeners(frame.getUser(), RBActionEvent.Command.USER_NEW);
	}
}
// end of file
