/*
 * Menu action that opens the version information dialog over the main window; it sets a label,
 * icon, tooltip and the A mnemonic, and each invocation builds a new dialog.
 */
package com.dravilin.rb.gui.menu.menuaction.console;

import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.console.AboutDialog;
import com.dravilin.rb.gui.menu.menuaction.RBAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public class AboutAction extends RBAction {
    public AboutAction() {
        super("About Relationship Builder...",
                RBResourceManager.getImageResource("blankIcon.gif"));
        putValue(SHORT_DESCRIPTION, "View Relationship Builder version information");
        putValue(MNEMONIC_KEY, KeyEvent.VK_A);
    }

    public void actionPerformed(ActionEvent event) {
        new AboutDialog(getRB());
    }
}
