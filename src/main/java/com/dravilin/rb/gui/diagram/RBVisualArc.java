package com.dravilin.rb.gui.diagram;

import com.dravilin.rb.gui.control.RBMenuItem;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.LinkedList;

/*
 * This class draws arrows between nodes in the flow diagram.
 * Note: resetBounds, the heart of the zoom functionality, must be called whenever the midpoints are modified.
 */
public class RBVisualArc extends RBVisualObject implements ActionListener {
	
	//midpoint-related data
	protected RBMenuItem addMidpoint, removeMidpoint, clearMidpoints;
	//keeps track of which midpoint is clicked, if any
	protected int midpointIndex = -1;
	protected Point popupPoint;
	
	//Arrow drawing-related constants
	public static final int STEP = 1;
	public static final int ARROW_DIM = 12;
	public static final int BOUNDS_EXPANSION = 2;
	
	//possible arrow modes
	public static final int NO_ARROWS = 0;
	/**
	 * BOTH_ARROWS equals SOURCE_ARROW | DEST_ARROW, but modes are compared with == and not tested
	 * as bit flags.
	 */
	public static final int SOURCE_ARROW = 1;
	public static final int DEST_ARROW = 2;
	public static final int BOTH_ARROWS = 3;
	
	//max distance from clicked point to register a selection
	public static final int MAX_SELECT_DISTANCE = 14;

	//keeps track of the current arrow mode
	protected int arrowMode = DEST_ARROW;
	
	//possible line colors
	protected static final Color FLOW_COLOR = Color.green;
	protected Color color = Color.black;
	protected static final Color SELECTED_COLOR = Color.cyan;
	
	//is this arc's source flow-selected?
	protected boolean flowSelected = false;
	
	//component "data"
	protected RBVisualNode source;
	protected RBVisualNode dest;
	private Point startingPoint;
	private Point endingPoint;
	//list of points inbetween
	private LinkedList<Point2D> midpoints;
	
	/**
	 * Constructor, creates arc between two nodes and registers it with both of them
	 */
	public RBVisualArc(RBVisualNode source, RBVisualNode dest, RBFlowPane pane) {
		this.source = source;
		this.dest = dest;
		this.pane = pane;
		// Registering with both nodes lets them report moves and selection through
		// componentChanged and selectionChanged.
		source.addArc(this);
		dest.addArc(this);
		addMouseListener(this);
		addMouseMotionListener(this);
		// source and dest must be assigned before these calls, which read their centers.
		resetStart();
		resetFinish();
		repaint();
	}
	
	/**
	 * Overrides popup functionality to ensure that midpoint options are part of it.
	 */
	public void createPopup(){
		super.createPopup();
		popup.addSeparator();
		addMidpoint = new RBMenuItem("Add Midpoint");
		addMidpoint.addActionListener(this);
		popup.add(addMidpoint);
		removeMidpoint = new RBMenuItem("Remove Midpoint");
		removeMidpoint.addActionListener(this);
		popup.add(removeMidpoint);
		clearMidpoints = new RBMenuItem("Clear Midpoints");
		clearMidpoints.addActionListener(this);
		popup.add(clearMidpoints);
	}
	
	
	/**
	 * Recalculates starting point from the center of the source
	 */
	private void resetStart() {
		startingPoint = source.getCenter();
		if (dest.isRepaintMode()) {
			repaint();
			resetBounds();
		}
	}
	private void resetFinish() {
		endingPoint = dest.getCenter();
		if (dest.isRepaintMode()) {
			repaint();
			resetBounds();
		}
	}

