/*
 * Arranges layout nodes over repeated passes on a background thread that its own constructor
 * starts. Repainting is first set on every node of the pane to match visualize, and the nodes to
 * arrange are unlocked. Each pass then asks every node to adjustTo all layout nodes, and stops
 * when a pass changes nothing, when the iteration budget runs out, or when running is cleared. The
 * budget shrinks as the count of nodes plus arcs grows, and only small graphs allow swaps.
 * endArrangement hides the loading bar, forces nodes onto the canvas, relocks layout nodes and
 * restores their repainting.
 */
package com.dravilin.rb.gui.diagram;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

/* Thread for automating node rearrangement. */

class arrangementThread extends Thread
{
    /**
     * Only these nodes are unlocked and adjusted; every layout node on the pane is passed to
     * adjustTo.
     */
    protected Collection<RBLayoutNode> nodes;
    protected RBDataFlowPane pane;
    /**
     * Written by stopExecution from another thread and read at the start of each pass.
     */
    public volatile boolean running = true;
    public boolean visualize = false;
    /**
     * Total work budget, divided by the node-plus-arc count to give the pass limit.
     */
    public static final int ABS_MAX_IT = 100000;
    public static final int MAX_SWAP_SIZE = 70;

    boolean stabilized = false;
    boolean madeOneSwap = false;

    public arrangementThread(RBDataFlowPane pane, Collection<RBLayoutNode> nodes, boolean visualize)
    {
        super();
        this.pane = pane;
        this.nodes = nodes;
        this.visualize = visualize;
        // The thread starts here, so run begins as soon as construction finishes.
        start();
    }

    public void run()
    {
        pane.showLoadingBar();

        //first set the repaint mode of every node and collect the layout nodes:
        Collection<RBLayoutNode> allNodes = new LinkedList<RBLayoutNode>();
        Iterator iterator = pane.getNodes().iterator();
        while (iterator.hasNext())
        {
            RBVisualNode vn = (RBVisualNode)iterator.next();
            // With visualize false, moves during the layout skip bounds updates and redraws until
            // showNodes turns repainting back on.
            vn.setRepaintMode(visualize);
            if (vn instanceof RBLayoutNode)
            {
                allNodes.add((RBLayoutNode)vn);
            }
        }

        //next we will unlock nodes:
        iterator = nodes.iterator();
        while (iterator.hasNext())
        {
            RBLayoutNode n = (RBLayoutNode)iterator.next();
            n.setLocked(false);
        }

        //calculate total number of objects:
        int size = nodes.size() + pane.getArcs().size();
        if (size == 0)
        {
            this.endArrangement();
            return;
        }

        // Example: 40 nodes and 60 arcs give size 100 and at most 1000 passes.
        int maxIt = ABS_MAX_IT / size;
        boolean swapMode = (size < MAX_SWAP_SIZE); /* this will determine whether we will do swap fixes to try and get out of local optima.  This is used for smaller graphs since we can afford the performance hit.*/

        for (int i = 0; i < maxIt; i++)
        {
            if (!running)
            {
                this.endArrangement();
                return;
            }
            // Any node that returns 1 or 2 clears this, so the loop ends after the first pass in
            // which every node returns something else.
            stabilized = true; //optimistically presume this
            madeOneSwap = false;
            if (visualize)
            {
                try
                {
                    // Pauses 10 ms between passes and redraws; an interrupt during the pause ends
                    // the arrangement.
                    this.sleep(10);
                    showNodes();
                }
                catch (Exception notStopException)
                {
                    //the arrangement thread was stopped:
                    endArrangement();
                    return;
                }
            }

            // Outside swap mode this starts true, so adjustTo is never allowed to swap. In swap
            // mode, swaps are allowed until a node returns 2, and later nodes in that pass get
            // false.
            madeOneSwap = !swapMode; //just to start if we are in swap mode:
            iterator = nodes.iterator();
            while (iterator.hasNext())
            {
                RBLayoutNode n = (RBLayoutNode)iterator.next();

                switch (n.adjustTo(allNodes, !madeOneSwap))
                {
                    case 1:
                        stabilized = false;
                        break;
                    case 2:
                        madeOneSwap = true;
                        stabilized = false;
                        break;
                    default:
                        break;
                }
            }
            if (stabilized)
            {
                break;
            }
            // Reports progress as a fraction of the pass limit; for example, pass 250 of 1000
            // shows 0.25.
            pane.updateLoadingBar((double)i / (double)maxIt);
        }

        endArrangement();
    }

    private void endArrangement()
    {
        pane.hideLoadingBar();
        // Runs after every node has stopped moving, so the final positions are corrected before
        // being shown.
        ensureOnCanvas();
        showNodes();
        pane.repaint();
    }

    private void ensureOnCanvas()
    {
        Iterator iterator = nodes.iterator();
        while (iterator.hasNext())
        {
            RBLayoutNode n = (RBLayoutNode)iterator.next();
            n.forceOnCanvas();
        }
    }

    private void showNodes()
    {
        // Each pane node is cast to RBVisualNode; layout nodes are locked again, and all nodes get
        // repainting back and resync bounds and arcs.
        Iterator it = pane.getNodes().iterator();
        while (it.hasNext())
        {
            Object o = it.next();
            if (o instanceof RBLayoutNode)
            {
                ((RBLayoutNode)o).setLocked(true);
            }
            RBVisualNode n = (RBVisualNode)o;
            n.setRepaintMode(true);
            n.repaintAll();
        }
        pane.updateSmallestAllowableDimension();
    }

    public void stopExecution()
    {
        // Clearing the flag makes run end at its next check. endArrangement also runs here on the
        // caller's thread, so it can run twice.
        running = false;
        endArrangement();
    }

}
