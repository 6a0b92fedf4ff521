/*
 * Runs the selected rule on demand once the user confirms. actionPerformed checks read access on
 * the selected rule, then shows a confirmation panel with a checkbox for opening the activity log,
 * and stops unless Yes is chosen. If the box is ticked, a LogActivityAction is started on the same
 * connection. The server call is then handed to an RBWorker, whose getBusy executes the rule and
 * notifies listeners with RULE_EXECUTE. Each service exception goes to its own handler or dialog.
 */
package com.dravilin.rb.gui.menu.menuaction.rule;

import com.dravilin.rb.RBException;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.RBWorker;
import com.dravilin.rb.gui.control.RBCheckBox;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rb.gui.menu.menuaction.log.LogActivityAction;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.InvalidInputException;
import com.dravilin.rbservice.exception.LockException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Rule;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class RuleExecuteAction extends RBAction<Rule>
{

	public RuleExecuteAction()
	{
		super("Execute Rule Now", RBResourceManager.getImageResource("execute.gif"));
        putValue(SHORT_DESCRIPTION, "Execute selected scheduled rule now");
        putValue(MNEMONIC_KEY, KeyEvent.VK_E);
        setLargeIcon(RBResourceManager.getImageResource("rule_execute_l.gif"));
	}

	
	@Override
	public void actionPerformed(final ActionEvent event)
	{
		if (!getSelectedItem().isReadable()) {
			RBOptionPane.showMessageDialog(getRB(), "You do not have read privileges for this rule!",
										   "Not Authorized", JOptionPane.ERROR_MESSAGE);
			return;
		}
		String message = "Are you sure you wish to execute rule '" +getSelectedItem().getName() + "'?";
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        RBLabel messageLabel = new RBLabel(message);
        panel.add(messageLabel);
        panel.add(Box.createVerticalStrut(12));
        RBCheckBox cbLaunchActivityLog = new RBCheckBox("Open Activity Log on execution");
        // The checkbox takes the label's font so both lines of the panel match, and its text
        // colour is set to black.
        cbLaunchActivityLog.setFont(messageLabel.getFont());
        cbLaunchActivityLog.setForeground(Color.BLACK);
        panel.add(cbLaunchActivityLog);
        panel.add(Box.createVerticalStrut(12));
        // Passing the panel as the message puts the label and checkbox inside the dialog. The
        // checkbox state is read only after the dialog returns.
        final int response =  JOptionPane.showConfirmDialog(getRB(),
        												panel,
        												"Confirm rule execution",
        												JOptionPane.YES_NO_OPTION,
        												JOptionPane.WARNING_MESSAGE);
		// Choosing No or closing the dialog aborts here.
		if (response != JOptionPane.YES_OPTION) { return; }
		// The activity log is opened before the worker is created, so it is already showing when
		// the rule runs.
		if (cbLaunchActivityLog.isSelected()) {
			LogActivityAction logActivityAction = new LogActivityAction();
			logActivityAction.setTCon(getTCon());
			logActivityAction.simulateActionPerformed(getTCon());
		}

		new RBWorker("Executing rule: " + getSelectedItem().getName())
		{
			@Override
			public Object getBusy()
			{
				try {
	        		// Listeners are notified only when executeRule returns without an exception,
	        		// so a failed run raises no RULE_EXECUTE event.
	        		getTCon().executeRule(getSelectedItem());
					notifyActionListeners(getSelectedItem(), RBActionEvent.Command.RULE_EXECUTE);
		       	} catch(AuthorizationException e) {
		       		RBException.handleAuthorizationException(e);
		       	} catch(ExpiredSessionException e) {
		       		// A true result from the session handler reruns the whole action, including
		       		// the read check and the confirmation dialog.
		       		if(RBException.handleExpiredSessionException(e, getTCon())) {
		       			actionPerformed(event);
		       		}
		       	} catch(LockException e) {
		       		RBOptionPane.showMessageDialog(RBAction.getRB(),
		       				"Could not exceute selected rule because it is currently locked by someone else!",
			       			"Could not execute rule", JOptionPane.ERROR_MESSAGE);
		       	} catch(InvalidInputException e) {
		       		RBException.handleGlobalError(e);
		       	} catch(UnexpectedException e) {
		       		RBException.handleGlobalError(e);
		       	}
		       	// Every catch falls through to this point, so cleanup runs after success and after
		       	// each handled service exception. The selected rule is the worker's result.
		       	cleanup();
				return getSelectedItem();
			}
		};
	}

}
