/*
 * Defines the disabled-by-default "Refresh Appliance List" action for TsunamiConn selections, with
 * small and large refresh icons and L as its mnemonic key.
 */
package com.dravilin.rb.gui.menu.menuaction.appliance;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.menu.menuaction.RBAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public class ApplianceRefreshListAction extends RBAction<TsunamiConn>
{
	public ApplianceRefreshListAction()
	{
		super("Refresh Appliance List",
			  RBResourceManager.getImageResource("edit_refresh.gif"));
		putValue(SHORT_DESCRIPTION, "Refresh Appliance List");
		putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_L));

		setLargeIcon(RBResourceManager.getImageResource("edit_refresh_l.gif"));

		// The action starts disabled, so menus and toolbars show it greyed out until other code
		// calls setEnabled(true).
		setEnabled(false);
	}

	public void actionPerformed(ActionEvent event)
	{
	}
}
