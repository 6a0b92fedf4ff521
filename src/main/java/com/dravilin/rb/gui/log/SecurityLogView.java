package com.dravilin.rb.gui.log;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBHeaderListener;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.RBSortButtonRenderer;
import com.dravilin.rb.gui.RBTableCellRenderer;
import com.dravilin.rb.gui.RBTableModel;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.log.SecurityLogEntry;
import com.dravilin.rbservice.model.log.SecurityLogFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This is the main UI for the security log.
 * Note: We track the list of log entries that are currently loaded
 * so that we can easily handle the situation where only new entries
 * are inserted into the table during "light" refreshes.
 */
public class SecurityLogView extends LogView
{
	/**
	 * Maps entry id to entry for every row currently in the table. A light refresh skips ids found
	 * here, and a full refresh clears it first.
	 */
	private HashMap logEntries;
	private JScrollPane scrollPane;
	private JPanel tablePane;
	private JLabel header;
	private RBLabel headerLabel;

	private TsunamiConn tcon;
	private SecurityLogEntryDialog logDetails;
	private LogViewer parent;
	
	
	/**
	 * Constructor
	 * 
	 * @param tcon The connection to the Tsunami server.
	 * @param parent The LogViewer that holds this control.
	 */
	public SecurityLogView(TsunamiConn tcon, LogViewer parent)
	{
		this.tcon = tcon;
		this.parent = parent;
		
		// Must exist before refreshTable runs, since addRow records each entry here.
		logEntries = new HashMap();
		
		// Set up the default filter.
		logFilter = new SecurityLogFilter();

		// Initialize the main UI.
		initTable();

		// Make sure the table is filled.
		refreshTable();
		
		// Setup the layout.
		this.setLayout(new BorderLayout());
		this.add(tablePane, BorderLayout.CENTER);
	}
	
	/**
	 * Completely refresh the security log entries. This will force all of the entries in the log to be recalculated.
	 */
	public void fullRefresh()
	{
		 refreshTable();
	}
	
	/**
	 * Look for new log entries and append them to the table.
	 */
	public void refresh()
	{
		 lightRefreshTable();
	}
	
	/**
	 * Launch the filter frame.
	 * 
	 * @param tcon The connection to the Tsunami server.
	 */
	public void launchFilterFrame(TsunamiConn tcon)
	{
		// Launch the filter dialog box.
		SecurityLogFilterDialog lf = new SecurityLogFilterDialog((SecurityLogFilter)logFilter, tcon, parent);
		// The dialog has already closed here. It edits the same filter object in place, and a full
		// refresh runs only when OK was pressed.
		if(lf.isChanged())
		{
			logFilter = lf.getLogFilter();
			fullRefresh();
		}
	}
	
	/**
	 * Launch the details dialog for a selected log entry.
	 */
	public void launchLogDetails()
	{
		int index = table.getSelectedRow();
		if(index < 0)return;
		
		DefaultTableModel model = (DefaultTableModel)table.getModel();
		RBLabel label = (RBLabel)model.getValueAt(table.getSelectedRow(), 0);
		SecurityLogEntry entry = (SecurityLogEntry)label.getValue();
		
		// While the details dialog is open, a new selection is loaded into it instead of opening a
		// second one.
		if(!bDetailsOpen)
		{
			bDetailsOpen = true;
			logDetails = new SecurityLogEntryDialog(entry, parent, this);
			logDetails.addWindowListener
			(
				new WindowAdapter()
				{
					public void windowClosed(WindowEvent e)
					{
						// Cleared only once the dialog has fully closed; windowClosing disposes
						// the dialog so that windowClosed fires.
						bDetailsOpen = false;
					}
					
					public void windowClosing(WindowEvent e)
					{
						logDetails.dispose();
					}
				}
			);
		}
		else
		{
			logDetails.loadEntry(entry);
		}
	}
	
