package com.dravilin.rb.gui;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rbservice.model.Column;
import com.dravilin.rbservice.model.cause.Cause;
import com.dravilin.rbservice.model.cause.TriggeredCause;
import com.dravilin.rbservice.model.component.CauseField;
import com.dravilin.util.Trace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/** 
 * Dialog for selecting what fields on which an object is to be monitored for a change.
 * <br><br>
 * A column used by the cause is required to be monitored.  If this is the case,
 * the user cannot alter the check box for this column.
 */

public class RBMonitorFieldsFrame extends JDialog implements ActionListener
{
    /**
     * OK button.
     */
    private JButton btOk;
    /**
     * Cancel button.
     */
    private JButton btCancel;
    /**
     * Field table.
     */
    private JTable fieldTable;
    /**
     * Data changed flag.
     */
    private boolean bChanged;
	/**
	 * List of previously and newly added columns to monitor.
	 */
	private HashSet<Column> monitoredColumns;
	/**
	 * List of columns.
	 */
	private HashMap<Integer, Column> columnList;
	/**
	 * The cause that is being edited.
	 */
	private TriggeredCause cause;   
	/**
	 * List of columns that are required to be monitored.
	 */
	private HashMap requiredColumns;
	/**
	 * List of columns that are currently monitored.
	 */
	private HashSet<Column> monitoredFields;
    private TsunamiConn tcon;

	
	/**
	 * Modal dialog: setVisible(true) at the end blocks until OK or Cancel disposes it, so the
	 * caller reads isChanged() and getMonitoredFields() after the constructor returns. The cause
	 * must be a TriggeredCause or the cast throws ClassCastException. monitoredFields is kept by
	 * reference and edited in initTable.
	 */
	public RBMonitorFieldsFrame(TsunamiConn tcon, Dialog parent, Cause cause, HashSet<Column> monitoredFields, HashMap<Integer, Column> columnList) {
		super(parent, "Monitor Cause Fields", true);
		setSize(570,500);
		this.tcon = tcon;
		this.cause = (TriggeredCause)cause;
		this.monitoredFields = monitoredFields;
		this.columnList = columnList;
		init();
		setLocationRelativeTo(parent);
		bChanged=false;
		setVisible(true);
	}
	

	/**
	 * Same as the Dialog-parent constructor but for a Frame parent; the two should be kept in
	 * step.
	 */
	public RBMonitorFieldsFrame(TsunamiConn tcon, Frame parent, Cause cause, HashSet<Column> monitoredFields, HashMap<Integer, Column> columnList) {
		super(parent, "Monitor Cause Fields", true);
		setSize(570,500);
		this.tcon = tcon;
		this.cause = (TriggeredCause)cause;
		this.monitoredFields = monitoredFields;
		this.columnList = columnList;
		init();
		setLocationRelativeTo(parent);
		bChanged=false;
		setVisible(true);
	}
	
    private void init()
    {
    	getContentPane().setLayout(new BorderLayout());
    	initTable(); 
		
        JPanel mainPanel = new JPanel(new BorderLayout()); 
		JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JLabel label = new JLabel("Select Cause Fields that will activate rule when updated:");
		labelPanel.add(label);		
		labelPanel.setBorder(BorderFactory.createEmptyBorder(5,0,5,0));
		mainPanel.add(labelPanel,"North");

		JScrollPane sp = new JScrollPane(fieldTable);
		sp.setColumnHeaderView(fieldTable.getTableHeader());
		sp.setBorder(new BevelBorder(BevelBorder.LOWERED));	
		sp.getViewport().setBackground(Color.white);
		mainPanel.add(sp,"Center");	
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		btOk=new JButton("OK");
		btOk.addActionListener(this);
		btCancel= new JButton("Cancel");
		btCancel.addActionListener(this);
		buttonPanel.add(btOk);
		buttonPanel.add(btCancel);		
		JPanel dataPanel = new JPanel(new BorderLayout());
		dataPanel.add(mainPanel,"Center");
		dataPanel.add(buttonPanel,"South");
		dataPanel.setBorder(BorderFactory.createEmptyBorder(10,10,4,10));		
    	getContentPane().add(dataPanel,"Center");
    }

