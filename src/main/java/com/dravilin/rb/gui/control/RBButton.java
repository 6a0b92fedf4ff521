/*
 * Button with the panel background that can carry an arbitrary value object. In border-removing
 * mode it paints a raised bevel with padding only while the mouse is over it.
 */
package com.dravilin.rb.gui.control;

import com.dravilin.rb.gui.RelationshipBuilder;

import java.awt.Graphics;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class RBButton extends JButton {
	
	private Object value;
	private CompoundBorder border;
	/**
	 * When true, paintBorder shows the border only during rollover.
	 */
	private boolean bRemoveBorder;
	
	public RBButton (Action action, boolean includeText) {
		this(null, null, action, includeText, true);
	}
	
	public RBButton (String text) {
		this(text, null, null, true, true);
	}
	
	public RBButton (String text, Object value) {
		// This constructor keeps the default border, with no rollover toggling.
		this(text, null, null, true, false);
		this.value = value;
	}
	
	public RBButton (ImageIcon icon) {
		this(null, icon, null, true, true);
	}
	
	public RBButton (String text, ImageIcon icon) {
		this(text, icon, null, true, true);
	}
	
	public RBButton (String text, ImageIcon icon, Action action, boolean includeText, boolean bRemoveBorder) {
		super(text, icon);
		this.bRemoveBorder = bRemoveBorder;
		setBackground(RelationshipBuilder.panelColor);
		if (bRemoveBorder) {
			setFocusPainted(false);
			setRolloverEnabled(true);
			setContentAreaFilled(true);
			// This plain bevel is replaced a few lines below by the padded compound border.
			setBorder(new BevelBorder(BevelBorder.RAISED));
			setBorderPainted(false);
			
			RBBevelBorder bevel = new RBBevelBorder(BevelBorder.RAISED);
			EmptyBorder empty = new EmptyBorder(4, 4, 4, 4);
			border = new CompoundBorder(bevel, empty);
			setBorder(border);
		}
		
		// The action is applied after the text and icon, so its own properties take over. When
		// includeText is false, any text the action set is then cleared.
		if (action != null)
			setAction(action);
		if (!includeText)
			setText(null);
	}
	
	public RBButton (ImageIcon icon, ImageIcon rolloverIcon) {
		// Icon-only variant: no border or fill, with the second icon shown on rollover and press;
		// bRemoveBorder stays false.
		super(icon);
		setFocusPainted(false);
		setRolloverEnabled(true);
		setContentAreaFilled(false);
		setBorderPainted(false);
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		setRolloverIcon(rolloverIcon);
		setPressedIcon(rolloverIcon);
	}
	
	public Object getValue () {
		return value;
	}
	
	protected void paintBorder (Graphics g) {
		if (bRemoveBorder) {
			// Toggled on every paint, so the border follows the mouse.
			if (getModel().isRollover())
				setBorderPainted(true);
			else
				setBorderPainted(false);
		}
		super.paintBorder(g);
	}
	
	public void setBorderMargin (int top, int left, int bottom, int right) {
		// Replaces only the padding; the raised bevel is rebuilt unchanged.
		RBBevelBorder bevel = new RBBevelBorder(BevelBorder.RAISED);
		EmptyBorder empty = new EmptyBorder(top, left, bottom, right);
		border = new CompoundBorder(bevel, empty);
		setBorder(border);
	}
}
