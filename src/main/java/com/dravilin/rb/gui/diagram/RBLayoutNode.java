package com.dravilin.rb.gui.diagram;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.HashMap;

/**
 * Node for force-directed layout. It is pushed by other nodes and the canvas walls, pulled along
 * its arcs, and can swap places to undo arc crossings.
 */
public class RBLayoutNode extends RBVisualNode
{
    protected RBDataFlowPane pane;

    protected RBLayoutNode lastSwapped;
    
    protected boolean locked = true;
    
	public static final int STABLE = 0;
	public static final int MOVED = 1;
	public static final int SWAPPED = 2;
	
    public static final double BASE_STABLE_FORCE = 1.0;
    /**
     * Per-node values, rescaled by node area in recalculateForces.
     */
    public double STABLE_FORCE = BASE_STABLE_FORCE;
    
	public static final double BASE_GRAV_FORCE = 100000.0;
	public double GRAV_FORCE = BASE_GRAV_FORCE;
	
    public static final double ELASTIC_FORCE = -0.001;
    
    public double DESIRED_NODE_SEP;
    
    protected static final int DEFAULT_NODE_AREA = 50 * 50;
    
	protected HashMap<RBLayoutNode, RBVisualArc> arcsMap = new HashMap<RBLayoutNode, RBVisualArc>();
	
	public RBLayoutNode( RBDataFlowPane pane)
	{
	    this( pane, 50, 50, 50, 50);
	}
	
	public RBLayoutNode( RBDataFlowPane pane, int x, int y, int width, int height)
	{
		super( pane, x, y, width, height);
		this.pane = pane;
	}
	
	/**
	 * Returns the degree of this node (i.e. the number of adjacent nodes)
	 * But always at least 1, because we need at least the default amount of anti-grav
	 * @return degree
	 */
	public int getDegree()
	{
		return Math.max(1, arcsMap.size());
	}

	/**
	 * Returns the force exerted on this node by the wall
	 */
	public Force getWallForce()
	{
		// On each axis the node is pushed away from the wall of its half with inverse-square
		// strength, e.g. x = 10 gives getWallForce()/100. At or past the wall, the fixed
		// getInWallForce() replaces the infinite value the division gives at 0.
		Point p = getCenter();

		double fx;
		if(p.x < pane.canvasWidth()/2)
		{
			fx = pane.getWallForce() / Math.pow(p.x,2);
			if(p.x <= 0)
				fx = pane.getInWallForce();
		}
		else
		{
			fx = - pane.getWallForce() / Math.pow(p.x - pane.canvasWidth(),2);
			if(p.x >= pane.canvasWidth())
				fx = - pane.getInWallForce();
		}

		double fy;
		if(p.y < pane.canvasHeight()/2)
		{
			fy = pane.getWallForce()  / Math.pow(p.y,2);
			if(p.y <= 0)
				fy = pane.getInWallForce();
		}
		else
		{
			fy = - pane.getWallForce()  / Math.pow(p.y - pane.canvasHeight(),2);
			if(p.y >= pane.canvasHeight())
				fy = - pane.getInWallForce();
		}


		return new Force(fx, fy, pane);

	}

	/**
	 * Returns the force exerted on this node by the node setNode
	 * @param setNode the node exerting the force
	 */
	public Force getForceFrom(RBLayoutNode setNode)
	{
	    // Repulsion is (g1+g2)*(deg1+deg2)/(4d²). Two 50x50 nodes with one arc each at d=100 give
	    // 200000*2/40000 = 10, directed away from setNode. Self or coincident centers get the
	    // overlap force.
	    double mag;
	    
		Point p1 = setNode.getCenter();
		Point p2 = getCenter();

		//distance between p1 and p2
		double distance = setNode.getCenter().distance(getCenter());

		// if the two nodes overlap exactly, assume some overlap force
		if(distance == 0)
		{
			return Force.getOverlapForce();
		}

		// direction unit vector
		double dx = (p2.x-p1.x)/distance;
		double dy = (p2.y-p1.y)/distance;

		// anti-grav
		mag = (setNode.getGravForce()+getGravForce()) * (setNode.getDegree() + getDegree()) * (1/(4*distance*distance));

		Force result = new Force(dx * mag, dy * mag, pane);

		// elastic pull
		if( isLinked(setNode))
		{
		    // ELASTIC_FORCE is negative, so this pulls toward setNode. For two 50x50 nodes (sep ≈
		    // 70.7) at d=100: -0.001*29.3² ≈ -0.86.
		    if (distance > (setNode.getDesiredNodeSep()+getDesiredNodeSep())/2)
		    {
		        mag = 0.5* (getElasticForce()+setNode.getElasticForce()) * Math.pow(distance - (setNode.getDesiredNodeSep()+getDesiredNodeSep())/2,2);
		        Force elastic = new Force( mag*dx, mag*dy, pane);
		        result.addForce( elastic);
		    }
		}

		return result;
	}

	public boolean isLinked(RBLayoutNode dest)
	{
		return arcsMap.containsKey(dest);
	}