	/**
	 * Builds one row per entry of columnList: check box, name label carrying the Column, type
	 * name, length and scale. A row is disabled when the column is not a valid cause field or is
	 * required by the cause.
	 */
	private void initTable() {
		boolean disable = false;
		// Keyed by column id, so a column used by several cause fields is stored once.
		requiredColumns = new HashMap();
		// collect the cause fields used by the cause as required columns
		for (Iterator i = cause.getUsedCauseFields(null, false).values().iterator(); i.hasNext();) {
			CauseField causeField = (CauseField)i.next();
			
			// monitoredFields is the caller's own set, so the removal below is visible to the
			// caller too.
			if (monitoredFields.contains(causeField.getColumn())) {
				// required fields are always monitored, so remove them from the monitored column list
				monitoredFields.remove(causeField.getColumn());
			}
			// add column to set of required fields
			requiredColumns.put(new Integer(causeField.getColumn().getId()), causeField.getColumn());
		}				
		String[] columns = {"", "Column Name", "Data Type", "Length/Precision", "Scale"};
	
		// construct the model
		RBTableModel model
			= new RBTableModel(new Class[]{Boolean.class, RBLabel.class, String.class, Integer.class, Integer.class});
		model.setColumnIdentifiers(columns);
		try
		{
			for (Iterator i = columnList.values().iterator(); i.hasNext();) {
				Column c = (Column)i.next();
			
				Vector data = new Vector();	
				disable = false;
				if (!c.isValidCauseField()) {
					disable = true;
				}
			
				// if this column's used in the cause, then disable
				if(requiredColumns.containsKey(new Integer(c.getId()))) {
					// Required rows are always shown checked and locked; getMonitoredFields leaves
					// them out of its result.
					data.add(new Boolean(true));
					disable = true;
				
					// if this column has already been selected to be monitored, then preselect
				} else if(monitoredFields.contains(c)) {
					data.add(new Boolean(true));
					
				} else {
					data.add(new Boolean(false));					
				}
				data.add(new RBLabel(c.getName(), RBResourceManager.getImageResource("effect_causefield.gif"), c));
				data.add(c.getFieldType().getName());
				data.add(new Integer(c.getLength()));
				// A zero scale is shown as "-", so column 4 can hold a String although its
				// declared class is Integer.
				if (c.getScale() != 0) {
					data.add(new Integer(c.getScale()));					
				} else {
					data.add("-");
				}
				model.addRow(data);				
				if (disable) {
					// The row just added is the last one, at getRowCount()-1.
					model.setRowEnabled(model.getRowCount()-1, false);
				}
			}
			fieldTable = new JTable(model);
			fieldTable.setRowHeight(fieldTable.getRowHeight()+1);
			fieldTable.getTableHeader().setReorderingAllowed(false);		
			TableColumnModel cm = fieldTable.getColumnModel();
			// Column 0 holds only the check box, so it is pinned at 40 pixels.
			TableColumn c = cm.getColumn(0);
			c.setMaxWidth(40);
			c.setMinWidth(40);					
			c.setPreferredWidth(40);
			c = cm.getColumn(1);
			c.setPreferredWidth(180);			
			c = cm.getColumn(4);
			c.setPreferredWidth(50);		
			DefaultListSelectionModel lsm = new DefaultListSelectionModel();
			lsm.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
			fieldTable.setSelectionModel(lsm);		
			// setup column render models
			RBTableCellRenderer tcr = new RBTableCellRenderer(true);
			fieldTable.setDefaultRenderer(JLabel.class, tcr);
			fieldTable.setDefaultRenderer(String.class, tcr);		
			fieldTable.setDefaultRenderer(Integer.class, tcr);
			fieldTable.setShowGrid(false);
			model.allowEdit(0);
			fieldTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		} 
		catch (Exception e)
		{
			Trace.exception(e);
		} 		
	}

    public boolean isChanged()
    {
    	return bChanged;
    }    
	
	/**
	 * bChanged becomes true only through OK. Closing the window from its title bar leaves the
	 * false set in the constructor.
	 */
	public void actionPerformed(ActionEvent event) {
    	if(event.getSource() == btCancel) {
    		bChanged = false;
        	dispose();
    	} else if (event.getSource() == btOk) {
			bChanged = true;
			dispose();
		}
	}

	/**
	 * Returns a new set of the checked, non-required columns. The casts rely on the row layout
	 * from initTable: a Boolean at index 0 and an RBLabel carrying the Column at index 1.
	 */
	public HashSet<Column> getMonitoredFields()
	{
		HashSet<Column> monitoredColumns = new HashSet<Column>();
		
		for (int i=0; i < fieldTable.getRowCount(); i++)
		{
			Boolean isChecked = (Boolean)fieldTable.getValueAt(i,0);
			if (isChecked)
			{
				RBLabel label = (RBLabel)fieldTable.getValueAt(i,1);
				Column column = (Column)label.getValue();							
				// Required columns are left out because they are always monitored.
				if (!requiredColumns.containsKey(new Integer(column.getId()))) {
					monitoredColumns.add(column);							
				} 
			}
		}
		return monitoredColumns;
	}

}
