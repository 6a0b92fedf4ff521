/*
 * Sets selected rules to active mode. The action asks for confirmation, then drops rules that are
 * already active. Incomplete rules and rules open in a frame are also dropped, each with its own
 * warning. The selection is replaced by the remaining rules. Each of those is loaded if needed and
 * checked with verifyKeys, and then all are switched in one changeRulesMode call. Per-rule errors
 * from that call are gathered into one error dialog. verifyKeys is static so that
 * ExportTemplateAction can run the same primary-key check.
 */
package com.dravilin.rb.gui.menu.menuaction.rule;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBErrorInfo;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.RBSelectKeys;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.IntegrityException;
import com.dravilin.rbservice.exception.LicenseException;
import com.dravilin.rbservice.exception.LockException;
import com.dravilin.rbservice.exception.RuleException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Rule;
import com.dravilin.rbservice.model.Table;
import com.dravilin.rbservice.model.cause.TriggeredCause;
import com.dravilin.util.Helper;
import com.dravilin.util.Trace;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

/**
 * Menu action which is responsible for changing the operational mode of a rule to ACTIVE
 */
public class RuleActivateAction extends RBAction<Rule> {
    
    /**
     * No-argument constructor to populate all menu item information
     */    
    public RuleActivateAction() {
        super("Active", RBResourceManager.getImageResource("status_green.gif"));        
        putValue(SHORT_DESCRIPTION, "Activate selected rule(s)");
        putValue(MNEMONIC_KEY, KeyEvent.VK_A);
        setLargeIcon(RBResourceManager.getImageResource("rule_activate_l.gif"));
    }
    
    /**
     * Activates currently selected rule. If successful, notifies other components
     * that the currently selected rule changed. Also generates errors in a dialog
     * if there was a problem with a rule's source.
     * @param e event firing event
     */    
    public void actionPerformed(ActionEvent e) {
    	
        /*
         *  Ask for confirmation
         */
        String encodedRuleName = Helper.HTMLEncode(getSelectedItem().getName());
        // encodedRuleName comes from the selection before filtering and is used only in the
        // confirmation prompt.
        String msg;
        // The count comes from the unfiltered selection, so it can include rules that are skipped
        // below.
        if (getSelectedItems().size() == 1) {
    	    msg = "Are you sure you want to activate '" + encodedRuleName + "'?";
        } else {
            msg = "Are you sure you want to activate these " + getSelectedItems().size() + " rules?";
        }
        int response = RBOptionPane.showConfirmDialog(getRB(), msg, "Confirm Rule Activation",
          RBOptionPane.YES_NO_OPTION, RBOptionPane.WARNING_MESSAGE);
        if (response != RBOptionPane.YES_OPTION) { return; }
        
        /*
         *  Remove rules already active and in incomplete status
         */
        Set<Rule> rules = new LinkedHashSet<Rule>();
        // The LinkedHashSet keeps the selection order and holds each rule once. A skipped
        // incomplete or open rule produces its own dialog, so a selection with many skipped rules
        // shows many dialogs.
        for (Rule rule : getSelectedItems()) {
            if (rule.isActive()) {
                continue;
            } else if (rule.isIncomplete()) {
                RBOptionPane.showMessageDialog(getRB(), "Rule '" + Helper.HTMLEncode(rule.getName()) + "' cannot be activated because its datasource dependencies<br> " +
                    "have not been mapped to real datasources.", "Rule Incomplete", 
                    RBOptionPane.WARNING_MESSAGE);
            } else if (RBMediator.getInstance().isRuleFrameOpen(rule)) {
                RBOptionPane.showMessageDialog(getRB(), 
                        "Rule '" + Helper.HTMLEncode(rule.getName()) + "' cannot be activated because it is currently open.", "Rule Open", 
                        RBOptionPane.WARNING_MESSAGE);
            } else {
                rules.add(rule);
            }
        }
        
        // When every rule was filtered out, the action stops without any further message.
        if (rules.size() == 0) { return; }
        
        // Later loops and the lock message read the selection, so the selection is narrowed to the
        // filtered rules first.
        setSelectedItems(rules); 
        
        /*
         *  Activate selected rules
         */
        Map<Integer, Rule> rulesById = new HashMap<Integer, Rule>();
        Map<Rule,RuleException> updatedRulesMap = null;
        try {
            boolean allTablesHaveKeys = true;
            for (Rule rule : getSelectedItems()) {
                // The loaded rule replaces only the loop variable, so the loaded copy goes into
                // rulesById while the selection keeps the original objects.
                if (! rule.isLoaded()) { rule = getTCon().loadRule(rule); }
                rulesById.put(rule.getId(), rule);
                // The first rule that fails the key check stops the loop, and none of the rules is
                // activated.
                if (!verifyKeys(rule, getTCon())) {
                    allTablesHaveKeys = false;
                    break;
                }
            } // for loop end
            if (allTablesHaveKeys) {
                // Keying by id means the set sent to the server holds one rule per id. Listeners
                // are notified even when the returned map contains per-rule errors.
                updatedRulesMap = getTCon().changeRulesMode(new HashSet<Rule>(rulesById.values()), true, true);
                notifyActionListeners(RBActionEvent.Command.RULE_CHANGE_MODE);
            }
        } catch (AuthorizationException ex) {
            RBException.handleAuthorizationException(ex);
        } catch (ExpiredSessionException ex) {
            if (RBException.handleExpiredSessionException(ex, getTCon())) {
                // Re-running starts from the confirmation prompt again, over the already-filtered
                // selection.
                actionPerformed(e);
            }
            
        } catch (LockException ex) {
        	String message = null;
        	// With two or more rules the message is generic; with one, it names the only rule left
        	// in rules.
        	if (getSelectedItems().size() > 1) {
        	    message = "Could not activate some rule(s) because of exclusive locks held by someone else!";
        	} else {
        	    message = "Could not activate rule '" + Helper.HTMLEncode(rules.iterator().next().getName()) + 
 	            "' because someone else holds an exclusive lock on it!";
        	}
            RBOptionPane.showMessageDialog(getRB(), message,
                "Object locked", RBOptionPane.ERROR_MESSAGE);            
        } catch (IntegrityException ex) {
            RBOptionPane.showMessageDialog(getRB(), 
          	   "Could not activate rule(s) as one or more have been modified! Please refresh your rules.", 
          	   "Object Integrity Failure", RBOptionPane.ERROR_MESSAGE);
        } catch (LicenseException ex) {
            RBOptionPane.showMessageDialog(getRB(), 
          	    "You cannot active selected rule(s) due to a license limitation.<br>Please contact Tsunami Sales to upgrade your license", "License Error", 
          	    RBOptionPane.ERROR_MESSAGE);
          	Trace.warn("LicenseException: " + ex.getMessage());
        } catch (UnexpectedException ex) {
            RBException.handleGlobalError(ex);
        }

        // nothing was activated (keys not designated or an error was already reported)
        if (updatedRulesMap == null) { return; }

        /*
         *  Check for errors coming from
         *  changeRulesMode() return
         */
        HashMap<Rule,RuleException> errors = new HashMap<Rule,RuleException>();

        // A null value in the returned map means that rule changed mode without error; only
        // non-null values are collected.
        for (Rule updatedRule : updatedRulesMap.keySet()) {
            RuleException error = updatedRulesMap.get(updatedRule);
            if (error != null) {
                errors.put(updatedRule,error);
            }
        }

        if (errors.size() > 0) {
            Trace.warn("Errors encountered during activation: " + errors);

            RBErrorInfo errorInfo =
                new RBErrorInfo("Rule Activation Errors", "Rule",
                        "Errors were encountered during rule activation.");

            // Each failing rule adds a detail line made of its name and its exception message.
            for (Rule rule : errors.keySet()) {
                RuleException error = errors.get(rule);
                String ruleName = rule.getName();
                String errorMsg = error.getMessage();
                errorInfo.addDetail(ruleName,errorMsg);
            }

            errorInfo.showErrorDialog(getRB(),getTCon(),true,true,JOptionPane.ERROR_MESSAGE,null);

        }
    }
    