	public RBVisualArc getArcTo( RBLayoutNode dest)
	{
		if( arcsMap.containsKey(dest))
			return arcsMap.get(dest);
		else
			return null;
	}

	public void clearArcs()
	{
		super.clearArcs();
		arcsMap.clear();
	}

	/**
	 * Keyed by the other endpoint, so a second arc to the same neighbour replaces the first in the
	 * map.
	 */
	public void addArc(RBVisualArc newArc)
	{
		super.addArc(newArc);

		if(this == newArc.getDest())
		{
			arcsMap.put(newArc.getSource(), newArc);
		}
		else
		{
			arcsMap.put(newArc.getDest(), newArc);

		}
	}

	public void changeBounds(double newX, double newY, double newWidth, double newHeight)
	{
	    super.changeBounds(newX, newY, newWidth, newHeight);
	    
	    recalculateForces();
	}


    public void changeBounds( Rectangle r )
    {
        super.changeBounds(r);
        
        recalculateForces();
    }
    
    /**
     * Scales by area relative to 50x50. A 100x50 node gets factor 2, so stable 2 and grav 200000.
     * Its separation is the diagonal, about 111.8.
     */
    private void recalculateForces()
    {
        double nodeFactor = (width()*height())/(double)DEFAULT_NODE_AREA;
        
        STABLE_FORCE = BASE_STABLE_FORCE * nodeFactor;
        GRAV_FORCE = BASE_GRAV_FORCE * nodeFactor;
        
        DESIRED_NODE_SEP = Math.sqrt( width() * width() + height() * height());
    }

    protected double getGravForce()
    {
        return GRAV_FORCE;
    }
    
    protected double getElasticForce()
    {
        return ELASTIC_FORCE;
    }
    
    protected double getDesiredNodeSep()
    {
        return DESIRED_NODE_SEP;
    }
    
    /**
     * Swaps positions only; each node keeps its size. lastSwapped blocks an immediate swap back.
     */
    protected boolean swapWith(RBLayoutNode n)
	{
		// don't swap a node with itself
		// a swappable node must not be locked, must not be
		// connected, and must not have just been swapped
		if( (n != this) && (!n.isLocked()) && !isLinked(n) && (n != lastSwapped))
		{
			//Swap!
			double tempX = locX();
			double tempY = locY();

			changeBounds(n.locX(), n.locY(), width(), height());
			n.changeBounds(tempX, tempY, n.width(), n.height());

			lastSwapped = n;

			return true;
		}
		return false;
	}

	/**
	 * For each crossing arc, tries its source then its dest, and stops at the first successful
	 * swap. The endpoints must be RBLayoutNode.
	 */
	protected boolean fixCrossing()
	{

		for(RBVisualArc a : arcsMap.values())
		{
			RBVisualArc c = a.getCrossing();
			if(c!= null)
			{
			    RBLayoutNode n = (RBLayoutNode)c.getSource();

                if(swapWith(n))
                    return true;
                else
                {
                    n = (RBLayoutNode)c.getDest();
                    if(swapWith(n))
                        return true;
                }
			}
		}

		return false;
	}
	
    /**
     * Clamps into the zoomed canvas inside MIN_BORDER on all four sides.
     */
    public void forceOnCanvas()
    {
    	if( locX()<RBFlowPane.MIN_BORDER)
    	    changeBounds( RBFlowPane.MIN_BORDER, locY(), width(), height());

        if( locY()<RBFlowPane.MIN_BORDER)
            changeBounds( locX(), RBFlowPane.MIN_BORDER, width(), height());


    	if( locX() > pane.canvasWidth() - RBFlowPane.MIN_BORDER - width())
    	    changeBounds( pane.canvasWidth() - RBFlowPane.MIN_BORDER - width(), locY(), width(), height());

        if( locY() > pane.canvasHeight()-RBFlowPane.MIN_BORDER - height())
            changeBounds( locX(), pane.canvasHeight()-RBFlowPane.MIN_BORDER - height(), width(), height());
    }

    /**
     * 
     * @param nodes the nodes exerting force on this node
     * @param checkCrossings whether to try swapping nodes to fix arc crossings
     * @return 1 if moved
     *         2 if swapped
     *         0 if stable
     */
    public int adjustTo( Collection<RBLayoutNode> nodes, boolean checkCrossings)
    {
        // If locked, don't try to move
    	if(locked)
    		return STABLE;
    	
        // Nodes start locked, so only unlocked ones get here.
        Force f = new Force(pane);

        for(RBLayoutNode n : nodes)
            f.addForce(getForceFrom(n));

        f.addForce(getWallForce());

        // The net force is applied directly as displacement, even when it is small. Crossings are
        // tried only once the node is stable.
        changeBounds( locX()+f.getXComponent(), locY()+f.getYComponent(), width(), height());

        if(!f.isStable( STABLE_FORCE))
            return MOVED;
        else if(checkCrossings && fixCrossing())
            return SWAPPED;
        else
            return STABLE;
    }
    
    public boolean isLocked()
    {
    	return locked;
    }
    
    public void setLocked( boolean locked )
    {
    	this.locked = locked;
    }
   
}
