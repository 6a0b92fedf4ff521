/*
 * Opens the key-mapping frame for the selected datasource and notifies listeners only when the
 * frame reports a change. Virtual datasources are turned away first with an informational message,
 * because keys can be set only on a datasource mapped to a real one.
 */
package com.dravilin.rb.gui.menu.menuaction.datasource;

import com.dravilin.rb.gui.RBMapDatabaseKeysFrame;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rbservice.model.Datasource;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;

public class DatasourceMapKeysAction extends RBAction<Datasource> {
    public DatasourceMapKeysAction() {
        super("Set Tsunami Keys...", RBResourceManager.getImageResource("keyfield_table.gif"));
        putValue(SHORT_DESCRIPTION, "Set Tsunami keys for this datasource");
        putValue(MNEMONIC_KEY, KeyEvent.VK_K);
    }

    public void actionPerformed(ActionEvent e) {
        // The check runs before the frame is built, so an unmapped datasource never reaches it.
        if (getSelectedItem().isVirtual()) {
            RBOptionPane.showMessageDialog(RBMediator.getInstance().getRB(),
                    "The selected datasource is unmapped. In order to set keys on this datasource" +
                            " it must first be mapped to a real datasource.",
                    "Unmapped Datasource", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        RBMapDatabaseKeysFrame frame = new RBMapDatabaseKeysFrame(getRB(), getTCon(), getSelectedItem());
        // The frame's result is read right after its constructor returns; if nothing was modified,
        // listeners hear nothing.
        if (frame.isModified()) {
            notifyActionListeners(getSelectedItem(), RBActionEvent.Command.DATASOURCE_SET_KEYS);
        }
    }
}
