/*
 * Represents a rectangular diagram node as a Swing component whose position and size are stored in
 * canvas units and shown in screen pixels by multiplying them by the pane's zoom state. A mouse
 * press picks a drag mode (move, or one of four corner knobs) and records an anchor; later drags
 * turn the mouse position into new screen bounds. changeBounds turns those bounds back into canvas
 * units, repaints, and tells each attached arc through componentChanged. Painting fills the box,
 * draws text sized to a share of the box height, and draws knobs when selected. While repaintMode
 * is off, Swing bounds updates and repaints are skipped, so nodes can be moved in bulk without
 * redrawing.
 */
package com.dravilin.rb.gui.diagram;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/** A movable, resizable box on a flow pane that keeps its connected visual arcs informed of changes.
 */
public class RBVisualNode extends RBVisualObject implements MouseListener, MouseMotionListener
{
    
    /**
     * Arcs attached to this node; each one receives componentChanged on bounds changes and
     * selectionChanged on select or deselect, and is removed along with this node.
     */
    protected LinkedList<RBVisualArc> arcs;
    
    protected double locX; //location in canvas coordinates
    protected double locY; //location in canvas coordinates
    protected double height; //dimension in canvas coordinates
    protected double width; //dimension in canvas coordinates
    
    protected Color color = Color.LIGHT_GRAY;
    protected String text;

    //re-sizing/moving fields:
    private Point knobOffset;
    /**
     * Set on each mouse press: the pane-space corner opposite the grabbed knob, or for a plain
     * move the node-local point where the mouse was pressed.
     */
    private Point anchor;
    //static member fields used throughout all nodes:
    private static HashMap fontHeights = new HashMap();
    /**
     * Example: a box 100 screen pixels high asks for text 20 pixels high.
     */
    protected static final double TEXT_HEIGHT = 0.20; //text height as a percentage of the box height

    //static knob numbers:

    //  [1]-------------[2]
    //   |               |
    //   |               |
    //   |               |
    //  [4]-------------[3]

    protected static final int MIN_FONT_SIZE = 10;
    /**
     * The font search tries sizes from MIN_FONT_SIZE upward in steps of 2 and stops below this
     * value, which is used when no tried size is tall enough.
     */
    protected static final int MAX_FONT_SIZE = 100;

    /**
     * Knob numbers must stay consecutive from 1 to 4, because getDragMode and paintKnobs loop from
     * KNOB1 to KNOB4.
     */
    private static final int KNOB1 = 1;
    private static final int KNOB2 = 2;
    private static final int KNOB3 = 3;
    private static final int KNOB4 = 4;
    /**
     * IN_SHAPE means a press inside the box but on no knob, so the node moves; NO_DRAG means the
     * press fell outside the box, so dragTo does nothing.
     */
    private static final int IN_SHAPE = 0;
    private static final int NO_DRAG = -1;
    
    /**
     * Read by paintSelected; NO_SELECT_INDICATION matches neither of its branches, so nothing is
     * drawn.
     */
    protected static final int NO_SELECT_INDICATION = 0;
    protected static final int KNOBS_ONLY = 1;
    protected static final int KNOBS_AND_BOX = 2;
    
    protected int selectionDrawMode = KNOBS_ONLY;
    private int dragMode = IN_SHAPE;
    protected boolean repaintMode = true;

    public static final int DEFAULT_DIM = 50; //the default width/height of this node in canvas coordinates

    //---------------------------------------------------------
    //constructors:
    
    public RBVisualNode(RBFlowPane pane)
    {
        this(pane, DEFAULT_DIM, DEFAULT_DIM, DEFAULT_DIM, DEFAULT_DIM);
    }
    
