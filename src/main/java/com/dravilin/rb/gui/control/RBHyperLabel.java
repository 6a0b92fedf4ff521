package com.dravilin.rb.gui.control;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 *	This is a special label which emulates the behaviour of a
 *	hyperlabel when moused over.
 */
public class RBHyperLabel extends JLabel implements MouseListener
{
	/**
	 * Set on mouseEntered. Cleared on mouseExited, or by the first event that lands outside the
	 * icon and text rectangles.
	 */
	private boolean bSelected;		// is the mouse over this label?
	private ActionListener al;

	public RBHyperLabel(String text, ActionListener al)
	{
		super(text);
		this.al = al;
		// The label listens to its own mouse events, but processMouseEvent drops those outside the
		// icon and text first.
		addMouseListener(this);
	}

	public RBHyperLabel(String text, Icon icon, ActionListener al)
	{
		super(text, icon, JLabel.LEFT);
		this.al = al;
		addMouseListener(this);
	}

	/**
	 *	Paints this label -- underlines the text
	 *	of this label if the mouse is over it.
	 */
	@Override
	public void paint(Graphics g)
	{
		super.paint(g);
		if (bSelected)
		{
			g.setColor(getForeground());
			Rectangle textRect = getTextRectangle();
			// The underline sits at the bottom of the text rectangle, which uses the font height.
			// It does not follow the laid-out text.
			g.drawLine(textRect.x, textRect.y + textRect.height,
							textRect.x + textRect.width, textRect.y + textRect.height);
		}
	}

	protected Rectangle getIconRectangle()
	{
		Dimension iconDimension = getIconDimension();
		int x = 0;
		// x is always 0, so this assumes the icon is drawn first at the left edge. Example: label
		// height 20 and icon height 16 give y = 2.
		int y = (getHeight() - iconDimension.height) / 2;
		return new Rectangle(x, y, iconDimension.width,
									iconDimension.height);
	}

	protected Rectangle getTextRectangle()
	{
		Dimension iconDimension = getIconDimension();
		Dimension textDimension = getTextDimension();
		// With no icon the width is 0, so the text starts at the icon-text gap alone.
		int x = iconDimension.width + getIconTextGap();
		int y = (getHeight() - textDimension.height) / 2;
		return new Rectangle(x, y, textDimension.width,
									textDimension.height);
	}

	protected Dimension getIconDimension()
	{
		Icon icon = getIcon();
		if (icon != null)
			return new Dimension(icon.getIconWidth(), icon.getIconHeight());
		else
			return new Dimension(0, 0);
	}

	protected Dimension getTextDimension()
	{
		FontMetrics fm = getFontMetrics(getFont());
		return new Dimension(fm.stringWidth(getText()), fm.getHeight());
	}

	/**
	 *	Returns true only if the supplied x and y coordinates 
	 *	are within the extent of the Icon or Text of this label.
	 */
	@Override
	public boolean contains(int x, int y)
	{
		// This narrows the hit area to the icon and text. processMouseEvent relies on it to decide
		// which events reach the listeners.
		return getIconRectangle().contains(x, y) ||
				getTextRectangle().contains(x, y);
	}
	
	/**
	 * Events outside the icon and text never reach super, so a release over empty label space
	 * fires no action.
	 */
	@Override
	protected void processMouseEvent(MouseEvent e)
	{
		//	if there is an event outside the label text and icon areas
		//		and we were entered before, reset the link state
		//		so we get out of link mode
		if (contains(e.getX(), e.getY()))
			super.processMouseEvent(e);
		else if (bSelected)	//	was entered before -- now we're out
		{
			bSelected = false;
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			repaint();
		}
	}

	public void mousePressed(MouseEvent e) {}

	/**
	 * 	Handles mouse released events:  fires an action event if
	 *	a valid ActionListener is passed in, unless the
	 *	right mouse button was released.
	 */
	public void mouseReleased(MouseEvent e)
	{
		// The modifiers must equal BUTTON3_MASK exactly for the release to be skipped.
		if ((al != null) &&
			(e.getModifiers() != MouseEvent.BUTTON3_MASK))
		{
			// The action command is the label text and the event id is 0.
			al.actionPerformed(new ActionEvent(this, 0, getText()));
		}
	}
	
	public void mouseClicked(MouseEvent e) {}

	public void mouseEntered(MouseEvent e)
	{
		bSelected = true;
		setCursor(new Cursor(Cursor.HAND_CURSOR));
		repaint();
	}
	
	public void mouseExited(MouseEvent e)
	{
		bSelected = false;
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		repaint();
	}
}
