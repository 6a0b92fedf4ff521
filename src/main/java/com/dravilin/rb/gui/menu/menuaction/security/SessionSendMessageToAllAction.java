/*
 * Asks the administrator for a text and sends it through the connection to all active remote
 * users. It ignores any selection. The text is cut to at most 100 characters before sending, and
 * service exceptions go to the shared RBException handlers.
 */
package com.dravilin.rb.gui.menu.menuaction.security;

import com.dravilin.rb.RBException;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rbservice.control.RBSession;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.util.Helper;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import javax.swing.Action;

public class SessionSendMessageToAllAction
	extends RBAction<RBSession>
{
	public SessionSendMessageToAllAction()
	{
		super("Message all Users",
			RBResourceManager.getImageResource("message.gif"));
		this.putValue(Action.SHORT_DESCRIPTION, "Send a message to all active remote users");
		this.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_M);
	}
	
	public void actionPerformed(ActionEvent event)
	{
		String message = RBOptionPane.showInputDialog(this.getRB(),
			"Message to send (100 chars max): ");
		// A cancelled or empty input ends the action before anything is sent; Helper.isEmpty
		// decides what counts as empty.
		if(Helper.isEmpty(message))
			return;
			
		try
		{
			// Caps the length at 100: a 140-character entry is sent as its first 100 characters,
			// and a 30-character entry is sent whole.
			int messageCap = message.length() > 100 ? 100 : message.length();
			this.getTCon().sendAdminMessageToAllUsers(message.substring(0, messageCap));
		}
		catch(AuthorizationException e)
		{
			RBException.handleAuthorizationException(e);
		}			
		catch(ExpiredSessionException e)
		{
			// If the handler renews the session, the action runs again from the start, so the
			// input dialog is shown again and the earlier text is not reused.
			boolean retry = RBException.handleExpiredSessionException(e, this.getTCon());
			if(retry)
				this.actionPerformed(event);
		}
		catch(UnexpectedException e)
		{
			RBException.handleGlobalError(e);
		}		
	}
}
// end of file
