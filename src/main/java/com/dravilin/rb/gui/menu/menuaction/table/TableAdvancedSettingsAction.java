/*
 * Menu action that opens the advanced settings dialog for the selected tables, handing it the
 * frame and connection that the base action supplies.
 */
package com.dravilin.rb.gui.menu.menuaction.table;

import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.table.TableTypeDialog;
import com.dravilin.rbservice.model.Table;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class TableAdvancedSettingsAction extends RBAction<Table> {

	public TableAdvancedSettingsAction() {
		super("Advanced Settings...", RBResourceManager.getImageResource("table_advanced_settings.gif"));
		putValue(Action.SHORT_DESCRIPTION, "Edit table advanced settings");
		putValue(Action.MNEMONIC_KEY, java.awt.event.KeyEvent.VK_A);
	}
	
	public void actionPerformed(ActionEvent e) {
		// The whole selection goes to the dialog, unlike the properties action, which passes a
		// single item.
		new TableTypeDialog(getRB(), getTCon(),getSelectedItems());
	}

}
