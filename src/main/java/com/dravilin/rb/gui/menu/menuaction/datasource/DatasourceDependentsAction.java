/*
 * Opens the dependents view for the selected datasource by asking the mediator to launch its
 * dependency frame with this action's connection; nothing is checked or notified here.
 */
package com.dravilin.rb.gui.menu.menuaction.datasource;

import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rbservice.model.Datasource;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public class DatasourceDependentsAction extends RBAction<Datasource> {
    public DatasourceDependentsAction() {
        super("Dependents", RBResourceManager.getImageResource("link.gif"));
        putValue(SHORT_DESCRIPTION, "View dependents for this datasource");
        putValue(MNEMONIC_KEY, KeyEvent.VK_P);
    }

    public void actionPerformed(ActionEvent event) {
        RBMediator.getInstance().launchDatasourceDepFrame(getTCon(), getSelectedItem());
    }
}