	private void resetBounds() {
		if (startingPoint == null || endingPoint == null) {
			return;
		} else {
			double lowX = Math.min(startingPoint.x, endingPoint.x);
			double lowY = Math.min(startingPoint.y, endingPoint.y);
			double highX = Math.max(startingPoint.x, endingPoint.x);
			double highY = Math.max(startingPoint.y, endingPoint.y);
			if (midpoints != null) {
				for (Point2D p : midpoints) {
					if (p.getX() < lowX)
						lowX = p.getX();
					if (p.getX() > highX)
						highX = p.getX();
					if (p.getY() < lowY)
						lowY = p.getY();
					if (p.getY() > highY)
						highY = p.getY();
				}
			}
			// The bounds cover every endpoint and midpoint, padded by ARROW_DIM on each side so
			// arrowheads drawn at the ends are not clipped. Example: start (10,20), end (110,60)
			// and no midpoints give x=-2, y=8, width 124, height 64.
			super.setBounds((int) lowX - ARROW_DIM, (int) lowY - ARROW_DIM, 
					(int) Math.abs(highX - lowX) + 2 * ARROW_DIM, 
					(int) Math.abs(highY - lowY) + 2 * ARROW_DIM);
		}
	}

	/**
	 * Draws a line with different arrows depending on the arrow mode variable 
	 */
	public void paintComponent(Graphics g){
		
		//turns on anti-aliasing
		if (g instanceof Graphics2D) {
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
		}
		
		//No possible painting if there are no points to paint 
		if (startingPoint == null || endingPoint == null) return;
		
		//calls method to draw the line segments themselves
		drawConnectedLine(g);
		//if this component is selected, draws editing knobs at each midpoint
		if (selected) drawKnobs(g);
	}

	private void drawKnobs(Graphics g) {
		g.setColor(KNOB_COLOR);
		if (midpoints == null) return;
		for (int i = 0; i < midpoints.size(); i++) {
			Rectangle r = getKnobBounds(i);
			g.fillRect(r.x - getX(), r.y - getY(), r.width, r.height );
		}
	}

	private Rectangle getKnobBounds(int index) {
		if (midpoints == null || index < 0 || index >= midpoints.size()) return null;
		return new Rectangle((int) midpoints.get(index).getX() - 4, (int) midpoints.get(index).getY() - 4, 8, 8);
	}

	/**
	 * Method which actually draws each segment
	 */
	private void drawConnectedLine(Graphics g) {
		// Flow selection takes precedence over this arc's own selection color.
		if (flowSelected) g.setColor(FLOW_COLOR);
		else if (selected) g.setColor(SELECTED_COLOR);
		else g.setColor(color);
		double x1 = startingPoint.x;
		double y1 = startingPoint.y;
		double x2 = endingPoint.x;
		double y2 = endingPoint.y;
		if (midpoints != null && midpoints.size() > 0) {
			x2 = midpoints.get(0).getX();
			y2 = midpoints.get(0).getY();
		}
		//variables that will help us determine where the line should start+end at
		double hyp = Math.sqrt((y2-y1) * (y2-y1) + (x2-x1) * (x2-x1));
		// Unit direction of the first segment, since STEP is 1. Each pass of the loop below moves
		// the start one pixel along it.
		double dx = (x2-x1)/hyp * STEP;//this is normalized to the length
		double dy = (y2-y1)/hyp * STEP;//of the segment
		
		//Bounds are "padded" bounds, expanded by BOUNDS_EXPANSION
		Rectangle xsb = expandedBounds(source.getBounds());
		Rectangle xdb = expandedBounds((dest.getBounds()));
		
		//these loops just shift the line's endpoints out so the arrows don't overlap the entities
		while (xsb.contains(new Point((int)x1, (int)y1))) {
			x1 += STEP * dx;
			y1 += STEP * dy;
		}
		
		//Draw connections between midpoints
		if (midpoints != null && midpoints.size() > 0) {
			if (arrowMode == BOTH_ARROWS || arrowMode == SOURCE_ARROW) connectPoints(g, x1, y1, x2, y2, SOURCE_ARROW);
			else connectPoints(g, x1, y1, x2, y2, NO_ARROWS);
			for (int i = 1; i < midpoints.size(); i++) {
				x1 = x2;
				y1 = y2;
				x2 = midpoints.get(i).getX();
				y2 = midpoints.get(i).getY();
				connectPoints(g, x1, y1, x2, y2, NO_ARROWS);
			}
			x1 = x2;
			y1 = y2;
			x2 = endingPoint.x;
			y2 = endingPoint.y;
			//recalculate variables that will make sure the line ends at the destination
			hyp = Math.sqrt((y2-y1) * (y2-y1) + (x2-x1) * (x2-x1));
			dx = (x2-x1)/hyp * STEP;//this is normalized to the length	
			dy = (y2-y1)/hyp * STEP;//of the segment	
		}
		
		//shifts the end point out so the arrows don't overlap the entities
		while (xdb.contains(new Point((int)x2, (int)y2))) {
			x2 -= STEP * dx;
			y2 -= STEP * dy;
		}
		
		//Draw final segment
		if (midpoints != null && midpoints.size() > 0) {
			if (arrowMode == BOTH_ARROWS || arrowMode == DEST_ARROW) connectPoints(g, x1, y1, x2, y2, DEST_ARROW);
			else connectPoints(g, x1, y1, x2, y2, NO_ARROWS);
		}
		//Draw simple connection
		else if (!xsb.intersects(xdb)) connectPoints(g, x1, y1, x2, y2, arrowMode);
	}

