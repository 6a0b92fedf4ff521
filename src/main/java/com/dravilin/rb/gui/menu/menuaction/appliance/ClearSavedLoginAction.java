/*
 * Defines a menu action that clears saved login details for the selected appliance by turning off
 * auto-login on its TsunamiConn.
 */
package com.dravilin.rb.gui.menu.menuaction.appliance;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.menu.menuaction.RBAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public class ClearSavedLoginAction extends RBAction<TsunamiConn>
{
	public ClearSavedLoginAction()
	{
		super("Clear saved login info",
			  RBResourceManager.getImageResource("blankIcon.gif"));
		putValue(SHORT_DESCRIPTION, "Clear saved appliance login information");
		putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_S));
	}

	public void actionPerformed(ActionEvent event)
	{
		// Only the auto-login flag is changed. The connection itself stays open or closed as it
		// was, and no action listeners are notified.
		getSelectedItem().setAutoLogin(false);
	}
}
