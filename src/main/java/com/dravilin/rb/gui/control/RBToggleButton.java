/*
 * A toggle button that, when built from an icon, swaps between a raised and a pressed bevel border
 * as it is pressed, released or selected. It shows that border only on rollover or while selected.
 * Only the icon constructor adds the listeners and borders. The text constructors keep the default
 * look, apart from the paintBorder rule that applies whenever no value is set.
 */
package com.dravilin.rb.gui.control;

import com.dravilin.rb.gui.RelationshipBuilder;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class RBToggleButton extends JToggleButton {
	//-------------------------------------------------------------------
	// MEMBERS
	//-------------------------------------------------------------------
	private Object value;
	private CompoundBorder border;
	private CompoundBorder downBorder;
	/**
	 * Set only by the icon constructor, so the first-paint border choice in paintBorder never runs
	 * for the text constructors.
	 */
	private boolean bFirst;
	
	
	//-------------------------------------------------------------------
	// CONSTRUCTORS
	//-------------------------------------------------------------------
	public RBToggleButton(String text, Object value) {
		super(text);
		this.value = value;
	}
	
	public RBToggleButton(String text) {this(text, null);}
	
	public RBToggleButton(ImageIcon image) {
		super(image);
		
		// While selected, rollover is turned off so the border stays fixed; deselecting turns
		// rollover back on.
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (isSelected()) {
					// We're turning the button on
				 	setBorderPainted(true);
					setRolloverEnabled(false);
				}
				else {
					setRolloverEnabled(true);
				}
			}
		});
		
		// A press on an unselected button shows the pressed border, and a release that leaves it
		// selected shows the raised border.
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (!isSelected()) {
					setBorder(downBorder);
				}
			}
			
			public void mouseReleased(MouseEvent e) {
				if (isSelected()) {
					setBorder(border);
				}
			}
		});
		
		// The 4-pixel empty border sits inside each bevel as padding around the icon.
		RBBevelBorder bevel = new RBBevelBorder(0);
		EmptyBorder empty = new EmptyBorder(4, 4, 4, 4);
		border = new CompoundBorder(bevel, empty);
		setBorderPainted(true);
		setFocusPainted(false);
		setBackground(RelationshipBuilder.panelColor);
		border = new CompoundBorder(bevel, empty);
		downBorder = new CompoundBorder(new RBBevelBorder(1), empty);
		setRolloverEnabled(false);
		bFirst = true;
	}
	
	private void toggle() {
		// The border field is null for buttons made with the text constructors, so those keep
		// their default border.
		if (isSelected() && border != null) {
			setBorder(border);
		}
	}
	
	//-------------------------------------------------------------------
	// INTERFACE METHODS
	//-------------------------------------------------------------------
	/**
	 * JComponent
	 */
	// Override to pick the initial border on first paint and, when there is no value,
	// paint the border only on rollover or while selected.
	protected void paintBorder(Graphics g) {
		if (bFirst) {
			bFirst = false;
			if (isSelected()) {
				setBorder(downBorder);
			}
			else {
				setBorder(border);
			}
		}
		// With no value, which is always the case for the icon constructor, the border is hidden
		// unless the mouse is over the button or it is selected.
		if (value == null) {
			if (!getModel().isRollover() && !isSelected()) {
				setBorderPainted(false);
			}
			else {
				setBorderPainted(true);
			}
		}
		super.paintBorder(g);
	}

	/**
	 * JToggleButton
	 */
	// Override to reset the border whenever the button is selected programmatically
	public void setSelected(boolean b) {
		super.setSelected(b);
		toggle();
	}
	
	
	//-------------------------------------------------------------------
	// ACCESSORS
	//-------------------------------------------------------------------
	public Object getValue() {return this.value;}
}
