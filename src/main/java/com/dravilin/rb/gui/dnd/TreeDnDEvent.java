package com.dravilin.rb.gui.dnd;

import java.util.EventObject;

import javax.swing.tree.TreeNode;

/**
 * Tree drag and drop event class. TreeDnDEvents are generated when a user
 * completes a drag and drop operation on a tree.  Class can be used for
 * either Multi-tree DnD or Single-tree re-ordering.
 */
public class TreeDnDEvent extends EventObject
{
   /**
    * Drop position relative to destNode: -1 above it, 0 into it, 1 below it.
    */
   public static final int POS_Above = -1;
   public static final int POS_In    =  0;
   public static final int POS_Below =  1;

   protected TreeNode dropNode;
   protected TreeNode destNode;
   protected int action;
   protected int position;

   /**
    * Constructor
    * @param source the tree node user is dragging
    * @param dropNode the node being dragged
    * @param destNode the node being dropped on
    * @param position POS_Above (-1), POS_In (0), POS_Below (1)
    * @param action the drop action
    */
   public TreeDnDEvent(Object source, TreeNode dropNode, TreeNode destNode,
         int position, int action)
   {
      // EventObject rejects a null source with IllegalArgumentException, so every event needs a
      // source.
      super(source);
      this.dropNode = dropNode;
      this.destNode = destNode;
      // Stored without a range check; values other than -1, 0 or 1 pass through unchanged.
      this.position = position;
      this.action = action;
   }

   /**
    * Gets the target drop node.
    * @return the target drop node
    */
   public TreeNode getDropNode()
   {
      return dropNode;
   }

   /**
    * Gets the target destination node.
    * @return the target destination node
    */
   public TreeNode getDestNode()
   {
      return destNode;
   }

   /**
    * Gets the drop position: POS_Above, POS_In, or POS_Below
    * @return the drop position
    */
   public int getPosition()
   {
      return position;
   }

   /**
    * Gets the drop action.
    * @return the drop action
    */
   public int getAction()
   {
      return action;
   }
}
