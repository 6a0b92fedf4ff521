/*
 * Lets the user edit two permission columns of a table with the mouse: Read at view index 2 and
 * Write at index 3. A click whose modifiers are exactly BUTTON3_MASK over either column opens a
 * popup. Its first section changes both columns and, after a separator, its second section changes
 * only the clicked column. Any other click cycles the selected cell through Imply, Allow and Deny.
 * actionPerformed finds the chosen menu item by reference and loops over every model row, writing
 * only cells the model reports as enabled. setPermissionsTable must be called before any menu item
 * is used, and a read-only parent blocks every change.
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

public class PermissionToggleListener
	extends MouseAdapter
	implements ActionListener
{
	private ObjectDialog parent;
	private JTable permissionsTable;
	/**
	 * When true, each popup section offers 'Defer to Group'. When false, it offers the matching
	 * 'Clear' item instead. Both store Imply.
	 */
	private boolean includeImply;
	
	/**
	 * There are twelve items: three scopes (all, Read, Write) times four settings. Each is created
	 * once, registered in the constructor, and matched by reference in actionPerformed.
	 */
	private final JMenuItem SET_ALL_ALLOW = new JMenuItem("Set all columns to 'Allow'");
	private final JMenuItem SET_ALL_DENY = new JMenuItem("Set all columns to 'Deny'");
	private final JMenuItem SET_ALL_IMPLY = new JMenuItem("Set all columns to 'Defer to Group'");
	private final JMenuItem SET_ALL_CLEAR = new JMenuItem("Clear all columns");
	
	private final JMenuItem SET_READ_ALLOW = new JMenuItem("Set Read column to 'Allow'");
	private final JMenuItem SET_READ_DENY = new JMenuItem("Set Read column to 'Deny'");
	private final JMenuItem SET_READ_IMPLY = new JMenuItem("Set Read column to 'Defer to Group'");
	private final JMenuItem SET_READ_CLEAR = new JMenuItem("Clear Read column");
	
	private final JMenuItem SET_WRITE_ALLOW = new JMenuItem("Set Write column to 'Allow'");
	private final JMenuItem SET_WRITE_DENY = new JMenuItem("Set Write column to 'Deny'");
	private final JMenuItem SET_WRITE_IMPLY = new JMenuItem("Set Write column to 'Defer to Group'");
	private final JMenuItem SET_WRITE_CLEAR = new JMenuItem("Clear Write column");
	
	public PermissionToggleListener(ObjectDialog parent, boolean includeImply) {
		this.parent = parent;
		this.includeImply = includeImply;
		
		SET_ALL_ALLOW.addActionListener(this);
		SET_ALL_DENY.addActionListener(this);
		SET_ALL_IMPLY.addActionListener(this);
		SET_ALL_CLEAR.addActionListener(this);
		
		SET_READ_ALLOW.addActionListener(this);
		SET_READ_DENY.addActionListener(this);
		SET_READ_IMPLY.addActionListener(this);
		SET_READ_CLEAR.addActionListener(this);
		
		SET_WRITE_ALLOW.addActionListener(this);
		SET_WRITE_DENY.addActionListener(this);
		SET_WRITE_IMPLY.addActionListener(this);
		SET_WRITE_CLEAR.addActionListener(this);
	}
	
	/**
	 * actionPerformed reads this field, so it must be set before a popup item fires. mouseClicked
	 * uses the event source instead.
	 */
	public void setPermissionsTable(JTable permissionsTable) {
		this.permissionsTable = permissionsTable;
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
		
		if (parent.isOpenReadOnly())
			return;
		
		JTable table = (JTable)e.getSource();
		
		// Only an exact right-button mask opens the menu. Modified right clicks and all left
		// clicks go to the toggle branch.
		if (e.getModifiers() ==  InputEvent.BUTTON3_MASK) {
			
			// Determine column that was clicked and popup accordingly
			int column = table.columnAtPoint(e.getPoint());
			// Column indexes come from the click point. Right clicks on the icon or name columns
			// show nothing.
			if (column == 2 || column == 3) {
				
				String columnString = null;
				JPopupMenu menu = new JPopupMenu();
				menu.add(SET_ALL_ALLOW);
				menu.add(SET_ALL_DENY);
				if (includeImply)
					menu.add(SET_ALL_IMPLY);
				else
					menu.add(SET_ALL_CLEAR);
				
				// Separate out the two
				menu.addSeparator();
				
				// Only one column-specific group is added: Read items for column 2 and Write items
				// for column 3.
				if (column == 2) {
					menu.add(SET_READ_ALLOW);
					menu.add(SET_READ_DENY);
					if (includeImply)
						menu.add(SET_READ_IMPLY);
					else
						menu.add(SET_READ_CLEAR);
				}
				else if (column == 3) {
					menu.add(SET_WRITE_ALLOW);
					menu.add(SET_WRITE_DENY);
					if (includeImply)
						menu.add(SET_WRITE_IMPLY);
					else
						menu.add(SET_WRITE_CLEAR);
				}
				
				// The popup opens at the click position, relative to the table that fired the
				// event.
				menu.show((Component) e.getSource(), e.getX(), e.getY());
			}
		}
		else {
		  
			// Toggle settings of the selected cell if possible
			int col = table.getSelectedColumn();
			int row = table.getSelectedRow();
			
			if (col == 2 || col == 3) {
				
				PermissionToggle toggle = (PermissionToggle) table.getValueAt(row, col);
				RBTableModel model = (RBTableModel) table.getModel();
				
				// Locked cells are not cycled, for example rows the model has disabled.
				if (!model.isCellEnabled(row, col))
					return;
				
				// The order is Imply to Allow, Allow to Deny, then everything else to Imply, so
				// three clicks return a cell to its starting value.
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
		
		// The model comes from the stored table, not the event, because the event source here is a
		// menu item.
		RBTableModel model = (RBTableModel) permissionsTable.getModel();
		if (e.getSource() == SET_ALL_ALLOW) {
			// Set all the columns to 'Allow'
			for (int x = 0; x < model.getRowCount(); x++) {
				
				// One instance is written to both columns of a row. PermissionToggle has no
				// setter, so the two cells cannot change each other.
				PermissionToggle newToggle = new PermissionToggle(PermissionToggle.SETTING_ALLOW);
				// Each column is checked on its own. A row with Read disabled and Write enabled
				// gets only its Write cell changed.
				if (model.isCellEnabled(x, 2))
					permissionsTable.setValueAt(newToggle, x, 2);
				if (model.isCellEnabled(x, 3))
					permissionsTable.setValueAt(newToggle, x, 3);
			}
		}
		else if (e.getSource() == SET_ALL_DENY) {
			// Set all the columns to 'Deny'
			for (int x = 0; x < model.getRowCount(); x++) {
				
				PermissionToggle newToggle = new PermissionToggle(PermissionToggle.SETTING_DENY);
				if (model.isCellEnabled(x, 2))
					permissionsTable.setValueAt(newToggle, x, 2);
				if (model.isCellEnabled(x, 3))
					permissionsTable.setValueAt(newToggle, x, 3);
			}
		}
		else if (e.getSource() == SET_ALL_IMPLY ||
			     e.getSource() == SET_ALL_CLEAR)
		{
			// Set all the columns to 'Imply'
			for (int x = 0; x < model.getRowCount(); x++) {
				
				PermissionToggle newToggle = new PermissionToggle(PermissionToggle.SETTING_IMPLY);
				if (model.isCellEnabled(x, 2))
					permissionsTable.setValueAt(newToggle, x, 2);
				if (model.isCellEnabled(x, 3))
					permissionsTable.setValueAt(newToggle, x, 3);
			}
		}
		else if (e.getSource() == SET_READ_ALLOW) {
			// Set the Read column to 'Allow'
			for (int x = 0; x < model.getRowCount(); x++) {
				
				PermissionToggle newToggle = new PermissionToggle(PermissionToggle.SETTING_ALLOW);
				// Read items touch only column 2, still subject to each cell's enabled flag.
				if (model.isCellEnabled(x, 2))
					permissionsTable.setValueAt(newToggle, x, 2);
			}
		}
		else if (e.getSource() == SET_READ_DENY) {
			// Set the Read column to 'Deny'
			for (int x = 0; x < model.getRowCount(); x++) {
				
				PermissionToggle newToggle = new PermissionToggle(PermissionToggle.SETTING_DENY);
				if (model.isCellEnabled(x, 2))
					permissionsTable.setValueAt(newToggle, x, 2);
			}
		}
		else if (e.getSource() == SET_READ_IMPLY ||
			     e.getSource() == SET_READ_CLEAR)
		{
			// Set the Read column to 'Imply'
			for (int x = 0; x < model.getRowCount(); x++) {
				
				PermissionToggle newToggle = new PermissionToggle(PermissionToggle.SETTING_IMPLY);
				if (model.isCellEnabled(x, 2))
					permissionsTable.setValueAt(newToggle, x, 2);
			}
		}
		else if (e.getSource() == SET_WRITE_ALLOW) {
			// Set the Write column to 'Allow'
			for (int x = 0; x < model.getRowCount(); x++) {
				
				PermissionToggle newToggle = new PermissionToggle(PermissionToggle.SETTING_ALLOW);
				// Write items touch only column 3. Column 2 values are left as they are.
				if (model.isCellEnabled(x, 3))
					permissionsTable.setValueAt(newToggle, x, 3);
			}
		}
		else if (e.getSource() == SET_WRITE_DENY) {
			// Set the Write column to 'Deny'
			for (int x = 0; x < model.getRowCount(); x++) {
				
				PermissionToggle newToggle = new PermissionToggle(PermissionToggle.SETTING_DENY);
				if (model.isCellEnabled(x, 3))
					permissionsTable.setValueAt(newToggle, x, 3);
			}
		}
		else if (e.getSource() == SET_WRITE_IMPLY ||
			     e.getSource() == SET_WRITE_CLEAR)
		{
			// Set the Write column to 'Imply'
			for (int x = 0; x < model.getRowCount(); x++) {
				
				PermissionToggle newToggle = new PermissionToggle(PermissionToggle.SETTING_IMPLY);
				if (model.isCellEnabled(x, 3))
					permissionsTable.setValueAt(newToggle, x, 3);
			}
		}
	}
}
