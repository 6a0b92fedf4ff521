/*
 * Check box that can carry an arbitrary value object, null unless one is passed in.
 */
package com.dravilin.rb.gui.control;

import javax.swing.JCheckBox;

public class RBCheckBox extends JCheckBox {

	private Object value;
	
	public RBCheckBox () {
		this("");
	}
	
	public RBCheckBox (String text) {
		super(text);
	}
	
	public RBCheckBox (String text, Object value) {
		super(text);
		this.value = value;
	}
	
	public Object getValue () {
		return value;
	}
}
