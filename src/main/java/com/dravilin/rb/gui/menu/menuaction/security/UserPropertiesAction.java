/*
 * Opens the user dialog on the user selected in the list. If the dialog reports a change, it
 * notifies listeners with the dialog's version of that user under the USER_PROPERTIES command, so
 * views can refresh the entry.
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

public class UserPropertiesAction
	extends RBAction<User>
{
	/** Constructor */	
	public UserPropertiesAction()
	{
		super("Properties", 
			RBResourceManager.getImageResource("edit_properties.gif"));

		this.putValue(Action.SHORT_DESCRIPTION, "View properties for this user");
		this.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_P);
		this.setLargeIcon(RBResourceManager.getImageResource("edit_properties_l.gif"));
	}

	public void actionPerformed(ActionEvent event)
	{
		// Passing the selected user puts the dialog in edit mode, where UserNewAction passes null
		// to create one.
		UserDialog frame = new UserDialog(this.getRB(), this.getTCon(), 
			this.getSelectedItem());
		// The event carries frame.getUser() rather than the original selection, so listeners see
		// the edited values.
		if(frame.isModified())
			this.notifyActionListeners(frame.getUser(), RBActionEvent.Command.USER_PROPERTIES);
	}
}
// end of file