	public Rectangle expandedBounds(Rectangle r) {
		return new Rectangle(r.x-BOUNDS_EXPANSION, r.y-BOUNDS_EXPANSION, r.width+2*BOUNDS_EXPANSION, r.height+BOUNDS_EXPANSION*2);
	}

	/**
	 * Draws any specific connection between points
	 */

	private void connectPoints(Graphics g, double x1, 
			double y1, 
			double x2, 
			double y2,
			int arrowMode) {
		if (arrowMode != NO_ARROWS) {
			double hyp = Math.sqrt((y2-y1) * (y2-y1) + (x2-x1) * (x2-x1));
			double dx = (x2-x1)/hyp * STEP;//this is normalized to the length
			double dy = (y2-y1)/hyp * STEP;//of the segment
			// An arrowhead is drawn only if the segment is longer than the arrowheads it needs (24
			// pixels for both, 12 for one); shorter segments get a plain line.
			if (arrowMode == BOTH_ARROWS && Point.distance(x1,y1,x2,y2) > ARROW_DIM * 2) {
				drawArrow(g, x1, y1, -dx, -dy);
				drawArrow(g, x2, y2, dx, dy);
				//bump each point in the opposite direction to make room for the arrowhead
				x1 += dx * ARROW_DIM;
				y1 += dy * ARROW_DIM;
				x2 -= dx * ARROW_DIM;
				y2 -= dy * ARROW_DIM;
			} else if (arrowMode == SOURCE_ARROW && Point.distance(x1,y1,x2,y2) > ARROW_DIM) {
				drawArrow(g, x1, y1, -dx, -dy);
				//bump first point to make room for the arrowhead
				x1 += dx * ARROW_DIM;
				y1 += dy * ARROW_DIM;
			} else if (arrowMode == DEST_ARROW && Point.distance(x1,y1,x2,y2) > ARROW_DIM){
				drawArrow(g, x2, y2, dx, dy);
				//bump second point to make room for the arrowhead
				x2 -= dx * ARROW_DIM;
				y2 -= dy * ARROW_DIM;
			}
		}
		// Points are held in the parent's coordinates; subtracting this component's position gives
		// local drawing coordinates.
		g.drawLine((int)(x1 - getX()), (int)(y1 - getY()), (int)(x2 - getX()), (int)(y2 - getY()));
	}
	
	//Draws the arrow head at the destination point with given delta X, Y
	private void drawArrow(Graphics g, double x, double y, double dx, double dy) {
		
		//adjust parameters with bounds
		double goalX = x - getX();
		double goalY = y - getY();
		
		//The base of the triangle is located ARROW_DIM away, in the given dx and dy directions
		double endX = goalX - dx * ARROW_DIM;
		double endY = goalY - dy * ARROW_DIM;
		
		//The two endpoints are located perpendicular to the dx dy dirs
		double endX1 = endX + dy * (ARROW_DIM / 2);
		double endY1 = endY - dx * (ARROW_DIM / 2);
		double endX2 = endX - dy * (ARROW_DIM / 2);
		double endY2 = endY + dx * (ARROW_DIM / 2);
		
		//The arrow head consists of three points, the two endpoints with the ending point of the line
		int[] xp = {(int) endX1, (int) endX2, (int) goalX};
		int[] yp = {(int) endY1, (int) endY2, (int) goalY};
		
		//The polygon is drawn
		g.fillPolygon(xp, yp, 3);	
	}
	
