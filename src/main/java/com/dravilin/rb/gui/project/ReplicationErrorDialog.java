/*
 * Dialog that lists mirroring error messages, one per row of a single-column table. The
 * constructor stores the list, sizes the dialog and calls init. init builds the model and table,
 * adds one row per string in list order, wraps the table in a titled scroll pane and shows it.
 */
package com.dravilin.rb.gui.project;

import com.dravilin.rb.gui.RBHeaderListener;
import com.dravilin.rb.gui.RBSortButtonRenderer;
import com.dravilin.rb.gui.RBTableCellRenderer;
import com.dravilin.rb.gui.RBTableModel;
import com.dravilin.rb.gui.control.RBDialogNew;
import com.dravilin.rb.gui.control.RBPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ReplicationErrorDialog extends RBDialogNew {

	private List<String> errors;
	private JTable table;
	private RBTableModel model;
	
	public ReplicationErrorDialog(JDialog parent, List<String> errors) {
		super(parent, "Mirroring Errors", null, true, false, true);
		// The list must be set before init runs, because loadTable walks through it; an empty list
		// shows an empty table.
		this.errors = errors;
		setSize(500, 250);
		setLocationRelativeTo(parent);
		
		init();
	}
	
	private void init() {
		initTable();
		loadTable();
		
		JScrollPane sp = new JScrollPane(table);
		sp.setBackground(Color.WHITE);
    	sp.setBorder(BorderFactory.createTitledBorder(
    			"Mirroring project could not be created for the following reason(s):"));
        sp.getViewport().setBackground(Color.white);
        
        RBPanel panel = new RBPanel(new BorderLayout());
        panel.add(sp, BorderLayout.CENTER);
		
		setMainComponent(panel);
		setVisible(true);
	}

	private void initTable() {
		String[] columns = {
			"Error",
		};
		
        // One String column class, matching the one name in columns.
        model = new RBTableModel(new Class[]{
        		String.class,
        });
        model.setColumnIdentifiers(columns);
        
    	table = new JTable(model);
    	table.setBackground(Color.WHITE);
        // Each row is one pixel taller than the table's default height.
        table.setRowHeight(table.getRowHeight()+1);
        
        table.getTableHeader().setReorderingAllowed(false);
        
        // The same renderer instance goes to every header and to the RBHeaderListener added below.
        RBSortButtonRenderer renderer = new RBSortButtonRenderer();
        TableColumnModel columnModel = table.getColumnModel();
        for (int index = 0; index < table.getColumnCount(); index++) {
            TableColumn tableColumn = columnModel.getColumn(index);
            tableColumn.setHeaderRenderer(renderer);
         }
        
        DefaultListSelectionModel lsm = new DefaultListSelectionModel();
        // Only one row can be selected at a time.
        lsm.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
        table.setSelectionModel(lsm);
        
        RBTableCellRenderer tcr = new RBTableCellRenderer();
        table.setDefaultRenderer(JLabel.class, tcr);
		
		table.setShowGrid(false);
		table.getTableHeader().addMouseListener(new RBHeaderListener(table
				.getTableHeader(), renderer));
	}
	
	private void loadTable() {
		for(String error : errors) {
			// Each row is a one-element Vector, matching the single column.
			Vector data = new Vector();
			data.add(error);
			model.addRow(data);
		}
	}
}
