package com.dravilin.rb.gui.control;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 *	Menu which hides action tooltips by default.
 */
public class RBMenu extends JMenu
{
	public RBMenu(String text)
	{
		super(text);
	}

	// NOTE:  calls add(Action, false)
	@Override
	public JMenuItem add(Action action)
	{
		// A plain add(Action) drops the action's tooltip; use add(action, true) to keep it.
		return add(action, false);
	}

	public JMenuItem add(Action action, boolean showTooltips)
	{
		JMenuItem item = super.add(action);
		if (!showTooltips)
			item.setToolTipText(null);
		return item;
	}
}