	/**
	 * Adds a new midpoint to the end of this arc's midpoints.
	 */
	public void addMidpoint(Point p) {
		if (midpoints == null) addMidpoint(0, new Point2D.Double((double) p.x, (double) p.y));
		else addMidpoint(midpoints.size(), new Point2D.Double((double) p.x, (double) p.y));
	}
	
	protected void addMidpoint(int index, Point2D p) {
		if (midpoints == null) midpoints = new LinkedList<Point2D>();
		// An index outside 0..size is treated as append.
		if (index < 0 || index > midpoints.size()) index = midpoints.size(); 
		midpoints.add(index,p);
		resetBounds();
		repaint();
	}
	public void clearMidpoints() {
		// An empty list and a null list are both handled as having no midpoints.
		midpoints = new LinkedList<Point2D>();
		resetBounds();
		repaint();
	}
	protected void replaceMidpoint(int i, Point2D p) {
		if (midpoints == null || i < 0 || i >= midpoints.size()) return;
		midpoints.set(i, p);
		resetBounds();
		repaint();
	}
	
	public void removeMidpoint(int i) {
		if (midpoints == null || i < 0 || i >= midpoints.size()) return;
		midpoints.remove(i);
		resetBounds();
		repaint();
	}


	/**
	 * Returns the first arc that crosses this one, if any.
	 */
	public RBVisualArc getCrossing() {
		for (RBVisualArc a : pane.getArcs()) {
			if (crosses(a)) return a;
		}
		return null;
	}
	
	/**
	 * Returns whether or not this arc crosses another
	 */
	public boolean crosses(RBVisualArc otherArc) {
		// Arcs sharing a node always meet at that node's center, so they are never reported as
		// crossing.
		if (this == otherArc 
			|| source == otherArc.source
			|| source == otherArc.dest
			|| dest == otherArc.source
			|| dest == otherArc.dest)
				return false;
		Line2D[] aLines = getLines();
		Line2D[] bLines = otherArc.getLines();
		for (int i = 0; i < aLines.length; i++) {
			for (int j = 0; j < bLines.length; j++) {
				if (aLines[i].intersectsLine(bLines[j])) return true;
			}
		}
		return false;
	}
	
	/**
	 * With n midpoints this returns n+1 segments in pane coordinates, from the start center
	 * through each midpoint to the end center. startingPoint and endingPoint must already be set.
	 */
	public Line2D[] getLines(){
		Line2D[] results = new Line2D[1];
		if (midpoints != null) results = new Line2D[midpoints.size() + 1];
		//local variables to be manipulated
		double x1 = startingPoint.x;
		double y1 = startingPoint.y;
		double x2 = 0;
		double y2 = 0;
		
		// The loop runs only when midpoints exist, since results has length 1 otherwise.
		for (int i = 0; i < results.length-1; i++) {
			x2 = midpoints.get(i).getX();
			y2 = midpoints.get(i).getY();
			results[i] = new Line2D.Double(x1, y1, x2, y2);
			x1 = x2;
			y1 = y2;
		}
		
		//finish on destination point
		x2 = endingPoint.x;
		y2 = endingPoint.y;
		results[results.length-1] = new Line2D.Double(x1, y1, x2, y2);
		return results;
	}

	public void selectionChanged(RBVisualNode cause) {
		//whether the cause is selected determines whether this is "flow-selected"
		flowSelected = cause.isSelected();
	}
	
	public void componentChanged(RBVisualNode cause) {
		//both events cause the same reaction - re-calculates the endpoints when changing nodes
		if (cause == source) resetStart();
		else if (cause == dest) resetFinish();
	}

	public void setArrowMode(int newMode) {
		arrowMode = newMode;
	}

	public int getArrowMode(int newMode) {
		return arrowMode;
	}

	public String toString() {
		return new String("RB Visual Arc from " 
				+ source.toString()
				+ " to "
				+ dest.toString());
	}
	
