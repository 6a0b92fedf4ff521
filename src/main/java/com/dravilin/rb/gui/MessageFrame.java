/*
 * Shows one status message in a lowered, bevelled horizontal strip that starts with "Ready";
 * setMessage replaces the label text.
 */
package com.dravilin.rb.gui;

import com.dravilin.rb.gui.control.RBLabel;

import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

public class MessageFrame extends JPanel
{
	private RBLabel messageLabel;

	public MessageFrame()
	{
		super();
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		messageLabel = new RBLabel("Ready");
		this.add(messageLabel);
		this.setPreferredSize(new Dimension(800, 20));
		this.setBorder(new BevelBorder(BevelBorder.LOWERED));
		this.setVisible(true);
	}

	/**
	 * Overwrites the previous message; no history is kept.
	 */
	public void setMessage(String message)
	{
		messageLabel.setText(message);
	}
}
