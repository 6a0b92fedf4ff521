/*
 * Opens the dependency view for the single selected rule through RBMediator, but only when that
 * rule reports it is readable.
 */
package com.dravilin.rb.gui.menu.menuaction.rule;

import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rbservice.model.Rule;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;

public class RuleDependenciesAction extends RBAction<Rule> {

	public RuleDependenciesAction() {
		super("Dependencies", RBResourceManager.getImageResource("link.gif"));
		putValue(SHORT_DESCRIPTION, "View dependencies for selected rule");
		putValue(MNEMONIC_KEY, KeyEvent.VK_P);
	}

	public void actionPerformed(ActionEvent e) {
		// An unreadable rule gets an error dialog and the dependency frame isn't launched.
		if (!getSelectedItem().isReadable()) {
			RBOptionPane.showMessageDialog(getRB(), "You do not have read privileges for this rule!", "Not Authorized", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		RBMediator.getInstance().launchRuleDepFrame(getTCon(), getSelectedItem());

	}

}