	public RBDatasourceNode getSource() {return (RBDatasourceNode) source;}
	public RBDatasourceNode getDest() {return (RBDatasourceNode) dest;}
	public Point getStartingPoint() {return startingPoint;}
	public Point getEndingPoint() {return endingPoint;}

	public void actionPerformed(ActionEvent e) {
		super.actionPerformed(e);
		if (e.getSource() == addMidpoint) {
			if (popupPoint != null) addMidpoint(this.getNewMidpointIndex(popupPoint),popupPoint);
		} else if (e.getSource() == removeMidpoint) {
			if (midpointIndex > -1) removeMidpoint(midpointIndex);
		} else if (e.getSource() == clearMidpoints) {
			clearMidpoints();
		}
	}
	
	public void showPopup(Point p){
		
		// Remove is enabled only when the press that opened the popup landed on a knob.
		// createPopup must already have created the menu items.
		removeMidpoint.setEnabled(midpointIndex > -1);
		
		popupPoint = p;
		super.showPopup(p);
	}
	
	public int getMidpointIndex(Point p) {
		if (midpoints == null) return -1;
		for (int i = 0; i < midpoints.size(); i++) {
			// Uses the same 8x8 box that drawKnobs paints, so the visible knob and the clickable
			// area match.
			if (getKnobBounds(i).contains(p)) return i;
		}
		return -1;
	}
	
	public boolean selectIfOnArc(MouseEvent e) {
		//disregard harmless mouseHovering events
		if (!getBounds().contains(e.getPoint()) || !(e.getButton() == MouseEvent.BUTTON1 || e.getButton() == MouseEvent.BUTTON3)) return false;
		
		Point2D p2D = new Point2D.Double(e.getPoint().x, e.getPoint().y);
		
		//See if a particular segment was clicked on
		Line2D[] lines = this.getLines();
		for (Line2D l : lines) {
			// A press counts as a hit within 14 pixels of any segment, not only on the drawn
			// pixels.
			if (l.ptSegDist(p2D) < MAX_SELECT_DISTANCE) {
				pane.setSelected(this);
				// Records which knob, if any, was pressed, for later dragging or removal.
				midpointIndex = getMidpointIndex(e.getPoint());
				if (e.getButton() == MouseEvent.BUTTON3) showPopup(e.getPoint());
				return true;
			}
		}
		return false;	
	}

	/**
	 * Returns the index of the segment nearest p. Inserting at that index places the new point
	 * between that segment's two ends. Example: with one midpoint, segments are start-m0 and
	 * m0-end, so a click near the second yields 1 and the point goes after m0. Ties keep the
	 * earlier segment.
	 */
	public int getNewMidpointIndex(Point p) {
		//Converts given point to 2D point
		Point2D p2D = new Point2D.Double(p.x, p.y);
		//Gets lines
		Line2D[] lines = getLines();
		//finds closest line's index
		double minDistance = 100000;
		int minIndex = 0;
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].ptSegDist(p2D) < minDistance) {
				minDistance = lines[i].ptSegDist(p2D);
				minIndex = i;
			}
		}
		return minIndex;
	}
	
	public void mousePressed(MouseEvent e) {
		//reset clicked midpoint
		midpointIndex = -1;
		e = translatedEvent(e);
		//try to select this
		if (
			pane.getMouseMode() == 0
			&& selectIfOnArc(e)
			);
		else {
			pane.mousePressed(e);
		}
	}
	
	public void dragKnobTo(Point p) {
		// Does nothing unless the press started on a knob.
		if (midpointIndex > -1) replaceMidpoint(midpointIndex, p);
	}
	
	public void mouseDragged(MouseEvent e) {
		e = translatedEvent(e);
		// Mode 0 lets a selected arc drag its knob. Otherwise the drag belongs to the pane.
		if (pane.getMouseMode() == 0 && selected) dragKnobTo(e.getPoint());
		else pane.mouseDragged(e);
	}

	@Override
	public void zoom() {
		// Bounds depend on the stored points, so they are recomputed whenever the view is zoomed.
		resetBounds();
		repaint();
	}
}
