/*
 * Builds a split pane whose right side is a panel holding the interposed component at its west
 * edge and the right component in its center. The interposed component sits in a panel with a
 * four-pixel right inset, drawn as white, panel-colored and gray lines along its right edge for a
 * horizontal split, or along its bottom edge otherwise. One listener instance handles both clicks
 * and motion on that panel. A left-button press stores an anchor point, and each later drag shifts
 * the divider by the distance from that anchor.
 */
package com.dravilin.rb.gui.rule.template;

import com.dravilin.rb.gui.RelationshipBuilder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.Border;

/**
 * A JSplitPane that interposes a given <code>Component</code> between 
 * the left and right components. The interposed component is placed at the
 * leading edge of the right side and can be dragged to move the divider.
 */
public class RBInterposedSplitPane extends JSplitPane {

  protected JSplitPane rightPane;

  /**
   * The right argument ends up wrapped, so getRightComponent returns the wrapper panel rather than
   * the component passed in.
   */
  public RBInterposedSplitPane(int orientation, Component left, Component right, Component interposed) {
    super(orientation);

    MyMouseListener mouselistener = new MyMouseListener();
    JPanel interposedContainer = new JPanel();
    interposedContainer.setLayout(new BoxLayout(interposedContainer, BoxLayout.X_AXIS));
    interposedContainer.setBorder (new Border() {
      public Insets getBorderInsets (Component c) { return new Insets (0, 0, 0, 4); }
      public boolean isBorderOpaque() { return true; }
      public void paintBorder (Component c, Graphics g, int x, int y, int w, int h) {
          if (RBInterposedSplitPane.this.getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
            g.setColor (Color.white);
            g.drawLine (c.getWidth()-4, 0, c.getWidth()-4, c.getHeight()-1); 
            g.setColor (RelationshipBuilder.panelColor);
            g.drawLine (c.getWidth()-3, 0, c.getWidth()-3, c.getHeight()-1);
            g.drawLine (c.getWidth()-2, 0, c.getWidth()-2, c.getHeight()-1);
            g.setColor (Color.gray);
            g.drawLine (c.getWidth()-1, 0, c.getWidth()-1, c.getHeight()-1);
          } else {
            g.setColor (Color.white);
            g.drawLine (0, c.getHeight()-4, c.getWidth()-1, c.getHeight()-4);
            g.setColor (RelationshipBuilder.panelColor);
            g.drawLine (0, c.getHeight()-3, c.getWidth()-1, c.getHeight()-3);
            g.drawLine (0, c.getHeight()-2, c.getWidth()-1, c.getHeight()-2);
            g.setColor (Color.gray);
            g.drawLine (0, c.getHeight()-1, c.getWidth()-1, c.getHeight()-1);
          }
      }
    });
    interposedContainer.add(interposed);  
    // The same listener is registered for both event kinds, so the anchor stored on press is the
    // one that mouseDragged reads.
    interposedContainer.addMouseListener(mouselistener);
    interposedContainer.addMouseMotionListener(mouselistener);

    JPanel rightContainer = new JPanel(new BorderLayout());
    rightContainer.setBorder(null);
    rightContainer.add(interposedContainer, BorderLayout.WEST);
    rightContainer.add(right, BorderLayout.CENTER);

    setLeftComponent(left);
    setRightComponent(rightContainer);
  }

  /** Moves the divider while the interposed component is dragged. */
  protected class MyMouseListener extends MouseAdapter implements MouseMotionListener {
    /**
     * Anchor of the last left-button press, in the interposed panel's own coordinates.
     */
    int x, y;
    Cursor enteringCursor;
    public void mouseEntered (MouseEvent e) {
      // The cursor in place on entry is saved so mouseExited can restore it.
      enteringCursor = RBInterposedSplitPane.this.getCursor();     
      RBInterposedSplitPane.this.setCursor (new Cursor(Cursor.E_RESIZE_CURSOR));
    }
    public void mouseExited (MouseEvent e) {
      RBInterposedSplitPane.this.setCursor (enteringCursor);     
    } 
    public void mousePressed (MouseEvent e) {
        if (e.getButton() != MouseEvent.BUTTON1) return;
        x = e.getX(); y = e.getY();
    }
    public void mouseDragged (MouseEvent e) {
        // Only a left-button drag has a recorded anchor.
        if ((e.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) == 0) return;
        int deltaWidth;
        if (RBInterposedSplitPane.this.getOrientation() == JSplitPane.HORIZONTAL_SPLIT) { 
          // Event coordinates are relative to the interposed panel, which moves with the divider,
          // so the offset from the fixed anchor is the step since the last move. For example,
          // anchor x=10, event x=25 and divider 200 give 215.
          deltaWidth = e.getX() - x;
        } else {
          deltaWidth = e.getY() - y;
        }
        int val = RBInterposedSplitPane.this.getDividerLocation();
        // The new location is capped at the maximum divider location and then floored at 0.
        val = Math.min (val + deltaWidth, RBInterposedSplitPane.this.getMaximumDividerLocation());
        val = Math.max (val, 0);
        RBInterposedSplitPane.this.setDividerLocation(val);
    }
    public void mouseMoved (MouseEvent e) {
    }
  }

}
