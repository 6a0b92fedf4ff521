/*
 * Deletes the selected rules one at a time after a single confirmation, recording a failure for
 * each rule that is open or whose delete call throws. Listeners hear about each rule as soon as it
 * is deleted. When the loop ends, generateErrorInfo turns the records into a dialog with a summary
 * sentence and, when more than one rule failed, a detail row per rule. A session that expires and
 * is reestablished makes the loop retry the same rule rather than skip it.
 */
package com.dravilin.rb.gui.menu.menuaction.rule;

import com.dravilin.rb.RBException;
import com.dravilin.rb.gui.RBErrorInfo;
import com.dravilin.rb.gui.RBMediator;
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
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JOptionPane;

/**
 * Action for handling clicks on the rule "Delete" menu item.
 */

public class RuleDeleteAction extends RBAction<Rule> {

	/**
	 * Failure codes stored per rule and read back only by the switch statements in
	 * generateErrorInfo; a code without its own case, such as ERROR_UNEXPECTED, falls to the
	 * unexpected-error text.
	 */
	private static final int ERROR_OPEN = 5;
	private static final int ERROR_UNAUTHORIZED = 1;
	private static final int ERROR_SESSION_EXPIRED = 2;
	private static final int ERROR_UNEXPECTED = 3;
	private static final int ERROR_LOCKED = 4;

	/**
	 * Pairs a rule's name with the code of why it wasn't deleted.
	 */
	private class RBRuleDeleteError {
		public final String name;
		public final int error;
		
		public RBRuleDeleteError(String name, int error) {
			this.name = name;
			this.error = error;
		}
	}

	public RuleDeleteAction() {
		super("Delete", RBResourceManager.getImageResource("edit_delete.gif"));
		putValue(SHORT_DESCRIPTION, "Delete selected rule(s)");
		putValue(MNEMONIC_KEY, KeyEvent.VK_D);
		setLargeIcon(RBResourceManager.getImageResource("edit_delete_l.gif"));
	}
	
