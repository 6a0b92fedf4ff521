/*
 * Asks listeners to reload the list of user-defined functions by sending FUNCTION_REFRESH_LIST;
 * the action reads no selection and calls no server method itself.
 */
package com.dravilin.rb.gui.menu.menuaction.function;

import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rbservice.model.Function;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public class FunctionRefreshListAction extends RBAction<Function> {

    public FunctionRefreshListAction() {
        super("Refresh Function List", RBResourceManager.getImageResource("edit_refresh.gif"));
        putValue(SHORT_DESCRIPTION, "Refresh a list of user-defined functions");
        putValue(MNEMONIC_KEY, KeyEvent.VK_L);
        setLargeIcon(RBResourceManager.getImageResource("edit_refresh_l.gif"));
    }

    public void actionPerformed(ActionEvent event) {
        // The command carries no function, so whichever listener handles it fetches the list on
        // its own.
        notifyActionListeners(RBActionEvent.Command.FUNCTION_REFRESH_LIST);
    }

}
