/*
 * Connects the user to the selected appliance. It first opens the TsunamiConn through the main
 * window. Unless updates are disabled, it then checks that the appliance's release number matches
 * the client's, and closes the connection if the check fails or the numbers differ. If the
 * connection is not already connected, it shows a login dialog. On success it notifies listeners,
 * refreshes the appliance menu's action states and, if product patches are available, schedules
 * the patch notification on the Swing event thread.
 */
package com.dravilin.rb.gui.menu.menuaction.appliance;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.RelationshipBuilder;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.menu.RBApplianceActionMenu;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rb.gui.menu.menuaction.RBActionFactory;
import com.dravilin.rb.gui.security.LoginDialog;
import com.dravilin.util.ApplianceRelease;
import com.dravilin.util.ApplianceReleaseHelper;
import com.dravilin.util.Trace;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

public class ConnectAction extends RBAction<TsunamiConn>
{
	public ConnectAction()
	{
		super("Connect", RBResourceManager.getImageResource("host_active.gif"));
		putValue(SHORT_DESCRIPTION, "Connect to selected appliance");
		putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_C));
	}

	public void actionPerformed(ActionEvent event)
	{
		// Open an instance of RB
		if(!getRB().open(getSelectedItem()))
			return;

		// The release check is skipped entirely when RelationshipBuilder.noUpdate is true.
		if(!RelationshipBuilder.noUpdate)
		{
			// Check to see if the release number matches
			ApplianceRelease release = ApplianceReleaseHelper.getApplianceRelease(getSelectedItem().getApplianceInfo(),
																				  false);
			ApplianceRelease currentRelease = getRB().getRelease();

			// A null release is reported as an unreachable appliance. The connection opened above
			// is then closed before returning.
			if(release == null)
			{
				RBOptionPane.showMessageDialog(getRB(), "Could not contact appliance '" + getSelectedItem().getHost() + "' to verify release version number.",
											   "Release Number Error", RBOptionPane.ERROR_MESSAGE);
				getSelectedItem().close();

				return;
			}
			else if(!currentRelease.getReleaseNumber().equals(release.getReleaseNumber()))
			{
				RBOptionPane.showMessageDialog(getRB(), "This appliance requires a different version of Relationship Builder software.<br>You will need to quit and download a patch before you can connect.",
											   "Version Mismatch", RBOptionPane.ERROR_MESSAGE);

				// On a release mismatch the connection is closed, so no session continues against
				// an appliance whose release differs from this client's.
				getSelectedItem().close();

				return;
			}
		}

		// Already connected; otherwise show the login dialog.
		if(getSelectedItem().getStatus() == TsunamiConn.STATUS_CONNECTED)
		{
			return;
		}
		// The login dialog is only reached when the connection is not yet connected. isLoginOK is
		// read straight after construction to decide whether to continue.
		LoginDialog loginDialog = new LoginDialog(getRB(), getSelectedItem());

		if(loginDialog.isLoginOK())
		{
			Trace.info("Connected to appliance: " + getSelectedItem().getHost());
			notifyActionListeners(getSelectedItem(), RBActionEvent.Command.APPLIANCE_CONNECT);

			// Update action states
			ConnectAction commonApplianceConnectAction = (ConnectAction) RBActionFactory.getInstance().getAction(ConnectAction.class);
			// The states are refreshed from the factory's registered ConnectAction and its
			// selection, not from this instance, so the menu reflects the shared action's view.
			RBApplianceActionMenu.getInstance().updateActionStates(commonApplianceConnectAction.getTCon(), commonApplianceConnectAction.getSelectedItems());

			try
			{
				// Any exception from the patch check goes to the global error handler. By this
				// point the login has already succeeded and listeners have been told.
				if(getSelectedItem().checkProductPatches())
				{
					Runnable run = new Runnable()
					{
						public void run()
						{
							getSelectedItem().getNotificationHandler().handlePatchAvailableNotification();
						}
					};

					// invokeLater runs the patch notice on the event thread after the current
					// action handling returns.
					SwingUtilities.invokeLater(run);
				}
			}
			catch(Exception ex)
			{
				RBException.handleGlobalError(ex);
			}
		}
	}
}
