/*
 * Hosts a zoomable diagram of node and arc components on a null-layout panel and keeps the panel's
 * size in step with a surrounding scroll pane. Canvas size is stored in unzoomed units and
 * multiplied by the zoom state on read. Zooming rescales the children, resizes the pane and
 * re-centers the view on a scaled point. Once getNewScrollPane builds the scroll pane, viewport
 * changes come back through stateChanged, which calls checkSizing to fit the pane to the viewport
 * and the cached content extent. Mouse handlers dispatch on the current mouse mode.
 */
package com.dravilin.rb.gui.diagram;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.LinkedHashSet;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class RBFlowPane extends JPanel implements MouseListener, MouseMotionListener, MouseWheelListener, ChangeListener, Scrollable
{
    /**
     * Set by zooming, by viewport changes and by selecting a non-null object; nothing here clears
     * it, so callers reset it through setDirty.
     */
    protected boolean bDirty = false;

    /**
     * Content extent in zoomed pixels, including MIN_BORDER; null marks it stale, and
     * setInitialSizing and checkSizing recompute it before use.
     */
    private Dimension smallestAllowableDimension;
    
    /**
     * Padding added past the right and bottom edges of the furthest node when the content extent
     * is computed.
     */
    public final static int MIN_BORDER = 20;
    /**
	 * In edit mode, you can drag nodes around and create links
	 */
	public final static int EDIT_MODE = 0;
	/**
	 * In Zoom-In mode, clicking on the pane will zoom in one step
	 */
	public final static int ZOOM_IN_MODE = 1;
	/**
	 * In Zoom-Out mode, clicking on the pane will zoom out one step
	 */
	public final static int ZOOM_OUT_MODE = 2;
	/**
	 * In Drag mode, dragging the pane around will move it around in the scrollpane
	 */
	public final static int DRAG_MODE = 3;

	/**
	 * The default value for zoom factors
	 */
	public final static double DEFAULT_ZOOM_FACTOR = 1.25;

	/**
	 * The current zoom state
	 */
	private double zoomState = 1.0;
	
	/**
	 * The current mouse mode for this panel
	 */
	private int mouseMode = EDIT_MODE;

	/**
	 * The location of the anchor point, used when dragging the canvas around
	 */
	private Point dragAnchorPoint = new Point();
	
	/**
	 * The current selected node
	 */
	protected RBVisualObject selected;

	/**
	 * Null until getNewScrollPane runs; getViewportCenter, and so zoomAbsolute(double), need it
	 * set.
	 */
	protected JScrollPane scrollPane;

	/**
	 * Floor on the zoomed canvas size for setInitialSizing and checkSizing, and the preferred
	 * viewport size.
	 */
	private int minWidth = 500;
	private int minHeight = 500;
	
	public RBFlowPane()
	{
	    this(500, 500);
	}

    public RBFlowPane(int width, int height)
	{
		super();
		setLayout(null);
		minWidth = width;
		minHeight = height;

		// The canvas fields hold unzoomed size; zoom is 1 here, so the given pixels are stored
		// unchanged.
		canvasHeight = height;
		canvasWidth = width;

		setPreferredSize(new Dimension(width, height));
		setBackground(Color.white);
		addMouseListener(this);
		addMouseMotionListener(this);
		addMouseWheelListener(this);
		
		// Linked sets keep insertion order, which fixes the order in which mousePressed hit-tests
		// arcs, and they ignore duplicate adds.
		nodes = new LinkedHashSet<RBVisualNode>();
		arcs = new LinkedHashSet<RBVisualArc>();

	}

	/**
	 * The height of the network pane's drawing area.
	 */
	protected double canvasHeight;
	
	/**
	 * The width of the network pane's drawing area
	 */
	protected double canvasWidth;
	
	/**
	 * Zoomed pixel height, truncated toward zero; for example, 500 at zoom 1.25 gives 625.
	 */
	public int canvasHeight()
	{
		return (int)(canvasHeight * zoomState);
	}

	public int canvasWidth()
	{
		return (int)(canvasWidth * zoomState);
	}

	public int getMinHeight() {
		return minHeight;
	}

	public int getMinWidth() {
		return minWidth;
	}

    public double getZoomState()
    {
        return zoomState;
    }

    public void zoomIn()
	{
		zoomByFactor(DEFAULT_ZOOM_FACTOR);
	}
	public void zoomOut()
	{
		zoomByFactor(1.0/DEFAULT_ZOOM_FACTOR);
	}
	
	public void zoomByFactor(double zoomFactor)
	{
		zoomAbsolute(zoomState*zoomFactor);
	}

	public void zoomByFactor(double zoomFactor, Point p)
	{
		zoomAbsolute(zoomState*zoomFactor, p);
	}

    public void zoomAbsolute(double newZoomState)
    {
        zoomAbsolute(newZoomState, getViewportCenter());
    }

	/**
	 * Clamps the zoom to at least 1, so zooming out never shrinks below the original size. The
	 * center is given in current zoomed pixels and is scaled by new/old zoom before zoomState
	 * changes, so the same canvas spot stays centered: (400,300) going from zoom 1 to 1.25 becomes
	 * (500,375). The passed Point is changed in place, with each coordinate truncated to int.
	 */
	public void zoomAbsolute(double newZoomState, Point center)
	{
		if(newZoomState < 1)
			newZoomState = 1;

		center.x *= (newZoomState/getZoomState());
		center.y *= (newZoomState/getZoomState());

		zoomState = newZoomState;

		// Each visual child rescales itself; other components are skipped.
		Component[] c = getComponents();
		for(int i=0; i<c.length; i++)
		{
			if(c[i] instanceof RBVisualObject)
			{
				((RBVisualObject)c[i]).zoom();
			}
		}

		// The pane is resized before centering so that scrollRectToVisible can reach the enlarged
		// area.
		resizePane();

		centerPoint( center);
		
		
		setDirty(true);
		// The extent scales with zoom, so the cache is dropped and then rebuilt inside
		// checkSizing.
		smallestAllowableDimension = null;
		checkSizing();
	}
	public Point getCenter()
	{
		return new Point(canvasWidth() / 2, canvasHeight() / 2);
	}

	public void resizePane()
	{
		setPreferredSize( new Dimension( canvasWidth(), canvasHeight()));

		revalidate();
		repaint();
	}

	/**
	 * Takes zoomed pixels and stores unzoomed ones: at zoom 2, (1000,800) stores 500x400, and
	 * canvasWidth() returns 1000 again.
	 */
	public void resizePane( double width, double height)
	{
		canvasWidth = width/zoomState;
		canvasHeight = height/zoomState;
		resizePane();
	}

	public void resizePane( Dimension d)
	{
		canvasHeight = d.height / zoomState;
		canvasWidth = d.width / zoomState;
		resizePane();
	}

	/**
	 * Finds the furthest right and bottom node edges in absolute units, adds MIN_BORDER, then
	 * scales by zoom. A node at x 300 with width 50 at zoom 1.25 gives a width of (350+20)*1.25 =
	 * 462. With no nodes, each side is MIN_BORDER times the zoom.
	 */
	public void updateSmallestAllowableDimension()
	{
		double smallestWidth = 0;
		double smallestHeight = 0;

		if(nodes != null)
		{
			for(RBVisualNode n : nodes)
			{
				if(n.absoluteWidth() + n.absoluteLocX() > smallestWidth)
					smallestWidth = n.absoluteWidth() + n.absoluteLocX();
				if(n.absoluteHeight() + n.absoluteLocY() > smallestHeight)
					smallestHeight = n.absoluteHeight() + n.absoluteLocY();
			}
		}

		// Add a bit of extra space to the smallest allowable dimension
		// so that there's an open-canvas effect
		smallestAllowableDimension = new Dimension((int)(zoomState*(smallestWidth+MIN_BORDER)),(int)(zoomState*(smallestHeight+MIN_BORDER)));
	}

	/**
	 * Grows an axis to the content extent only where the extent exceeds the minimum; the other
	 * axis is then set to its minimum. If neither axis exceeds, the pane is left as it is.
	 */
	public void setInitialSizing()
	{
		if(smallestAllowableDimension == null)
			updateSmallestAllowableDimension();

		// Resize to fit everything with minimum dimension values
		double newWidth = minWidth;
		double newHeight = minHeight;

		boolean needResize = false;

		if(smallestAllowableDimension.width > minWidth)
		{
			newWidth = smallestAllowableDimension.width;
			needResize = true;
		}
		if(smallestAllowableDimension.height > minHeight)
		{
			newHeight = smallestAllowableDimension.height;
			needResize = true;
		}

		if(needResize)
		{
			resizePane( newWidth, newHeight);
		}
	}

	public void checkSizing()
	{
	    if (scrollPane == null)
	        return;
	    
        Dimension vpDim = scrollPane.getViewport().getSize();

		double newWidth = canvasWidth();
		double newHeight = canvasHeight();
		boolean needResize = false;

		if(smallestAllowableDimension == null)
			updateSmallestAllowableDimension();

		// if the pane is smaller than the viewport, grow it to fill the viewport
		if(canvasWidth() < vpDim.width)
		{
			// A canvas narrower than the viewport is widened to match it; for example, 600 wide in
			// an 800 viewport becomes 800.
			newWidth = vpDim.width;
			needResize = true;
		}
		else if((vpDim.width <= canvasWidth()) && (vpDim.width > minWidth))
		{
			// Otherwise, once the viewport is wider than minWidth, the width is reset to the
			// content extent, which can shrink the pane.
			newWidth = smallestAllowableDimension.width;
			needResize = true;
		}

		// if the pane is smaller than the viewport, grow it to fill the viewport
		if(canvasHeight() < vpDim.height)
		{
			newHeight = vpDim.height;
			needResize = true;
		}
		else if((vpDim.height <= canvasHeight()) && (vpDim.height > minHeight))
		{
			newHeight = smallestAllowableDimension.height;
			needResize = true;
		}

		if(needResize)
			resizePane(newWidth, newHeight);

	}

    public void stateChanged(ChangeEvent e)
    {
        // The viewport has changed
        setDirty(true);
        
        // Dirtiness is flagged for any source, but only viewport events trigger a size check.
        if ((scrollPane != null) && (e.getSource() == scrollPane.getViewport()))
        {
            checkSizing();
        }
    }

    /**
     * Deselects the old object before selecting the new one, so reselecting the same object
     * deselects and then selects it again. Null only clears the selection; only a non-null
     * selection marks the pane dirty and drops the extent cache.
     */
    public void setSelected(RBVisualObject newSelected)
	{
		if(selected != null)
		{
			selected.deSelect();
		}

		if(newSelected != null)
		{
			newSelected.select();
			bDirty = true;
			smallestAllowableDimension = null;
		}

		selected = newSelected;
	}

    /**
     * This is the set containing all nodes on the canvas
     */
    protected LinkedHashSet<RBVisualNode> nodes;

    /**
     * This is the set containing all arcs on the canvas
     */
    protected LinkedHashSet<RBVisualArc> arcs;



	public void add(RBVisualNode n)
	{
		// Index 0 puts a node at the front of the z-order so it paints over arcs, and the content
		// extent is recomputed at once.
		super.add(n,0);
		nodes.add(n);
		updateSmallestAllowableDimension();
	}

	public void add(RBVisualArc n)
	{
		// Index -1 appends, placing arcs behind every node; adding an arc leaves the extent cache
		// alone.
		super.add(n,-1);
		arcs.add(n);
	}

	/**
	 * @return a Collection containing all nodes on the pane
	 */
	public LinkedHashSet<RBVisualNode> getNodes()
	{
		return nodes;
	}
	
	public LinkedHashSet<RBVisualArc> getArcs()
	{
		return arcs;
	}

	public JScrollPane getScrollPane()
	{
	    return scrollPane;
	}
	
	/**
	 * Each call builds a new scroll pane and replaces the stored one. Wheel scrolling is turned
	 * off so the wheel reaches mouseWheelMoved for zooming, and the viewport listener feeds
	 * stateChanged.
	 */
	public JScrollPane getNewScrollPane()
	{
		scrollPane = new JScrollPane( this);
		scrollPane.getViewport().setPreferredSize( new Dimension(getMinWidth(), getMinHeight()));
		scrollPane.getViewport().setBackground(Color.WHITE);
		scrollPane.setWheelScrollingEnabled(false);
		scrollPane.getViewport().addChangeListener(this);

		return scrollPane;
	}

	public void removeObject(RBVisualObject n)
	{
        // The object is removed from the set that matches its type, then from the component tree.
        if(n instanceof RBVisualNode)
        	nodes.remove(n);
        else if(n instanceof RBVisualArc)
        	arcs.remove(n);

        // Removing an object that isn't on the canvas is simply ignored
		super.remove(n);
		repaint();
	}

    public void clear()
    {
    	removeAll();
        nodes.clear();
        arcs.clear();
        // Clearing the selection after removal still calls deSelect on the previously selected
        // object.
        setSelected(null);
    }

	/**
	 * Shifts the view by the pointer's offset from dragAnchorPoint: with anchor (100,100), pointer
	 * (120,90) and view center (400,300), the view recenters at (380,310).
	 */
	protected void dragCanvasTo( Point p)
	{
	    if (scrollPane == null)
	        return;
	    
		Point center = getViewportCenter();

		centerPoint( new Point( 	center.x - p.x + dragAnchorPoint.x,
									center.y - p.y + dragAnchorPoint.y));
	}

	public Point getViewportCenter()
	{
		Rectangle r = scrollPane.getViewport().getViewRect();
		return new Point( r.x + r.width/2, r.y + r.height/2);
	}

	protected void centerPoint( Point p)
	{
	    if (scrollPane != null)
	    {
	        Rectangle r = scrollPane.getViewport().getViewRect();
	
	        // Asks for a viewport-sized rectangle centered on p, so the view scrolls to put p in
	        // the middle where the pane's bounds allow it.
	        scrollRectToVisible( new Rectangle( p.x - r.width/2, p.y - r.height/2, r.width, r.height));
	    }
	    else
	    {
	        // Without a scroll pane, the minimum size is used as the view size.
	        scrollRectToVisible( new Rectangle( p.x - minWidth/2, p.y - minHeight/2, minWidth, minHeight));
	    }
	}


	public int getMouseMode() {
		return mouseMode;
	}

	/**
	 * Every mode except edit clears the selection; edit and unknown values keep it and get the
	 * default cursor.
	 */
	public void setMouseMode(int newMode) {
		mouseMode = newMode;

		switch(newMode)
		{
			case DRAG_MODE:
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				setSelected(null);
				break;
			case ZOOM_IN_MODE:
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				setSelected(null);
				break;
			case ZOOM_OUT_MODE:
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				setSelected(null);
				break;
			default:
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				break;
		}
	}

	/**
	 * The mouse wheel zooms in or out around the pointer location
	 */
	public void mouseWheelMoved(MouseWheelEvent e) {
		// Rotation toward the user is positive and zooms out, rotation away zooms in, each around
		// the pointer.
		if( e.getWheelRotation() > 0)
		{
			zoomByFactor(1/DEFAULT_ZOOM_FACTOR, e.getPoint());
		}
		else if( e.getWheelRotation() < 0)
		{
			zoomByFactor(DEFAULT_ZOOM_FACTOR, e.getPoint());
		}
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {

		// Every press first clears the selection, so a click on empty canvas deselects.
		setSelected(null);

		if( e.getButton() == MouseEvent.BUTTON1)
		{
			if(getMouseMode() == ZOOM_IN_MODE)
				zoomByFactor(DEFAULT_ZOOM_FACTOR, e.getPoint());
			else if(getMouseMode() == ZOOM_OUT_MODE)
				zoomByFactor(1/DEFAULT_ZOOM_FACTOR, e.getPoint());
			else if(getMouseMode() == DRAG_MODE)
				dragAnchorPoint = e.getPoint();
		}
		// Arcs are tested in insertion order for any button, and the first arc that reports a hit
		// ends the search.
		if(getMouseMode() == EDIT_MODE)
		{
			for (RBVisualArc a : arcs)
			{
				if(a.selectIfOnArc(e))
				break;
			}
		}
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent e) {

			if(getMouseMode() == EDIT_MODE)
			{
				// In edit mode, dragging reshapes the selected object only when it is an arc.
				if(selected instanceof RBVisualArc)
				{
					((RBVisualArc)selected).dragKnobTo(e.getPoint());
				}
			}
			if(getMouseMode() == DRAG_MODE)
			{
				dragCanvasTo(e.getPoint());
			}
	}

	public void mouseMoved(MouseEvent e) {
	}

    public Dimension getPreferredScrollableViewportSize()
    {
        return new Dimension( minWidth, minHeight);
    }

    /**
     * Both scroll steps are a fixed 100 pixels.
     */
    public int getScrollableBlockIncrement( Rectangle visibleRect, int orientation, int direction)
    {
        return 100;
    }


    public int getScrollableUnitIncrement( Rectangle visibleRect, int orientation, int direction)
    {
        return 100;
    }


    /**
     * Not tracking the viewport keeps the pane at its preferred size, so scrollbars appear once it
     * outgrows the view.
     */
    public boolean getScrollableTracksViewportHeight()
    {
        return false;
    }


    public boolean getScrollableTracksViewportWidth()
    {
        return false;
    }

    public boolean isDirty()
    {
        return bDirty;
    }

    public void setDirty( boolean newDirty)
    {
        bDirty = newDirty;
    }


}