    public RBVisualNode(RBFlowPane pane, String text)
    {
        this(pane, text, DEFAULT_DIM, DEFAULT_DIM, DEFAULT_DIM, DEFAULT_DIM);
    }
    public RBVisualNode(RBFlowPane pane, String text, int x, int y, int width, int height)
    {
        this(pane, x, y, width, height);
        this.text = text;
    }
    /**
     * Stores the given ints directly as canvas values, with no division by the zoom state. pane
     * must be set before resetBounds, because width() and locX() read its zoom state.
     */
    public RBVisualNode(RBFlowPane pane, int x, int y, int width, int height)
    {
        super();
        this.pane = pane;
        this.locX = x;
        this.locY = y;
        this.height = height;
        this.width = width;
        arcs = new LinkedList<RBVisualArc>();
        addMouseListener(this);
        addMouseMotionListener(this);
        resetBounds();
    }

    //---------------------------------------------------------
    //moving/re-sizing routines:

    private void dragTo(Point newPoint)
    {
        // Guards against a press outside the box and against drags that arrive before any press
        // has set an anchor.
        if (this.dragMode == NO_DRAG || anchor == null )
        {
            return;
        }

        // Keeps the grab point under the cursor. Example: with the node at (100,100) and a press
        // at local (10,5), anchor is (10,5); a drag to pane point (150,120) moves the node to
        // (140,115).
        if (this.dragMode == IN_SHAPE) //just move from current location
        {
            this.changeBounds(newPoint.x - anchor.x, newPoint.y - anchor.y, width(), height());
        }
        else if (newPoint.x <= anchor.x && newPoint.y <= anchor.y) //mouse is above and left of the anchor
        {
            // Example: a 50x50 box at (100,100) with knob 1 pressed at local (3,3) gives anchor
            // (150,150) and knobOffset (3,3). A drag to (90,80) gives bounds (87,77,63,73), whose
            // right edge is still 150.
            this.changeBounds(newPoint.x - knobOffset.x, newPoint.y - knobOffset.y,
                              anchor.x - newPoint.x + knobOffset.x, anchor.y - newPoint.y + knobOffset.y);
        }
        else if (newPoint.x > anchor.x && newPoint.y <= anchor.y) //mouse is above and right of the anchor
        {
            this.changeBounds(anchor.x, newPoint.y - knobOffset.y,
                              newPoint.x - anchor.x - knobOffset.x + KNOB_SIZE, anchor.y - newPoint.y + knobOffset.y);
        }
        else if (newPoint.x > anchor.x && newPoint.y > anchor.y) //mouse is below and right of the anchor
        {
            // Example: with knob 3 pressed at local (46,46) on a 50x50 box at (100,100),
            // knobOffset is (4,4). A drag to (160,170) gives width 160-100-4+8=64 and height 74,
            // so the knob's far edge ends at 164.
            this.changeBounds(anchor.x, anchor.y,
                              newPoint.x - anchor.x - knobOffset.x + KNOB_SIZE,
                              newPoint.y - anchor.y - knobOffset.y + KNOB_SIZE);
        }
        else if (newPoint.x <= anchor.x && newPoint.y > anchor.y) //mouse is below and left of the anchor
        {
            this.changeBounds(newPoint.x - knobOffset.x, locY = anchor.y,
                              anchor.x - newPoint.x + knobOffset.x,
                              newPoint.y - anchor.y - knobOffset.y + KNOB_SIZE);
        }
        // Applies the new screen bounds to the Swing component, with each side at least one knob
        // wide, and notifies the arcs.
        this.resetBounds();

    }

    /* Determines the bounds of this knob in the local screen coordinates of this node. */

    public Rectangle getKnobBounds(int knobIndex)
    {
        // Knobs are KNOB_SIZE squares in node-local pixels: knob 1 at the origin, 2 at top-right,
        // 3 at bottom-right and 4 at bottom-left. Example: a 50-pixel-wide node puts knobs 2 and 3
        // at x=42.
        int x = 0;
        int y = 0;
        if (knobIndex == KNOB2 || knobIndex == KNOB3)
        {
            x = (int)width() - KNOB_SIZE;
        }
        if (knobIndex == KNOB4 || knobIndex == KNOB3)
        {
            y = (int)height() - KNOB_SIZE;
        }
        return new Rectangle(x, y, KNOB_SIZE, KNOB_SIZE);
    }

