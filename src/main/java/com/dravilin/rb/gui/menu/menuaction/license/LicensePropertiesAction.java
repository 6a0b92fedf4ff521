/*
 * Menu entry for license feature properties that is constructed disabled and whose actionPerformed
 * does nothing, so choosing it opens no view and notifies no listener.
 */
package com.dravilin.rb.gui.menu.menuaction.license;

import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.menu.menuaction.RBAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public class LicensePropertiesAction extends RBAction {

    public LicensePropertiesAction() {
        super("Properties", RBResourceManager.getImageResource("edit_properties.gif"));
        putValue(SHORT_DESCRIPTION, "View properties for selected license feature");
        putValue(MNEMONIC_KEY, KeyEvent.VK_L);
        setLargeIcon(RBResourceManager.getImageResource("edit_properties_l.gif"));
        // Disabled from construction, so the entry shows greyed out.
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent event) {
    }

}
