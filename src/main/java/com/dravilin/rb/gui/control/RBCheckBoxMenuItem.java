/*
 * Check box menu item carrying an optional value object, null by default. It is padded by an empty
 * border of 2 pixels top and bottom and 10 on the left.
 */
package com.dravilin.rb.gui.control;

import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;

public class RBCheckBoxMenuItem extends JCheckBoxMenuItem {
	
	private Object value;

	public RBCheckBoxMenuItem (String text) {
		this(text, null);
	}
	
	public RBCheckBoxMenuItem (String text, Object value) {
		super(text);
		this.value = value;
		setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 0));
	}
	
	public Object getValue () {
		return value;
	}
}
