/*
 * Opens the activity log by delegating to the shared LogPropertiesAction obtained from
 * RBActionFactory, passing the current connection and the name "Activity Log".
 */
package com.dravilin.rb.gui.menu.menuaction.log;

import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionFactory;

import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class LogActivityAction extends RBAction {

    public LogActivityAction() {
        this("Activity Log");
    }

    /**
     * The name only labels the menu entry; actionPerformed always passes the fixed "Activity Log",
     * so a different label still opens the same log.
     */
    public LogActivityAction(String name) {
        super(name, RBResourceManager.getImageResource("log.gif"));
        putValue(SHORT_DESCRIPTION, "Launch Activity Log for current appliance");
        putValue(MNEMONIC_KEY, KeyEvent.VK_A);
        // Ctrl+L opens it, while the menu mnemonic is A.
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_L, Event.CTRL_MASK, false));
    }

    public void actionPerformed(ActionEvent e) {
        LogPropertiesAction action = (LogPropertiesAction) RBActionFactory.getInstance().getAction(LogPropertiesAction.class);
        action.simulateActionPerformed(getTCon(), "Activity Log");
    }

}
