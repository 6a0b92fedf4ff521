/*
 * Opens a log viewer chosen by the selected item, a log name string, through the RBMediator
 * singleton with the current connection. LogActivityAction, LogSecurityAction and LogSystemAction
 * call simulateActionPerformed on this action with one of the three names it checks.
 */
package com.dravilin.rb.gui.menu.menuaction.log;

import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.menu.menuaction.RBAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public class LogPropertiesAction extends RBAction<String> {

    public LogPropertiesAction() {
        super("Launch Log Viewer", RBResourceManager.getImageResource("edit_properties.gif"));
        putValue(SHORT_DESCRIPTION, "Launch log viewer for selected log");
        putValue(MNEMONIC_KEY, KeyEvent.VK_V);
        setLargeIcon(RBResourceManager.getImageResource("edit_properties_l.gif"));
    }

    public void actionPerformed(ActionEvent event) {
        String name = getSelectedItem();

        // Names are compared exactly and case-sensitively; any other string, such as "system log",
        // opens nothing.
        if (name.equals("Activity Log"))
            RBMediator.getInstance().launchActivityLogFrame(getTCon());
        else
            if (name.equals("System Log"))
                RBMediator.getInstance().launchSystemsLogFrame(getTCon());
            else
                if (name.equals("Security Log"))
                    RBMediator.getInstance().launchSecurityLogFrame(getTCon());

    }

}
