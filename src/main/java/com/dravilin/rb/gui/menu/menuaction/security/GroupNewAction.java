/*
 * Opens the group dialog with no existing group so that a new one can be created. When the dialog
 * reports a change, it passes the group that resulted to the listeners with a GROUP_NEW command.
 */
package com.dravilin.rb.gui.menu.menuaction.security;

import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rb.gui.security.GroupDialog;
import com.dravilin.rbservice.model.Group;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import javax.swing.Action;

public class GroupNewAction 
	extends RBAction<Group>
{
	/** Constructor */
	public GroupNewAction()
	{
		super("New Group...", 
			RBResourceManager.getImageResource("user_group.gif"));
		this.putValue(Action.SHORT_DESCRIPTION, "Create a new group");
		this.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_G);
	}


	public void actionPerformed(ActionEvent event)
	{
		// Passing null instead of a group sets up the dialog for creation; the code reads
		// isModified right after construction, so the dialog has finished by then.
		GroupDialog frame = new GroupDialog(this.getRB(), this.getTCon(),  null);
		// If the dialog is cancelled or left unchanged, no listener is notified.
		if(frame.isModified())
			this.notifyActionListeners(frame.getGroup(), RBActionEvent.Command.GROUP_NEW);
	}
}
// end of file
