/*
 * Opens the system log by handing the name "System Log" and the current connection to the shared
 * LogPropertiesAction obtained from RBActionFactory.
 */
package com.dravilin.rb.gui.menu.menuaction.log;

import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionFactory;

import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class LogSystemAction extends RBAction {

    public LogSystemAction() {
        this("System Log");
    }

    /**
     * The name only sets the menu label; the log opened is fixed by the string in actionPerformed.
     */
    public LogSystemAction(String name) {
        super(name, RBResourceManager.getImageResource("log.gif"));
        putValue(MNEMONIC_KEY, KeyEvent.VK_S);
        putValue(SHORT_DESCRIPTION, "Launch System Log for current appliance");
        // Ctrl+M opens it; Ctrl+L belongs to LogActivityAction.
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_M, Event.CTRL_MASK, false));
    }

    public void actionPerformed(ActionEvent e) {
        LogPropertiesAction action = (LogPropertiesAction) RBActionFactory.getInstance().getAction(LogPropertiesAction.class);
        action.simulateActionPerformed(getTCon(), "System Log");
    }

}
