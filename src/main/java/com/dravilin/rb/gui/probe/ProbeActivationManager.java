/*
 * Switches an event probe on and off by changing the server-side mode of its rules, one table at a
 * time, inside a modal progress dialog. The constructor fetches the probe's rules through the
 * connection and splits them by table id into activeRules and inactiveRules. activateProbe first
 * runs validateProbeState, which offers to deactivate tables left active by an earlier run, and
 * then opens an activating ActivationDialog; deactivateProbe opens a deactivating one. The
 * dialog's worker moves each table it switches from one map to the other, so every later call sees
 * the state earlier runs left behind. When a table fails, ActivationErrorManager shows an
 * ActivationErrorPanel to get the user's choice, and can reuse that choice for later errors of the
 * same kind.
 */
package com.dravilin.rb.gui.probe;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBSelectKeys;
import com.dravilin.rb.gui.layout.TableLayout;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.LicenseException;
import com.dravilin.rbservice.exception.LockException;
import com.dravilin.rbservice.exception.RuleException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.EventProbeProject;
import com.dravilin.rbservice.model.Rule;
import com.dravilin.rbservice.model.Table;
import com.dravilin.rbservice.model.cause.TriggeredCause;
import com.dravilin.util.SwingWorker;
import com.dravilin.util.Trace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Manages event probe activation and deactivation. Provides a mechanism for repairing the event probe state
 * if required.
 * 
 */
public class ProbeActivationManager {
    private static final Color PROGRESS_BAR_COLOR = new Color(102, 153, 204);
    JDialog dialogParent; // The manager's parent dialog.
    TsunamiConn tcon; // The Tsunami Connection.
    EventProbeProject probe; // The event probe to activate/deactivate.
    /**
     * Together with activeRules, each table id is put in exactly one of the two maps by
     * initRuleMaps, and the dialogs only ever move whole sets from one map to the other.
     */
    Map<Integer, Set<Rule>> inactiveRules; // Inactive rules are mapped by the relevant table id.
    Map<Integer, Set<Rule>> activeRules; // Active rules are mapped by the relevant table id.

    /**
     * The rules are fetched from the server right away, so the connection must be usable here. If
     * the fetch fails and its error is handled, both maps stay empty.
     */
    public ProbeActivationManager(JDialog dialogParent, TsunamiConn tcon, EventProbeProject probe) {
        this.dialogParent = dialogParent;
        this.tcon = tcon;
        this.probe = probe;
        initRuleMaps();
    }
    
