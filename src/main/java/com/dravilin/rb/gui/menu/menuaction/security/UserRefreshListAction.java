/*
 * An action without server calls or selection handling that broadcasts a USER_REFRESH_LIST
 * command. Listeners registered on it reload the list of registered users, so all of the refresh
 * work happens in them.
 */
package com.dravilin.rb.gui.menu.menuaction.security;

import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rbservice.model.User;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import javax.swing.Action;

public class UserRefreshListAction
	extends RBAction<User>
{
	/** Constructor */
	public UserRefreshListAction()
	{
		super("Refresh User List",
			RBResourceManager.getImageResource("edit_refresh.gif"));
		this.putValue(Action.SHORT_DESCRIPTION, "Refresh a list of currently registered users");
		this.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_L);
		this.setLargeIcon(RBResourceManager.getImageResource("edit_refresh_l.gif"));
	}
	
	public void actionPerformed(ActionEvent event)
	{
		// No user is passed with the command, because the refresh applies to the whole list and
		// not to the selected items.
		this.notifyActionListeners(RBActionEvent.Command.USER_REFRESH_LIST);
	}
}
// end of file
