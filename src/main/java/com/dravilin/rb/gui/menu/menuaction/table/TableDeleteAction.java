/*
 * Menu action for deleting the selected table, set up with a label, a tooltip, an Alt+L mnemonic
 * and small and large icons.
 */
package com.dravilin.rb.gui.menu.menuaction.table;

import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rbservice.model.Table;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class TableDeleteAction extends RBAction<Table> {

	public TableDeleteAction() {
		super("Delete",RBResourceManager.getImageResource("edit_delete.gif"));
		putValue(Action.SHORT_DESCRIPTION, "Delete selected table");
		putValue(Action.MNEMONIC_KEY, java.awt.event.KeyEvent.VK_L);
		setLargeIcon(RBResourceManager.getImageResource("edit_delete_l.gif"));
		
		// It starts disabled and can be used only after other code enables it.
		this.setEnabled(false);
	}
	
	public void actionPerformed(ActionEvent event) {
	}

}
