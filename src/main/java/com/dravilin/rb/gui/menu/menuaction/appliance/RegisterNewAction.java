/*
 * Registers a new appliance through the registration properties dialog. When the dialog reports a
 * change, it announces the newly created TsunamiConn to listeners.
 */
package com.dravilin.rb.gui.menu.menuaction.appliance;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.appliance.ApplianceRegistrationPropertiesDialog;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public class RegisterNewAction extends RBAction<TsunamiConn>
{
	public RegisterNewAction()
	{
		super("Register New Tsunami Appliance",
			  RBResourceManager.getImageResource("host_new.gif"));
		putValue(SHORT_DESCRIPTION, "Register a new appliance with Relationship Builder");
		putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_T));
	}

	public void actionPerformed(ActionEvent event)
	{
		// Passing null as the connection makes the dialog start a fresh registration instead of
		// editing an existing one.
		ApplianceRegistrationPropertiesDialog dialog = new ApplianceRegistrationPropertiesDialog(getRB(),
																								 null);

		// If the dialog comes back unmodified, for example when cancelled, no state changes and no
		// event is sent.
		if(dialog.isModified())
		{
			// This action's own connection is cleared before listeners receive the new connection
			// taken from the dialog.
			setTCon(null);
			notifyActionListeners(dialog.getNewTCon(), RBActionEvent.Command.APPLIANCE_NEW);
		}
	}
}
