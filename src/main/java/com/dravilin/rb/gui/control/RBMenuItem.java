/*
 * Menu item carrying an int type, any value and a TsunamiConn, read back through getters. Every
 * constructor funnels into the six-argument one, with absent parts set to 0 or null.
 */
package com.dravilin.rb.gui.control;

import com.dravilin.rb.TsunamiConn;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;

/**
 *	Menu item which carries a type, an associated value
 *	and a server connection.
 */
public class RBMenuItem extends JMenuItem implements RBComponent
{
	private int type;
	private Object value;
	private TsunamiConn tcon;

	public RBMenuItem(Action a)
	{
		// Reads the action's standard name and small-icon entries, then hands the action on to be
		// bound.
		this((String)a.getValue("Name"),
				(Icon)a.getValue("SmallIcon"),
				0, null, null, a);
	}

	public RBMenuItem(String text)
	{
		this(text, null, 0, null, null, null);
	}

	public RBMenuItem(String text, int type)
	{
		this(text, null, type, null, null, null);
	}

	public RBMenuItem(String text, Object value)
	{
		this(text, null, 0, value, null, null);
	}

	public RBMenuItem(String text, Icon icon, Object value)
	{
		this(text, icon, 0, value, null, null);
	}

	public RBMenuItem(String text, int type,
						Object value, TsunamiConn tcon)
	{
		this(text, null, type, value, tcon, null);
	}

	public RBMenuItem(String text, Icon icon, int type,
						Object value, TsunamiConn tcon, Action a)
	{
		super(text, icon);
		this.type = type;
		this.value = value;
		this.tcon = tcon;
		
		// Binding an action copies its accelerator, icon and tooltip onto the item; clearing them
		// afterwards leaves only the text shown.
		if (a != null)
		{
			setAction(a);
			setAccelerator(null);
			setIcon(null);
			setToolTipText(null);
		}
	}

	public int getType() { return type; }
	public Object getValue() { return value; }
	public TsunamiConn getServer() { return tcon; }
}
