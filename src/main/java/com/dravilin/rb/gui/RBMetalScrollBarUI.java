/*
 * Replaces Metal's thumb painting with flat fills: a vertical thumb gets one fill, and a
 * horizontal thumb gets a fill with black outer sides plus light top and inner-left lines and dark
 * bottom and inner-right lines.
 */
package com.dravilin.rb.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalScrollBarUI;

public class RBMetalScrollBarUI extends MetalScrollBarUI {
	private final static Color lightBlue = new Color(147, 182, 234);
	private final static Color midBlue = new Color(117, 153, 208);
	private final static Color darkBlue = new Color(102, 134, 183);
	
	public RBMetalScrollBarUI() {
		super();
	}
	
    public static ComponentUI createUI(JComponent c) {
        return new RBMetalScrollBarUI();
    }

	@Override
	protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds){
		
		// A disabled scroll bar gets no thumb drawn at all.
		if ( !c.isEnabled() ) {
			return;
		}
		// Drawing uses thumb-local coordinates; the reverse translate at the end restores g for
		// later painting.
		g.translate( thumbBounds.x, thumbBounds.y );

		if (scrollbar.getOrientation() == JScrollBar.VERTICAL ) {
			// Widening by 2 makes the width-2 fill span the whole thumb, e.g. a 15-wide thumb
			// becomes 17 and fills 15; it is undone afterwards so the passed rectangle ends
			// unchanged.
			if ( !isFreeStanding ) {
				thumbBounds.width += 2;
			}
			g.setColor(midBlue);
			g.fillRect(0, 0, thumbBounds.width - 2, thumbBounds.height - 1 );

			if ( !isFreeStanding ) {
				thumbBounds.width -= 2;
			}
		}
		else {
			g.setColor(Color.black);
			g.drawLine(0, 0, 0, thumbBounds.height - 1);
			g.drawLine(thumbBounds.width - 1, 0, thumbBounds.width - 1, thumbBounds.height - 1);

			g.setColor(midBlue);
			g.fillRect( 1, 1, thumbBounds.width - 2, thumbBounds.height - 1 );
			
			g.setColor(lightBlue);
			g.drawLine(1, 0, thumbBounds.width - 2, 0);
			g.drawLine(1, 0, 1, thumbBounds.height -1);
			
			g.setColor(darkBlue);
			g.drawLine(1, thumbBounds.height - 1, thumbBounds.width - 2, thumbBounds.height - 1);
			g.drawLine(thumbBounds.width - 2, thumbBounds.height - 1, thumbBounds.width - 2, 0);
		}
		g.translate( -thumbBounds.x, -thumbBounds.y );
	}
}
