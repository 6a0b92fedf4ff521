/*
 * Shows an RBErrorInfo in a detail dialog: the error's name becomes the title, its digest becomes
 * the message, and its offender/error pairs fill a two-column table that the base dialog shows as
 * its details component. Each constructor hands the owner, connection and mode flags to
 * RBDetailDialog and then calls init. Column widths grow to the widest header or cell text plus 30
 * pixels. The table's preferred size comes from those widths and the row count.
 */
package com.dravilin.rb.gui;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.RBDetailDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.util.Collection;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class RBErrorDetailDialog extends RBDetailDialog
{
	RBTableModel model;
	JTable table;

	public RBErrorDetailDialog(JDialog owner, RBErrorInfo errorInfo, TsunamiConn tcon, boolean modal, boolean p_modeOKOnly)
	{
		// The three null arguments leave the title, message and details unset in the base class;
		// init fills them in right after.
		super(owner, null,null,null,tcon,modal,p_modeOKOnly);
		init(errorInfo);
	}

	public RBErrorDetailDialog(JFrame owner, RBErrorInfo errorInfo, TsunamiConn tcon, boolean modal, boolean p_modeOKOnly)
	{
		super(owner, null,null,null,tcon,modal,p_modeOKOnly);
		init(errorInfo);
	}

	public RBErrorDetailDialog(JDialog owner, RBErrorInfo errorInfo, TsunamiConn tcon, boolean modal, boolean p_modeOKOnly, int messageType, Object[] options)
	{
		super(owner, null,null,null,tcon,modal,p_modeOKOnly, messageType, options);
		init(errorInfo);
	}

	public RBErrorDetailDialog(JFrame owner, RBErrorInfo errorInfo, TsunamiConn tcon, boolean modal, boolean p_modeOKOnly, int messageType, Object[] options)
	{
		super(owner, null,null,null,tcon,modal,p_modeOKOnly, messageType, options);
		init(errorInfo);
	}

	private void init(RBErrorInfo errorInfo)
	{
		setTitle(errorInfo.getName());
		setMessage(errorInfo.getDigest());
		// initTable must run before setDetailsComponent because it is what assigns the table
		// field.
		initTable(errorInfo);
		setDetailsComponent(table);
	}

	private void initTable(RBErrorInfo errorInfo)
	{
		Collection<RBErrorInfo.ErrorDetail> errorDetails = errorInfo.getDetails(); 
		if (errorDetails.size() == 0) table = null; 
       
		// The first column heading comes from the error info, so each kind of error can name what
		// its offenders are.
		String[] columns = {errorInfo.getGenericOffenderName(),"Error"};

		model = new RBTableModel(new Class[] {String.class, String.class}); 
		model.setColumnIdentifiers(columns);

	    table = new JTable(model);
	    table.setBackground(Color.WHITE);
	    table.setRowHeight(table.getRowHeight()+1);
	    table.getTableHeader().setReorderingAllowed(false);
       
		// Set Table Header Render:
		RBSortButtonRenderer renderer = new RBSortButtonRenderer();
		TableColumnModel columnModel = table.getColumnModel();
		FontMetrics fm = table.getFontMetrics(table.getFont());		
		for (int index=0; index<table.getColumnCount(); index++) {
			TableColumn tableColumn = columnModel.getColumn(index);
			tableColumn.setHeaderRenderer(renderer);
			// Each column starts at its header text width plus 30 pixels; for example, a header
			// measuring 60 pixels gives a width of 90.
			tableColumn.setPreferredWidth(fm.stringWidth(columns[index]) + 30);
		}
		
		// Set Single-Selection:
		DefaultListSelectionModel lsm = new DefaultListSelectionModel();
		lsm.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setSelectionModel(lsm);		
		
		// Set Column Renderer:
		RBTableCellRenderer tcr = new RBTableCellRenderer();
		table.setDefaultRenderer(JLabel.class, tcr);
		
		table.setShowGrid(false);

		// Add Click Header Listener: 
		table.getTableHeader().addMouseListener(new RBHeaderListener(table.getTableHeader(), renderer));

		TableColumn offenderCol = columnModel.getColumn(0);
		TableColumn errorCol = columnModel.getColumn(1);
				
		for (RBErrorInfo.ErrorDetail errorDetail : errorDetails)
		{
			Vector data = new Vector();

			// A column only ever widens to fit its widest text plus 30 pixels; it never shrinks,
			// so the header width is the floor.
			if (fm.stringWidth(errorDetail.offender)+30
					> offenderCol.getPreferredWidth())
			{
				offenderCol.setPreferredWidth(fm.stringWidth(errorDetail.offender)+30); 
			}
			data.add(errorDetail.offender);
			
			if (fm.stringWidth(errorDetail.error)+30
					> errorCol.getPreferredWidth())
			{
				errorCol.setPreferredWidth(fm.stringWidth(errorDetail.error)+30); 
			}
			data.add(errorDetail.error);
		
			model.addRow(data);			
		}

		// For example, column widths of 230 and 150 sum to 380, which the next line raises to 492.
		int preferredWidth= offenderCol.getPreferredWidth()
			+ errorCol.getPreferredWidth();
		
		// Minimum width of 492, minimum height of three rows
        if (preferredWidth < 492) preferredWidth = 492;
		int preferredHeight= 0;		
        // With a row height of 17, one row still reserves 51 pixels, while five rows take 85.
        if (table.getRowCount()<3) preferredHeight = 3*table.getRowHeight(); 
		else preferredHeight = table.getRowHeight() * table.getRowCount();
		
		table.setPreferredSize(new Dimension(
			preferredWidth, preferredHeight));

		// Auto-resize is off so the columns keep the widths computed above instead of being fitted
		// to the visible area.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// The viewport is given 18 pixels more height than the table's preferred height.
		table.setPreferredScrollableViewportSize(new Dimension(
			table.getPreferredSize().width,table.getPreferredSize().height+18));
		
		table.doLayout();
		table.revalidate();
	}
}
