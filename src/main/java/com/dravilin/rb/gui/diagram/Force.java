package com.dravilin.rb.gui.diagram;

/** Represents a Force on a particle, including x and y components.*/
class Force
{
	double fx, fy;
  protected RBDataFlowPane pane;
  
	/**
	 * The copy shares the same pane, so it is capped by the same limits.
	 */
	public Force clone()
	{
	  return new Force(fx, fy, pane);
	}
	
	
	
	/**
	 * The magnitude must be strictly below maxForce: (3, 4) has magnitude 5 and is not stable for
	 * maxForce 5.
	 */
	public boolean isStable(double maxForce)
	{
		return Math.sqrt(fx*fx + fy*fy) < maxForce;
	}
	
	/**
	 * A null pane leaves the components uncapped.
	 */
	public static Force getOverlapForce()
	{
		return new Force(0,0, null);
	}
	
	
	public Force(RBDataFlowPane p)
  {
    this(0, 0, p);
  }
	
	
	public Force(double fx, double fy, RBDataFlowPane pane)
  {
    this.fx = fx;
    this.fy = fy;
    this.pane = pane;
  }
	
	
	/** Returns the x component, capped at the pane's maximum force while keeping its sign. */
	public double getXComponent()
	{
		// At or above the cap, the cap is returned with fx's sign; for example, fx -12 with cap 10
		// gives -10.
		if ( pane != null && ! ( Math.abs(fx) < pane.getMaxForceX() ) )
			return pane.getMaxForceX() * (fx/Math.abs(fx));
		return fx;
	}
	
	

	/** Returns the y component, capped at the pane's maximum force while keeping its sign. */
	public double getYComponent()
	{
		if ( pane != null && ! ( Math.abs(fy) < pane.getMaxForceY() ) )
			return pane.getMaxForceY() * (fy/Math.abs(fy));
		return fy;
	}
	
	
	
	/** Adds a Force object to the current object. This does not return a new object. */
	public void addForce(Force f)
	{
		// Raw components are summed; capping applies only when they are read.
		fx += f.fx;
		fy += f.fy;
	}
	
	
	
	
	
	public String toString()
	{
		return new String("Force: (" + getXComponent() + ", " + getYComponent() + ")" );
	}
}
