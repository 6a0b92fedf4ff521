/*
 * A menu and toolbar action that neither reads a selection nor contacts the server. It broadcasts
 * a SESSION_REFRESH_LIST command, and listeners registered on it reload the list of active user
 * sessions.
 */
package com.dravilin.rb.gui.menu.menuaction.security;

import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rbservice.control.RBSession;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import javax.swing.Action;

public class SessionRefreshListAction
	extends RBAction<RBSession>
{
	/** Constructor */
	public SessionRefreshListAction()
	{
		super("Refresh Session List",
			RBResourceManager.getImageResource("edit_refresh.gif"));
		this.putValue(Action.SHORT_DESCRIPTION, "Refresh a list of active user sessions");
		this.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_L);
		this.setLargeIcon(RBResourceManager.getImageResource("edit_refresh_l.gif"));
	}
	
	public void actionPerformed(ActionEvent event)
	{
		// No session is attached to the event, because the refresh covers the whole list and not
		// the selected items.
		this.notifyActionListeners(RBActionEvent.Command.SESSION_REFRESH_LIST);
	}
}
// end of file
