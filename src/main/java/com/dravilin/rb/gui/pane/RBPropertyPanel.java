package com.dravilin.rb.gui.pane;

import com.dravilin.rb.gui.RBHeaderListener;
import com.dravilin.rb.gui.RBSortButtonRenderer;
import com.dravilin.rb.gui.RBTableCellRenderer;
import com.dravilin.rb.gui.RBTableModel;
import com.dravilin.rb.gui.control.RBMutableTreeNode;
import com.dravilin.rbservice.model.Column;
import com.dravilin.rbservice.model.Function;
import com.dravilin.rbservice.model.ImportTable;
import com.dravilin.rbservice.model.KeyValueFunction;
import com.dravilin.rbservice.model.Table;
import com.dravilin.rbservice.model.component.AppliedFunction;
import com.dravilin.rbservice.model.component.AppliedResultSet;

import java.awt.Color;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Two-column Property/Value table inside a scroll pane, refreshed from whichever tree node is
 * passed to refresh. loadTable builds the model once, with five empty rows, fixed column widths,
 * single-row selection and sort-button header renderers. refresh branches on the node's type code,
 * casts node.getValue() to the matching model class, resizes the row count for that kind of node,
 * then fills in names and values.
 */
public class RBPropertyPanel extends JScrollPane
{
	private JTable table;

	public RBPropertyPanel()
	{
		init();
	}

	private void init()
	{
		loadTable();

		setViewportView(table);
		setColumnHeaderView(table.getTableHeader());
		getViewport().setBackground(Color.white);
	}

	private void loadTable()
	{
		String[] columns =
				{
			"Property", "Value"
		};

		RBTableModel model = new RBTableModel(
				new Class[]
				{
					String.class, String.class
				});

		model.setColumnIdentifiers(columns);
		// Starts with five blank rows, so the panel shows an empty grid before any node is
		// selected.
		model.setNumRows(5);

		table = new JTable(model);

		TableColumnModel tcm = table.getColumnModel();
		TableColumn tableColumn = tcm.getColumn(0);

		tableColumn.setPreferredWidth(300);
		tableColumn = tcm.getColumn(1);
		tableColumn.setPreferredWidth(350);

		//Make the rows a little taller
		table.setRowHeight(table.getRowHeight() + 1);

		//Don't allow the user to move or drag the columns
		table.getTableHeader().setReorderingAllowed(false);

		RBSortButtonRenderer renderer = new RBSortButtonRenderer();

		DefaultListSelectionModel lsm = new DefaultListSelectionModel();
		RBTableCellRenderer tcr = new RBTableCellRenderer();

		for (int index = 0; index < table.getColumnCount(); index++)
		{
			tableColumn = tcm.getColumn(index);
			tableColumn.setHeaderRenderer(renderer);
		}

		lsm.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		table.setSelectionModel(lsm);
		table.setDefaultRenderer(JLabel.class, tcr);
		table.setShowGrid(true);
		// The header listener is given the same renderer used for the header cells, so header
		// clicks can act on those renderers.
		table.getTableHeader().addMouseListener(new RBHeaderListener(
				table.getTableHeader(), renderer));
		table.repaint();
	}

