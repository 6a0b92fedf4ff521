/*
 * A single-line text field that shows a right-click menu of clipboard and selection commands and
 * can cap its length. The constructors register the field as its own mouse and focus listener. A
 * right-button release builds a fresh popup whose items report back to actionPerformed. Losing
 * focus for good clears the highlight. A maximum length applies only after setMaxLength installs
 * the inner length-checking document.
 */
package com.dravilin.rb.gui.control;

import java.awt.Container;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class RBTextField extends JTextField implements ActionListener, MouseListener, FocusListener {
	//-------------------------------------------------------------------
	// MEMBERS
	//-------------------------------------------------------------------
	private MaxLengthDocument document = new MaxLengthDocument(0);
	
	//-------------------------------------------------------------------
	// CONSTRUCTORS
	//-------------------------------------------------------------------
	public RBTextField() {this("");}
	public RBTextField(int length) {
		super(length);
		init();
	}
	public RBTextField(String startString) {
		super(startString); 
		init();
	}
	public RBTextField(String s, int len) {
		super(s, len);
		init();
	}
	private void init() {
		addMouseListener(this);
		addFocusListener(this);
	}
	
	//-------------------------------------------------------------------
	// MUTATORS
	//-------------------------------------------------------------------
	public void setMaxLength(int maxLength) {
		// Each call reuses the same document instance, so the field then shows that document's
		// contents in place of whatever it held before the first call.
		document.setMaxLength(maxLength);
		setDocument(document);
	}
	
	//-------------------------------------------------------------------
	// ACCESSORS
	//-------------------------------------------------------------------
	public int getMaxLength() {return this.document.getMaxLength();}

	//-------------------------------------------------------------------
	// UTILITY METHODS
	//-------------------------------------------------------------------
	protected void addPopup(int x, int y, Container source) {
		boolean bTextHighlighted = false;
		// A selection of zero characters counts as no selection, so Cut and Copy stay disabled.
		if (this.getSelectedText() != null && this.getSelectedText().length() > 0) {
			bTextHighlighted = true;
		}
		JPopupMenu pMenu = new JPopupMenu();
		JMenuItem item = new RBMenuItem("Cut");
		item.addActionListener(this);
		// Cut needs both an editable field and a selection, while Copy needs only the selection.
		if (!this.isEditable() || !bTextHighlighted) {
			item.setEnabled(false);
		}
		pMenu.add(item);

		item = new RBMenuItem("Copy");
		item.addActionListener(this);
		if (!bTextHighlighted) {
			item.setEnabled(false);
		}
		pMenu.add(item);

		item = new RBMenuItem("Paste");
		item.addActionListener(this);
		Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
		// Paste is enabled whenever the system clipboard holds any contents at all; the type of
		// those contents is not checked.
		if (!this.isEditable() || (clip.getContents(null) == null)) {
			item.setEnabled(false);
		}
		pMenu.add(item);

		item = new RBMenuItem("Clear");
		item.addActionListener(this);
		if (!this.isEditable()) {
			item.setEnabled(false);
		}
		pMenu.add(item);
		
		pMenu.addSeparator();
		item = new RBMenuItem("Select All");
		item.addActionListener(this);
		pMenu.add(item);
		
		pMenu.show(source, x, y);
	}

	//-------------------------------------------------------------------
	// INTERFACE METHODS
	//-------------------------------------------------------------------
	/**
	 * ActionListener interface
	 */
	public void actionPerformed(ActionEvent e) {
		// Matches the action command against the menu labels used in addPopup, so renaming a label
		// there without changing it here leaves that item doing nothing.
		String id = e.getActionCommand();
		if (id.equals("Cut")) {
			cut();
		}
		else if (id.equals("Copy")) {
			copy();
		}
		else if (id.equals("Paste")) {
			paste();
		}
		else if (id.equals("Clear")) {
			setText("");
		}
		else if (id.equals("Select All")) {
			selectAll();
		}
	}
	
	/**
	 * MouseListener interface
	 */
	public void mousePressed(MouseEvent e) {
		// Any button press, including the right button, moves focus into the field.
		requestFocus();
	}
	
	public void mouseReleased(MouseEvent e) {
		// This is an exact comparison, so a right-click made while a modifier key such as Shift is
		// held does not open the menu.
		if (e.getModifiers() == MouseEvent.BUTTON3_MASK) {
			addPopup(e.getX(), e.getY(), (Container)e.getSource());
		}
	}
	
	public void mouseClicked(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}

	/**
	 * FocusListener interface
	 */
	public void focusGained(FocusEvent e) {}
	
	public void focusLost(FocusEvent e) {
		// Collapses the selection to the start only on a permanent focus loss; a temporary loss
		// keeps the selection.
		if (!e.isTemporary()) {
			this.select(0,0);
		}
	}

	//------------------------------------------------------
	// CLASSES
	//------------------------------------------------------
	class MaxLengthDocument extends PlainDocument {
		private int maxLength;
		
		
		//-------------------------------------------------------------------
		// CONSTRUCTORS
		//-------------------------------------------------------------------
		public MaxLengthDocument(int maxLength) {
			this.maxLength = maxLength;
		}
		
		
		//-------------------------------------------------------------------
		// MUTATORS
		//-------------------------------------------------------------------
		public void setMaxLength(int maxLength) {this.maxLength = maxLength;}
		
		
		//-------------------------------------------------------------------
		// ACCESSOR
		//-------------------------------------------------------------------
		public int getMaxLength() {return this.maxLength;}
		
		
		/**
		 * Beeps and ignores the insert if it would exceed the maximum length.
		 * @param offset - location to insert string
		 * @param text - string to insert
		 * @param attributes - attribute set
		 */
		public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
			// The whole insert is rejected rather than cut short: with maxLength 5 and 3
			// characters present, pasting "abc" gives 6 > 5, so it beeps and nothing is added.
			if (getLength() + text.length() > maxLength){
				Toolkit.getDefaultToolkit().beep();
				return;
			}
			super.insertString(offset, text, attributes);
		}
	}
}
