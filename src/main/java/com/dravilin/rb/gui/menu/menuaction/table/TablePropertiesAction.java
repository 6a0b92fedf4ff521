/*
 * Menu action that opens the properties dialog for one selected table, using the base action's
 * connection. It also sets a tooltip, an Alt+P mnemonic and two icon sizes.
 */
package com.dravilin.rb.gui.menu.menuaction.table;

import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.table.TableDialog;
import com.dravilin.rbservice.model.Table;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class TablePropertiesAction extends RBAction<Table> {
    public TablePropertiesAction() {
        super("Properties", RBResourceManager.getImageResource("edit_properties.gif"));
        putValue(Action.SHORT_DESCRIPTION, "Edit table properties");
        putValue(Action.MNEMONIC_KEY, java.awt.event.KeyEvent.VK_P);
        setLargeIcon(RBResourceManager.getImageResource("edit_properties_l.gif"));
    }

    public void actionPerformed(ActionEvent e) {
        // Because this calls getSelectedItem, the dialog gets one table rather than the whole
        // selection.
        new TableDialog(getSelectedItem(), getTCon());
    }
}