    /**
     * Returns true for a success or a partial result, meaning at least one table was activated or
     * none needed it. Returns false for a failed or cancelled activation, and when the user
     * declines or fails a needed repair.
     */
    public boolean activateProbe() {
        if (!validateProbeState()) {
            return false;
        }
        // The dialog is modal, so its constructor returns only after the worker has disposed it,
        // and by then getResult already holds the outcome.
        ActivationResult result = new ActivationDialog(true).getResult();
        if (result == ActivationResult.failure) {
            JOptionPane.showMessageDialog(dialogParent,
                    "The probe could not be installed on any tables.",
                    "Activation Failed",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        } else if (result == ActivationResult.cancelled) { 
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * The outcome is not read here. Tables that fail to deactivate stay in activeRules, so the
     * next activateProbe call will offer to repair them.
     */
    public void deactivateProbe() {
        new ActivationDialog(false);
    }
    
    /**
     * Rules are first grouped by table and each group is then classified as a whole. For example,
     * if table 7 has rule A active and rule B inactive, the set {A, B} goes to activeRules and
     * both rules are later sent for deactivation.
     */
    private void initRuleMaps() {
        Set<Rule> rules = getProbeRules();
        Map<Integer, Set<Rule>> allRules = new HashMap<Integer, Set<Rule>>();
        inactiveRules = new HashMap<Integer, Set<Rule>>(); 
        activeRules = new HashMap<Integer, Set<Rule>>();
        // A null result means the fetch failed and its error was already handled. The maps stay
        // empty, so activation then has nothing to do and finishes at once with success.
        if (rules == null) {
            return;
        }
        // Hash each rule to its relevant table.
        for (Rule rule : rules) {
            // Every probe rule is expected to have a TriggeredCause; any other cause type throws a
            // ClassCastException out of the constructor.
            Integer tableId = new Integer(((TriggeredCause)rule.getCause()).getTable().getId());
            Set<Rule> tableRules = allRules.get(tableId);
            if (tableRules == null) {
                tableRules = new HashSet<Rule>();
                allRules.put(tableId, tableRules);
            }
            tableRules.add(rule);
        }
        // Check each set of rules - if any single rule within the set is active, the entire
        // set is treated as active. Otherwise, the entire set is inactive.
        for (Integer tableId : allRules.keySet()) {
            boolean allInactive = true;
            Set<Rule> tableRules = allRules.get(tableId);
            for (Rule rule : tableRules) {
                if (rule.isActive()) {
                    allInactive = false;
                    break;
                }
            }
            if (allInactive) {
                inactiveRules.put(tableId, tableRules);
            } else {
                activeRules.put(tableId, tableRules);
            }
        }
    }
    
    /**
     * Returns every rule the connection maps to this probe. When a session has expired and the
     * handler reports it renewed, the method calls itself again, and it can repeat as long as
     * renewal succeeds. Authorization and unexpected errors are passed to the global handlers, and
     * the method then returns null.
     */
    private Set<Rule> getProbeRules() {
        try {
            Set<Rule> rules = new HashSet<Rule>();
            tcon.getRulesByProject(probe);
            rules.addAll(tcon.getRulesByProject(probe).values());
            return rules;
        }
        catch (AuthorizationException ex) {
            RBException.handleAuthorizationException(ex);
        }
        catch (ExpiredSessionException ex) {
            if (RBException.handleExpiredSessionException(ex, tcon)) {
                return getProbeRules();
            }
        }
        catch (UnexpectedException ex) {
            RBException.handleGlobalError(ex);
        }
        return null;
    }
    
    /**
     * Returns true only when no table is left active, either from the start or after a repair the
     * user agreed to. The repair is an ordinary deactivation, and doDeactivate moves each table it
     * deactivates out of activeRules. That is why the second size check reflects how the repair
     * went.
     */
    private boolean validateProbeState() {
        if (activeRules.size() > 0) {
            int result = JOptionPane.showConfirmDialog(dialogParent,
                    "<html>The event probe was not properly deactivated the last time it was run."
                    +"<br>The probe must be repaired before it can be used. Would you like to repair the probe?</html>",
                    "Confirm Repair Probe",
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.ERROR_MESSAGE);
            if (result != JOptionPane.OK_OPTION) {
                return false;
            }
            // The dialog's result is not read; the repair is judged by the activeRules map
            // instead, because a partial repair still leaves failed tables in it.
            new ActivationDialog(false, "Repairing probe. Please wait...", "Repairing Probe");        
            if (activeRules.size() > 0) {
                JOptionPane.showMessageDialog(dialogParent,
                        "<html>The event probe could not be repaired at this time.</html>",
                        "Repair Failed",
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }            
        }
        return true;
    }
    
    /**
     * A modal dialog that starts its work as soon as it is shown, on a SwingWorker, and disposes
     * itself when the work ends. Because it is modal, constructing it blocks the caller until
     * then. It reads and updates the enclosing manager's rule maps directly.
     */
    private class ActivationDialog extends JDialog {
        boolean active; // Indicates whether probe is being activated or deactivated.
        JLabel messageLabel; // Activation message.
        ProgressBar progressBar; // Progress bar.
        JButton bCancel; // This button is only used when activating.
        SwingWorker worker; // Construct method will execute in a SwingWorker thread.
        /**
         * Set by CancelAction and read by the worker. The worker checks it at the top of each
         * table and each retry, and getResponse also checks it, so once it is set no further
         * prompts appear.
         */
        boolean cancelled = false; // Whether the user cancelled the activation.
        String message;
        /**
         * Stays null until activate or deactivate assigns an outcome, just before they call
         * dispose.
         */
        ActivationResult result = null;
        
        /**
         * A null title or message selects the default text for the mode. init must run before
         * setVisible, because it builds and packs the content that the modal dialog shows.
         */
        public ActivationDialog(boolean active, String message, String title) {
            super(dialogParent, true);
            this.message = message;
            this.active = active;
            if (title != null) {
                setTitle(title);
            } else {
                if (active) {
                    setTitle("Activating Probe");
                } else {
                    setTitle("Deactivating Probe");                
                }
            }
            init();
            // The work is started from componentShown because setVisible on a modal dialog blocks,
            // so any code placed after it would run only once the dialog had closed.
            addComponentListener(new ComponentAdapter() {
                public void componentShown(ComponentEvent e) {
                    // Widen the dialog once shown, then start the work.
                    ActivationDialog.this.setSize(new Dimension(470, ActivationDialog.this.getHeight()));
                    if (ActivationDialog.this.active) {
                        activate();
                    } else {
                        deactivate();
                    }
                }
            });
            setLocationRelativeTo(dialogParent);
            // The window's close button does nothing, so the dialog ends only through the dispose
            // calls that follow the assignment of result.
            setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
            setVisible(true);
        }
        
        public ActivationDialog(boolean active) {
            this(active, null, null); // Use default messages. 
        }
        
        public ActivationResult getResult() {        	
        	return result;
        }
        
        /**
         * The layout grid has columns 10/450/10 and rows 10/30/10/15/10. The message sits in the
         * 30-pixel row at cell 1,1 and the progress bar in the 15-pixel row at cell 1,3.
         */
        private void init() {
            if (message != null) {
                messageLabel = new JLabel(message);
            } else {
                if (active) {
                    messageLabel = new JLabel("Activating event probe. Please wait...");
                } else {
                    messageLabel = new JLabel("Deactivating event probe. Please wait...");
                }
            }
            progressBar = new ProgressBar();            
            double[][] size = {{10, 450, 10}, {10, 30, 10, 15, 10}};
            TableLayout contentLayout = new TableLayout(size);
            JPanel contentPanel = new JPanel(contentLayout);
            contentPanel.add(messageLabel, "1,1");
            contentPanel.add(progressBar, "1,3");
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(contentPanel, BorderLayout.CENTER);
            if (active) { // Only offer a cancel button if activating the probe.
                bCancel = new JButton(new CancelAction());
                JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                buttonPanel.add(bCancel);
                getContentPane().add(buttonPanel, BorderLayout.SOUTH);                
            }
            pack();
        }
        
        /**
         * When no table is inactive there is nothing to activate, and the dialog closes with
         * success straight away.
         */
        private void activate() {
        	if (inactiveRules.size() == 0) {
        	    result = ActivationResult.success;
        		dispose();
        		return;
        	} 
            worker = new SwingWorker() {
                public Object construct() {
                    result = doActivate();
                    if (result == ActivationResult.cancelled) {
                        // doActivate has already moved the tables activated before the cancel into
                        // activeRules, so this nested deactivation rolls those tables back.
                        // validateProbeState required activeRules to be empty before activation
                        // began.
                        new ActivationDialog(false);
                    }
                    dispose();
                    return null; // Nothing to return.                     
                }               
            };
            worker.start(); 
        }

        /**
         * Works through each inactive table inside an inner retry loop; continue tableLoop leaves
         * the retry loop and goes on to the next table. For example, with three tables where two
         * activate and one is omitted after an error, both tablesSucceeded and tablesFailed end up
         * true and the result is partial.
         */
        private ActivationResult doActivate() {
            boolean tablesFailed = false;
            boolean tablesSucceeded = false;
            // There is one progress step per inactive table. A step completes only when a table
            // succeeds or is omitted, not on a retry or a cancel.
            progressBar.reset(inactiveRules.keySet().size());
            ActivationErrorManager errorManager = new ActivationErrorManager();
            Set<Integer> activatedTables = new HashSet<Integer>();
            tableLoop:
            for (Integer tableId : inactiveRules.keySet()) {
                if (cancelled) {
                    break;
                }
                Set<Rule> tableRules = inactiveRules.get(tableId); 
                // Each set built by initRuleMaps holds at least one rule, because a set is created
                // only when a rule is added to it.
                Rule firstRule = tableRules.iterator().next(); // This rule can be used to get the table object.
                Table table = ((TriggeredCause)firstRule.getCause()).getTable();
                // Retry the table until it is activated, omitted or the probe is cancelled.
                while (true) {
                    if (cancelled) {
                        // This continue is outside the try, so the finally block does not run. The
                        // next table's check then ends the loop.
                        continue tableLoop;
                    }
                    ErrorResponse response = null; 
                    try {
                        // Check that the table has a primary key specified. Offer the user the chance to specify one on the fly if not.
                        if (table.getPrimaryKeys().size() == 0) {
                            response = getResponse(errorManager, ActivationError.keysNotDefined, table);
                            if (response == ErrorResponse.defineKeys) {
                                new RBSelectKeys(dialogParent, table, tcon);
                                response = ErrorResponse.retry; // Force response to retry.
                            }                            
                        } else {
                            // Activate the table's rules.
                            Map<Rule, RuleException> updatedRulesMap = tcon.changeRulesMode(tableRules, true, false);
                            tableRules.clear();
                            // This set is the same object stored in inactiveRules, so the maps see
                            // the updated rules without being put again.
                            tableRules.addAll(updatedRulesMap.keySet()); // Assign updated (active) rule objects.
                            Set<RuleException> activationErrors = new HashSet<RuleException>();
                            for (Rule updatedRule : updatedRulesMap.keySet()) {
                                RuleException error = updatedRulesMap.get(updatedRule);
                                if (error != null) {
                                    activationErrors.add(error);
                                }
                            }
                            // If any rule failed, the table is not counted as activated. The
                            // finally block then deactivates the whole set before the next attempt
                            // or the next table.
                            if (activationErrors.size() > 0) {
                                // Collect the existing rules that prevented activation.
                                Set<Rule> conflictingRules = new HashSet<Rule>();
                                for (RuleException activationError : activationErrors) {
                                    // Errors without an existing rule are traced.
                                    if (activationError.getExistingRule() != null) {
                                        conflictingRules.add(activationError.getExistingRule());
                                    } else {
                                        Trace.error("Error encountered while activating event probe rules.", activationError);
                                    }
                                }
                                // When none of the errors names an existing rule, there is nothing
                                // to offer to deactivate, so the user gets the generic error
                                // prompt.
                                if (conflictingRules.size() == 0) {
                                    response = getResponse(errorManager, ActivationError.unknownError, table);
                                } else {
                                    // Offer a chance to deactivate the conflicting rules.
                                    response = getResponse(errorManager, ActivationError.ruleActive, table);
                                    if (response == ErrorResponse.deactivateRule) {
                                        // Deactivate the rules.
                                        boolean errorEncountered = false;
                                        try {
                                            // The call's result is checked below, where any
                                            // non-null error value counts as a failure to
                                            // deactivate.
                                            Map<Rule, RuleException> deactivatedRules = tcon.changeRulesMode(conflictingRules, false, true);
                                            // Any error means a conflicting rule could not be deactivated.
                                            for (Rule deactivatedRule : deactivatedRules.keySet()) {
                                                if (deactivatedRules.get(deactivatedRule) != null) {
                                                    errorEncountered = true;
                                                    break;
                                                }
                                            }
                                        } catch (Exception ex) {
                                            Trace.error("Error deactivating conflicting rules.", ex);
                                            errorEncountered = true;
                                        } finally {
                                            if (errorEncountered) {
                                                JOptionPane.showMessageDialog(dialogParent,
                                                        "Rule(s) preventing the probe from being activated could not be deactivated.",
                                                        "Deactivation Failed",
                                                        JOptionPane.ERROR_MESSAGE);
                                                // Prompt again for the active rule error next time.
                                                errorManager.resetSavedResponse(ActivationError.ruleActive);
                                            }
                                            // A retry follows either way. If the conflicting rules
                                            // were deactivated, activation can now go through; if
                                            // not, the saved choice was cleared above. A saved
                                            // Deactivate Rule answer would otherwise repeat this
                                            // failing step without ever prompting.
                                            response = ErrorResponse.retry;
                                        }
                                    }
                                }
                            } else {
                                // The inactive rules have been effectively activated.
                                activatedTables.add(tableId);
                                // Leaving through continue still runs the finally block. There
                                // response is null, so the table counts as succeeded and its
                                // progress step completes.
                                continue tableLoop;
                            }
                        }
                    }                        
                    catch (AuthorizationException ex) {
                        response = getResponse(errorManager, ActivationError.authorizationFailed, table);
                    }
                    catch (ExpiredSessionException ex) {
                        // If the session was renewed, the table is retried without prompting. Only
                        // a failed renewal reaches the user.
                        if (RBException.handleExpiredSessionException(ex, tcon)) {
                            response = ErrorResponse.retry;
                        } else {
                            response = getResponse(errorManager, ActivationError.sessionExpired, table);
                        }
                    }
                    catch (LockException ex) {
                        response = getResponse(errorManager, ActivationError.locked, table);
                    }
                    catch (LicenseException ex) {
                        response = getResponse(errorManager, ActivationError.licenseFailure, table);
                    }
                    catch (Exception ex) {
                        response = getResponse(errorManager, ActivationError.unknownError, table);
                        Trace.error("Exception while activating event probe rules.", ex);
                    }
                    finally {
                        // A non-null response means this attempt failed. The table's rules are
                        // always deactivated again first, and if that fails the whole probe is
                        // cancelled. Omit and cancel mark a table as failed, but retry does not,
                        // because the table gets another attempt.
                        if (response != null) {
                            if (deactivateRules(tableRules) != ActivationResult.success) {
                                // The message is shown over this progress dialog rather than over
                                // the manager's parent.
                                JOptionPane.showMessageDialog(this,
                                        "<html>There was an error activating the event probe.<br>The event probe cannot be activated at this time.</html>",
                                        "Activation Failed",
                                        JOptionPane.ERROR_MESSAGE);
                                response = ErrorResponse.cancelProbe;
                            }
                            if (response != ErrorResponse.retry) {
                                tablesFailed = true;
                            }                        
                        } else {
                            tablesSucceeded = true;
                        }
                        // A null response (success) or omit completes the step and moves to the
                        // next table. Cancel sets the flag so the next table's check ends the
                        // loop. A retry falls through to the top of the while loop.
                        if (response == null || response == ErrorResponse.omit) {
                            progressBar.doStepCompleted();
                            continue tableLoop;                            
                        } else if (response == ErrorResponse.cancelProbe) {
                            cancelled = true;
                            continue tableLoop;
                        }
                    }
                }
            }
            // The moves are made after the loop because removing entries from inactiveRules while
            // iterating its keySet would throw a ConcurrentModificationException.
            for (Integer tableId : activatedTables) {
                activeRules.put(tableId, inactiveRules.remove(tableId));
            }
            // Cancellation is checked first, so it outranks any tables that succeeded; activate
            // then rolls those tables back.
            if (cancelled) {
                return ActivationResult.cancelled;
            } else if (!tablesFailed) {
                return ActivationResult.success;
            } else if (!tablesSucceeded) {
                return ActivationResult.failure;
            } else {
                return ActivationResult.partial;
            }            
        }
        
        /**
         * Once the user has cancelled, every later error on this table resolves to cancelProbe
         * without showing a dialog.
         */
        private ErrorResponse getResponse(ActivationErrorManager errorManager, ActivationError error, Table table) {
            if (cancelled) {
                return ErrorResponse.cancelProbe; // No prompts once the probe has been cancelled.
            }
            return errorManager.getResponse(error, table);
        }
        
        /**
         * When no table is active there is nothing to deactivate, and the dialog closes with
         * success straight away.
         */
        private void deactivate() {
            if (activeRules.keySet().size() == 0) {
                result = ActivationResult.success;
                dispose();
                return;
            }
            worker = new SwingWorker() {
                public Object construct() {
                    result = doDeactivate();
                    dispose();
                    return null; // Nothing to return.                     
                }               
            };
            worker.start();
        }
        
        /**
         * A partial result from deactivateTableRules still counts as success for the table. For
         * example, a table where two of three rules were deactivated moves to inactiveRules, and
         * the failed rule is only traced. As in doActivate, the moves happen after the loop so the
         * map is not changed while it is being iterated.
         */
        private ActivationResult doDeactivate() {
            boolean tablesFailed = false;
            boolean tablesSucceeded = false;
            progressBar.reset(activeRules.keySet().size());
            Set<Integer> deactivatedTables = new HashSet<Integer>();
            for (Integer tableId : activeRules.keySet()) {
                if (deactivateTableRules(tableId) != ActivationResult.failure) {
                    deactivatedTables.add(tableId);
                    tablesSucceeded = true;
                } else {
                    tablesFailed = true;
                }
                progressBar.doStepCompleted();
            }
            for (Integer tableId : deactivatedTables) {
                inactiveRules.put(tableId, activeRules.remove(tableId));
            }
            if (!tablesFailed) {
                return ActivationResult.success;
            } else if (!tablesSucceeded) {
                return ActivationResult.failure;
            } else {
                return ActivationResult.partial;
            }
            
        }
        
        private ActivationResult deactivateTableRules(Integer tableId) {
            Set<Rule> tableRules = activeRules.get(tableId);
            return deactivateRules(tableRules);
        }
        
        /**
         * Replaces the contents of the given set, which is the same object held in the rule maps,
         * with the server's updated rules. The result depends on the per-rule errors: none gives
         * success, all gives failure, and a mix gives partial. An empty reply counts as success.
         * An authorization error is handled and ends in failure; an expired session that is
         * renewed triggers a recursive retry.
         */
        private ActivationResult deactivateRules(Set<Rule> rules) {
            boolean rulesFailed = false;
            boolean rulesSucceeded = false;
            try {
                Map<Rule, RuleException> updatedRulesMap = tcon.changeRulesMode(rules, false, false);
                rules.clear();
                rules.addAll(updatedRulesMap.keySet()); // These are the updated rules returned from the server.
                for (Rule updatedRule : updatedRulesMap.keySet()) {
                    RuleException error = updatedRulesMap.get(updatedRule);
                    if (error != null) {
                        Trace.error("Could not deactivate probe rule (id=" + updatedRule.getId() + ").", error);
                        rulesFailed = true;
                    } else {
                        rulesSucceeded = true;
                    }
                }
                if (!rulesFailed) {
                    return ActivationResult.success;
                } else if (!rulesSucceeded) {
                    return ActivationResult.failure;
                } else {
                    return ActivationResult.partial;
                }
            }
            catch (AuthorizationException ex) {
                RBException.handleAuthorizationException(ex);
            }
            catch (ExpiredSessionException ex) {
                if (RBException.handleExpiredSessionException(ex, tcon)) {
                    return deactivateRules(rules);
                } else {
                    Trace.error("Could not deactivate probe rules.", ex);
                }
            }
            catch (Exception ex) {
                Trace.error("Could not deactivate probe rules.", ex);
            }
            return ActivationResult.failure;            
        }
        
        /**
         * Only sets the flag. A server call that is already running finishes first, and the worker
         * acts on the flag at its next check.
         */
        private class CancelAction extends AbstractAction {
            CancelAction() {
                super("Cancel");
            }

            public void actionPerformed(ActionEvent e) {
                cancelled = true;
            }        
        }
        
    }
        
    /**
     * A plain bar that fills in proportion to stepsCompleted out of numSteps.
     */
    private class ProgressBar extends JComponent {
        private int width;
        private int height;
        private int numSteps;
        private int stepsCompleted;
        
        public ProgressBar() {
            reset(0);
        }
        
        public void reset(int numSteps) {
            // Keeping numSteps at one or more means the division in paintComponent can never be by
            // zero.
            this.numSteps = numSteps > 0 ? numSteps : 1; // Force at least one step.
            stepsCompleted = 0;
            repaint();
        }
        
        public void doStepCompleted() {
            // Extra calls past the last step are ignored, so the bar never draws beyond full.
            if (stepsCompleted < numSteps) {
                stepsCompleted++;
                repaint();
            }
        }
        
        public void paintComponent(Graphics g) {
            super.paintComponent(g);
            int x = 0;
            int y = 0;
            int totalWidth = getWidth() - 1;
            int totalHeight = getHeight() - 1;
            // For example, a 451-pixel-wide component gives totalWidth 450, and with 1 of 3 steps
            // done the filled part is 150 pixels.
            int progressWidth = (int)( ((double)totalWidth) * (double)(stepsCompleted)/(double)(numSteps) );
            g.setColor(PROGRESS_BAR_COLOR);
            g.fillRect(x, y, progressWidth, totalHeight); // The progress.
            g.setColor(Color.DARK_GRAY);
            g.drawRect(x, y, totalWidth, totalHeight); // The bounding border.
        }
                
    }

    // Used to manage the application of saved responses.
    // If the user chooses to apply a response to similar errors, that response is returned for later errors
    // of the same kind without prompting again.
    private class ActivationErrorManager {
        /**
         * Keyed by the kind of error, not by table, so a saved answer applies to every later table
         * in the same doActivate run. Each run creates its own manager.
         */
        private Map<ActivationError, ErrorResponse> savedResponseMap = new HashMap<ActivationError, ErrorResponse>();
        
        public ActivationErrorManager() {
        }
        
        public void resetSavedResponse(ActivationError error) {
            savedResponseMap.remove(error);
        }
        
        /**
         * A saved answer is returned without any dialog. Otherwise the user is prompted, and their
         * answer may be saved.
         */
        public ErrorResponse getResponse(ActivationError error, Table table) {
            ErrorResponse response = savedResponseMap.get(error);
            if (response != null) {
                return savedResponseMap.get(error);
            }
            return promptUserForResponse(error, table);
        }
        
        /**
         * Shows the error panel in a modal option dialog with a checkbox that saves the answer.
         * The answer is read from the selected radio button once the dialog closes, and it is
         * stored for this error kind only when the checkbox is ticked.
         */
        private ErrorResponse promptUserForResponse(ActivationError error, Table table) {
            final ActivationErrorPanel errorPanel = new ActivationErrorPanel(table, error);
            final JCheckBox cbSaveResponse = new JCheckBox("Apply this response to similar errors");
            cbSaveResponse.setFont(cbSaveResponse.getFont().deriveFont(Font.PLAIN));
            errorPanel.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    // Retry, cancel and define keys can never be saved; a saved retry would loop on a lasting
                    // error without ever prompting again.
                    if (errorPanel.getResponse() == ErrorResponse.retry || errorPanel.getResponse() == ErrorResponse.cancelProbe || errorPanel.getResponse() == ErrorResponse.defineKeys) {
                        cbSaveResponse.setSelected(false);
                        cbSaveResponse.setEnabled(false);
                    } else {
                        cbSaveResponse.setEnabled(true);
                    }
                }
            });
            // The listener reacts only to later clicks, so the initial state is set here too. For
            // example, a keysNotDefined error starts with Define Keys selected, so the checkbox
            // must begin disabled.
            if (errorPanel.getResponse() == ErrorResponse.retry || errorPanel.getResponse() == ErrorResponse.cancelProbe || errorPanel.getResponse() == ErrorResponse.defineKeys) {
                cbSaveResponse.setSelected(false);
                cbSaveResponse.setEnabled(false);
            }  else {
                cbSaveResponse.setEnabled(true);                
            }
            JPanel responsePanel = new JPanel(new BorderLayout());
            responsePanel.add(errorPanel, BorderLayout.CENTER);
            responsePanel.add(cbSaveResponse, BorderLayout.SOUTH);
            JOptionPane optionPane = new JOptionPane(responsePanel, JOptionPane.ERROR_MESSAGE);
            JDialog responseDialog = optionPane.createDialog(dialogParent, "Activation Error");
            // Closing the window does nothing, so the user has to confirm with the option pane's
            // button, and a radio choice is always read afterwards.
            responseDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
            responseDialog.setVisible(true);
            if (cbSaveResponse.isSelected()) {
                savedResponseMap.put(error, errorPanel.getResponse());
            }
            return errorPanel.getResponse();
        }        
        
    }
    
    /**
     * A radio-button choice of response to one activation error. Every button click notifies the
     * registered change listeners, which ActivationErrorManager uses to enable or disable its save
     * checkbox.
     */
    private class ActivationErrorPanel extends JPanel implements ActionListener {
        private Table table; // The table for which this error was generated.
        private ActivationError error; // The error encountered.
        private JRadioButton rbDeactivate; // The jradiobutton used to deactivate activation error causing rules.
        private JRadioButton rbDefineKeys; // The jradiobutton used to select primary keys.
        private JRadioButton rbRetry; // The jradiobutton to retry activation.
        private JRadioButton rbOmit; // The jradiobutton used to omit table.
        private JRadioButton rbCancel; // The jradiobutton used to cancel the probe.
        private Font errorPanelFont;
        private Set<ChangeListener> listeners;
        
        public ActivationErrorPanel(Table table, ActivationError error) {
            this.table = table;
            this.error = error;
            listeners = new HashSet<ChangeListener>();
            init();
        }
        
        private void init() {
            JLabel errorLabel = new JLabel();
            errorLabel.setText("<html>There was an error installing the probe on table '" +table.getSchema() +"."+ table.getName() + ".'<br>"+error.toString()+"</html>");
            errorLabel.setFont(errorLabel.getFont().deriveFont(Font.PLAIN));
            // This font must be set before initButtons runs, because initButtons applies it to
            // every radio button.
            errorPanelFont = errorLabel.getFont().deriveFont(Font.PLAIN, 10);
            initButtons();
            JPanel buttonPanel = new JPanel();
            TableLayout buttonPanelLayout;
            // The two errors that show a fourth button get an extra 15-pixel row. The rows are a
            // 10-pixel margin, 15-pixel button rows, and another 10-pixel margin.
            if (error == ActivationError.ruleActive || error == ActivationError.keysNotDefined) {
               double[][] size = {{20,TableLayout.FILL},{10,15,15,15,15,10}}; // Add room for another radiobox.
               buttonPanelLayout = new TableLayout(size);                
            } else {
                double[][] size = {{20,TableLayout.FILL},{10,15,15,15,10}};
                buttonPanelLayout = new TableLayout(size);
            }
            buttonPanel.setLayout(buttonPanelLayout);
            buttonPanel.add(rbRetry, "1,1");
            buttonPanel.add(rbOmit, "1,2");
            buttonPanel.add(rbCancel, "1,3");
            if (error == ActivationError.ruleActive) {
                buttonPanel.add(rbDeactivate, "1,4");
                rbDeactivate.setSelected(true); // By default, deactivate rule.
            } else if (error == ActivationError.keysNotDefined) {
                buttonPanel.add(rbDefineKeys, "1,4");
                rbDefineKeys.setSelected(true); // By default, define the keys.
            } else {
                rbOmit.setSelected(true); // By default, omit table.
            }
            setLayout(new BorderLayout());
            add(errorLabel, BorderLayout.CENTER);
            add(buttonPanel, BorderLayout.SOUTH);            
        }
        
        private void initButtons() {
            rbDeactivate = new JRadioButton(ErrorResponse.deactivateRule.toString());
            rbDeactivate.setFont(errorPanelFont);
            rbDeactivate.addActionListener(this);
            rbDefineKeys = new JRadioButton(ErrorResponse.defineKeys.toString());
            rbDefineKeys.setFont(errorPanelFont);
            rbDefineKeys.addActionListener(this);            
            rbRetry = new JRadioButton(ErrorResponse.retry.toString());
            rbRetry.setFont(errorPanelFont);
            rbRetry.addActionListener(this);
            rbOmit = new JRadioButton(ErrorResponse.omit.toString());
            rbOmit.setFont(errorPanelFont);
            rbOmit.addActionListener(this);            
            rbCancel = new JRadioButton(ErrorResponse.cancelProbe.toString());
            rbCancel.setFont(errorPanelFont);
            rbCancel.addActionListener(this);            
            // All five buttons share one group, including any not added to the panel. The hidden
            // ones are never selected, so getResponse always reflects a visible choice.
            ButtonGroup buttonGroup = new ButtonGroup();
            buttonGroup.add(rbDeactivate);
            buttonGroup.add(rbDefineKeys);
            buttonGroup.add(rbRetry);
            buttonGroup.add(rbOmit);
            buttonGroup.add(rbCancel);
        }
        
        public void actionPerformed(ActionEvent e) {
            notifyListeners();
        }
        
        public void addChangeListener(ChangeListener l) {
            listeners.add(l);
        }
        
        public void removeChangeListener(ChangeListener l) {
            listeners.remove(l);
        }
        
        private void notifyListeners() {
            for (ChangeListener l : listeners) {
                l.stateChanged(new ChangeEvent(this));
            }
        }
        
        public Table getTable() {
            return table;
        }

        public ActivationError getError() {
            return error;
        }

        /**
         * Buttons are checked in a fixed order and the first selected one wins. The group allows
         * only one selection at a time.
         */
        public ErrorResponse getResponse() {
            if (rbDeactivate.isSelected()) {
                return ErrorResponse.deactivateRule;
            } else if (rbDefineKeys.isSelected()) {
                return ErrorResponse.defineKeys;
            } else if (rbRetry.isSelected()) {
                return ErrorResponse.retry;
            } else if (rbOmit.isSelected()) {
                return ErrorResponse.omit;
            } else if (rbCancel.isSelected()) {
                return ErrorResponse.cancelProbe;
            } else {
                // This should not occur.
                return ErrorResponse.omit; 
            }
        }

        /**
         * Selecting a button through the group clears the others. Calling setSelected does not
         * fire the action listeners, so change listeners are not notified.
         */
        public void setResponse(ErrorResponse response) {
            switch (response) {
                case deactivateRule : rbDeactivate.setSelected(true); break;
                case defineKeys : rbDefineKeys.setSelected(true); break;
                case retry : rbRetry.setSelected(true); break;
                case omit : rbOmit.setSelected(true); break;
                case cancelProbe : rbCancel.setSelected(true); break;
                default : break;
            }
        }
        
    }
    
    /**
     * Each constant's text, returned by toString, is shown as the second line of the error panel's
     * label.
     */
    private enum ActivationError {
        ruleActive ("There is an active Tsunami rule monitoring this table."),
        sessionExpired ("Your session expired and could not be reestablished."),
        locked ("The probe for this table is locked."),
        licenseFailure ("You are not licensed to activate the probe for this table."),
        authorizationFailed ("You are not authorized to activate the probe for this table."),
        connectionProblem ("There was a problem connecting to the database server."),
        keysNotDefined ("No primary keys have been specified for this table."),
        unknownError ("The probe for this table could not be activated.");
                
        private String message;
        ActivationError(String message) {
            this.message = message;
        }
        
        public String toString() {
            return message;
        }        
    }
    
    /**
     * Each constant's text, returned by toString, is used as the label of its radio button.
     */
    private enum ErrorResponse {
        deactivateRule ("Deactivate Rule"),
        defineKeys ("Define Keys"),
        retry ("Retry"),
        omit ("Omit Table"),
        cancelProbe ("Cancel Probe");
        
        String name;
        ErrorResponse(String name) {
            this.name = name;
        }
        
        public String toString() {
            return name;
        }
    }
    
    /**
     * The outcome of a whole run. Partial means some tables, or some rules within a table,
     * succeeded while others failed.
     */
    private enum ActivationResult {
        success ("Success"),
        partial ("Partial"),
        failure ("Failure"),
        cancelled ("Cancelled");
        
        String name;
        ActivationResult(String name) {
            this.name = name;
        }
        
        public String toString() {
            return name;
        }
    }
        
}
