/*
 * Fills the base list panel's hooks: when an empty list means everything, it shows a single "(All
 * IPs)" entry, and Add does nothing.
 */
package com.dravilin.rb.gui.control;

import com.dravilin.rb.TsunamiConn;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;

/**
 *	This panel is where users can specify IP addresses.
 */
public class RBIPList extends RBObjectList
{
	public RBIPList(JDialog parent, TsunamiConn tcon,
					boolean emptyDefaultsToAll)
	{
		super(parent, tcon, emptyDefaultsToAll);
	}

	protected void initList()
	{
		DefaultListModel model = (DefaultListModel)list.getModel();
		// The base class calls this from its constructor and again when Remove empties the list,
		// so the placeholder returns.
		if (emptyDefaultsToAll)
		{
			model.addElement("(All IPs)");
		}
	}

	protected void add() {}
}
