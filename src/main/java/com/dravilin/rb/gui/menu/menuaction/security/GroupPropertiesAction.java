/*
 * Shows the properties dialog for the selected group. If the dialog reports a change, it sends the
 * group as the dialog holds it to the listeners with a GROUP_PROPERTIES command, so views can
 * refresh that entry.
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

public class GroupPropertiesAction
	extends RBAction<Group>
{
	/** Constructor */	
	public GroupPropertiesAction()
	{
		super("Properties", 
			RBResourceManager.getImageResource("edit_properties.gif"));

		this.putValue(Action.SHORT_DESCRIPTION, "View properties for this group");
		this.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_P);
		this.setLargeIcon(RBResourceManager.getImageResource("edit_properties_l.gif"));
	}

	public void actionPerformed(ActionEvent event)
	{
		// The selected group is handed to the dialog, which reads it for editing, unlike
		// GroupNewAction, which passes null.
		GroupDialog frame = new GroupDialog(this.getRB(), this.getTCon(), 
			this.getSelectedItem());
		// The event carries frame.getGroup() rather than the selected item, so listeners get the
		// dialog's version of the group.
		if(frame.isModified())
			this.notifyActionListeners(frame.getGroup(), RBActionEvent.Command.GROUP_PROPERTIES);
	}
}
// end of file
