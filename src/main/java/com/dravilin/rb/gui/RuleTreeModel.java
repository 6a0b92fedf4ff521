package com.dravilin.rb.gui;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.RBMutableTreeNode;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Project;
import com.dravilin.rbservice.model.Rule;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * RuleTreeModel is a {@link javax.swing.tree.TreeModel} that displays available projects
 * and their rules; rules already included as temporary rules are grayed
 */
class RuleTreeModel implements TreeModel {
	/**
	 * The nodes map is keyed by the Project or Rule object. setGrayNode finds nodes through it, so
	 * those classes' equals and hashCode decide the lookup.
	 */
	private RBMutableTreeNode root;
	private TsunamiConn tcon;
	private RBRuleAdder ra;
	private LinkedList<TreeModelListener> listeners;
	private HashMap<Object, RBMutableTreeNode> nodes;
	
	public RuleTreeModel(TsunamiConn tcon, RBRuleAdder ra) {
		this.tcon = tcon;
		this.ra = ra;
		
		//Create root node
		this.root = new RBMutableTreeNode("Projects", -1);
		this.listeners = new LinkedList<TreeModelListener>();
		this.nodes = new HashMap<Object, RBMutableTreeNode>();
		
		// If the service call fails, the handler runs and the tree keeps only the projects added
		// before the failure, possibly none.
		try {
			//Create project nodes
			Object[] o = tcon.getProjects().values().toArray();
			for (int i = 0; i < o.length; i++) {
				RBMutableTreeNode p = new RBMutableTreeNode(
					((Project)o[i]).getName(), 
					59,
					(Project)o[i]);
				root.add(p);
				nodes.put((Project)o[i], p);
			}
		} catch (AuthorizationException e) {
			RBException.handleAuthorizationException(e);
		} catch (ExpiredSessionException e) {
			RBException.handleExpiredSessionException(e, tcon);
		} catch (UnexpectedException e) {
			RBException.handleGlobalError(e);
		}
	}
	
	//
	//TreeModel implementation
	//
	
	/**
	 * Adds a TreeModelListener
	 * 
	 * Listeners are never removed
	 */
	public void addTreeModelListener(TreeModelListener l) {
		listeners.add(l);
	}
	
	/**
	 * Retrieves a node by index
	 * 
	 * @param parent the parent node of the node to retrieve
	 * @param index the index of the child/node to retrieve
	 * @return the node under the parent node at the specified index
	 */
	public Object getChild(Object parent, int index) {
		// Only the root and project nodes expose children. Rule nodes, two levels down, return
		// null.
		if (parent == root) {
			return ((RBMutableTreeNode)parent).getChildAt(index);
		} else if (((RBMutableTreeNode)parent).getParent() == root) {
			// The rules of a project are loaded the first time its children are asked for.
			ensureInitialized((RBMutableTreeNode)parent);
			return ((RBMutableTreeNode)parent).getChildAt(index);
		}
		
		return null;
	}
	
	/**
	 * Sets all leaf nodes, both rule and project nodes, grayed or not.
	 */
	public void setAllGray (boolean isGray) {
		setGrayFromNode (root, isGray);
	}	
	
	private void setGrayFromNode (RBMutableTreeNode n, boolean isGray) {
		// Only childless nodes are grayed, which includes projects whose rules are not loaded yet.
		// An event is fired for every visited node, children before parents.
		if (n.getChildCount() == 0) {
			n.setGray(isGray);
		}
		
		Enumeration<?> e = n.children();
		while (e.hasMoreElements()) {
			setGrayFromNode((RBMutableTreeNode)e.nextElement(), isGray);
		}
		
		fireUpdateNode(n);
	}	
	
	/**
	 * Sets the node for the given object grayed or not.
	 * A null object refers to the root node.
	 */
	public void setGrayNode (Object o, boolean isGray) {
		RBMutableTreeNode n;
		if (o != null) {
			// An object that has no node yet, such as a rule of an unloaded project, is ignored.
			// When that project loads later, initializeProject grays its rules again from the rule
			// adder.
			n = nodes.get(o);
		} else {
			n = root;
		}
		if (n != null) {
			n.setGray(isGray);
			fireUpdateNode(n);
		}
	}	

	
	private void fireUpdateNode (RBMutableTreeNode n) {
		TreeModelEvent e = new TreeModelEvent(this, n.getPath());
		for (int i = 0; i < listeners.size(); i++) {
			TreeModelListener tl = listeners.get(i);
			tl.treeNodesChanged(e);
		}			
	}
	
