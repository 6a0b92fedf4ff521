package com.dravilin.rb.gui.diagram;

import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rbservice.model.Datasource;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;

/**
 * Layout node representing a data source. Has an image representation based
 * on source type (database, LDAP, WebDAV). Created from a <code>DatasourceNode</code>
 * representation.
 */
public class RBDatasourceNode extends RBLayoutNode {
	
	/**
	 * Maximum dimension for internal <code>Image</code> icon. "Real" icon will be
	 * scaled to at most this size (but may be smaller).
	 */
	public static final int MAX_IMAGE_DIM = 200; 
	
	private Image currentImage;
	private int imageDim;
	protected Datasource datasource;
	
	public RBDatasourceNode(RBDataFlowPane pane, Datasource datasource) {
		this(pane, datasource, 50, 50, 50, 50);
	}
	
	public RBDatasourceNode(RBDataFlowPane pane, 
			Datasource datasource, 
			int x, int y, 
			int width, int height) {
		super(pane, x, y, width, height);
		this.datasource = datasource;
		color = Color.LIGHT_GRAY;
		selectionDrawMode = KNOBS_AND_BOX;
		text = datasource.getName();
	}
	
	public Datasource getDatasource() {
		return datasource;
	}
	
	/**
	 * The image uses the top 80% of the height, leaving room for the text. If the cached image is
	 * missing or of the wrong size, this paint draws no image and requests a newly scaled one.
	 */
	@Override
	public void paintComponent(Graphics g) {
		if (g instanceof Graphics2D) {
		     ((Graphics2D)g).setRenderingHint(
		       RenderingHints.KEY_ANTIALIASING,
		       RenderingHints.VALUE_ANTIALIAS_ON);
		}
		
		int h = (int) (height() * 0.8);
		int w = (int) width();
		// Example: a 100 x 60 node gives h = 48 and imageDim = 48, so the image is centered
		// horizontally at the top.
		imageDim = Math.min(Math.min(h, w), MAX_IMAGE_DIM);
		
		// Paint image if exists, scaling height as specified
		// Check if internal Image already scaled
		if (currentImage == null || currentImage.getHeight(null) != imageDim) {
			getNewImage();
		}
		else {
			if (imageDim < h && imageDim < w) {
				g.drawImage(currentImage, 
						w/2 - imageDim/2, h/2 - imageDim/2, 
						imageDim, imageDim, this);
			}
			else if (imageDim < h) {
				g.drawImage(currentImage, 
						0, h/2 - imageDim/2, 
						imageDim, imageDim, this);
			}
			else if (imageDim < w) {
				g.drawImage(currentImage, 
						w/2 - imageDim/2, 0, 
						imageDim, imageDim, this);
			}
			else {
				g.drawImage(currentImage, 
						0, 0, 
						imageDim, imageDim, this);
			}
		}

		displayText(g);
		if (selected) {
			paintSelected(g, 2);
		}
	}
	
	/**
	 * An image whose height is not the current imageDim is dropped, so a scale requested before a
	 * resize never replaces the right one.
	 */
	public synchronized void updateImage(Image i) {
		if (i.getHeight(null) == imageDim) {
			currentImage = i;
			repaint();
		}
	}
	
	// General type 1 is LDAP, 3 is WebDAV, anything else a database
	private void getNewImage() {
		Image i = null;
		if (datasource.getDatasourceType().getGeneralType() == 1) {
			i = RBResourceManager.getImageResource("diagram_ldap.gif").getImage();
		}
		else if (datasource.getDatasourceType().getGeneralType() == 3){
			i = RBResourceManager.getImageResource("diagram_webdav.gif").getImage();
		}
		else {
			i = RBResourceManager.getImageResource("diagram_database.gif").getImage();
		}
		new imageThread(i, imageDim, this);
	}
	
	public Image getCurrentImage() {
		return currentImage;
	}
}
