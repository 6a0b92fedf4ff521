/*
 * Edits table cells whose value is itself a JCheckBox. The editor hands that checkbox back as the
 * editing component and remembers its selection when editing starts. It restores that selection on
 * cancel and keeps the new one on stop.
 */
package com.dravilin.rb.gui;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;

public class RBCheckBoxCellEditor implements TableCellEditor 
{
	private JCheckBox cb;
	private boolean state;
	
	public Component getTableCellEditorComponent (JTable table, Object value, boolean isSelected,
											int row, int column) 
	{
		// A null cell value yields no editor component. The highlight needs opaque painting, which
		// both stop and cancel turn off again.
		cb = (JCheckBox) value;
		if (cb == null)	return null;
		cb.setOpaque(true);
		cb.setBackground(RelationshipBuilder.hiColor);
		state = cb.isSelected();
		return cb;
	}
	
	public void addCellEditorListener(CellEditorListener l) {}
	
	public void removeCellEditorListener(CellEditorListener l) {}
	
	public void cancelCellEditing() 
	{
		cb.setSelected(state);
		cb.setOpaque(false);
	}
	
	public Object getCellEditorValue() {return cb;}
	
	public boolean isCellEditable(EventObject anEvent) {return true;}
	
	public boolean shouldSelectCell(EventObject eo) {return true;}
	
	public boolean stopCellEditing() 
	{
		state = cb.isSelected();
		cb.setOpaque(false);
		return true;
	}

}
