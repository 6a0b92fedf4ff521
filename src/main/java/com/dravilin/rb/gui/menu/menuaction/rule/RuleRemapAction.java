/*
 * Remaps datasources for the selected rules, but only for inactive ones. The selection is split
 * into active and inactive rules, and the projects of the inactive rules are recorded. If every
 * rule is active, a warning is shown and the action stops; in a mixed selection the user is asked
 * whether to go on with the inactive rules only. Bindings for the inactive rules are fetched from
 * the server and shown in RemapDatasourcesDialog. Once the remap is completed, the rule list of
 * each recorded project is refreshed.
 */
package com.dravilin.rb.gui.menu.menuaction.rule;

import com.dravilin.rb.RBException;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.project.ProjectRefreshRuleListAction;
import com.dravilin.rb.gui.rule.template.RemapDatasourcesDialog;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.LockException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Project;
import com.dravilin.rbservice.model.Rule;
import com.dravilin.rbservice.model.template.DatasourceBinding;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JOptionPane;

public class RuleRemapAction extends RBAction<Rule>
{

	// Constructs RuleRemapAction object with action name and small icon
	public RuleRemapAction()
	{
		super("Remap Datasources", RBResourceManager.getImageResource("rule_datasource_remap.gif"));
        putValue(SHORT_DESCRIPTION, "Change datasources used in rule(s)");
        putValue(MNEMONIC_KEY, KeyEvent.VK_M);
	}


	@Override
	public void actionPerformed(final ActionEvent event)
	{

		Set<Rule> activeRules = new HashSet<Rule>();
		Set<Rule> rules = getSelectedItems();
		Set<Rule> inactiveRules = new HashSet<Rule>();
		// A set means each project is refreshed once. For example, 3 inactive rules spread over 2
		// projects lead to 2 refreshes.
		Set<Project> inactiveRuleProjects = new HashSet<Project>();
		for (Rule rule : rules) {
			if (!rule.isActive()) {
				inactiveRules.add(rule);
				inactiveRuleProjects.add(rule.getProject());
			} else {
				activeRules.add(rule);
			}
		}
		
		// With no active rules selected, the action goes straight to fetching bindings without a
		// prompt.
		if (activeRules.size() > 0) {
			if (inactiveRules.size() == 0) {
				RBOptionPane.showMessageDialog(RBMediator.getInstance().getRB(),
										   "<html>The rule(s) selected are active and may not have their datasources remapped.</html>",
										   "Rules Active", JOptionPane.WARNING_MESSAGE);
				return;
			} else {
				int result = RBOptionPane.showConfirmDialog(RBMediator.getInstance().getRB(),
						   										"<html>One or more of the rules selected are active.<br>Only inactive rules may have their datasources remapped.<br>Would you like to continue and remap only the inactive rules?</html>",
						   										"Rules Active", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
				if (result != JOptionPane.YES_OPTION) { return; }
			}
		}
	
		Set<DatasourceBinding> datasourceBindings = null;
		
		try {
			datasourceBindings = getTCon().getRuleDatasourceBindings(inactiveRules);
       	} catch(AuthorizationException e) {
       		RBException.handleAuthorizationException(e);
       	} catch(ExpiredSessionException e) {
	       	if(RBException.handleExpiredSessionException(e, getTCon())) {
	    		// The rerun repeats the split and any prompt. This outer call then falls through
	    		// to the null check below and returns.
	    		actionPerformed(event);
	       	}
       	} catch(UnexpectedException e) {
	   		RBException.handleGlobalError(e);
		} catch(LockException e) {
			RBOptionPane.showMessageDialog(getRB(),
										   "Cannot remap datasources on selected rule(s) due to existing locks.",
										   "Rules Locked", JOptionPane.ERROR_MESSAGE);
		}
		
		// datasourceBindings is still null here only when one of the catches above ran.
		if (datasourceBindings == null) { return; }
		// A non-null but empty set means the inactive rules have nothing to remap, and the dialog
		// is not opened.
		if (datasourceBindings.size() == 0) {
			RBOptionPane.showMessageDialog(getRB(),
					   					   "There are no datasources to remap in selected rule(s)",
					   					   "Nothing to Remap", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		RemapDatasourcesDialog dialog = new RemapDatasourcesDialog(getRB(), getTCon(), datasourceBindings);
		// Project lists are refreshed only when the dialog reports a completed remap. Each refresh
		// uses a new ProjectRefreshRuleListAction.
		if (dialog.remapCompleted()) {
			for (Project project : inactiveRuleProjects) {
				ProjectRefreshRuleListAction action = new ProjectRefreshRuleListAction();
				action.simulateActionPerformed(getTCon(), project);
			}
		}

	}

}