    /**
     * For knob modes, the anchor is the fixed opposite corner in pane screen pixels, and
     * knobOffset is the press point's offset inside the grabbed knob square. Otherwise the local
     * press point itself becomes the anchor, and dragTo's move branch treats it as the grab
     * offset. dragMode must already be set.
     */
    private void setAnchor(Point mouse) //for determining the location of this node relative to the mouse
    {
        int x;
        int y;
        switch (dragMode)
        {
            case KNOB1: //anchor reference is knob 3
                x = (int)(locX() + width());
                y = (int)(locY() + height());
                knobOffset = new Point(mouse.x, mouse.y);
                break;

            case KNOB2: //anchor reference is knob 4
                x = (int)locX();
                y = (int)(locY() + height());
                knobOffset = new Point((mouse.x + KNOB_SIZE) - (int)width(), mouse.y);
                break;

            case KNOB3: //anchor reference is knob 1
                x = (int)locX();
                y = (int)locY();
                knobOffset = new Point((mouse.x + KNOB_SIZE) - (int)width(), (mouse.y + KNOB_SIZE) - (int)height());
                break;

            case KNOB4: //anchor reference is knob 2
                x = (int)(locX() + width());
                y = (int)locY();
                knobOffset = new Point(mouse.x, (mouse.y + KNOB_SIZE) - (int)height());
                break;

            default:
                x = mouse.x;
                y = mouse.y;
                knobOffset = null;
        }
        anchor = new Point(x, y);
    }

    private int getDragMode(Point p)
    {
        // p is node-local. The edges count as inside, so a point at x equal to width still hits.
        if (p.x < 0 || p.y < 0 || p.x > width() || p.y > height())
        {
            return NO_DRAG;
        }

        // The first knob that contains p wins, so on a node narrower than two knobs, overlapping
        // knobs resolve to the lower number.
        for (int i = KNOB1; i <= KNOB4; i++)
        {
            Rectangle knobBounds = getKnobBounds(i);
            if (knobBounds.contains(p))
            {
                return i;
            }
        }
        return IN_SHAPE;
    }
    
    public void zoom()
    {
        // changeBounds divides by the same zoom state that width() and locX() multiply by, so the
        // canvas values come back unchanged. The call resets the Swing bounds to the current zoom
        // and notifies the arcs.
        changeBounds(locX(), locY(), width(), height());
        repaint( true );
    }

    public void centerAround(Point p)
    {
        // The rectangle is built from screen width and height, truncated to ints, with its corner
        // half a size up and left of p.
        this.changeBounds(new Rectangle((int)(p.x - width() / 2), (int)(p.y - height() / 2), (int)width(), (int)height()) );
    }
    
    public Point getCenter()
    {
        // Center in screen pixels, truncated to ints.
        return new Point( (int)(this.locX() + this.width() / 2), (int)(this.locY() + this.height() / 2));
    }
    public void repaintAll()
    {
        repaint();
        // repaint already notifies arcs through resetBounds when repaintMode is on; this call
        // notifies them even when it is off.
        fireChanged();
    }

    /**
     * Takes screen pixels. Example: at zoom state 2, newX 200 stores locX 100.
     */
    public void changeBounds(double newX, double newY, double newWidth, double newHeight)
    {
        //set the coordinates (in canvas coordinates):
        locX = newX / pane.getZoomState(); //zoom state is the number of screen pixels per canvas pixel
        locY = newY / pane.getZoomState();
        width = newWidth / pane.getZoomState(); //these are the actual canvas coordinates; we will convert them to screen coordinates later
        height = newHeight / pane.getZoomState();
        // repaint resets the bounds, which already calls fireChanged, so arcs are notified twice
        // per call while repaintMode is on.
        repaint();

        fireChanged();
    }


