/*
 * Holds an optional details component inside a scroll pane whose preferred size is capped, and
 * adds or removes it as the last child of this vertical panel, repacking an optional parent window
 * so the window grows or shrinks with it. setDetailsComponent builds the wrapper and always leaves
 * it hidden. setShowDetails and toggleShowDetails switch visibility, and the showing flag records
 * whether the wrapper is currently a child.
 */
package com.dravilin.rb.gui.pane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class RBDetailPane extends JPanel {
	
	private static final int DEFAULT_MAX_DETAIL_WIDTH = 500;
	private static final int DEFAULT_MAX_DETAIL_HEIGHT = 250;

	private Dimension maxDetailSize;
	private Window parentWindow = null;
	// details panel
	private JPanel details;

	/**
	 * True while the details wrapper is added to this panel.
	 */
	boolean showing;
	
	public RBDetailPane(Component detailsComp) {
		this(detailsComp, null);
	}

	/**
	 * Uses the default maximum of 500 by 250 pixels.
	 */
	public RBDetailPane(Component detailsComp, Window window) {
		this(detailsComp, window, DEFAULT_MAX_DETAIL_WIDTH, DEFAULT_MAX_DETAIL_HEIGHT);
		parentWindow = window;
		init(detailsComp);
	}
	
	public RBDetailPane(Component detailsComp, Window window, 
			int maxDetailWidth, int maxDetailHeight) {
		this.parentWindow = window;
		this.setMaxDetailSize(new Dimension(maxDetailWidth, maxDetailHeight));
		init(detailsComp);
	}
	
	/**
	 * Only read by setDetailsComponent, so a new maximum affects the next component set, not the
	 * one already sized.
	 */
	public void setMaxDetailSize(Dimension maxDetailSize) {
		this.maxDetailSize = maxDetailSize;
	}
	
	public Dimension getMaxDetailSize() {
		return this.maxDetailSize;
	}
	
	private void init(Component detailsComp) {

		showing = false; // details not showing to start

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setOpaque(false);
        setDetailsComponent(detailsComp);
	}
	
	public void setDetailsComponent(Component detailsComp) {

		// Hides any current details first, so the old wrapper is removed before it is replaced.
		setShowDetails(false);

		if (detailsComp == null) {
			details = null;
			return;
        }

        // setup the details panel and initialize it to not show
        JScrollPane detailsPane = new JScrollPane(detailsComp);
        		
        detailsPane.setHorizontalScrollBarPolicy(
        		JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        detailsPane.setVerticalScrollBarPolicy(
        		JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        detailsPane.getViewport().setBackground(new Color(255, 255, 255));
        detailsPane.setBorder(
                        BorderFactory.createCompoundBorder(
                                BorderFactory.createCompoundBorder(
                                BorderFactory.createLineBorder(
                                                Color.LIGHT_GRAY, 
                                                1),
                                BorderFactory.createEmptyBorder(2,2,2,2)),
                             BorderFactory.createLineBorder(Color.DARK_GRAY, 1)));
        // empty button in the upper right corner
        detailsPane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, new JButton(""));
        // let the surrounding panel show through
        detailsPane.setOpaque(false);
        // The scroll pane's preferred size is fixed here from its current content. Example with
        // the 500 by 250 maximum: a pane preferring 700 by 100 becomes 500 wide, and since the
        // component is wider than 500 minus 8, the scroll bar's minimum height is added to the
        // height of 100.
        int maxDetailWidth = this.getMaxDetailSize().width;
        int maxDetailHeight = this.getMaxDetailSize().height;
        int detailsHeight = 0;
        int detailsWidth;
        
        if (detailsPane.getPreferredSize().width>maxDetailWidth)
        	detailsWidth=maxDetailWidth;
        else
        	detailsWidth=detailsPane.getPreferredSize().width;
    	// The 8 matches the border's horizontal insets: a 1-pixel line, 2 pixels of empty space
    	// and another 1-pixel line on each side.
    	if (detailsComp.getPreferredSize().width>detailsWidth-8)
    		if (detailsPane.getHorizontalScrollBar() !=null){
    			// leave room for the horizontal scroll bar
    			detailsHeight += detailsPane.getHorizontalScrollBar().getMinimumSize().height;    			
    		}

    	if (detailsPane.getPreferredSize().height>maxDetailHeight)
    		detailsHeight += maxDetailHeight;
    	else
    		detailsHeight += detailsPane.getPreferredSize().height;

        detailsPane.setPreferredSize(new Dimension(detailsWidth, detailsHeight));

        details = new JPanel(new FlowLayout(FlowLayout.CENTER));
        details.setBorder(BorderFactory.createEmptyBorder(0,5,5,5));
        details.add(detailsPane);
        details.setOpaque(false);
        
	}

	public boolean detailsShowing() {
		return showing;
	}
	
	/**
	 * Toggles only when the request differs from the current state, so repeated calls with the
	 * same value have no effect.
	 */
	public void setShowDetails(boolean show) {

		if ((show && !showing) || (!show && showing))
			toggleShowDetails();
	}

	/**
	 * doLayout lays out this panel at once, and packWindow resizes the parent window, if there is
	 * one, to its new preferred size.
	 */
	public void toggleShowDetails() {
		if (!showing) {
			this.add(details);
			this.doLayout();
			packWindow();
			showing = true;
		} else {
			this.remove(details);
			this.doLayout();
			packWindow();
			showing = false;
		}
	}
	private void packWindow() {
		if (this.parentWindow != null)
			this.parentWindow.pack();
	}

}
