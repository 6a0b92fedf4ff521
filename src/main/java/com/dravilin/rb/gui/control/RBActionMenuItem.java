/*
 * Menu item built from an Action, with the action's tooltip cleared.
 */
package com.dravilin.rb.gui.control;

import javax.swing.Action;
import javax.swing.JMenuItem;

public class RBActionMenuItem extends JMenuItem {

	public RBActionMenuItem (Action action) {
		super(action);
		setToolTipText(null);
	}
}
