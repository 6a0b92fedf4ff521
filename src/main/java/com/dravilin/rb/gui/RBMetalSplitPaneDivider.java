package com.dravilin.rb.gui;

import java.awt.Graphics;

import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * Split pane divider drawn flat in the console's panel colour, without Metal's bumps.
 */
public class RBMetalSplitPaneDivider extends BasicSplitPaneDivider {

	public RBMetalSplitPaneDivider(BasicSplitPaneUI ui) {
		super(ui);
	}

	@Override
	public void paint(Graphics g) {
		g.setColor(RelationshipBuilder.panelColor);
		g.fillRect(0, 0, getWidth(), getHeight());
		// Paints the border and the one-touch buttons over the fill.
		super.paint(g);
	}
}
