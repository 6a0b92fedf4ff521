/*
 * Opens the new-rule wizard after permission checks. The server is asked whether the user may
 * create RULE objects. The project of the selected rule, if any, is then checked for readability.
 * The wizard receives that project, or null when nothing is selected. Service exceptions go to
 * RBException handlers, and a restored session reruns the action.
 */
package com.dravilin.rb.gui.menu.menuaction.rule;

import com.dravilin.rb.RBException;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.rule.NewRuleWizard;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.InvalidInputException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Project;
import com.dravilin.rbservice.model.Rule;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class RuleNewAction extends RBAction<Rule>
{

	// Constructs RuleNewAction object with action name and small icon
	public RuleNewAction()
	{
		super("New Rule...", RBResourceManager.getImageResource("rule_new.gif"));
		putValue(SHORT_DESCRIPTION, "Create new rule within this project");
		putValue(MNEMONIC_KEY, KeyEvent.VK_R);
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_U, KeyEvent.CTRL_MASK, false));
		setLargeIcon(RBResourceManager.getImageResource("rule_new_l.gif"));
	}
	

	// Executed when this action is invoked
	@Override
	public void actionPerformed(final ActionEvent event)
	{
		try {
			// canCreateObject sits inside the try because it can throw the authorization, session
			// and unexpected exceptions caught below.
			if (!getTCon().canCreateObject("RULE")) {
				RBOptionPane.showMessageDialog(getRB(), "You are not authorized to create rules!", "Not Authorized", JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			Project project = null;
			// A null or empty selection leaves project null, which skips the readability check
			// below.
			if (getSelectedItems() != null && getSelectedItems().size() != 0) {
				project = getSelectedItem().getProject();
			}
			if (project != null) {
				if (!project.isReadable()) {
					RBOptionPane.showMessageDialog(getRB(), "You do not have permission to create rules in this project", "Not Authorized", JOptionPane.ERROR_MESSAGE);
					return;
				}
			}

			// The wizard is constructed with the project, which may be null.
			new NewRuleWizard(getRB(), getTCon(), project);
			
		} catch(AuthorizationException e) {
			RBException.handleAuthorizationException(e);
		} catch (ExpiredSessionException e) {
       		// The rerun repeats the creation-permission check on the restored connection.
       		if(RBException.handleExpiredSessionException(e, getTCon())) {
    			actionPerformed(event);
       		}
		} catch (UnexpectedException e) {
			RBException.handleGlobalError(e);
		} catch (InvalidInputException e) {
			RBException.handleGlobalError(e);
        }
	}

}
