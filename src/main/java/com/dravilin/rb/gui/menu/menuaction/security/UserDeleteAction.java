/*
 * Deletes the users selected in the list after one confirmation. It skips the user whose ID
 * matches the logged-in user and any user whose type is not "U". Each successful deletion is
 * reported to listeners with a USER_DELETE command. A lock conflict or any service exception ends
 * the loop, and an expired session can be renewed so that the action reruns.
 */
package com.dravilin.rb.gui.menu.menuaction.security;

import com.dravilin.rb.RBException;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.IllegalModificationException;
import com.dravilin.rbservice.exception.LockException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.User;
import com.dravilin.util.Trace;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import javax.swing.Action;
import javax.swing.JOptionPane;

public class UserDeleteAction
	extends RBAction<User>
{  
	/** Constructor */	
	public UserDeleteAction()
	{
		super("Delete", 
			RBResourceManager.getImageResource("edit_delete.gif"));
			
		this.putValue(Action.SHORT_DESCRIPTION, "Delete selected user");
		this.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_D);
		this.setLargeIcon(RBResourceManager.getImageResource("edit_delete_l.gif"));
	}


	public void actionPerformed(ActionEvent event)
	{
		String message = null;
		// Three selected users give "these 3 users"; one gives a prompt naming that user.
		int size = this.getSelectedItems().size();

		if(size > 1)
			message = "Are you sure you want to delete these " + size + " users?";
		else
			message = "Are you sure you want to delete user '"
				+ this.getSelectedItem().getName() + "'?";

		// Only JOptionPane.YES_OPTION proceeds; any other response returns before the loop.
		int response = RBOptionPane.showConfirmDialog(this.getRB(), message, 
			"Confirm user delete", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		if(response != JOptionPane.YES_OPTION)
			return;

		// Kept outside the try so the IllegalModificationException handler can name the user whose
		// deletion was refused.
		String name = null;
		try
		{
			Iterator iter = this.getSelectedItems().iterator();
			while(iter.hasNext())
			{
				User user = (User)iter.next();
				// name reference is only needed in case of error
				name = user.getName();

				// Matching IDs show an error dialog and continue with the next user; the loop does
				// not stop.
				if(this.getTCon().getUser().getId() == user.getId())
				{
					RBOptionPane.showMessageDialog(this.getRB(), "User '" + user.getName()
						+ "' cannot be deleted because someone is logged in using that username!",
						"Cannot delete user", JOptionPane.ERROR_MESSAGE);
					continue;
				}
				
				// Only standard ("U") users may be deleted
				if(!user.getUserType().equals("U"))
				{
					// User type B starts the message with "Built-in " and type S with "System ";
					// the name and the reason are appended below.
					if(user.getUserType().equals("B"))
						message = "Built-in ";
					else if(user.getUserType().equals("S"))
						message = "System ";

					message += "user '" + user.getName() + "' cannot be deleted.";
					
					RBOptionPane.showMessageDialog(this.getRB(),
						 message, "Cannot delete user", JOptionPane.ERROR_MESSAGE);
					continue;
				}
				
				try
				{
					// This call is wrapped in its own try so that a lock conflict gets a specific
					// dialog, while the other exceptions reach the outer handlers.
					this.getTCon().deleteUser(user);
				}
				catch(LockException e)
				{
					RBOptionPane.showMessageDialog(this.getRB(),
						"User '" + user.getName()
							+ "' could not be deleted because it is locked by someone else!",
						"Object Locked",
						JOptionPane.ERROR_MESSAGE);
					Trace.debug("LockException: " + e.getMessage());
					// Returning here ends the whole action, so the selected users after this one
					// are not attempted.
					return;
				}
				// Only users that deleteUser removed without throwing are announced, with one
				// event each.
				this.notifyActionListeners(user, 
					RBActionEvent.Command.USER_DELETE);					
			}
		}
		catch(IllegalModificationException e)
		{
			// The server's message is shown after a <br> marker, alongside the name recorded at
			// the top of the loop.
			RBOptionPane.showMessageDialog(this.getRB(), "User '"
				+ name + "' could not be deleted! Error reported:<br>" + e.getMessage(),
				"Cannot delete user", JOptionPane.ERROR_MESSAGE);
			Trace.warn("IllegalModificationException: " + e.getMessage());
		}		
		catch(AuthorizationException e)
		{
			RBException.handleAuthorizationException(e);
		}			
		catch(ExpiredSessionException e)
		{
			// A renewed session reruns actionPerformed, repeating the confirmation and walking the
			// selection from its first item.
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