    public void changeBounds(Rectangle r)
    {
        // Unlike the double overload, the rectangle's fields are stored as canvas values without
        // dividing by the zoom state.
        locX = r.x;
        locY = r.y;
        width = r.width;
        height = r.height;
        repaint();

        fireChanged();
    }

    private void resetBounds()
    {
        // With repainting off, neither the Swing bounds nor the arcs are updated here.
        if (!repaintMode )
        {
            return;
        }
        int indWidth = (int)width();
        int indHeight = (int)height();
        int indX = (int)locX();
        int indY = (int)locY();

        // Keeps the component at least one knob wide and high, so that the knobs stay visible and
        // grabbable. Example: a width of 5 becomes 8.
        if (indWidth < KNOB_SIZE)
        {
            indWidth = KNOB_SIZE;
        }
        if (indHeight < KNOB_SIZE)
        {
            indHeight = KNOB_SIZE;
        }

        setBounds(indX, indY, indWidth, indHeight);

        fireChanged();
    }


    public void repaint()
    {
        // Overrides the no-argument repaint, so every plain repaint call also resyncs the Swing
        // bounds to the current zoom.
        this.repaint(true);
    }

    public void repaint(boolean resetBounds)
    {
        if (resetBounds)
        {
            this.resetBounds();
        }
        if (repaintMode)
        {
            super.repaint();
        }
    }

    public boolean isRepaintMode()
    {
        return repaintMode;
    }

    public void setRepaintMode(boolean newMode)
    {
        repaintMode = newMode;
        // Passing false redraws without resetting bounds; when the mode is being turned off,
        // nothing is drawn at all.
        this.repaint(false);
    }

    //------------------------------------------------------------------------------
    //painting methods:

