/*
 * Menu action that asks the user to confirm quitting and, on a yes, runs the main window's
 * cleanup, then ends the JVM unless the shared cancel flag was set during that cleanup.
 */
package com.dravilin.rb.gui.menu.menuaction.console;

import com.dravilin.rb.Global;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.menu.menuaction.RBAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;

public class ExitAction extends RBAction {
    public ExitAction() {
        super("Exit", RBResourceManager.getImageResource("edit_close.gif"));
        putValue(SHORT_DESCRIPTION, "Exit Relationship Builder");
        putValue(MNEMONIC_KEY, KeyEvent.VK_E);
    }

    public void actionPerformed(ActionEvent event) {
        // The dialog returns the chosen option's index, so "Yes" at index 0 matches YES_OPTION;
        // "No" is preselected, and closing the dialog returns CLOSED_OPTION, which also leaves the
        // app running.
        String[] options = {"Yes", "No"};
        int response = JOptionPane.showOptionDialog(RBMediator.getInstance().getRB(),
                RBOptionPane.formString("Are you sure you want to exit?"),
                "Confirm Application Exit",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE,
                null,
                options,
                options[1]);

        if (response == JOptionPane.YES_OPTION) {
            // The cancel flag is cleared before cleanup so a value left over from earlier can't
            // block this exit; expired sessions are set to be ignored while shutting down.
            Global.cancelExit = false;
            Global.ignoreExpiredSession = true;
            RBMediator.getInstance().getRB().cleanup();

            if (!Global.cancelExit) {
                System.exit(0);
            }
        }
    }
}
