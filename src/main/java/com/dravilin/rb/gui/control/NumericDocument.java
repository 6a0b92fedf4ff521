package com.dravilin.rb.gui.control;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document that accepts digits only. An insert holding any other character is rejected whole,
 * with a beep.
 */
public class NumericDocument extends PlainDocument {

	@Override
	public void insertString(int offset, String s, AttributeSet a) throws BadLocationException {
		if (s == null) {
			return;
		}
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isDigit(s.charAt(i))) {
				Toolkit.getDefaultToolkit().beep();
				return;
			}
		}
		super.insertString(offset, s, a);
	}
}
