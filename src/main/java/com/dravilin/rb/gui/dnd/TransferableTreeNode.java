/*
 * Wraps one DefaultMutableTreeNode for a drag and offers it in two flavors: the node object
 * itself, passed by reference inside this JVM, and its toString text. Any other flavor is refused
 * with UnsupportedFlavorException.
 */
package com.dravilin.rb.gui.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Transferable carrying a tree node within this JVM during a drag, or its text.
 */
public class TransferableTreeNode implements Transferable
{
   /**
    * The class parameter tells receivers that a transfer in this flavor yields a
    * DefaultMutableTreeNode.
    */
   private static final DataFlavor TREE_NODE_FLAVOR = new DataFlavor(
         DataFlavor.javaJVMLocalObjectMimeType + ";class=" + DefaultMutableTreeNode.class.getName(), "Tree Node");

   private static final DataFlavor[] flavors = { TREE_NODE_FLAVOR, DataFlavor.stringFlavor };

   private DefaultMutableTreeNode node;

   public TransferableTreeNode(DefaultMutableTreeNode node)
   {
      this.node = node;
   }

   public DataFlavor[] getTransferDataFlavors()
   {
      // A clone is returned so callers cannot reorder or overwrite the shared static array.
      return flavors.clone();
   }

   public boolean isDataFlavorSupported(DataFlavor flavor)
   {
      return TREE_NODE_FLAVOR.equals(flavor) || DataFlavor.stringFlavor.equals(flavor);
   }

   public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
   {
      if (TREE_NODE_FLAVOR.equals(flavor))
         return node;
      if (DataFlavor.stringFlavor.equals(flavor))
         return node.toString();
      throw new UnsupportedFlavorException(flavor);
   }
}
