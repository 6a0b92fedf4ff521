/*
 * Sends a message typed by the administrator to the single session selected in the list. The
 * destination session ID is read from the selection before the input dialog opens. The text is cut
 * to at most 100 characters, and the connection delivers it to that session.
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

public class SessionSendMessageoUserAction
	extends RBAction<RBSession>
{
	public SessionSendMessageoUserAction()
	{
		super("Message this User",
			RBResourceManager.getImageResource("message.gif"));
		this.putValue(Action.SHORT_DESCRIPTION, "Send a message to this remote user");
		this.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_M);
	}
	
	public void actionPerformed(ActionEvent event)
	{
		// The session ID is captured before the dialog opens, so the target is the session that
		// was selected when the action started.
		String destinationSessionID = this.getSelectedItem().getSessionID();
		String message = RBOptionPane.showInputDialog(this.getRB(),
			"Message to send (100 chars max): ");
		// Cancelling or entering nothing returns without sending, as Helper.isEmpty judges it.
		if(Helper.isEmpty(message))
			return;
			
		try
		{
			// A 250-character text becomes its first 100 characters, and shorter text is sent
			// unchanged.
			int messageCap = message.length() > 100 ? 100 : message.length();
			this.getTCon().sendAdminMessageToUser(destinationSessionID,
				message.substring(0, messageCap));
		}
		catch(AuthorizationException e)
		{
			RBException.handleAuthorizationException(e);
		}			
		catch(ExpiredSessionException e)
		{
			// On a retry the whole method reruns, so the selection is read and the message
			// prompted for again.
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
