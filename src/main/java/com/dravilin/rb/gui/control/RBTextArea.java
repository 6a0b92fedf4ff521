package com.dravilin.rb.gui.control;

import java.awt.Container;
import java.awt.Event;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;

/**
 * Text area that contains popup menu and maxlength property
 */
public class RBTextArea extends JTextArea implements ActionListener,MouseListener,FocusListener,KeyListener
{
	/**
	 * -1 means no length limit.
	 */
	private int maxLength = -1;
	
	public RBTextArea() {
		super();
		setLineWrap(true);
		setWrapStyleWord(true);
		addMouseListener(this);
		addFocusListener(this);
		addKeyListener(this);
	}
	
	public RBTextArea(int rows,int cols) {
		super(rows,cols);
		setLineWrap(true);
		setWrapStyleWord(true);
		addMouseListener(this);
		addFocusListener(this);
		addKeyListener(this);
	}
	
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}
	
	public int getMaxLength() {
		return maxLength;
	}
	
	protected void addPopup(int x,int y,Container source) {
		
		//Determine if text is currently highlighted
		boolean bTextHighlighted = false;
		if (getSelectedText() != null && getSelectedText().length() > 0)
			bTextHighlighted = true;
		
		JPopupMenu pMenu = new JPopupMenu();
		
		 // Cut
		JMenuItem item = new RBMenuItem("Cut");
		item.addActionListener(this);
		//enable if area is editable AND text is highlighted
		if (!isEditable() || bTextHighlighted == false)
			item.setEnabled(false);
		pMenu.add(item);
		
		// Copy
		item = new RBMenuItem("Copy");
		item.addActionListener(this);
		//enable if text is hightlighted, note: copy is OK for non-editable text areas
		if (bTextHighlighted == false)
			item.setEnabled(false);
		pMenu.add(item);

		// Paste
		item = new RBMenuItem("Paste");
		item.addActionListener(this);
		//enable if area is editable AND clipboard contains contents
		Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
		// Paste is offered only in editable areas and only when the clipboard holds something.
		if (!isEditable() || clip.getContents(null) == null)
			item.setEnabled(false);
		pMenu.add(item);
		
		// Clear
		item = new RBMenuItem("Clear");
		item.addActionListener(this);
		//enable if area is editable
		if (!isEditable())
			item.setEnabled(false);
		pMenu.add(item);
		
		pMenu.addSeparator();
		
		// Select All
		item = new RBMenuItem("Select All");
		item.addActionListener(this);
		//always enabled
		pMenu.add(item);

		// Show the menu
		pMenu.show(source,x,y);
	}
	
	////////////////////////////////////////////////////////////////////////////////
	// event handlers
	public void actionPerformed(ActionEvent e)
	{
		String id = e.getActionCommand();
		// These commands must stay in step with the labels given to the items in addPopup.
		if (id.equals("Cut")) //cut
			cut();
		else if (id.equals("Copy")) //copy
			copy();
		else if (id.equals("Paste")) //paste
			paste();
		else if (id.equals("Clear")) //clear
			setText("");
		else if (id.equals("Select All")) //select all
			selectAll();
	}
	 
	public void mousePressed(MouseEvent e)
	{
		// Focus is taken on press, so the area holds it when the popup opens on release.
		requestFocus();
	}
	
	/**
	 * Right-button events carry META_MASK. The exact match means that holding any other modifier
	 * keeps the menu closed.
	 */
	public void mouseReleased(MouseEvent e) {
		//right mouse button
		if (e.getModifiers() == Event.META_MASK) {
			addPopup(e.getX(),e.getY(),(Container)e.getSource());
			return;
		}
	}
	
	public void mouseClicked(MouseEvent e) {	}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void focusGained(FocusEvent e) {}
	
	/**
	 * Only a permanent loss clears the selection, so a temporary one leaves it in place for when
	 * focus returns.
	 */
	public void focusLost(FocusEvent e) {
		//deselect text on loss of focus
		if (e.isTemporary() == false)
			select(0,0);
	}
	
	public void keyPressed(KeyEvent e){}
	public void keyReleased(KeyEvent e){}

	/**
	 * This runs before the typed character is inserted. Example: with maxLength 10 and 10
	 * characters present, the typed character is refused and the text stays as it is.
	 */
	public void keyTyped(KeyEvent e) {
		//don't allow typing past the maxLength
		if (maxLength != -1 && getText().length() > getMaxLength() - 1) {
			Toolkit.getDefaultToolkit().beep(); //audio feedback
			e.consume();
		} 
	}
}
