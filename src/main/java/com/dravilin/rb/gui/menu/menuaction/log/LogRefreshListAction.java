/*
 * Menu entry for refreshing the log list that is created disabled and whose actionPerformed is
 * empty; unlike the function and license refresh actions it sends no command to listeners.
 */
package com.dravilin.rb.gui.menu.menuaction.log;

import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.menu.menuaction.RBAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public class LogRefreshListAction extends RBAction {

    public LogRefreshListAction() {
        super("Refresh Log List", RBResourceManager.getImageResource("edit_refresh.gif"));
        putValue(SHORT_DESCRIPTION, "Refresh Log List");
        putValue(MNEMONIC_KEY, KeyEvent.VK_L);
        setLargeIcon(RBResourceManager.getImageResource("edit_refresh_l.gif"));
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent event) {
    }

}
