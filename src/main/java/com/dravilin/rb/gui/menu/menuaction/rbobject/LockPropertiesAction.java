package com.dravilin.rb.gui.menu.menuaction.rbobject;

import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.menu.menuaction.RBAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

/**
 * Action for viewing lock properties. Currently disabled and does nothing.
 * <p>
 */
public class LockPropertiesAction extends RBAction {
	/**
	 * The action starts disabled and actionPerformed does nothing, so enabling it alone adds no
	 * behavior.
	 */
	public LockPropertiesAction() {
		super("Properties", RBResourceManager.getImageResource("edit_properties.gif"));
		putValue(SHORT_DESCRIPTION, "View lock properties.");
		putValue(MNEMONIC_KEY, KeyEvent.VK_L);
		setLargeIcon(RBResourceManager.getImageResource("edit_properties_l.gif"));
		// TODO: enable action, once functionality is complete
		setEnabled(false);
	}
	
	public void actionPerformed(ActionEvent e) {
		// Currently not implemented. Just returns.
		// TODO: implement when needed
		return;
	}
}
