/*
 * Opens the security log by having the shared LogPropertiesAction from RBActionFactory handle the
 * name "Security Log" with the current connection.
 */
package com.dravilin.rb.gui.menu.menuaction.log;

import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public class LogSecurityAction extends RBAction {

    public LogSecurityAction() {
        this("Security Log");
    }

    /**
     * The name argument only sets the label; unlike the activity and system log actions no
     * accelerator is set, so the mnemonic C is its only key binding.
     */
    public LogSecurityAction(String name) {
        super(name, RBResourceManager.getImageResource("log.gif"));
        putValue(MNEMONIC_KEY, KeyEvent.VK_C);
        putValue(SHORT_DESCRIPTION, "Launch Security Log for current appliance");
    }

    public void actionPerformed(ActionEvent e) {
        LogPropertiesAction action = (LogPropertiesAction) RBActionFactory.getInstance().getAction(LogPropertiesAction.class);
        action.simulateActionPerformed(getTCon(), "Security Log");
    }

}
