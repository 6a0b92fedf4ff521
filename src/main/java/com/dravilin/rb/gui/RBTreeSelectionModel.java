/*
 * Keeps a tree's selection to leaf nodes unless all selection is allowed, and can block any adding
 * or setting of selection through setAllowSelection. Each path's last component is cast to
 * DefaultMutableTreeNode, and a rejected request returns without changing the current selection.
 */
package com.dravilin.rb.gui;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/**
 * Custom Model that does not allow non-leaf selection unless all selection is allowed
 */
public class RBTreeSelectionModel extends DefaultTreeSelectionModel {

	private boolean bAllowSelection;
	private boolean bAllowAllSelection;
	
	public RBTreeSelectionModel(boolean bSingleSelect) {
		if (bSingleSelect) {
			// Without this, the selection mode inherited from DefaultTreeSelectionModel stays in
			// force.
			super.setSelectionMode (DefaultTreeSelectionModel.SINGLE_TREE_SELECTION);
		}
		bAllowSelection = true;
		bAllowAllSelection = false;
	}

	public RBTreeSelectionModel(boolean bSingleSelect, boolean bAllowAllSel) {
		if (bSingleSelect) {
			super.setSelectionMode (DefaultTreeSelectionModel.SINGLE_TREE_SELECTION);
		}
		bAllowSelection = true;
		bAllowAllSelection = bAllowAllSel;
	}

	public void addSelectionPath(TreePath path) {
		if (!bAllowSelection)
			return;

		DefaultMutableTreeNode lastComp = (DefaultMutableTreeNode) path.getLastPathComponent();
		// A non-leaf path is ignored silently when only leaves are allowed.
		if (lastComp.isLeaf() || bAllowAllSelection) {
			super.addSelectionPath(path);
		}
	}
   
	public void addSelectionPaths(TreePath[] paths) {
		if (!bAllowSelection)
			return;
		
		// One non-leaf path rejects the whole batch, so leaves in the same array are not added
		// either.
		if (!bAllowAllSelection) {
			// Check if any of these paths are non-leaf nodes
			for (int i = 0; i < paths.length; i++) {
				DefaultMutableTreeNode lastComp = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
				if (!lastComp.isLeaf()) {
					return;
				}
		    }
		}

		super.addSelectionPaths(paths);
	}

	public void setSelectionPath(TreePath path) {
		if (!bAllowSelection)
			return;

		DefaultMutableTreeNode lastComp = (DefaultMutableTreeNode) path.getLastPathComponent();
		if (lastComp.isLeaf() || bAllowAllSelection) {
			super.setSelectionPath(path);
		}
	}

	/**
	 * Takes an array and, after the same all-leaf check, replaces the selection through
	 * setSelectionPaths.
	 */
	public void setSelectionPath(TreePath[] paths) {
		if (!bAllowSelection)
			return;

		if (!bAllowAllSelection) {
			// Check if any of these paths are non-leaf nodes
			for (int i = 0; i < paths.length; i++) {
				DefaultMutableTreeNode lastComp = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
				if (!lastComp.isLeaf()) {
					return;
				}
		    }
		}

		super.setSelectionPaths(paths);
	}

   /**
    * When false, every add and set method here returns at once; removing selection is not
    * affected.
    */
   public void setAllowSelection(boolean b) {
      bAllowSelection = b;
   }

   public boolean getAllowSelection() {
      return bAllowSelection;
   }
   
}
