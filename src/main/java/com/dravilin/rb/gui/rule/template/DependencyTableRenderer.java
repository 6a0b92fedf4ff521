/*
 * Renders each cell of the binding table. It takes the label that DefaultTableCellRenderer
 * prepares, resets it, and then dresses it according to the runtime type of the cell value.
 * Binding values show their dependency name with an icon, FieldType values show their name, and
 * Binding.Status values show only an arrow icon. Binding.State values recolor the text by their
 * status, and RBObject values are wrapped in a new horizontal panel with an indent that depends on
 * the object type. Any other value keeps the text the superclass set.
 */
package com.dravilin.rb.gui.rule.template;

import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rbservice.model.Column;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.FieldType;
import com.dravilin.rbservice.model.RBObject;
import com.dravilin.rbservice.model.Table;
import com.dravilin.rbservice.model.template.Binding;
import com.dravilin.rbservice.model.template.DatabaseDependency;
import com.dravilin.rbservice.model.template.DatasourceBinding;
import com.dravilin.rbservice.model.template.FieldBinding;
import com.dravilin.rbservice.model.template.FieldDependency;
import com.dravilin.rbservice.model.template.TableBinding;
import com.dravilin.rbservice.model.template.TableDependency;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * This class renders cells in the Binding Table.
 */
public class DependencyTableRenderer extends DefaultTableCellRenderer
{
	/**
	 * Foreground colors picked per Binding.Status in the Binding.State branch below; they are
	 * public, so other classes can read them too.
	 */
	public final static Color OK_COLOR = new Color(0, 144, 0);
	public final static Color WARN_COLOR = new Color(212, 128, 0);
	public final static Color ERROR_COLOR = Color.RED.darker();
	public final static Color INCOMPLETE_COLOR = Color.GRAY;
	public final static Color UNMAPPED_COLOR = Color.LIGHT_GRAY;

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
	{
		// The superclass returns the same label for every cell, so the icon, color, alignment and
		// border are reset here; otherwise an icon or color set for one cell would carry over to
		// the next.
		JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		label.setIcon(null);
		label.setForeground(Color.BLACK);
		label.setHorizontalAlignment(JLabel.LEFT);
		// noFocusBorder is applied even when hasFocus is true, so no cell in this table shows a
		// focus border.
		label.setBorder(noFocusBorder);
		
		if (value instanceof Binding) {
			Binding binding = (Binding) value;
			if (value instanceof DatasourceBinding) {
				label.setText(((DatabaseDependency)binding.getDependency()).getName());
				label.setIcon(RBResourceManager.getImageResource("datasource_db_plain.gif"));
			}
			else if (value instanceof TableBinding) {
				// Table bindings display as owner.name; for example, owner SALES and name ORDERS
				// give SALES.ORDERS.
				label.setText(((TableDependency)binding.getDependency()).getOwner() + "." + ((TableDependency)binding.getDependency()).getName());
				label.setIcon(RBResourceManager.getImageResource("table.gif"));
			}
			else if (value instanceof FieldBinding) {
				label.setText(((FieldDependency)binding.getDependency()).getName());
				label.setIcon(RBResourceManager.getImageResource("table_field.gif"));
			}
			return label;
		}		
		else if (value instanceof FieldType) {
			label.setText(((FieldType)value).getName());
			return label;
		}
		else if (value instanceof Binding.Status) {
			Binding.Status status = (Binding.Status) value;
			// A status cell shows only its icon; clearing the text hides the value's string that
			// the superclass put on the label.
			label.setText("");
			switch (status) {
				case ok: label.setIcon(RBResourceManager.getImageResource("arrow_ok.gif"));
				         break;	
				case warning: label.setIcon(RBResourceManager.getImageResource("arrow_warn.gif"));
				         break;	         
				case incomplete: label.setIcon(RBResourceManager.getImageResource("arrow_incomplete.gif"));
				         break;	         
				case unmapped: label.setIcon(RBResourceManager.getImageResource("arrow_none.gif"));
				         break;
				case error: label.setIcon(RBResourceManager.getImageResource("arrow_error.gif"));
			         break;
			}
			return label;
		}
		else if (value instanceof RBObject) {
			// A fresh panel is built on each call for RBObject values so that a leading rigid area
			// can indent the label: none for a Datasource, 10 pixels for a Table and 20 for a
			// Column.
			JPanel panel = new JPanel();
			BoxLayout panelLayout = new BoxLayout(panel, BoxLayout.X_AXIS);
			panel.setLayout(panelLayout);
			// The panel copies the label's background, which the superclass chose from the
			// selection state, so a selected row stays highlighted under the indent as well.
			panel.setBackground(label.getBackground());
			if (value instanceof Datasource) {
				Datasource db = (Datasource)value;
				label.setText(db.getName());
				label.setIcon(RBResourceManager.getImageResource("datasource_db_plain.gif"));
			}
			else if (value instanceof Table){
				panel.add(Box.createRigidArea(new Dimension(10, 0)));
				Table dbTable = (Table)value;
				label.setText(dbTable.getSchema() + "." + dbTable.getName());
				label.setIcon(RBResourceManager.getImageResource("table.gif"));
			}
			else if (value instanceof Column){
				panel.add(Box.createRigidArea(new Dimension(20, 0)));
				Column dbColumn = (Column)value;
				label.setText(dbColumn.getName());
				if (dbColumn.isPrimaryKey()) {
					label.setIcon(RBResourceManager.getImageResource("keyfield_table.gif"));
				}
				else {
					label.setIcon(RBResourceManager.getImageResource("table_field.gif"));
				}								
			}
			panel.add(label);
			return panel;
		}
		else if (value instanceof Binding.State) {
			// A State cell keeps the text the superclass set and is only recolored by the status
			// it carries.
			Binding.Status status = ((Binding.State)value).status();
			switch (status) {
				case ok: label.setForeground(OK_COLOR);
				         break;	
				case warning: label.setForeground(WARN_COLOR);
				         break; 
				case incomplete: label.setForeground(INCOMPLETE_COLOR);
				         break;	
				case unmapped: label.setForeground(UNMAPPED_COLOR);
				         break;
				case error: label.setForeground(ERROR_COLOR);
			             break;
			}			
			return label;
		}
		else
			return label;
	}
}
