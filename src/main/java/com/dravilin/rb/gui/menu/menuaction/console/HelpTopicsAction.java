/*
 * Opens the bundled JavaHelp manual from the menu or with F1. It locates the help set on the class
 * path, builds a help broker with a fixed size and screen position, and shows help through the
 * context-sensitive help helper.
 */
package com.dravilin.rb.gui.menu.menuaction.console;

import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.util.Trace;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.net.URL;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.KeyStroke;

public class HelpTopicsAction extends RBAction {
    public HelpTopicsAction() {
        super("Help Topics", RBResourceManager.getImageResource("help.gif"));
        putValue(SHORT_DESCRIPTION, "View related help topics");
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
        putValue(MNEMONIC_KEY, KeyEvent.VK_H);
    }

    public void actionPerformed(ActionEvent e) {
        Trace.debug("Help");
        String helpHS = "rb_manual.hs";
        HelpSet hs = null;
        try {
            // Get the HelpSet pointed to by helpHS
            URL hsURL = HelpSet.findHelpSet(null, helpHS);
            hs = new HelpSet(null, hsURL);
        } catch (Exception ee) {
            Trace.error("HelpSet error: " + ee.getMessage());
            Trace.error("HelpSet " + helpHS + " not found");
            return;
        }

        HelpBroker hb = hs.createHelpBroker();

        hb.setSize(new Dimension(750, 500));

        Point pt = new Point(200, 200);
        hb.setLocation(pt);

        // DisplayHelpFromSource chooses the topic from the event's source component, so the main
        // window is passed as the source.
        ActionEvent event = new ActionEvent(getRB(), 0, null);
        CSH.DisplayHelpFromSource dh = new CSH.DisplayHelpFromSource(hb);
        dh.actionPerformed(event);
    }
}
