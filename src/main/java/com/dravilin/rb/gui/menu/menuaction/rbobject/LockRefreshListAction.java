package com.dravilin.rb.gui.menu.menuaction.rbobject;

import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

/**
 * Refreshes the list of locked objects in the lock tree.
 * <p>
 */
public class LockRefreshListAction extends RBAction {
	public LockRefreshListAction() {
		super("Refresh Lock List", RBResourceManager.getImageResource("edit_refresh.gif"));
		putValue(SHORT_DESCRIPTION, "Refresh a list of currently locked objects.");
		putValue(MNEMONIC_KEY, KeyEvent.VK_L);
		setLargeIcon(RBResourceManager.getImageResource("edit_refresh_l.gif"));
	}
	
	/**
	 * The refresh is done entirely by listeners receiving LOCK_REFRESH_LIST. No object is passed
	 * and no error is reported here.
	 */
	public void actionPerformed(ActionEvent e) {
		// Refresh lock list
		notifyActionListeners(RBActionEvent.Command.LOCK_REFRESH_LIST);
		// TODO Add error notification
	}
}
