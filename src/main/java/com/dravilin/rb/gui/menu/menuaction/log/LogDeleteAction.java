/*
 * Menu entry for deleting a log that is constructed disabled and has an empty actionPerformed, so
 * it never removes anything.
 */
package com.dravilin.rb.gui.menu.menuaction.log;

import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.menu.menuaction.RBAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public class LogDeleteAction extends RBAction {

    public LogDeleteAction() {
        super("Delete", RBResourceManager.getImageResource("edit_delete.gif"));
        putValue(SHORT_DESCRIPTION, "Delete selected log");
        putValue(MNEMONIC_KEY, KeyEvent.VK_L);
        setLargeIcon(RBResourceManager.getImageResource("edit_delete_l.gif"));
        // Disabled from construction, so the entry appears greyed out in menus.
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent event) {
    }

}
