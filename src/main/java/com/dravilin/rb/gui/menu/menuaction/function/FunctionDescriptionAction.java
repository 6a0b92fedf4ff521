/*
 * Opens a FunctionDescriptionDialog for the selected function, owned by the main window from
 * getRB(); the action makes no server call and notifies no listener.
 */
package com.dravilin.rb.gui.menu.menuaction.function;

import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.function.FunctionDescriptionDialog;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rbservice.model.Function;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public class FunctionDescriptionAction extends RBAction<Function> {

    public FunctionDescriptionAction() {
        super("Function Description", RBResourceManager.getImageResource("dialog_info_l.gif"));
        putValue(SHORT_DESCRIPTION, "View description for this system function");
        putValue(MNEMONIC_KEY, KeyEvent.VK_D);
    }

    public void actionPerformed(ActionEvent event) {
        // Only the item getSelectedItem() returns is described, even when several are selected.
        new FunctionDescriptionDialog(getRB(), getSelectedItem());
    }

}