	public void actionPerformed(ActionEvent e) {
		String message;
		if (getSelectedItems().size() == 1)
			message = "Are you sure you wish to delete rule \'" + getSelectedItem().getName() + "\'?";
		else
			message = "Are you sure you wish to delete these " + getSelectedItems().size() + " rules?";
		int response = RBOptionPane.showConfirmDialog(getRB(), message, "Confirm rule deletion", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		
		if (response != JOptionPane.YES_OPTION)
			return;
		
		/*
		 * Attempt to delete the rule, handling any errors encountered
		 */
		Set<Rule> rulesSet = getSelectedItems();
		ArrayList<RBRuleDeleteError> errors = new ArrayList<RBRuleDeleteError>();
		// The iterator is advanced by hand so a retry can reuse the current rule.
		Iterator<Rule> ruleIt = rulesSet.iterator();
		Rule rule = null;
		boolean getNextRule = true;
		
		// getNextRule is cleared to retry the same rule after a session was reestablished
		while (true) {
			// A cleared flag is reset here and the same rule is tried again; otherwise the next
			// rule is taken, or the loop ends when none is left.
			if (!getNextRule) {
				getNextRule = true;
			} else {
				if (!ruleIt.hasNext())
					break;
				else
					rule = ruleIt.next();
			}
			// Open rules are never sent to the server.
			if (RBMediator.getInstance().isRuleFrameOpen(rule)) {
				errors.add(new RBRuleDeleteError(rule.getName(), ERROR_OPEN));
				continue;
			}
			
			try {
				getTCon().deleteRule(rule, false);
				notifyActionListeners(rule, RBActionEvent.Command.RULE_DELETE);
			} catch (LockException le) {
				errors.add(new RBRuleDeleteError(rule.getName(), ERROR_LOCKED));
			} catch (AuthorizationException ae) {
				errors.add(new RBRuleDeleteError(rule.getName(), ERROR_UNAUTHORIZED));
			} catch (ExpiredSessionException ese) {
				// A reestablished session retries this rule; a session that can't be reestablished
				// is recorded and the loop moves on.
				if (RBException.handleExpiredSessionException(ese, getTCon()))
					getNextRule = false;
				else
					errors.add(new RBRuleDeleteError(rule.getName(), ERROR_SESSION_EXPIRED));
			} catch (UnexpectedException ue) {
				errors.add(new RBRuleDeleteError(rule.getName(), ERROR_UNEXPECTED));
			}
		}
		
		/*
		 * If errors were encountered, display the error detail dialog
		 */
		if (errors.size() > 0) {
			RBErrorInfo errorInfo = generateErrorInfo(errors);
			errorInfo.showErrorDialog(getRB(), getTCon(), true, true, JOptionPane.ERROR_MESSAGE, null);
		}		
	}

	
	/**
	 * The wording depends on how many rules failed and whether they failed for the same reason.
	 */
	private RBErrorInfo generateErrorInfo(ArrayList<RBRuleDeleteError> errors) {
		RBErrorInfo errorInfo = new RBErrorInfo("Rule Delete Errors", "Rule");
		
		// no errors?
		if (errors.size() == 0) {
			errorInfo.setDigest("Errors were encountered during rule delete.");
			return errorInfo;
		}
		
		// a single failed deletion?
		if (errors.size() == 1) {
			// A single failure gets one sentence naming the rule and its cause, and no detail
			// rows.
			String digest = "Rule \'" + errors.get(0).name + "\' could not be deleted because ";
			switch (errors.get(0).error) {
			case ERROR_UNAUTHORIZED:
				digest += "you are not authorized to remove it. Check that you have write permission on the rule.";
				break;
			case ERROR_SESSION_EXPIRED:
				digest += "your session expired and could not be reestablished.";
				break;
			case ERROR_LOCKED:
				digest += "it is locked by another user.";
				break;
			case ERROR_OPEN:
				digest += "it is currently open.";
				break;
			default:
				digest += "an unexpected error occurred.";
				break;
			}
			
			errorInfo.setDigest(digest);
			return errorInfo;
		} else {
			String digest = "Some of the rules could not be deleted";
			
			// -1 matches no code, so it marks that no record has been seen yet. For codes 4, 4, 4
			// the loop ends with allSame true and errorNum 4, giving "they are locked by another
			// user."; for 4, 5 it stops at the second record with allSame false.
			int errorNum = -1;
			boolean allSame = true;
			
			for (RBRuleDeleteError error : errors) {
				if (errorNum != -1 && error.error != errorNum) {
					allSame = false;
					break;
				}
				errorNum = error.error;
			}
			
			if (allSame) {
				digest += " because ";
				switch (errorNum) {
				case ERROR_UNAUTHORIZED:
					digest += "you are not authorized to remove them. Check that you have write permission on all rules being deleted.";
					break;
				case ERROR_SESSION_EXPIRED:
					digest += "your session expired and could not be reestablished.";
					break;
				case ERROR_LOCKED:
					digest += "they are locked by another user.";
					break;
				case ERROR_OPEN:
					digest += "they are currently open.";
					break;
				default:
					digest += "an unexpected error occurred.";
					break;
				}
			}
			else
				digest += ". See details for more information. ";
		
			errorInfo.setDigest(digest);
					
			// Each failure gets a detail row with the rule name and a short cause, whether or not
			// the causes match.
			for (RBRuleDeleteError error : errors) {
				String msg = null;
				switch (error.error) {
				case ERROR_UNAUTHORIZED:
					msg = "Not authorized / insufficient permissions.";
					break;
				case ERROR_SESSION_EXPIRED:
					msg = "Session expired and could not be reestablished.";
					break;
				case ERROR_LOCKED:
					msg = "Locked by another user.";
					break;
				case ERROR_OPEN:
					msg = "Currently open.";
					break;
				default:
					msg = "Unexpected error.";
					break;
				}
				errorInfo.addDetail(error.name, msg);
			}
		
			return errorInfo;
		}
	}	
}
