/*
 * Dialog that reports, one table row per object, the error message recorded for that object while
 * permissions were updated. The constructor stores the map and calls init, which builds the
 * two-column table, fills it from the map and shows the dialog. Each row pairs an RBLabel (the
 * object's name, an icon picked from its type code, and the object itself) with the error text. A
 * main method opens the dialog over an empty map, giving an empty table.
 */
package com.dravilin.rb.gui.security;

import com.dravilin.rb.gui.RBHeaderListener;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.RBSortButtonRenderer;
import com.dravilin.rb.gui.RBTableCellRenderer;
import com.dravilin.rb.gui.RBTableModel;
import com.dravilin.rb.gui.control.RBDialogNew;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBPanel;
import com.dravilin.rbservice.model.RBObject;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SetPermissionsErrorDialog extends RBDialogNew
{
	private Map<RBObject, String> errors;
	private JTable table;
	private RBTableModel model;

	/**
	 * Opens the dialog with an empty map over a frame that is never made visible.
	 */
	public static void main(String[] args)
	{
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		JDialog parent = new JDialog(frame);
		new SetPermissionsErrorDialog(parent, new HashMap<RBObject, String>());
	}

	public SetPermissionsErrorDialog(JDialog parent, Map<RBObject, String> errors)
	{
		// The connection argument is null; nothing in this dialog calls the server.
		super(parent, "Set Permissions Errors", null, true, false, true);

		this.errors = errors;

		setSize(500,250);
		setLocationRelativeTo(parent);
		init();
	}

	private void init()
	{
		initTable();
		loadTable();

		JScrollPane sp = new JScrollPane(table);
		sp.setBackground(Color.WHITE);
		sp.setBorder(BorderFactory.createTitledBorder("The following errors occured while updating permissions:"));
		sp.getViewport().setBackground(Color.white);
		RBPanel panel = new RBPanel(new BorderLayout());
		panel.add(sp,BorderLayout.CENTER);
		setMainComponent(panel);

		setVisible(true);
	}

	private void initTable()
	{
		String[] columns = {"Object", "Error"};
		// The column classes tell JTable which renderer to use: RBLabel cells in the first column,
		// plain strings in the second.
		model = new RBTableModel(new Class[] {RBLabel.class, String.class});
		model.setColumnIdentifiers(columns);

		table = new JTable(model);
		table.setBackground(Color.WHITE);
		// Rows are one pixel taller than the default height.
		table.setRowHeight(table.getRowHeight() + 1);
		table.getTableHeader().setReorderingAllowed(false);
		RBSortButtonRenderer renderer = new RBSortButtonRenderer();
		TableColumnModel columnModel = table.getColumnModel();

		for(int index = 0; index < table.getColumnCount(); index++)
		{
			TableColumn tableColumn = columnModel.getColumn(index);
			tableColumn.setHeaderRenderer(renderer);

			// Only the Object column gets a 100-pixel minimum and preferred width.
			if(index == 0)
			{
				tableColumn.setMinWidth(100);
				tableColumn.setPreferredWidth(100);
			}
		}

		DefaultListSelectionModel lsm = new DefaultListSelectionModel();
		lsm.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setSelectionModel(lsm);

		RBTableCellRenderer tcr = new RBTableCellRenderer();
		table.setDefaultRenderer(JLabel.class, tcr);
		table.setShowGrid(false);
		table.getTableHeader().addMouseListener(new RBHeaderListener(table.getTableHeader(), renderer));
	}

	private void loadTable()
	{
		// Rows follow the map's key iteration order, so a HashMap gives no fixed order.
		for(RBObject object : errors.keySet())
		{
			Icon icon = null;

			// The constant is compared first, so a null type falls through; a type matching none
			// of the codes leaves icon null.
			if("DS".equals(object.getType()))
				icon = RBResourceManager.getImageResource("datasource_db_plain.gif");
			else if("PROJECT".equals(object.getType()))
				icon = RBResourceManager.getImageResource("project.gif");
			else if("RULE".equals(object.getType()))
				icon = RBResourceManager.getImageResource("rule.gif");
			else if("REPORT".equals(object.getType()))
				icon = RBResourceManager.getImageResource("report.gif");
			else if("USERFUNC".equals(object.getType()))
				icon = RBResourceManager.getImageResource("function.gif");
			else if("DIAGRAM".equals(object.getType()))
				icon = RBResourceManager.getImageResource("diagram.gif");
			else if("USER".equals(object.getType()))
				icon = RBResourceManager.getImageResource("user_single.gif");
			else if("GROUP".equals(object.getType()))
				icon = RBResourceManager.getImageResource("user_group.gif");

			String error = errors.get(object);
			Vector data = new Vector();

			// The object itself is kept in the label, alongside its name and icon.
			data.add(new RBLabel(object.getName(), icon, object));
			data.add(error);

			model.addRow(data);
		}
	}
}
