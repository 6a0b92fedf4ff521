/*
 * Shows the selected rule's properties by launching its rule frame through RBMediator. The rule
 * must be readable. A rule that is not yet loaded is first fetched with loadRule, so the frame
 * receives the loaded instance. Any failure while loading returns without opening a frame.
 */
package com.dravilin.rb.gui.menu.menuaction.rule;

import com.dravilin.rb.RBException;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Rule;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;

public class RulePropertiesAction extends RBAction<Rule>
{

	// Constructs RulePropertiesAction object with action name
	public RulePropertiesAction()
	{
		super("Properties", RBResourceManager.getImageResource("edit_properties.gif"));
        putValue(SHORT_DESCRIPTION, "View properties for selected rule");
        putValue(MNEMONIC_KEY, KeyEvent.VK_P);
        setLargeIcon(RBResourceManager.getImageResource("edit_properties_l.gif"));
	}
	

	// Executed when this action is invoked
	@Override
	public void actionPerformed(final ActionEvent event)
	{
		if (!getSelectedItem().isReadable()) {
			RBOptionPane.showMessageDialog(getRB(), "You do not have read privileges for this rule!",
											"Not Authorized", JOptionPane.ERROR_MESSAGE);
			return;
		}
		Rule rule = getSelectedItem();
		
		// The loaded rule is kept only in the local variable; the selection is not reassigned
		// here.
		if (!rule.isLoaded()) {
			try {
				rule = getTCon().loadRule(rule);
			} catch(AuthorizationException e) {
				RBException.handleAuthorizationException(e);
				return;
			} catch(ExpiredSessionException e) {
				if (!RBException.handleExpiredSessionException(e, getTCon())) {
					return;
				}
				// The rerun opens the frame itself, so this call returns rather than launching a
				// second frame.
				actionPerformed(event);
				return;
			} catch(UnexpectedException e) {
				// Returning on each failure means no frame is opened for an unloaded rule.
				RBException.handleGlobalError(e);
			 	return;
			}
		}
		
		RBMediator.getInstance().launchRuleFrame(rule, getTCon(), false);
	}
}
