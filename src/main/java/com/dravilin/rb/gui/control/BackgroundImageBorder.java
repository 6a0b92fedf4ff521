package com.dravilin.rb.gui.control;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.border.AbstractBorder;

/**
 * A border without insets that draws an image from the top left corner of the component, so the
 * component's children are laid over the image (dialog headers, the about box).
 */
public class BackgroundImageBorder extends AbstractBorder {
	private Image image;

	public BackgroundImageBorder(Image image) {
		this.image = image;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		if (image != null) {
			g.drawImage(image, x, y, c);
		}
	}
}
