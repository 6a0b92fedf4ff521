package com.dravilin.rb.gui.dnd;

import java.util.EventListener;

import javax.swing.tree.TreePath;

/**
 * This is the tree drag and drop interface.
 */
public interface TreeDnDListener extends EventListener
{

   /**
    * Tests if a user is allowed to drop a node in the desired location
    * @param dragPath the item the user is dragging
    * @param action the action the user is attempting. possible values are
    * POS_Above (-1), POS_In (0), or POS_Below (1).
    * @param dropPath the target location for the drop
    * @return true if the user can drop, otherwise false
    */
   public boolean testDropTarget(TreePath dragPath, int action, TreePath dropPath);

   /**
    * Drops a node on another spot in the tree specified by dropPath.
    * @param e the drag and drop event
    * @return whether or not the drop succeded
    */
   public boolean dropNode(TreeDnDEvent e);

   /**
    * Notification from the tree when a node drop takes place.  Used by
    * the original drag source target to remove the node.
    * @param e the drag and drop event
    */
   public void nodeDropped(TreeDnDEvent e);
}