   /**
    * Checks whether the cause table of a DB triggered rule has primary keys.
    * If keys are needed, the user is offered to designate Tsunami primary keys.
    *
    * Returns false if the user declines or does not confirm the key selection.
    */
   public static boolean verifyKeys(Rule rule, TsunamiConn tempTCon) throws UnexpectedException {

       // Rules whose cause type is not "DB" need no key check.
       if (!rule.getCause().getType().equals("DB")) {
           return true;
       }
       
       // A "DB" cause is treated as a TriggeredCause, and its table is loaded before its keys are
       // read.
       Table table = ((TriggeredCause)rule.getCause()).getTable();
       try {
    	   tempTCon.loadTable(table);
       } catch (Exception e) {
    	   // Any failure to load the table is rethrown as an UnexpectedException, which callers
    	   // handle.
    	   throw new UnexpectedException(e);	   
       }
       
       boolean promptKey = false;
       // A prompt is considered only when the table has no primary keys.
       if (table.getPrimaryKeys().size() == 0) {
          // For "UPD" triggers the user is always prompted. For other operations the prompt
          // happens only when the rule uses no cause fields.
          if (((TriggeredCause)rule.getCause()).getOperationType().equals("UPD")) {
            promptKey = true;
          } else {
             if (! rule.isLoaded()) {
              // If loading fails, the error is reported and the check continues with the unloaded
              // rule. After a handled expired session, the whole check restarts.
              try {
                rule = tempTCon.loadRule(rule);
              } catch (AuthorizationException ex) {
                RBException.handleAuthorizationException(ex);
              } catch (ExpiredSessionException ex) {
                if(RBException.handleExpiredSessionException(ex, tempTCon)) {
                  return verifyKeys(rule, tempTCon);
                }
              } catch (UnexpectedException ex) {
                RBException.handleGlobalError(ex);
              }
             }
             if (((TriggeredCause)rule.getCause()).getUsedCauseFields().size() == 0) {
                promptKey = true;
             }
          }
       }

       if (promptKey) {
          String buttons[] = {"Designate Keys", "Cancel"};

          StringBuilder sbMsg = new StringBuilder();
          sbMsg.append("Cause table '").append(table.getFullName()).append("' needs to have at least one ");
          sbMsg.append("primary key to function properly.<br>");
          sbMsg.append("(Adding a Tsunami primary key does NOT modify the underlying table schema)<br>");
          sbMsg.append("Do you wish to designate Tsunami primary keys for this table?<br>");

          int option = RBOptionPane.showOptionDialog(getRB(), sbMsg.toString(),
            "No Primary Key Detected", JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE,
            null, buttons, buttons[0]);
          // The first custom button has index 0, which equals YES_OPTION, so choosing "Designate
          // Keys" opens key selection.
          if (option == JOptionPane.YES_OPTION) {
             RBSelectKeys sk = new RBSelectKeys(getRB(), table, tempTCon);
             if (! sk.isChanged()) {     // user did not confirm selection
                return false;
             }
          } else {
             // Choosing Cancel or closing the dialog returns false, and callers treat that as
             // abandoning their action.
             return false;
          }
       }
       return true;

   }
    
}
