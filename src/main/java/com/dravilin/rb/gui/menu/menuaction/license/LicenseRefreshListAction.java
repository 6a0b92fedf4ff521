/*
 * Asks listeners to reload the list of license features by sending LICENSE_REFRESH_LIST; unlike
 * the other license actions it stays enabled after construction.
 */
package com.dravilin.rb.gui.menu.menuaction.license;

import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public class LicenseRefreshListAction extends RBAction {

    public LicenseRefreshListAction() {
        super("Refresh License List", RBResourceManager.getImageResource("edit_refresh.gif"));
        putValue(SHORT_DESCRIPTION, "Refresh a list of license features");
        putValue(MNEMONIC_KEY, KeyEvent.VK_L);
        setLargeIcon(RBResourceManager.getImageResource("edit_refresh_l.gif"));
    }

    public void actionPerformed(ActionEvent event) {
        // No item or selection is passed with the command, so the listener alone decides what to
        // fetch.
        notifyActionListeners(RBActionEvent.Command.LICENSE_REFRESH_LIST);
    }

}
