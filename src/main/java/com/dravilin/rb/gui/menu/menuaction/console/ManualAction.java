/*
 * Opens an online help page in an external browser by spawning an OS command. The command is
 * chosen from the os.name system property: a shell start command on Windows, a mozilla process on
 * Linux, and nothing at all on other systems.
 */
package com.dravilin.rb.gui.menu.menuaction.console;

import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.util.Trace;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public class ManualAction extends RBAction {
    public ManualAction() {
        super("Online Help", RBResourceManager.getImageResource("help.gif"));
        putValue(SHORT_DESCRIPTION,
                "View Relationship Builder help information located online.");
        putValue(MNEMONIC_KEY, KeyEvent.VK_M);
    }

    public void actionPerformed(ActionEvent event) {
        String REMOTE_URL = "http://www.vendor.example/resourceCenter/";
        String url = REMOTE_URL;
        try {
            String os;
            boolean isWindows;
            boolean isLinux;

            os = System.getProperty("os.name");
            isWindows = os.indexOf("Windows") != -1;
            isLinux = os.indexOf("Linux") != -1;

            // The finally block restores the default cursor even when launching fails; since exec
            // returns once the process starts, the wait cursor shows only briefly.
            RBMediator.getInstance().getRB().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            if (isWindows) {
                Runtime.getRuntime().exec("cmd /c \"start " + url);
            }
            else if (isLinux) {
                Runtime.getRuntime().exec("mozilla " + url);
            }
        }
        catch (Exception e) {
            // Launch errors, such as a missing browser executable, are only logged and the user
            // sees no message.
            Trace.exception(e);
        }
        finally {
            RBMediator.getInstance().getRB().setCursor(Cursor.getDefaultCursor());
        }
    }
}
