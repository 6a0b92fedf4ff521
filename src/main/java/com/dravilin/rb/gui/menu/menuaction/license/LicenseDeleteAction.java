/*
 * Menu entry for deleting a license feature; it is constructed disabled and its actionPerformed
 * has an empty body, so choosing it changes nothing.
 */
package com.dravilin.rb.gui.menu.menuaction.license;

import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.menu.menuaction.RBAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public class LicenseDeleteAction extends RBAction {

    public LicenseDeleteAction() {
        super("Delete", RBResourceManager.getImageResource("edit_delete.gif"));
        putValue(SHORT_DESCRIPTION, "Delete selected license feature");
        putValue(MNEMONIC_KEY, KeyEvent.VK_L);
        setLargeIcon(RBResourceManager.getImageResource("edit_delete_l.gif"));
        // Disabled from construction, so the entry shows greyed out.
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent event) {
    }

}
