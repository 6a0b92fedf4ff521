/*
 * Text field that uses a NumericDocument as its model instead of Swing's default.
 */
package com.dravilin.rb.gui.control;

import javax.swing.text.Document;

public class JNumericTextField extends RBTextField {

	public JNumericTextField (int cols) {		
		super(cols);
	}
	
	protected Document createDefaultModel () {
		return new NumericDocument();
	} 
}