    public void paintComponent(Graphics _g)
    {
        // Antialiasing is only requested when the Graphics supports it.
        if (_g instanceof Graphics2D) {
            ((Graphics2D)_g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        }
        
        _g.setColor(color);
        // Fills using the zoomed width and height, not the component size, which resetBounds may
        // have enlarged to one knob.
        _g.fillRect(0, 0, (int)width(), (int)height());
        displayText(_g);
        if (selected)
        {
            paintSelected(_g, selectionDrawMode);
        }
    }

    /* Displays the string text within the bounds of this node. */
    protected void displayText(Graphics g)
    {
        if (text == null)
        {
            return;
        }
        g.setColor(Color.black);
        // Local height is the target text height in screen pixels; it shadows the field.
        int height = (int)(TEXT_HEIGHT * this.height());

        //now get the corresponding font size:
        int fontSize = getFontSize(height, g);

        g.setFont(new Font(g.getFont().getName(), g.getFont().getStyle(), fontSize));
        // Measured width of the text in the chosen font.
        int width = (int) g.getFontMetrics().getStringBounds(text, g).getWidth();
        if (width > this.width())
        {
            // Text wider than the box is drawn from the left edge and clipped by the component;
            // the baseline sits 30% of the text height above the bottom. Example: a box 100 high
            // gives text height 20 and baseline 94.
            g.drawString(text, 0, (int)(this.height() - height * 0.30));
        }
        else
        {
            //center the text horizontally:
            g.drawString(text, (int)(this.width()/2.0 - width / 2), (int)(this.height() - height * 0.30));
        }
    }

    /**
     * Tries sizes 10, 12, … 98 and returns the first one whose ascent reaches height, or 100 if
     * none does. The result is cached by pixel height in a static map shared by every node,
     * regardless of font name or style. The search leaves g set to the last size tried;
     * displayText sets the font again afterwards.
     */
    private int getFontSize(int height, Graphics g)
    {
        //first check to see if we've done this before:
        if (fontHeights.containsKey(height))
        {
            // A cached size skips the font metrics search on later paints at the same height.
            return ( (Integer) fontHeights.get(height)).intValue();
        }

        //we haven't done this so we have to calculate it:
        for (int i = RBVisualNode.MIN_FONT_SIZE; i < RBVisualNode.MAX_FONT_SIZE; i += 2)
        {
            g.setFont(new Font(g.getFont().getName(), g.getFont().getStyle(), i));
            FontMetrics fm = g.getFontMetrics();
            if (fm.getAscent() >= height)
            {
                //whatever font size we are using results in a height that works. so we take this height:
                fontHeights.put(height, new Integer(i));
                return i;
            }
        }

        //no font less than max font size passed:
        fontHeights.put(height, new Integer(RBVisualNode.MAX_FONT_SIZE));
        return RBVisualNode.MAX_FONT_SIZE;
    }

    protected void paintSelected(Graphics g, int mode)
    {
        // Any mode other than these two draws nothing.
        if (mode == KNOBS_ONLY)
        {
            paintKnobs(g);
        }
        else if (mode == KNOBS_AND_BOX)
        {
            paintKnobs(g);
            paintDashedBox(g);
        }
    }

    /* Paints a dashed box along border of graphics object */

    protected void paintDashedBox(Graphics g)
    {
        // Dashed strokes need Graphics2D; other Graphics objects draw no box.
        if ( !(g instanceof Graphics2D))
        {
            return;
        }

        // Dashes are 3 pixels on and 3 pixels off.
        float [] d = new float[] { 3.0f, 3.0f };
        ((Graphics2D)g).setStroke(new BasicStroke(1.0f /*width*/,
            BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f /*miterlimit*/,
            d, 0f /*dash_phase*/));

        // Uses getWidth()-1 and getHeight()-1 so the right and bottom lines fall inside the
        // component.
        g.drawLine(0,0,this.getWidth()-1,0);
        g.drawLine(0,0,0,this.getHeight()-1);
        g.drawLine(this.getWidth()-1,0, this.getWidth()-1,this.getHeight()-1);
        g.drawLine(0,this.getHeight()-1,this.getWidth()-1,this.getHeight()-1);
        ((Graphics2D)g).setStroke(new BasicStroke());
    }

    protected void paintKnobs(Graphics g)
    {
        g.setColor(KNOB_COLOR);
        for (int i = KNOB1; i <= KNOB4; i++)
        {
            Rectangle knobBounds = getKnobBounds(i);
            g.fillRect(knobBounds.x, knobBounds.y, knobBounds.width, knobBounds.height);
        }
    }

    /*---------------------------------------------------------------------
	methods for accessing canvas coordinates:*/
    public double absoluteWidth()
    {
        // Canvas values, with no zoom applied.
        return width;
    }

    public double absoluteHeight()
    {
        return height;
    }

    public double absoluteLocX()
    {
        return locX;
    }

    public double absoluteLocY()
    {
        return locY;
    }

    /*---------------------------------------------------------------------
	methods for accessing screen coordinates:*/

    protected double width()
    {
        // Canvas value times zoom state, giving screen pixels.
        return (pane.getZoomState() * width);
    }

    protected double height()
    {
        return (pane.getZoomState() * height);
    }

    protected double locX()
    {
        return (pane.getZoomState() * locX);
    }

    protected double locY()
    {
        return (pane.getZoomState() * locY);
    }

// ---------------------------------------------------------------------

    public void addArc(RBVisualArc arc)
    {
        arcs.add(arc);
    }

    public void removeArc(RBVisualArc arc)
    {
        arcs.remove(arc);
    }

    public void clearArcs()
    {
        // Swaps in an empty list; the old arcs are not told and stop receiving notifications.
        arcs = new LinkedList<RBVisualArc>();
    }

    protected void removeObject()
    {
        // Removes this node from the pane first, then asks each attached arc to remove itself.
        super.removeObject();
        Iterator arcIterator = arcs.iterator();
        while (arcIterator.hasNext())
        {
            ((RBVisualArc)arcIterator.next()).removeObject();
        }
    }

    public void select()
    {
        super.select();
        //move this object to the forefront:
        pane.remove(this);
        pane.add(this);

        this.fireSelectionChanged();
    }

    public void deSelect()
    {
        super.deSelect();
        this.fireSelectionChanged();
    }

    protected void fireChanged() //inform all my visual arcs that I made a change:
    {
        Iterator arcIterator = arcs.iterator();
        while (arcIterator.hasNext())
        {
            ((RBVisualArc)arcIterator.next()).componentChanged(this);
        }
    }

    protected void fireSelectionChanged()
    {
        Iterator arcIterator = arcs.iterator();
        while (arcIterator.hasNext())
        {
            ((RBVisualArc)arcIterator.next()).selectionChanged(this);
        }
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        // Does not repaint; callers must repaint to show the new text.
        this.text = text;
    }
    
    public void setColor( Color c )
    {
        // Does not repaint, like setText.
        this.color = c;
    }
    
    public Color getColor()
    {
        return this.color;
    }
    /*---------------------------------------------------------------------
	event handling functions
	Note that we get mouse events here and then decide what to do with them or else pass them to the event handling procedures of 
	our parent pane.  This is determined by the mouse mode of the parent pane. */

    public void mousePressed(MouseEvent e)
    {
        // A nonzero pane mouse mode means the pane handles the press itself, so the event is
        // passed on in pane coordinates.
        if (this.pane.getMouseMode() != 0)
        {
            this.pane.mousePressed(this.translatedEvent(e));
        }
        else if (e.getButton() == MouseEvent.BUTTON1 || e.getButton() == MouseEvent.BUTTON3)
        {
            // Only buttons 1 and 3 select and arm a drag; other buttons are ignored in mode 0.
            // getDragMode must run before setAnchor, which switches on dragMode.
            this.pane.setSelected(this);
            resetCursor(e.getPoint());
            dragMode = getDragMode(e.getPoint());
            setAnchor(e.getPoint());
            if (e.getButton() == MouseEvent.BUTTON3)
            {
                // translatedEvent shifts the event's point in place, so it is called last, after
                // every use of the local point.
                showPopup(translatedEvent(e).getPoint());
            }
        }
    }

    public void mouseDragged(MouseEvent e)
    {
        if (this.pane.getMouseMode() != 0)
        {
            this.pane.mouseDragged(this.translatedEvent(e));
        }
        else
        {
            // Converts the node-local mouse point into pane screen pixels using the zoomed
            // location.
            int newX = (int)locX() + e.getX();
            int newY = (int)locY() + e.getY();
            dragTo(new Point(newX, newY));
            resetCursor(e.getPoint());
        }
    }

    private void resetCursor(Point p)
    {
        // Unselected nodes always show the default cursor, so move and resize cursors appear only
        // after selection.
        if (!selected)
        {
            setCursor(Cursor.getDefaultCursor());
        }
        else
        {
            // Knob cursors match the corner each knob sits on; a point outside the box gets the
            // default cursor.
            switch (getDragMode(p))
            {
                case IN_SHAPE:
                    setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                    break;

                case KNOB1:
                    setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
                    break;

                case KNOB2:
                    setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
                    break;

                case KNOB3:
                    setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
                    break;

                case KNOB4:
                    setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
                    break;


                default:
                    setCursor(Cursor.getDefaultCursor());
                    break;
            }
        }
    }

    public void mouseMoved(MouseEvent e)
    {
		resetCursor(e.getPoint());
		// After updating the cursor, the event is also passed to the pane in pane coordinates.
		super.mouseMoved(e);
	}

    public String toString()
	{
		return new String("RB Visual Node: ["+ text +"]");
	}

    //---------------------------------------------------------
    //access methods:

    public RBFlowPane getPane()
	{
        return pane;
	}

}