	/**
	 * Add a popup menu around a particular point in the table.
	 * 
	 * @param x The X location of the click event.
	 * @param y The Y location of the click event.
	 */
	public void addPopup(int x, int y)
	{
		JPopupMenu pMenu = new JPopupMenu();
		JMenuItem item = new JMenuItem("Details");
		item.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					launchLogDetails();
				}
			}
		);
		
		pMenu.add(item);
		pMenu.show(table, x, y);
	}
	
	/**
	 * Initialize the JTable that is shown in the UI.
	 */
	private void initTable()
	{
		String [] columns =
		{
			"Type",
			"Time",
			"User",
			"IP",
			"Message"
		};
		
		RBTableModel model = new RBTableModel
		(
			new Class[]{
							RBLabel.class,
							String.class,
							String.class,
							String.class,
							String.class,
						}
		);
		
		model.setColumnIdentifiers(columns);
		table = new JTable(model);

		RBSortButtonRenderer renderer = new RBSortButtonRenderer();
		TableColumnModel columnModel = table.getColumnModel();
		for(int index = 0; index < table.getColumnCount(); ++index) 
		{
			TableColumn tableColumn = columnModel.getColumn(index);
            tableColumn.setHeaderRenderer(renderer);
        }
		DefaultListSelectionModel lsm = new DefaultListSelectionModel();
		// Single selection makes getSelectedRow the one row that details and next/previous
		// navigation act on.
		lsm.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
		table.setSelectionModel(lsm);
		RBTableCellRenderer tcr = new RBTableCellRenderer();
		// Column 0 holds an RBLabel carrying its SecurityLogEntry and is drawn by this renderer;
		// the other columns are plain strings.
		table.setDefaultRenderer(RBLabel.class, tcr);
		table.setShowGrid(false);
		table.setRowHeight(table.getRowHeight() + 1);
		table.addMouseListener(parent);
		table.getTableHeader().addMouseListener(new RBHeaderListener(table.getTableHeader(), renderer));

		// Setup the scroll pane.
		scrollPane = new JScrollPane(table);
		scrollPane.setColumnHeaderView(table.getTableHeader());
		scrollPane.getViewport().setBackground(Color.white);

		// Create and add the header to the table.
		JPanel subTablePane = new JPanel(new BorderLayout());
		headerLabel = new RBLabel("");
		JPanel headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		headerPanel.add(headerLabel);
		headerPanel.add(Box.createRigidArea(new Dimension(20, 20)));
		subTablePane.add(headerPanel, BorderLayout.NORTH);
		
		// Add the scroll pane
		subTablePane.add(scrollPane, BorderLayout.CENTER);
		
		tablePane = new JPanel(new BorderLayout());
		tablePane.add(subTablePane, BorderLayout.CENTER);
		
		// Select the first row in the table.
		if(table.getRowCount() > 0)table.setRowSelectionInterval(0, 0);
	}
	
	/**
	 * This refresh method queries the log with the current filter and
	 * only adds entries which have not been loaded already, inserting
	 * them at the top of the table.
	 */
	private void lightRefreshTable()
	{
		try
		{
			RBTableModel model = (RBTableModel)table.getModel();
			List<SecurityLogEntry> list = tcon.getSecurityLogEntries((SecurityLogFilter)logFilter);
			// Walks the list backwards and inserts each unseen entry at row 0, so new entries keep
			// the list's order above the older rows. Example: list N1, N2, A, B with A and B
			// already loaded inserts N2, then N1, giving N1, N2, A, B.
			for(int i = list.size() - 1; i >= 0; --i)
			{
				SecurityLogEntry logEntry = list.get(i);
				// Entries are matched by id only; a loaded entry whose content changed keeps its
				// old row.
				if(!logEntries.containsKey(logEntry.getId()))
				{
					addRow(logEntry, true);
				}
			}
			
			// Counts every row in the table, including older rows the current filter no longer
			// returns; a full refresh counts only the fetched list.
			int rowCount = model.getRowCount();
			if(rowCount == 1)
			{
				headerLabel.setText(" Security Log (1 entry)");
			}
			else
			{
				headerLabel.setText(" Security Log (" + rowCount + " entries)");
			}
			table.repaint();
		}
		catch(AuthorizationException e)
		{
			RBOptionPane.showMessageDialog(RBMediator.getInstance().getRB(), "You are not authorized to view the security log!", "Not Authorized", JOptionPane.ERROR_MESSAGE);
			parent.setViewErrorOccured(true);
		}
		catch(ExpiredSessionException e)
		{
			if(RBException.handleExpiredSessionException(e, tcon))
			{
				// Retries after the handler renews the session; if it does not, all log frames for
				// this connection close.
				lightRefreshTable();
			}
			else
			{
				RBMediator.getInstance().closeLogFrames(tcon);
			}
		}
		catch(UnexpectedException e)
		{
			RBException.handleGlobalError(e);
			parent.setViewErrorOccured(true);
		}
	}
	
	/**
	 * Refresh the security log and update the UI table. This will
	 * always completely refresh the existing entries.
	 */
	private void refreshTable()
	{
		try
		{
			// Captured before the model is cleared so the same row index can be reselected after
			// the reload.
			int oldHi = table.getSelectedRow();
			RBTableModel model = (RBTableModel)table.getModel();
			model.removeAll();
			logEntries.clear();
			// addRow refills the logEntries id map from the fetched list.
			List<SecurityLogEntry> fetchedEntries = tcon.getSecurityLogEntries((SecurityLogFilter)logFilter);
			
			int logSize = fetchedEntries.size();
			Iterator i = fetchedEntries.iterator();
			while(i.hasNext())
			{
				SecurityLogEntry logEntry = (SecurityLogEntry)i.next();
				addRow(logEntry, false);
			}
			
			if(logSize == 1)
			{
				headerLabel.setText(" Security Log (1 entry)");
			}
			else
			{
				headerLabel.setText(" Security Log (" + logSize + " entries)");
			}
			table.repaint();
			
			// Set the selected row.
			if(oldHi >= 0 && oldHi < table.getRowCount())
			{
				table.setRowSelectionInterval(oldHi, oldHi);
			}
			else if(table.getRowCount() > 0)
			{
				table.setRowSelectionInterval(0, 0);
			}
		}
		catch(AuthorizationException e)
		{
			RBOptionPane.showMessageDialog(RBMediator.getInstance().getRB(), "You are not authorized to view the security log!", "Not Authorized", JOptionPane.ERROR_MESSAGE);
			parent.setViewErrorOccured(true);
		}
		catch(ExpiredSessionException e)
		{
			if(RBException.handleExpiredSessionException(e, tcon))
			{
				// The table and the id map were already cleared above, so the light refresh
				// inserts every returned entry in list order, but the previous selection is not
				// restored.
				lightRefreshTable();
			}
			else
			{
				RBMediator.getInstance().closeLogFrames(tcon);
			}
		}
		catch(UnexpectedException e)
		{
			RBException.handleGlobalError(e);
			parent.setViewErrorOccured(true);
		}
	}
	
	/**
	 * Add a log entry to the table.
	 * 
	 * @param logEntry The log entry to add.
	 * @param bAddToTop A flag indicating whether the entry should be added as the first row.
	 */
	private void addRow(SecurityLogEntry logEntry, boolean bAddToTop)
	{
		// Times use the default time zone with a 24-hour clock.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		RBTableModel model = (RBTableModel)table.getModel();
		Vector data = new Vector();
		data.add(getEntryLabel(logEntry));
		data.add(dateFormat.format(logEntry.getEventTime()));
		// A null user shows as "N/A"; the IP and message are added as returned.
		if(logEntry.getUser() != null)
		{
			data.add(logEntry.getUser());
		}
		else
		{
			data.add("N/A");
		}
		data.add(logEntry.getIP());
		data.add(logEntry.getMessage());
		
		if(bAddToTop)
		{
			model.insertRow(0, data);
		}
		else
		{
			model.addRow(data);
		}
		
		// If a fetched list repeats an id, both rows stay in the table while the map keeps the
		// later entry.
		logEntries.put(logEntry.getId(), logEntry);
	}
	
	/**
	 * Get the display label that should be shown for the log entry type.
	 * 
	 * @param entry The SecurityLogEntry.
	 * @return The RBLabel with the proper text and image.
	 */
	private RBLabel getEntryLabel(SecurityLogEntry entry)
	{
		if("LOGIN".equals(entry.getLogType()))
		{
			return new RBLabel("Login", RBResourceManager.getImageResource("status_info.gif"), entry);
		}
		else if("LOGOUT".equals(entry.getLogType()))
		{
			return new RBLabel("Logout", RBResourceManager.getImageResource("status_info.gif"), entry);
		}
		else if("LOGINFAIL".equals(entry.getLogType()))
		{
			return new RBLabel("Login Failed", RBResourceManager.getImageResource("status_warn.gif"), entry);
		}
		else if("PASSCHANGE".equals(entry.getLogType()))
		{
			return new RBLabel("Password Changed", RBResourceManager.getImageResource("status_info.gif"), entry);
		}
		
		// Any other log type yields null in the first column.
		return null;
	}
	
	/**
	 * Move selection to the next entry that is in the table.
	 * 
	 * @return The new SecurityLogEntry that is the new selected row.
	 */
	public SecurityLogEntry gotoNextEntry()
	{
		// Callers check hasNextRow first, because an index past the last row makes
		// setRowSelectionInterval throw IllegalArgumentException. With no selection (-1) this
		// selects row 0.
		table.setRowSelectionInterval(table.getSelectedRow()+1, table.getSelectedRow()+1);
		RBTableModel model = (RBTableModel)table.getModel();
		RBLabel label = (RBLabel)model.getValueAt(table.getSelectedRow(), 0);
		SecurityLogEntry entry = (SecurityLogEntry)label.getValue();
		
		return entry;
	}
	
	/**
	 * Move selection to the previous entry that is in the table.
	 * 
	 * @return The new SecurityLogEntry that is the new selected row.
	 */
	public SecurityLogEntry gotoPrevEntry()
	{
		// Callers check hasPrevRow first, because an index below row 0 makes
		// setRowSelectionInterval throw IllegalArgumentException.
		table.setRowSelectionInterval(table.getSelectedRow()-1, table.getSelectedRow()-1);
		RBTableModel model = (RBTableModel)table.getModel();
		RBLabel label = (RBLabel)model.getValueAt(table.getSelectedRow(), 0);
		SecurityLogEntry entry = (SecurityLogEntry)label.getValue();
		
		return entry;
	}
	
	/**
	 * Determine if the current active row has a previous row to move to.
	 * 
	 * @return True if the active row has a previous row.
	 */
	public boolean hasPrevRow()
	{
		if(table.getSelectedRow() == 0)return false;
		return true;
	}
	
	/**
	 * Determine if the current active row has a next row to move to.
	 * 
	 * @return True if the active row has a next row.
	 */
	public boolean hasNextRow()
	{
		// With an empty table and no selection, both sides are -1, so this returns false.
		if(table.getSelectedRow() == (table.getRowCount()-1))return false;
		return true;
	}
}
