/*
 * Disconnects from the selected appliance. If rule frames are open for it, the user must confirm
 * first, and those frames are closed. Log frames are then closed, the connection is closed,
 * listeners get APPLIANCE_DISCONNECT, and the appliance menu's action states are refreshed from
 * the factory's shared DisconnectAction.
 */
package com.dravilin.rb.gui.menu.menuaction.appliance;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.menu.RBApplianceActionMenu;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rb.gui.menu.menuaction.RBActionFactory;
import com.dravilin.util.Trace;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public class DisconnectAction extends RBAction<TsunamiConn>
{
	public DisconnectAction()
	{
		super("Disconnect", RBResourceManager.getImageResource("host_inactive.gif"));
		putValue(SHORT_DESCRIPTION, "Disconnect from appliance");
		putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_D));
	}

	public void actionPerformed(ActionEvent event)
	{
		try
		{
			// When no rule frames are open, the disconnect goes ahead without asking.
			if(getMediator().openedRuleFramesExist(getSelectedItem()))
			{
				int respose = RBOptionPane.showConfirmDialog(getRB(),
															 "You currently have rules opened on this appliance. Are you sure you want to disconnect?",
															 "Confirm Disconnect",
															 RBOptionPane.YES_NO_OPTION, RBOptionPane.WARNING_MESSAGE);
				// Any answer other than Yes returns before any frame or connection is touched.
				if(respose != RBOptionPane.YES_OPTION)
				{
					// User cancelled.
					return;
				}

				// User decided to disconnect.
				getMediator().closeRuleFrames(getSelectedItem());
			}

			// Close log windows
			getMediator().closeLogFrames(getSelectedItem());

			// Disconnect from the appliance
			getSelectedItem().close();
			Trace.info("Disconnected from appliance: " + getSelectedItem().getHost());
			notifyActionListeners(getSelectedItem(), RBActionEvent.Command.APPLIANCE_DISCONNECT);

			// Update action states
			DisconnectAction commonApplianceDisconnectAction = (DisconnectAction) RBActionFactory.getInstance().getAction(DisconnectAction.class);
			// The states come from the factory's registered DisconnectAction and its selection
			// rather than from this instance.
			RBApplianceActionMenu.getInstance().updateActionStates(commonApplianceDisconnectAction.getTCon(), commonApplianceDisconnectAction.getSelectedItems());
		}
		catch(Exception e)
		{
			// Any exception is only logged. Steps that ran before the failure are not undone, and
			// if the failure comes before notifyActionListeners, listeners are never told.
			Trace.error("Could not disconnect from appliance: " + getSelectedItem().getHost());
			Trace.exception(e);
		}
	}
}
