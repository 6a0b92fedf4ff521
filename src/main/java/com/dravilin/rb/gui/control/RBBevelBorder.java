package com.dravilin.rb.gui.control;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.BevelBorder;

/**
 * A thin bevel border, one pixel of highlight and one of shadow, for buttons, menu bars and tool
 * bars.
 */
public class RBBevelBorder extends BevelBorder {

	public RBBevelBorder(int bevelType) {
		super(bevelType);
	}

	@Override
	public Insets getBorderInsets(Component c, Insets insets) {
		insets.set(1, 1, 1, 1);
		return insets;
	}

	@Override
	protected void paintRaisedBevel(Component c, Graphics g, int x, int y, int width, int height) {
		paintBevel(g, x, y, width, height, getHighlightOuterColor(c), getShadowOuterColor(c));
	}

	@Override
	protected void paintLoweredBevel(Component c, Graphics g, int x, int y, int width, int height) {
		paintBevel(g, x, y, width, height, getShadowOuterColor(c), getHighlightOuterColor(c));
	}

	/**
	 * Top and left edges in the first colour, bottom and right edges in the second.
	 */
	private void paintBevel(Graphics g, int x, int y, int width, int height, Color topLeft, Color bottomRight) {
		Color oldColor = g.getColor();
		g.setColor(topLeft);
		g.drawLine(x, y, x + width - 1, y);
		g.drawLine(x, y, x, y + height - 1);
		g.setColor(bottomRight);
		g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
		g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
		g.setColor(oldColor);
	}
}
