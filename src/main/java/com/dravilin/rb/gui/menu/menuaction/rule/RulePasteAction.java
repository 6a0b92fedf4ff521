/*
 * Pastes the rules held in Global.ruleClipBoard into a target project. Pasting is refused when the
 * clipboard's appliance ID differs from the current connection's. The target is the selected
 * rule's project, or the tree frame's selected item when no rule is selected. A clipboard rule
 * marked in Global.rulesToBeCut is moved on the server and its mark removed; listeners get
 * RULE_MOVE and RULE_NEW. Any other rule is added as an inactive copy with id 0 and no locks, and
 * listeners get RULE_NEW.
 */
package com.dravilin.rb.gui.menu.menuaction.rule;

import com.dravilin.rb.Global;
import com.dravilin.rb.RBException;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.DuplicateEntryException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.InvalidInputException;
import com.dravilin.rbservice.exception.LicenseException;
import com.dravilin.rbservice.exception.LockException;
import com.dravilin.rbservice.exception.RuleException;
import com.dravilin.rbservice.exception.SyntaxException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Project;
import com.dravilin.rbservice.model.Rule;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class RulePasteAction extends RBAction<Rule>
{

	// Constructs RulePasteAction object with action name and small icon
	public RulePasteAction()
	{
		super("Paste", RBResourceManager.getImageResource("edit_paste.gif"));
        putValue(SHORT_DESCRIPTION, "Paste rule(s) found in the clipboard");
        putValue(MNEMONIC_KEY, KeyEvent.VK_P);
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_MASK, false));
	}
	

	// Executed when this action is invoked
	@Override
	public void actionPerformed(final ActionEvent event)
	{
		// Global.lastRuleClipBoardApplianceID is compared with the appliance of the connection
		// this action uses.
		if (!Global.lastRuleClipBoardApplianceID.equals(getTCon().getApplianceID())) {
			RBOptionPane.showMessageDialog(getRB(), "You cannot copy and paste rules between different appliances!", "Paste Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// find the project to paste our rules into
		Project project = null;
		if (getSelectedItem() == null) {
			Object object = RBMediator.getInstance().getSelectedTreeFrameItem();
			// When no rule is selected, the tree frame's selected item must be a Project, or this
			// cast throws ClassCastException.
			project = (Project) object;
		} else {
			project = getSelectedItem().getProject();
		}
		
		// The clipboard is copied into an array so the index can be stepped back when a rule has
		// to be retried after re-login.
		Rule[] clipBoardRules = Global.ruleClipBoard.values().toArray(new Rule[] {});
		for (int i = 0; i < clipBoardRules.length; i++) {
			Rule rule = clipBoardRules[i];
			// can't cut and paste within the same project
			if (rule.getProject().getId() == project.getId() && Global.rulesToBeCut.get(rule.getId()) != null) {
				// Returning abandons every remaining clipboard rule. Rules earlier in the array
				// have already been pasted and stay pasted.
				RBOptionPane.showMessageDialog(getRB(), "You cannot cut and paste rules to same project!", "Paste Error", JOptionPane.ERROR_MESSAGE);
				return;
			}

			// Only the copy branch uses this prepared clone. The cut branch replaces tempRule with
			// the rule returned by changeRulesProject.
			Rule tempRule = (Rule) rule.clone();
			tempRule.setProject(project);
			tempRule.setActive(false);
			tempRule.setId(0);
			tempRule.getLocks().clear();

			try {
				if (Global.rulesToBeCut.get(rule.getId()) != null) {
					Set<Rule> rules = new HashSet<Rule>();
					rules.add(rule);
					// changeRulesProject takes a set, so the rule is wrapped in a one-element set,
					// and the first element of the result is taken as the moved rule.
					tempRule = getTCon().changeRulesProject(rules, project).toArray(new Rule[] {})[0];
					// With the cut mark removed, pasting the same clipboard again sends this rule
					// down the copy branch instead.
					Global.rulesToBeCut.remove(Integer.valueOf(rule.getId()));
					notifyActionListeners(tempRule, RBActionEvent.Command.RULE_MOVE);
					notifyActionListeners(tempRule, RBActionEvent.Command.RULE_NEW);
				} else {
					tempRule = getTCon().addOrUpdateRule(tempRule, true);
					notifyActionListeners(tempRule, RBActionEvent.Command.RULE_NEW);
				}
	       	} catch(AuthorizationException e) {
	       		RBException.handleAuthorizationException(e);
			} catch(ExpiredSessionException e) {
			 	if(RBException.handleExpiredSessionException(e, getTCon())) {
			 		// After re-login the current clipboard rule is tried again, and this loop then
			 		// goes on with the remaining rules.
			 		i--;
			 		continue;
			 	} else {
			 		return;
			 	}
			} catch(InvalidInputException e) {
				// These errors are reported and the loop carries on with the next clipboard rule.
				RBException.handleGlobalError(e);
			} catch(DuplicateEntryException e) {
				RBException.handleGlobalError(e);
			} catch(LockException e) {
				RBException.handleGlobalError(e);
			} catch(RuleException e) {
				RBException.handleGlobalError(e);
			} catch(LicenseException e) {
				RBException.handleGlobalError(e);
			} catch(SyntaxException e) {
				RBException.handleGlobalError(e);
			} catch(UnexpectedException e) {
				RBException.handleGlobalError(e);
			}
		}
	}

}
