package com.dravilin.rb.gui.menu.menuaction;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.border.Border;

/**
 * <p>A button with no edges.
 */
public class ConsoleActionButton extends JButton
{
	/**
	 * Instantiates a new <code>ConsoleActionButton</code>.
	 *
	 * @param icon The desired icon that is to be displayed in the button.
	 */
	public ConsoleActionButton (Icon icon)
	{
		super(icon);
		init ();
	}

	/**
	 * Instantiates a new <code>ConsoleActionButton</code> that shows the action's large icon.
	 *
	 * @param action The action with which to bind the control.
	 */
	public ConsoleActionButton (RBAction action)
	{
		// super(action) installs the action's normal icon, and the large one replaces it. If no
		// large icon was set, the button has no icon.
		super (action);
		
		setIcon (action.getLargeIcon ());
		// The text is cleared so that only the icon is shown.
		setText (null);
		init ();
	}

	/**
	 * Sets some basic display properties of this button.
	 */
	private void init ()
	{
		// Same padding as ActionButton: 3 pixels vertically and 4 horizontally.
		setBorderPainted (false);
		
		// every button gets its own empty border rather than sharing one with other buttons
		Border emptyEdgeBorder;
		emptyEdgeBorder = BorderFactory.createEmptyBorder(3, 4, 3, 4);
		setBorder(emptyEdgeBorder);
		
		setOpaque (false);
	}
}
