/*
 * Ends the sessions selected in the session list after one confirmation. It skips the
 * administrator's own session and tells listeners about each session it ends with a
 * SESSION_TERMINATE command. A service exception stops the loop, so sessions after the failing one
 * are left running.
 */
package com.dravilin.rb.gui.menu.menuaction.security;

import com.dravilin.rb.RBException;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rbservice.control.RBSession;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import javax.swing.Action;
import javax.swing.JOptionPane;

public class SessionTerminateAction
	extends RBAction<RBSession>
{  
	/** Constructor */	
	public SessionTerminateAction()
	{
		super("Terminate", 
			RBResourceManager.getImageResource("edit_delete.gif"));
			
		this.putValue(Action.SHORT_DESCRIPTION, "Terminate selected session");
		this.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_T);
		this.setLargeIcon(RBResourceManager.getImageResource("edit_delete_l.gif"));
	}


	public void actionPerformed(ActionEvent event)
	{
		String message = null;
		// With more than one session selected the prompt shows the count; otherwise it names the
		// user of the single selected session.
		int size = this.getSelectedItems().size();

		if(size > 1)
			message = "Are you sure you want to terminate these " + size + " sessions?";
		else
			message = "Are you sure you want to terminate this session for user '"
				+ this.getSelectedItem().getUser().getName()
				+ "'?";

		// Only a Yes answer continues; No or closing the dialog returns without ending any
		// session.
		int response = RBOptionPane.showConfirmDialog(this.getRB(), message, 
			"Confirm session termination", JOptionPane.YES_NO_OPTION, 
			JOptionPane.WARNING_MESSAGE);
		if(response != JOptionPane.YES_OPTION)
			return;

		try
		{
			// Each selected session is processed in turn, and the loop runs through the whole
			// selection unless an exception interrupts it.
			Iterator iter = this.getSelectedItems().iterator();
			while(iter.hasNext())
			{
				RBSession session = (RBSession)iter.next();
				// The session IDs are compared with equals, so the connection's own session is
				// recognised by ID and skipped with an error dialog.
				if(this.getTCon().getSessionID().equals(session.getSessionID()))
				{
					RBOptionPane.showMessageDialog(this.getRB(), 
						"You cannot terminate your own session!",
						"Cannot terminate session", JOptionPane.ERROR_MESSAGE);
					continue;
				}
				
				// Listeners are notified only after terminateSession returns; if it throws, this
				// session and the rest are not announced.
				this.getTCon().terminateSession(session);
				this.notifyActionListeners(session, 
					RBActionEvent.Command.SESSION_TERMINATE);
			}			
		}
		catch(AuthorizationException e)
		{
			RBException.handleAuthorizationException(e);
		}			
		catch(ExpiredSessionException e)
		{
			// A successful renewal reruns the action, which shows the confirmation again and walks
			// the current selection from its start.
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
