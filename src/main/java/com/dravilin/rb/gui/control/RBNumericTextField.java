/*
 * Numeric text field whose document refuses, with a beep, any insert that would take its length
 * past a maximum, where -1 means no limit.
 */
package com.dravilin.rb.gui.control;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 *	Numeric text field with an optional maximum length.
 */
public class RBNumericTextField extends RBTextField
{
	/**
	 * Until setMaxLength installs this instance, the field edits the separate unlimited document
	 * from createDefaultModel, and getMaxLength still reports this one's -1.
	 */
	private MaxLengthDocument document = new MaxLengthDocument(-1);

	public RBNumericTextField()
	{
		this("");
	}

	public RBNumericTextField(int length)
	{
		super(length);
	}
	
	public RBNumericTextField(String s)
	{
		super(s);
	}

	public RBNumericTextField(String s, int length)
	{
		super(s, length);
	}

	@Override
	protected Document createDefaultModel()
	{
		return new MaxLengthDocument(-1);
	}

	/**
	 *	Set a limit on the maximum number of characters allowed
	 *	in this field.  Set to -1 for no maximum length.
	 */
	public void setMaxLength(int maxLength)
	{
		document.setMaxLength(maxLength);
		setDocument(document);
	}

	public int getMaxLength()
	{
		return document.getMaxLength();
	}

	class MaxLengthDocument extends NumericDocument
	{
		private int maxLength;

		public MaxLengthDocument(int maxLength)
		{
			this.maxLength = maxLength;
		}

		public void setMaxLength(int maxLength)
		{
			this.maxLength = maxLength;
		}

		public int getMaxLength()
		{
			return maxLength;
		}

		@Override
		public void insertString(int offset, String s, AttributeSet a)
									throws BadLocationException
		{
			// Counts the whole insert against the limit: with a limit of 5 and 3 characters
			// present, a 2-character insert passes (5) but a 3-character one is rejected (6).
			if ((maxLength != -1) && ((getLength() + s.length()) > maxLength))
			{
				Toolkit.getDefaultToolkit().beep();
				return;
			}

			super.insertString(offset, s, a);
		}
	}
}
