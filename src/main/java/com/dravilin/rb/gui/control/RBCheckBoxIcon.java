/*
 * Icon that paints one of two icons according to the selected state of the button it is drawn on.
 * Its size is the larger of the two icons in each dimension.
 */
package com.dravilin.rb.gui.control;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.Icon;

public class RBCheckBoxIcon implements Icon {

	private Icon onIcon;
	private Icon offIcon;
	
	public RBCheckBoxIcon (Icon onIcon, Icon offIcon) {
		this.onIcon = onIcon;
		this.offIcon = offIcon;
	}
	
	public int getIconWidth () {
		return Math.max(onIcon.getIconWidth(), offIcon.getIconWidth());
	}

	public int getIconHeight () {
		return Math.max(onIcon.getIconHeight(), offIcon.getIconHeight());
	}

	public void paintIcon (Component component, Graphics graphics, int x, int y) {
		// Nothing is painted on any component that is not an AbstractButton.
		if (!(component instanceof AbstractButton))
			return;
		
		if (((AbstractButton) component).isSelected())
			onIcon.paintIcon(component, graphics, x, y);
		else offIcon.paintIcon(component, graphics, x, y);
	}
}
