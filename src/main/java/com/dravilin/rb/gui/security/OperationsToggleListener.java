/*
 * Lets the user change a single table column of permission toggles, at view index 2, with the
 * mouse. mouseClicked reads its table from the event source. A click whose modifiers are exactly
 * BUTTON3_MASK over column 2 opens a popup of bulk settings. Any other click cycles the currently
 * selected cell. Choosing a popup item calls actionPerformed, which writes the chosen setting into
 * every enabled row of column 2 of the table given to setTable. Both paths do nothing while the
 * parent dialog is open read-only.
 */
package com.dravilin.rb.gui.security;

import com.dravilin.rb.gui.RBTableModel;
import com.dravilin.rb.gui.control.ObjectDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

public class OperationsToggleListener
	extends MouseAdapter
	implements ActionListener
{
	private ObjectDialog parent;
	private JTable table;
	/**
	 * Chooses the third popup entry: 'Defer to Group' when true, 'Clear all' when false. Both
	 * write the Imply setting, so only the label differs.
	 */
	private boolean includeImply;
	
	/**
	 * Built once per listener and reused by every popup. actionPerformed tells them apart by
	 * reference against e.getSource().
	 */
	private final JMenuItem SET_ALL_ALLOW = new JMenuItem("Set all to 'Allow'");
	private final JMenuItem SET_ALL_DENY = new JMenuItem("Set all to 'Deny'");
	private final JMenuItem SET_ALL_IMPLY = new JMenuItem("Set all to 'Defer to Group'");
	private final JMenuItem SET_ALL_CLEAR = new JMenuItem("Clear all");
	
	public OperationsToggleListener(ObjectDialog parent, boolean includeImply) {
		this.parent = parent;
		this.includeImply = includeImply;
		
		SET_ALL_ALLOW.addActionListener(this);
		SET_ALL_DENY.addActionListener(this);
		SET_ALL_IMPLY.addActionListener(this);
		SET_ALL_CLEAR.addActionListener(this);
	}
	
	/**
	 * Must be called before any popup item is chosen, because actionPerformed reads this field
	 * rather than the event source.
	 */
	public void setTable(JTable table) {
		this.table = table;
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
		
		if (parent.isOpenReadOnly())
			return;
		
		JTable table = (JTable)e.getSource();
		
		// The mask must match exactly, so a right click with Shift or Ctrl held falls through to
		// the toggle branch below.
		if (e.getModifiers() ==  InputEvent.BUTTON3_MASK) {
			
			// Determine column that was clicked and popup accordingly
			int column = table.columnAtPoint(e.getPoint());
			// The column index comes from the click point. Right clicks on any other column show
			// no menu.
			if (column == 2) {
				
				String columnString = null;
				JPopupMenu menu = new JPopupMenu();
				menu.add(SET_ALL_ALLOW);
				menu.add(SET_ALL_DENY);
				if (includeImply)
					menu.add(SET_ALL_IMPLY);
				else
					menu.add(SET_ALL_CLEAR);
				
				menu.show((Component) e.getSource(), e.getX(), e.getY());
			}
		}
		else {
		  
			// Toggle settings of the selected cell if possible
			int col = table.getSelectedColumn();
			int row = table.getSelectedRow();
			
			// Uses the table's selection rather than the click point. With no selection,
			// getSelectedColumn returns -1, so nothing changes.
			if (col == 2) {
				
				PermissionToggle toggle = (PermissionToggle) table.getValueAt(row, col);
				RBTableModel model = (RBTableModel) table.getModel();
				
				// Cells marked disabled in the model keep their value.
				if (!model.isCellEnabled(row, col))
					return;
				
				// Cycles Imply to Allow to Deny to Imply. The else branch catches Deny and any
				// unknown setting, and both become Imply.
				if (toggle.isImply()) {
					PermissionToggle newToggle = new PermissionToggle(PermissionToggle.SETTING_ALLOW);
					table.setValueAt(newToggle, row, col);
				}
				else if (toggle.isAllow()) {
					PermissionToggle newToggle = new PermissionToggle(PermissionToggle.SETTING_DENY);
					table.setValueAt(newToggle, row, col);
				}
				else {
					PermissionToggle newToggle = new PermissionToggle(PermissionToggle.SETTING_IMPLY);
					table.setValueAt(newToggle, row, col);
				}
			}
		}
	} // mouseClicked
	
	public void actionPerformed(ActionEvent e) {
		
		if (parent.isOpenReadOnly())
			return;
		
		RBTableModel model = (RBTableModel) table.getModel();
		
		if (e.getSource() == SET_ALL_ALLOW) {
			// Set all the cells in the column to 'Allow'
			for (int x = 0; x < model.getRowCount(); x++) {
				
				PermissionToggle newToggle = new PermissionToggle(PermissionToggle.SETTING_ALLOW);
				// Disabled rows are skipped. For example, 5 rows with row 1 disabled gives 4
				// writes.
				if (model.isCellEnabled(x, 2))
					table.setValueAt(newToggle, x, 2);
			}
		}
		else if (e.getSource() == SET_ALL_DENY) {
			// Set all the cells in the column to 'Deny'
			for (int x = 0; x < model.getRowCount(); x++) {
				
				PermissionToggle newToggle = new PermissionToggle(PermissionToggle.SETTING_DENY);
				if (model.isCellEnabled(x, 2))
					table.setValueAt(newToggle, x, 2);
			}
		}
		else if (e.getSource() == SET_ALL_IMPLY ||
			     e.getSource() == SET_ALL_CLEAR)
		{
			// Set all the cells in the column to 'Imply'
			for (int x = 0; x < model.getRowCount(); x++) {
				
				// The model keeps no separate cleared state, so both 'Clear all' and 'Defer to
				// Group' store Imply.
				PermissionToggle newToggle = new PermissionToggle(PermissionToggle.SETTING_IMPLY);
				if (model.isCellEnabled(x, 2))
					table.setValueAt(newToggle, x, 2);
			}
		}
		
	}
}
