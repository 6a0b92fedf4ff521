/*
 * Edits the registration properties of the selected appliance through the registration dialog.
 * Listeners are notified only when the dialog reports a change.
 */
package com.dravilin.rb.gui.menu.menuaction.appliance;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.appliance.ApplianceRegistrationPropertiesDialog;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public class RegistrationPropertiesAction extends RBAction<TsunamiConn>
{
	public RegistrationPropertiesAction()
	{
		super("Edit Registration Properties",
			  RBResourceManager.getImageResource("host_properties.gif"));
		putValue(SHORT_DESCRIPTION, "Edit registration properties for selected appliance");
		putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_E));
	}

	public void actionPerformed(ActionEvent event)
	{
		getSelectedItem().getHost();

		// Unlike RegisterNewAction, which passes null, this passes the existing selected
		// TsunamiConn so the dialog edits its registration in place.
		ApplianceRegistrationPropertiesDialog dialog = new ApplianceRegistrationPropertiesDialog(getRB(),
																								 getSelectedItem());

		// An unmodified dialog sends no event. On change, the same TsunamiConn is passed with
		// APPLIANCE_REGISTRATION_PROPERTIES, and no new connection is created.
		if(dialog.isModified())
		{
			notifyActionListeners(getSelectedItem(), RBActionEvent.Command.APPLIANCE_REGISTRATION_PROPERTIES);
		}
	}
}
