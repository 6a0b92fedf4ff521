/*
 * Shows the tip-of-the-day dialog with the main window's tips and the current startup preference,
 * then writes the preference the user left in the dialog back to the shared global.
 */
package com.dravilin.rb.gui.menu.menuaction.console;

import com.dravilin.rb.Global;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.console.TipOfDayDialog;
import com.dravilin.rb.gui.menu.menuaction.RBAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public class TipOfDayAction extends RBAction {
    public TipOfDayAction() {
        super("Tip of the Day...", RBResourceManager.getImageResource("tip.gif"));
        putValue(SHORT_DESCRIPTION, "View Relationship Builder tips");
        putValue(MNEMONIC_KEY, KeyEvent.VK_T);
    }

    public void actionPerformed(ActionEvent event) {
        TipOfDayDialog dialog = new TipOfDayDialog(RBMediator.getInstance().getRB(), RBMediator.getInstance().getRB().getTips(), Global.showTips);

        // The checkbox state is read as soon as the constructor returns and overwrites
        // Global.showTips on every invocation, whether or not the user changed it.
        Global.showTips = dialog.isStartupSelected();
    }
}
