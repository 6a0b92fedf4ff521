/*
 * Copies the selected rules onto a global rule clipboard, loading any rule that isn't loaded yet
 * and storing a clone keyed by rule ID, so two rules with the same ID leave one entry. The
 * clipboard, the cut list and the appliance ID live as static state in Global, so each copy
 * replaces whatever an earlier copy or cut left there. After the loop, listeners are notified and
 * the rule action menu recomputes its action states for the same selection.
 */
package com.dravilin.rb.gui.menu.menuaction.rule;

import com.dravilin.rb.Global;
import com.dravilin.rb.RBException;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.menu.RBRuleActionMenu;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Rule;

import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class RuleCopyAction extends RBAction<Rule> {

	public RuleCopyAction() {
		super("Copy", RBResourceManager.getImageResource("edit_copy.gif"));
		putValue(SHORT_DESCRIPTION, "Copy selected rule(s)");
		putValue(MNEMONIC_KEY, KeyEvent.VK_C);
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C, Event.CTRL_MASK, false)); 	
	}
	
	public void actionPerformed(ActionEvent e) {
		Global.lastRuleClipBoardApplianceID = getTCon().getApplianceID();
		Global.ruleClipBoard.clear();
		Global.rulesToBeCut.clear();
		for (Rule rule : getSelectedItems()) {
			try {
				// A rule that fails to load or clone is reported by its handler and left off the
				// clipboard, and the loop goes on with the next rule.
				if (!rule.isLoaded())
					rule = getTCon().loadRule(rule);
				Rule tempRule = (Rule)rule.clone();
				Global.ruleClipBoard.put(tempRule.getId(), tempRule);
			} catch (AuthorizationException ae) {
				RBException.handleAuthorizationException(ae);
			} catch (ExpiredSessionException ese) {
				// After a reestablished session the whole action starts over, clearing the
				// clipboard again so no rule is stored twice, and this call returns without
				// notifying.
				if (RBException.handleExpiredSessionException(ese, getTCon())) {
					actionPerformed(e);
					return;
				}
			} catch (UnexpectedException ue) {
				RBException.handleGlobalError(ue);
			}
		}
		notifyActionListeners(getSelectedItems(), RBActionEvent.Command.RULE_CUT_COPY);
		RBRuleActionMenu.getInstance().updateActionStates(getTCon(), getSelectedItems());
	}

}
