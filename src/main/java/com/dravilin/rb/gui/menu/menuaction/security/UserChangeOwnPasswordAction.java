/*
 * Looks up the logged-in user's full record by name through the connection and opens the
 * change-own-password dialog with it. Lookup failures are logged or passed to the shared handlers.
 * Only an expired session returns early; in every other case the dialog is opened afterwards.
 */
package com.dravilin.rb.gui.menu.menuaction.security;

import com.dravilin.rb.RBException;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.security.ChangeOwnPasswordDialog;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.FinderException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.User;
import com.dravilin.util.Trace;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import javax.swing.Action;

public class UserChangeOwnPasswordAction
	extends RBAction<User>
{
	/** Constructor */	
	public UserChangeOwnPasswordAction()
	{
		super("Change password", 
			RBResourceManager.getImageResource("key.gif"));

		this.putValue(Action.SHORT_DESCRIPTION, "Change your Relationship Builder password");
		this.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_P);
	}

	public void actionPerformed(ActionEvent event)
	{
		User user = null;
		try
		{
			// The session's user is re-fetched by name, so the dialog gets the record as the
			// server currently holds it.
			user = this.getTCon().getUserByName(this.getTCon().getUser().getName());
		}
		catch(AuthorizationException e)
		{
			// An authorization failure is only logged, and execution falls through to open the
			// dialog with user still null.
			Trace.warn("AuthorizationException on change own password: " + e.getMessage());
		}			
		catch(ExpiredSessionException e)
		{
			// The return after the retry check keeps the dialog from opening twice when the action
			// has been rerun, and from opening at all when it has not.
			boolean retry = RBException.handleExpiredSessionException(e, this.getTCon());
			if(retry)
				this.actionPerformed(event);
			return;
		}
		catch(FinderException e)
		{
			RBException.handleGlobalError(e);
		}
		catch(UnexpectedException e)
		{
			RBException.handleGlobalError(e);
		}
		
		// The dialog is opened with whatever the lookup produced, which is null if any exception
		// other than an expired session occurred.
		new ChangeOwnPasswordDialog(this.getRB(), this.getTCon(), user);		
	}
}
// end of file
