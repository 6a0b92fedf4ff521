package com.dravilin.rb.gui.control;

import com.dravilin.rbservice.model.component.AppliedFunction;
import com.dravilin.util.Trace;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.LinkedList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 *	Customized to hold various properties.
 */
public class RBMutableTreeNode extends DefaultMutableTreeNode implements RBComponent, Transferable
{
	private String text;
	private int type;
	private Object value;
	private boolean bBold;
	private boolean bKey;
	/**
	 * bGray, bRed and bDirty are not set in the constructor, so they start false.
	 */
	private boolean bGray;
	private boolean bRed;
	private boolean bPre;			// is this a prerequisite node?
	private boolean bDirty;
	private boolean bExclude;	// should this be excluded?
	private boolean bFaded;
	private boolean bLoaded;		// have all the children of this node been loaded?
									//	default to true
	private boolean bAllowConstants;
	
	
	/**
	 *	Convenience constructor.
	 */
	public RBMutableTreeNode(String text, int type)
	{
		this(text, type, null);
	}
	
	public RBMutableTreeNode(String text, int type, Object value)
	{
		super(text);
		this.type = type;
		this.value = value;
		setText(text);
		
		bBold = false;
		bKey = false;
		bPre = false;
		// New nodes start excluded until setExcluded(false) is called.
		bExclude = true;
		bFaded = false;
		bLoaded = true;
		bAllowConstants = false;
	}
	
	public String getText() { return text; }
	public void setText(String text)
	{
		this.text = text;
		// The user object is kept equal to the text, because DefaultMutableTreeNode.toString
		// returns the user object.
		super.setUserObject(text);
	}
	
	public int getType() { return type; }
	
	public Object getValue() { return value; }
	public void setValue(Object value) { this.value = value; }

	public boolean isBold() { return bBold; }
	public void setBold(boolean bBold)
	{
		this.bBold = bBold;
	}
	
	public boolean isGray() { return bGray; }
	public void setGray(boolean bGray)
	{
		this.bGray = bGray;
	}
	
	public boolean isRed() { return bRed; }
	public void setRed(boolean bRed)
	{
		this.bRed = bRed;
	}
	
	public void setFaded(boolean bFaded)
	{
		this.bFaded = bFaded;
	}
	
	public boolean isFaded()
	{
		return bFaded;
	}
	
	public boolean isKey() { return bKey; }
	
	public void setKey(boolean bKey)
	{
		this.bKey = bKey;
	}

	public void setType(int type) { this.type = type; }
	
	public void setPre(boolean bPre) { this.bPre = bPre; }
	public boolean isPre() { return bPre; }	// is this a prerequisite node?
	
	public void setDirty(boolean bDirty) { this.bDirty = bDirty; }
	public boolean isDirty() { return bDirty; }
	
	public void setExcluded(boolean bExclude)
	{
		this.bExclude = bExclude;
	}
	
	public boolean isExcluded()
	{
		return bExclude;
	}
	
	//	returns hashcode
	public String getCode() { return String.valueOf(hashCode()); }
	
	/**
	 * A node without children gets a new, unlinked list. Otherwise the result is a view backed by
	 * the children Vector, so changing it changes this node.
	 */
	public List getChildren()
	{
		if (children == null)
			return new LinkedList();
		else
			return children.subList(0, children.size());
	}
	
	/**
	 *	Is this (entity) node loaded or still in a "lazy"
	 *	state where the children are not yet
	 *	actually attached as nodes.
	 */
	public boolean isLoaded() { return bLoaded; }
	public void setLoaded(boolean bLoaded) { this.bLoaded = bLoaded; }
	
	public boolean allowConstants() { return bAllowConstants; }
	public void setAllowConstants(boolean bAllowConstants)
	{
		this.bAllowConstants = bAllowConstants;
	}
	
	//**** Transferable methods

	/*
	 *	Transferable method -- return the data that is to be
	 *	transferred in a DnD operation.  Always returns this node.
	 */
	public Object getTransferData(DataFlavor flavor)
	{
		// The flavor is ignored; the node itself is returned even for stringFlavor.
		return this;
	}
	//	Transferable method -- returns a list of dragged data flavors supported
	//	for this operation.
	public DataFlavor[] getTransferDataFlavors()
	{
		// If the object-ref flavor cannot be built, the array still has length 2 with a null
		// second entry.
		DataFlavor[] flavors = new DataFlavor[2];
		try
		{
			flavors[0] = DataFlavor.stringFlavor;
			flavors[1] = new DataFlavor("application/x-java-jvm-local-objectref");
		}
		catch (Exception e) { Trace.exception(e); }
		return flavors;
	}
	
	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		// Every flavor is reported as supported.
		return true;
	}
	
	@Override
	public Object clone()
	{
		// The copy is made through the constructor, so only pre, text, type, value and the user
		// object carry over. The other flags return to constructor defaults, and the value is
		// shared except for type 18.
		RBMutableTreeNode node = null;
		RBMutableTreeNode dest = null;
		RBMutableTreeNode root = new RBMutableTreeNode(text, type, value);
		root.setPre(bPre);
		// Set separately because the user object may have been changed through setUserObject and
		// can differ from text.
		root.setUserObject(getUserObject());
		// applied function values are copied rather than shared
		if (root.getType() == 18)
		{
			root.value = ((AppliedFunction)root.value).clone();
		}
		for (int i = 0; i < getChildCount(); i++)
		{
			node = (RBMutableTreeNode)getChildAt(i);
			dest = (RBMutableTreeNode)node.clone();
			dest.setUserObject(node.getUserObject());
			if (dest.getType() == 18)
			{
				dest.value = ((AppliedFunction)dest.value).clone();
			}
			// Children are appended in their original order. Each child's clone copies its own
			// subtree, so the whole tree is duplicated.
			root.insert(dest, root.getChildCount());
		}
		return root;
	}
}