	/**
	 * Each branch sets the row count first and then writes only the cells it needs. A node type
	 * outside the listed codes leaves the table as it was. The casts assume getValue holds the
	 * class that matches the type, and a mismatch throws ClassCastException.
	 */
	public void refresh(RBMutableTreeNode node)
	{
		RBTableModel model = (RBTableModel) table.getModel();

		//Display the properties of a column
		if (node.getType() == 16
				|| node.getType() == 17
				|| node.getType() == 36)
		{
			Object value = node.getValue();
			Column column = null;

			column = (Column) value;
			model.setNumRows(6);

			model.setValueAt("Name", 0, 0);
			model.setValueAt("Type", 1, 0);
			model.setValueAt("Length/Precision", 2, 0);
			model.setValueAt("Scale", 3, 0);
			model.setValueAt("Required", 4, 0);
			model.setValueAt("Identity", 5, 0);

			model.setValueAt(column.getName(), 0, 1);

			if (node.isGray())
			{
				model.setValueAt(column.getFieldType().getName() + " (Data type unsupported)", 1, 1);
			}
			else
			{
				model.setValueAt(column.getFieldType().getName(), 1, 1);
			}

			model.setValueAt(new Integer(column.getLength()), 2, 1);
			model.setValueAt(new Integer(column.getScale()), 3, 1);
			// Required is the inverse of nullability, so a nullable column shows "No". Identity
			// shows "Yes" for an auto-increment column.
			model.setValueAt(column.isNullable() ? "No" : "Yes", 4, 1);
			model.setValueAt(column.isAutoIncrement() ? "Yes" : "No", 5, 1);
		}//Functions
		else if (node.getType() == 18
				|| node.getType() == 12)
		{
			Object value = node.getValue();
			Function function = null;

			// A function node may hold either a bare Function or an AppliedFunction. The latter is
			// unwrapped so both kinds display the same fields.
			if (value instanceof Function)
				function = (Function) value;
			else
			{
				AppliedFunction at = (AppliedFunction) value;
				function = at.getFunction();
			}

			model.setNumRows(5);

			model.setValueAt("Name", 0, 0);
			model.setValueAt("Type", 1, 0);
			model.setValueAt("Description", 2, 0);

			model.setValueAt(function.getLongName(), 0, 1);
			model.setValueAt(function.getFunctionGroup(), 1, 1);
			model.setValueAt(function.getDescription(), 2, 1);

			if (function instanceof KeyValueFunction)
			{
				// Shrinks the five rows set above to four, which drops the Max Inputs row and puts
				// the mapping count in row 3.
				model.setNumRows(4);
				model.setValueAt("Num Mappings", 3, 0);

				model.setValueAt(new Integer(((KeyValueFunction) function).getMappings().size()), 3, 1);
			}
			else
			{
				model.setValueAt("Min Inputs", 3, 0);
				model.setValueAt("Max Inputs", 4, 0);

				model.setValueAt(new Integer(function.getMinInputs()), 3, 1);
				model.setValueAt(new Integer(function.getMaxInputs()), 4, 1);
			}
		}//Source table
		else if (node.getType() == 8
				|| node.getType() == 24)
		{
			Object value = node.getValue();
			Table theTable = null;

			// An ImportTable is shown through its joined table, so the name and datasource come
			// from that table.
			if (value instanceof ImportTable)
				theTable = ((ImportTable) value).getJoinedTable();
			else
				theTable = (Table) value;

			model.setNumRows(2);

			model.setValueAt("Name", 0, 0);
			model.setValueAt("Datasource", 1, 0);

			model.setValueAt(theTable.getFullName(), 0, 1);
			model.setValueAt(theTable.getDatabase().getName(), 1, 1);
		}//Result
		else if (node.getType() == 15)
		{
			String value = (String) node.getValue();

			// Only the value cell of the single row is written, and the property cell of row 0 is
			// left untouched.
			model.setNumRows(1);

			model.setValueAt(value, 0, 1);
		}//Result set
		else if (node.getType() == 30)
		{
			// Both result-set variants show the node's display text as the name and differ only in
			// the Type label.
			if (node.getValue() instanceof AppliedResultSet)
			{
				AppliedResultSet ars = (AppliedResultSet) node.getValue();
				ars.getResult();

				model.setNumRows(2);
				model.setValueAt("Name", 0, 0);
				model.setValueAt("Type", 1, 0);
				model.setValueAt(node.getText(), 0, 1);
				model.setValueAt("Result Set Element", 1, 1);
			}
			else
			{
				model.setNumRows(2);

				model.setValueAt("Name", 0, 0);
				model.setValueAt("Type", 1, 0);
				model.setValueAt(node.getText(), 0, 1);
				model.setValueAt("Result Element", 1, 1);
			}
		}
		table.repaint();
	}
}
