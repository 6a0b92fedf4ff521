/*
 * Deletes every selected datasource after one confirmation, running the work inside an RBWorker.
 * For each datasource it fetches the dependencies and loads each dependent rule. If any rule
 * belongs to a project that is not an event probe ("EVP"), that datasource is refused. Otherwise
 * the user confirms deletion of the dependent probes, which are removed through the probe delete
 * action before the datasource itself is deleted. Listeners hear about each datasource that is
 * deleted.
 */
package com.dravilin.rb.gui.menu.menuaction.datasource;

import com.dravilin.rb.RBException;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.RBWorker;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rb.gui.menu.menuaction.probe.EventProbeDeleteAction;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.DependencyException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.LockException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.EventProbeProject;
import com.dravilin.rbservice.model.ObjectDependency;
import com.dravilin.rbservice.model.Rule;
import com.dravilin.util.Trace;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.swing.JOptionPane;

public class DatasourceDeleteAction extends RBAction<Datasource> {
    public DatasourceDeleteAction() {
        super("Delete", RBResourceManager.getImageResource("edit_delete.gif"));
        putValue(SHORT_DESCRIPTION, "Delete datasource");
        putValue(MNEMONIC_KEY, KeyEvent.VK_D);
        setLargeIcon(RBResourceManager.getImageResource("edit_delete_l.gif"));
    }

    public void actionPerformed(ActionEvent event) {
        String message = null;
        // With several datasources selected the prompt gives the count; with one it names
        // getSelectedItem's datasource.
        int size = getSelectedItems().size();
        if (size > 1) {
            message = "Are you sure you want to delete these " + size + " datasources?";
        } else {
            message = "Are you sure you want to delete datasource '" +
                    getSelectedItem().getName() + "'?";
        }

        int response = RBOptionPane.showConfirmDialog(getRB(),
                message,
                "Confirm datasource delete",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE);

        // Any answer other than yes, including closing the dialog, cancels before any server call.
        if (response != JOptionPane.YES_OPTION) {
            return;
        }

        new RBWorker("Deleting selected datasource(s)", false, event) {
            public Object getBusy() {
                String name = null;
                // The whole loop is in one try, so a dependency, authorization, session or
                // unexpected error skips every datasource not yet processed.
                try {
                    for (Datasource ds : getSelectedItems()) {
                        name = ds.getName();


                        //Look for any dependencies attached to this datasource.
                        //-----------------------------------------------------
                        boolean allEventProbes = true;
                        // Probes are keyed by project id so that several rules in the same probe
                        // count once: two rules in probe 7 and one in probe 9 give a map of size 2
                        // and the plural prompt.
                        Map<Integer, EventProbeProject> dependentProbes = new HashMap<Integer, EventProbeProject>();

                        HashMap<Integer, ObjectDependency> dependencies =
                                getTCon().getDatasourceDependencies(ds);

                        for (ObjectDependency dependency : dependencies.values()) {
                            Rule dependentRule =
                                    dependency.getDependentRule();

                            // A dependent rule may be a stub; it is loaded so that getProject and
                            // its project type can be read.
                            if (!dependentRule.isLoaded()) {
                                getTCon().loadRule(dependentRule);
                            }

                            // The first rule outside an event-probe project ends the scan, because
                            // a single such rule blocks this datasource whatever the rest are.
                            if (!dependentRule.getProject().getProjectType().equals("EVP")) {
                                allEventProbes = false;
                                break;
                            } else {
                                EventProbeProject dependentProbe = (EventProbeProject) dependentRule.getProject();
                                if (!dependentProbes.containsKey(dependentProbe.getId())) {
                                    dependentProbes.put(dependentProbe.getId(), dependentProbe);
                                }
                            }
                        }

                        if (!allEventProbes) {
                            // Only this datasource is skipped; the loop goes on to the next
                            // selected one.
                            RBOptionPane.showMessageDialog(getRB(),
                                    "Could not delete datasource '" + name + "' because it is currently " +
                                            "being used by one or more rules.",
                                    "Object Integrity Failure",
                                    JOptionPane.ERROR_MESSAGE);
                        } else {
                            if (dependentProbes.size() > 0) {
                                // NO_OPTION is only a default; since the map is non-empty here,
                                // one of the two branches below always sets the answer.
                                int result = JOptionPane.NO_OPTION;

                                if (dependentProbes.size() == 1) {
                                    EventProbeProject dependentProbe =
                                            dependentProbes.values().iterator().next();

                                    result = RBOptionPane.showConfirmDialog(RBMediator.getInstance().getRB(),
                                            "The event probe '" + dependentProbe.getName() +
                                                    "' monitors this datasource " +
                                                    "and will be deleted if you proceed.<br>" +
                                                    "Would you like to continue?",
                                            "Confirm Delete Probe",
                                            JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                                } else if (dependentProbes.size() > 1) {
                                    result = RBOptionPane.showConfirmDialog(RBMediator.getInstance().getRB(),
                                            "There are " + dependentProbes.size() +
                                                    " event probes that monitor this datasource.<br>" +
                                                    "These event probes will be deleted if you proceed.<br>" +
                                                    "Would you like to continue?",
                                            "Confirm Delete Probes",
                                            JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                                }

                                if (result != JOptionPane.YES_OPTION) {
                                    // Declining leaves this datasource and its probes in place and
                                    // moves on to the next datasource.
                                    continue;
                                } else {
                                    //Fire off a delete event probe action simulation.
                                    //------------------------------------------------
                                    EventProbeDeleteAction probeDeleteAction = new EventProbeDeleteAction();
                                    // The dependent probes are deleted first, through a simulated
                                    // run of the probe delete action given this connection and the
                                    // deduplicated probe projects.
                                    probeDeleteAction.simulateActionPerformed(
                                            getTCon(),
                                            new HashSet(dependentProbes.values()));
                                }
                            }

                            try {
                                getTCon().deleteDatasource(ds);
                            } catch (LockException e) {
                                RBOptionPane.showMessageDialog(getRB(),
                                        "Could not delete datasource '" +
                                                ds.getName() + "' because it is currently locked by someone else.",
                                        "Object Locked",
                                        JOptionPane.ERROR_MESSAGE);
                                Trace.debug("LockException: " + e.getMessage());
                                cleanup();
                                return null;
                            }

                            // Listeners are told about each datasource only after its own delete
                            // succeeds.
                            notifyActionListeners(ds, RBActionEvent.Command.DATASOURCE_DELETE);
                        }
                    }

                } catch (DependencyException e) {
                    RBOptionPane.showMessageDialog(getRB(),
                            "Could not delete datasource '" + name + "' because it is currently " +
                                    "being used by one or more rules.",
                            "Object Integrity Failure",
                            JOptionPane.ERROR_MESSAGE);
                    Trace.debug("DependencyException: " + e.getMessage());
                } catch (AuthorizationException e) {
                    RBException.handleAuthorizationException(e);
                } catch (ExpiredSessionException e) {
                    if (RBException.handleExpiredSessionException(e, getTCon())) {
                        // After a successful renewal the action runs again from the top, asking
                        // the user to confirm again.
                        DatasourceDeleteAction.this.actionPerformed((ActionEvent) selection);
                    }
                } catch (UnexpectedException e) {
                    RBException.handleGlobalError(e);
                }

                // Cleanup runs on every path that reaches here; the lock path calls it itself
                // before returning early.
                cleanup();
                return null;
            }
        };
    }
}
