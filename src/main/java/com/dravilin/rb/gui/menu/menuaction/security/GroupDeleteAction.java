/*
 * Deletes the groups selected in the list after a single confirmation, and tells the action's
 * listeners about each deletion with a GROUP_DELETE command. A group is skipped with an error
 * dialog if the logged-in user belongs to it or if its type is not "U". A lock conflict or a
 * service exception ends the pass over the selection, so groups after the failing one are not
 * attempted. An expired session can be renewed, which reruns the whole action.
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
import com.dravilin.rbservice.model.Group;
import com.dravilin.util.Trace;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import javax.swing.Action;
import javax.swing.JOptionPane;

public class GroupDeleteAction
	extends RBAction<Group>
{  
	/** Constructor */	
	public GroupDeleteAction()
	{
		super("Delete", 
			RBResourceManager.getImageResource("edit_delete.gif"));
			
		this.putValue(Action.SHORT_DESCRIPTION, "Delete selected group");
		this.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_D);
		this.setLargeIcon(RBResourceManager.getImageResource("edit_delete_l.gif"));
	}


	public void actionPerformed(ActionEvent event)
	{
		String message = null;
		// The count picks the wording: with 3 groups selected the prompt reads "these 3 groups",
		// and with one selected it names that group through getSelectedItem.
		int size = this.getSelectedItems().size();

		if(size > 1)
			message = "Are you sure you want to delete these " 
				+ size + " groups?";
		else
			message = "Are you sure you want to delete group '"
				+ this.getSelectedItem().getName()
				+ "'?";

		int response = RBOptionPane.showConfirmDialog(this.getRB(), 
			message, "Confirm group delete", JOptionPane.YES_NO_OPTION, 
			JOptionPane.WARNING_MESSAGE);
		// Any answer other than Yes, including closing the dialog, returns before anything is
		// deleted.
		if(response != JOptionPane.YES_OPTION)
			return;

		// Holds the name of the group being processed so that the IllegalModificationException
		// handler, which sits outside the loop, can name it.
		String name = null;		
		try
		{
			Iterator iter = this.getSelectedItems().iterator();
			while(iter.hasNext())
			{
				Group group = (Group)iter.next();
				name = group.getName();
				
				// Check if the current user is a member of this group
				if(this.getTCon().getUser().getGroups().contains(group.getId()))
				{
					RBOptionPane.showMessageDialog(this.getRB(),
						"Group '" + group.getName()
						+ "' cannot be deleted because a member of that group is currently logged in!",
						"Cannot delete group",
						JOptionPane.ERROR_MESSAGE);
					// continue moves on to the next selected group instead of ending the batch.
					continue;
				}
					
				// Only standard ("U") groups may be deleted
				if(!group.getGroupType().equals("U"))
				{
					// Types A, E and S each get their own explanation for the error dialog below.
					if(group.getGroupType().equals("A"))
						message = "Administrators group cannot be deleted!";
					else if(group.getGroupType().equals("E"))
						message = "Everyone group cannot be deleted!";
					else if(group.getGroupType().equals("S"))
						message = "System group '" + group.getName()
							+ "' cannot be deleted!";
					
					RBOptionPane.showMessageDialog(this.getRB(),
						 message, "Cannot delete group", JOptionPane.ERROR_MESSAGE);
					continue;
				}

				try
				{
					this.getTCon().deleteGroup(group);
				}
				catch(LockException e)
				{
					RBOptionPane.showMessageDialog(this.getRB(),
						"Could not delete group '" + group.getName()
							+ "' because it is locked by someone else!",
						"Object Locked",
						JOptionPane.ERROR_MESSAGE);
					Trace.debug("LockException: " + e.getMessage());
					// Returning here leaves the remaining selected groups undeleted, and no event
					// is sent for this group.
					return;
				}
				// Listeners hear of a group only after deleteGroup returns without an exception,
				// with one event per deleted group.
				this.notifyActionListeners(group, 
					RBActionEvent.Command.GROUP_DELETE);
			}
		}
		catch(IllegalModificationException e)
		{
			RBOptionPane.showMessageDialog(this.getRB(), "Group '"
				+ name + "' could not be deleted because you are not allowed to delete built-in groups!",
				"Cannot delete group", JOptionPane.ERROR_MESSAGE);
			Trace.warn("IllegalModificationException: " + e.getMessage());
		}		
		catch(AuthorizationException e)
		{
			RBException.handleAuthorizationException(e);
		}			
		catch(ExpiredSessionException e)
		{
			// A retry starts actionPerformed over, so the confirmation is shown again and the
			// selection is walked from its first item.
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
