/*
 * Moves the selected rules to another project chosen in RBMoveRuleFrame. The whole operation is
 * refused if any selected rule is unreadable. Any rule whose frame is open in RBMediator is
 * dropped with a warning, and the selection is narrowed to the rules that remain. The frame is
 * then shown, and if it reports a change, the server moves the set and listeners get RULE_MOVE.
 * Lock, authorization, session and unexpected errors each have their own handling.
 */
package com.dravilin.rb.gui.menu.menuaction.rule;

import com.dravilin.rb.RBException;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBMoveRuleFrame;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.LockException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Rule;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JOptionPane;

public class RuleMoveAction extends RBAction<Rule>
{

	public RuleMoveAction()
	{
		super("Move to Project...", RBResourceManager.getImageResource("rule_move.gif"));
        putValue(SHORT_DESCRIPTION, "Move selected rule(s) to a different project");
        putValue(MNEMONIC_KEY, KeyEvent.VK_M);
	}

	
	@Override
	public void actionPerformed(final ActionEvent event)
	{
		// cannot move rules that are open
		Set<Rule> rules = new LinkedHashSet<Rule>();
		
		// verify we can read all rules
		boolean allReadable = true;
		for (Rule rule : getSelectedItems()) {
			if (!rule.isReadable()) {
				allReadable = false;
				break;
			}
		}
		if (!allReadable) {
			String message = null;
			// The wording depends on the count: one selected rule gets the singular message, any
			// larger selection gets the plural one.
			if (getSelectedItems().size() == 1) {
				message = "You do not have read prilvelges for this rule!";
			} else {
				message = "You do not have read prilvelges for one or more of these rules!";
			}
			RBOptionPane.showMessageDialog(getRB(), message, "Not Authorized", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		for (Rule rule : getSelectedItems()) {
			if (RBMediator.getInstance().isRuleFrameOpen(rule)) {
				RBOptionPane.showMessageDialog(getRB(), "Rule '" + rule.getName() + "' cannot be moved because it is currently open.", "Rule Open", JOptionPane.WARNING_MESSAGE);
				// The loop goes on after a skip, so each open rule gets its own warning and the
				// other rules are still collected.
				continue;
			}
			rules.add(rule);
		}
		
		// When every selected rule is open, nothing is left to move, and the frame is never shown.
		if (rules.size() == 0) { return; }
		
		// For example, if 3 rules are selected and 1 is open, the selection becomes the other 2.
		// Only those 2 reach changeRulesProject.
		setSelectedItems(rules);

        try {
        	RBMoveRuleFrame frame = new RBMoveRuleFrame(getRB(), getTCon());
        	// isChanged and getProject are read right after the constructor returns.
        	if (frame.isChanged()) {
        		getTCon().changeRulesProject(rules, frame.getProject());
        		notifyActionListeners(rules, RBActionEvent.Command.RULE_MOVE);
        	}
        } catch(LockException e) {
			RBOptionPane.showMessageDialog(getRB(), "Could not move selected rule(s) because at least one rule is currently locked by someone else!", "Could not delete rule(s)", JOptionPane.ERROR_MESSAGE);
	       	return;
       	} catch(AuthorizationException e) {
       		RBException.handleAuthorizationException(e);
			return;
       	} catch(ExpiredSessionException e) {
       		if(!RBException.handleExpiredSessionException(e, getTCon())) {
       			return;
       		}
        	// After the session is restored, the action reruns from the start, repeating the
        	// readability and open-frame checks and showing the frame again.
        	actionPerformed(event);
        } catch (UnexpectedException e) {
    		RBException.handleGlobalError(e);
			return;
        }
	}

	
}
