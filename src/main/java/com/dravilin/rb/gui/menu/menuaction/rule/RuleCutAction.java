package com.dravilin.rb.gui.menu.menuaction.rule;

import com.dravilin.rb.Global;
import com.dravilin.rb.RBException;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.RBOptionPane;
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
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * Action for cutting selected rules to global rule clipboard
 */

public class RuleCutAction extends RBAction<Rule> {

	public RuleCutAction() {
		super("Cut", RBResourceManager.getImageResource("edit_cut.gif"));
		putValue(SHORT_DESCRIPTION, "Cut selected rule(s)");
		putValue(MNEMONIC_KEY, KeyEvent.VK_T);
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_X, Event.CTRL_MASK, false)); 		
	}
	
	public void actionPerformed(ActionEvent e) {
		/*
		 * Filter rule selections for open rules
		 */

		// a temporary rule set to track rules we will be cutting
		Set<Rule> rules = new LinkedHashSet<Rule>();
		
		// Each open rule gets its own warning dialog and is left out. The rest keep their
		// selection order.
		for (Rule rule : getSelectedItems()) {
			if (RBMediator.getInstance().isRuleFrameOpen(rule)) {
				RBOptionPane.showMessageDialog(
						getRB(),
						"Rule \'" + rule.getName() + "\' cannot be cut because it is currently open.",
						"Rule Open",
						JOptionPane.WARNING_MESSAGE);
			} else {
				rules.add(rule);
			}
		}		
		
		// If every selected rule is open, the clipboard and the pending cut are left as they were.
		if (rules.size() == 0)
			return;
		
		// Narrowing the selection here means the copy loop, the listeners and the menu state see
		// only the rules being cut. A rerun after session renewal also starts from this reduced
		// set.
		setSelectedItems(rules);
		
		Global.lastRuleClipBoardApplianceID = getTCon().getApplianceID();
		Global.ruleClipBoard.clear();
		Global.rulesToBeCut.clear();
		for (Rule rule : getSelectedItems()) {
			try {
				if (!rule.isLoaded())
					rule = getTCon().loadRule(rule);
				Rule tempRule = (Rule)rule.clone();
				Global.ruleClipBoard.put(tempRule.getId(), tempRule);
				// The same clone goes into both maps under the rule id, so the clipboard and the
				// cut list hold the same entry for each rule that loaded.
				Global.rulesToBeCut.put(tempRule.getId(), tempRule);
			} catch (AuthorizationException ae) {
				RBException.handleAuthorizationException(ae);
			} catch (ExpiredSessionException ese) {
				// Reruns the whole action, which clears both maps and fills them again.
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
