/*
 * Opens the appliance preferences dialog for the selected TsunamiConn, using P as the mnemonic key
 * and edit-properties icons.
 */
package com.dravilin.rb.gui.menu.menuaction.appliance;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.appliance.AppliancePropertiesDialog;
import com.dravilin.rb.gui.menu.menuaction.RBAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public class PreferencesAction extends RBAction<TsunamiConn>
{
	public PreferencesAction()
	{
		super("Preferences", RBResourceManager.getImageResource("edit_properties.gif"));
		putValue(SHORT_DESCRIPTION, "Edit appliance preferences");
		putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_P));

		setLargeIcon(RBResourceManager.getImageResource("edit_properties_l.gif"));
	}

	public void actionPerformed(ActionEvent event)
	{
		// No reference to the dialog is kept, and nothing is read back from it after construction.
		// Any handling of the result is left to the dialog itself.
		new AppliancePropertiesDialog(getRB(), getSelectedItem());
	}
}
