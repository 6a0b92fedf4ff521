package com.dravilin.rb.gui.control;

import com.dravilin.rb.gui.RelationshipBuilder;

import java.awt.FlowLayout;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 *	Set the default background colour for
 *	each panel so it matches the neutral
 *	background found around the dialog
 *	border -- so we don't have to add this
 *	to each panel.
 */
public class RBPanel extends JPanel
{
	public RBPanel(LayoutManager layout, boolean isDoubleBuffered)
	{
		super(layout, isDoubleBuffered);
		// Every other constructor chains here, so all panels get the dialog background.
		setBackground(RelationshipBuilder.dialogPanelColor);
	}

	public RBPanel(LayoutManager layout)
	{
		this(layout, true);
	}

	public RBPanel(boolean isDoubleBuffered)
	{
		this(new FlowLayout(), isDoubleBuffered);
	}

	public RBPanel()
	{
		// Uses FlowLayout with double buffering, the same as JPanel's defaults.
		this(true);
	}
}
