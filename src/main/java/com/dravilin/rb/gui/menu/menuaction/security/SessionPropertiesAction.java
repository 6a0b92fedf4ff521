/*
 * Declares a Properties entry for sessions with its label, icons and mnemonic. The constructor
 * disables the action and its handler does nothing, so choosing the entry has no effect.
 */
package com.dravilin.rb.gui.menu.menuaction.security;

import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rbservice.model.RBObject;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import javax.swing.Action;

public class SessionPropertiesAction
	extends RBAction<RBObject>
{
	public SessionPropertiesAction()
	{
		super("Properties", 
			RBResourceManager.getImageResource("edit_properties.gif"));
		this.putValue(Action.SHORT_DESCRIPTION, "View properties for selected session");
		this.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_L);
		this.setLargeIcon(RBResourceManager.getImageResource("edit_properties_l.gif"));
		// Disabling the action here greys out every menu item and button bound to it until
		// something calls setEnabled(true).
		this.setEnabled(false);
	}
	
	/**
	 * The body is empty, so even an enabled action would neither open a dialog nor notify
	 * listeners.
	 */
	public void actionPerformed(ActionEvent event)
	{
	}
}
// end of file
