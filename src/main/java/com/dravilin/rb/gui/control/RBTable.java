package com.dravilin.rb.gui.control;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ToolTipManager;
import javax.swing.table.TableModel;

/**
* Custom JTable that supplies tooltips
**/
public class RBTable extends JTable
{
	public RBTable()
	{
		super();
		// The tooltip manager only asks getToolTipText(MouseEvent) of registered components, and
		// no fixed tip text is set at this point.
		ToolTipManager.sharedInstance().registerComponent(this);
	}
	
	public RBTable(TableModel model)
	{
		super(model);
		ToolTipManager.sharedInstance().registerComponent(this);
	}
	
	/** 
	* Returns a tooltip with the contents of the cell at the event point
	**/
	@Override
	public String getToolTipText(MouseEvent e)
	{
		String ttText = null;
		Point p = e.getPoint();
		int col = columnAtPoint(p);
		int row = rowAtPoint(p);
		if (row < 0 || col < 0)
			return null;
		Object cell = getValueAt(row,col);
		// Only labels, strings and check boxes give a tip; other values, or a null text, show
		// none.
		if (cell instanceof JLabel)
			ttText = ((JLabel)cell).getText();
		else if (cell instanceof String)
			ttText = (String)cell;
		else if (cell instanceof JCheckBox)
			ttText = ((JCheckBox)cell).getToolTipText();
		else
			return null;
		if (ttText == null)
			return null;
		// Example: a 250-character text becomes its first 100 characters plus "...", 103 in all.
		if (ttText.length() > 100)  //truncate char length, prevents very wide tip box
			ttText = ttText.substring(0,100)+"...";
		setToolTipText(ttText);
		return ttText;
	}
}