	/**
	 * Lazy load of any nodes under a specified Project node.
	 * Rules that are already included as temporary rules are grayed.
	 * 
	 * @param projectNode a node representing a Project
	 */
	public void ensureInitialized(RBMutableTreeNode projectNode) {
		// A project with no rules stays childless, so every call queries the service again.
		if (projectNode.getChildCount() == 0) 
			initializeProject(projectNode);
	}	
	
	/**
	 * Retrieves the number of children for a given parent node
	 * 
	 * @param parent the node being queried
	 */
	public int getChildCount(Object parent) {
		//Project
		if (parent == root) {
			return ((RBMutableTreeNode)parent).getChildCount();
		} else if (((RBMutableTreeNode)parent).getParent() == root) {
			// Loading happens here too, so JTree gets a correct count before a project is
			// expanded.
			if (((RBMutableTreeNode)parent).getChildCount() == 0)
				initializeProject((RBMutableTreeNode)parent);
			return ((RBMutableTreeNode)parent).getChildCount();
		}
		
		return 0;
	}
	
	/**
	 * Gets the position of a child node relative to its parent
	 * 
	 * @param parent the node being queried
	 * @param child the child node being queried
	 * @return the index of child within the parent node; -1 if child does not exist
	 */
	public int getIndexOfChild(Object parent, Object child) {
		RBMutableTreeNode p = (RBMutableTreeNode)parent;
		Enumeration<?> e = p.children();
		int index = 0;
		while (e.hasMoreElements()) {
			if (e.nextElement().equals(child))
				return index;
			index++;
		}
		
		return -1;
	}
	
	/**
	 * Retrieves a tree path for an object; always null
	 * 
	 * @param o the object
	 * @return null
	 */
	public TreePath getPathTo(Object o) {
		return null;
	}
	
	/**
	 * Retrieves the root node of the tree
	 * 
	 * @return the root node
	 */
	public Object getRoot() {
		return root;
	}
	
	/**
	 * Initializes a Project node by loading its Rules
	 * 
	 * @param projectNode a Project node
	 */
	private void initializeProject(RBMutableTreeNode projectNode) {
		Project p = (Project)projectNode.getValue();
		try {
			Object[] o = tcon.getRulesByProject(p).values().toArray();
			for (int i = 0; i < o.length; i++) {
				RBMutableTreeNode temp = new RBMutableTreeNode(
					((Rule)o[i]).getName(),
					5,
					(Rule)o[i]);
				projectNode.add(temp);
				nodes.put((Rule)o[i], temp);
				// The rule must be put in the nodes map first, because setGrayNode finds the node
				// through it. Graying fires treeNodesChanged while the load is still running.
				if (ra.includesTempRule((Rule)o[i])) 
					setGrayNode ((Rule)o[i], true);
			}
		} catch (AuthorizationException e) {
			RBException.handleAuthorizationException(e);
		} catch (ExpiredSessionException e) {
			if (RBException.handleExpiredSessionException(e, tcon)){
			}
		} catch (UnexpectedException e) {
			RBException.handleGlobalError(e);
		}
	}
	
	/**
	 * Determines if a node is a leaf node
	 * <br><b>Note</b>: The root node and project nodes are never leaf nodes
	 * 
	 * @param node the node being queried
	 * @return true if the node is a leaf node or false if it is not
	 */
	public boolean isLeaf(Object node) {
		// Project nodes are never leaves, even with no rules, so they can be expanded before their
		// rules are loaded.
		if (node == root || ((RBMutableTreeNode)node).getParent() == root)
			return false;
		
		return true;
	}
	
	/**
	 * Removes a TreeModelListener; does nothing
	 */
	@Override
	public void removeTreeModelListener(TreeModelListener l) {
	}
	
	/**
	 * Does nothing when called
	 * 
	 * @see javax.swing.JTree#setEditable(boolean)
	 */
	public void valueForPathChanged(TreePath path, Object newValue) {
		//Unused
	}
}
