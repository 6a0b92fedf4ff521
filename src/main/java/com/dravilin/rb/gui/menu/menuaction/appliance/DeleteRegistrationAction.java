/*
 * Removes a registered appliance after the user confirms with Yes. It closes the selected
 * TsunamiConn, then drops the appliance ID from the main window's appliance collection and from
 * the port, host and tunnel maps. Finally it notifies listeners with APPLIANCE_DELETE.
 */
package com.dravilin.rb.gui.menu.menuaction.appliance;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rbservice.util.ApplianceHostMap;
import com.dravilin.rbservice.util.AppliancePortMap;
import com.dravilin.rbservice.util.ApplianceTunnelMap;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public class DeleteRegistrationAction extends RBAction<TsunamiConn>
{
	public DeleteRegistrationAction()
	{
		super("Remove Appliance",
			  RBResourceManager.getImageResource("edit_delete.gif"));
		putValue(SHORT_DESCRIPTION, "Remove selected appliance from a list of registered appliances");
		putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_R));

		setLargeIcon(RBResourceManager.getImageResource("edit_delete_l.gif"));
	}

	public void actionPerformed(ActionEvent event)
	{
		String message = "Are you sure you want to remove appliance '" + getSelectedItem().getAlias() + "'?";

		int response = RBOptionPane.showConfirmDialog(getRB(), message, "Confirm appliance removal", RBOptionPane.YES_NO_OPTION, RBOptionPane.WARNING_MESSAGE);

		// Any response other than Yes aborts with nothing removed.
		if(response != RBOptionPane.YES_OPTION)
			return;

		// The connection is closed before any registry entry is removed, so the close still sees a
		// fully registered appliance.
		getSelectedItem().close();

		// Remove it from the list of appliances
		getRB().getAppliances().remove(getSelectedItem().getApplianceID());

		// Remove port/host/tunnel maps
		AppliancePortMap.removeAppliance(getSelectedItem().getApplianceID());
		// The port, host and tunnel maps are all keyed by the same appliance ID used for the
		// appliance collection above.
		ApplianceHostMap.removeAppliance(getSelectedItem().getApplianceID());
		ApplianceTunnelMap.removeAppliance(getSelectedItem().getApplianceID());

		// Listeners are notified last, after every registry entry is gone. The removed TsunamiConn
		// is passed as the event subject.
		notifyActionListeners(getSelectedItem(), RBActionEvent.Command.APPLIANCE_DELETE);
	}
}
