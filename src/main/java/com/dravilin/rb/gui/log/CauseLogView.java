/*
 * Shows cause log entries in a sortable Swing table, loaded through the TsunamiConn connection
 * using the current CauseLogFilter, with a header that shows the entry count and the number of
 * queued effects. refresh rebuilds the table through refreshTable and addRow, then reapplies the
 * last header sort and reselects the previously selected entry by ID. Column 0 of every row holds
 * the CauseLogEntry object itself, and the details, navigation, popup and cancel actions all read
 * entries back from it. The constructor calls initTable before refresh, because refresh reads the
 * table and the sort renderer that initTable creates.
 */
package com.dravilin.rb.gui.log;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBHeaderListener;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.RBSortButtonRenderer;
import com.dravilin.rb.gui.RBTableCellRenderer;
import com.dravilin.rb.gui.RBTableModel;
import com.dravilin.rb.gui.control.RBBevelBorder;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.log.CauseLogEntry;
import com.dravilin.rbservice.model.log.CauseLogFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class CauseLogView extends LogView implements ActionListener
{
    /*---------------------------------------------------------------------------
     * General Objects
     *-------------------------------------------------------------------------*/
	
	public static final RBLabel LABEL_Success	 = new RBLabel("OK", RBResourceManager.getImageResource("status_ok.gif"));
	/**
	 * These labels are static, so every row and every instance of this view shares the same label
	 * objects; changing one, such as its font or icon mode, changes it everywhere it is shown.
	 */
	public static final RBLabel LABEL_Error 	 = new RBLabel("Error", RBResourceManager.getImageResource("status_error.gif"));
	public static final RBLabel LABEL_Cancelled  = new RBLabel("Cancelled", RBResourceManager.getImageResource("status_error.gif"));
	public static final RBLabel LABEL_Warning 	 = new RBLabel("Warning", RBResourceManager.getImageResource("status_warn.gif"));
    public static final RBLabel LABEL_Queued     = new RBLabel("Queued", RBResourceManager.getImageResource("status_queued.gif"));
    public static final RBLabel LABEL_Pending    = new RBLabel("Executing", RBResourceManager.getImageResource("status_cycle.gif"));
    public static final RBLabel LABEL_Cycle      = new RBLabel("Cycle", RBResourceManager.getImageResource("status_skip.gif"));

	/**
	 * The simulated variants get an italic font in initTable, which is what sets them apart
	 * visually from the plain status labels that use the same icons.
	 */
	public static final RBLabel LABEL_Success_Sim	 = new RBLabel("OK (Simulated)", RBResourceManager.getImageResource("status_ok.gif"));
	public static final RBLabel LABEL_Error_Sim 	 = new RBLabel("Error (Simulated)", RBResourceManager.getImageResource("status_error.gif"));
	public static final RBLabel LABEL_Cancelled_Sim  = new RBLabel("Cancelled (Simulated)", RBResourceManager.getImageResource("status_error.gif"));
	public static final RBLabel LABEL_Warning_Sim 	 = new RBLabel("Warning (Simulated)", RBResourceManager.getImageResource("status_warn.gif"));
	public static final RBLabel LABEL_Queued_Sim   	 = new RBLabel("Queued (Simulated)", RBResourceManager.getImageResource("status_queued.gif"));
	public static final RBLabel LABEL_Pending_Sim    = new RBLabel("Executing (Simulated)", RBResourceManager.getImageResource("status_cycle.gif"));
    public static final RBLabel LABEL_Cycle_Sim      = new RBLabel("Cycle (Simulated)", RBResourceManager.getImageResource("status_skip.gif"));

	/**
	 * Used in the Type column: LABEL_DB for entries whose cause type is exactly "DB", and
	 * LABEL_Sched for any other type; initTable sets both to show only their icon.
	 */
	public static final RBLabel LABEL_DB		 = new RBLabel("DB", RBResourceManager.getImageResource("datasource_db_plain.gif"));
	public static final RBLabel LABEL_Sched	     = new RBLabel("Sched", RBResourceManager.getImageResource("action_sleep_s.gif"));
    /**
     * Entries keyed by ID, filled by addRow; refreshTable clears it before each reload so it holds
     * only the rows currently in the table.
     */
    private HashMap causeEntries;
    private JScrollPane scrollPane;
    private JPanel tablePane;
    private JLabel header;    
    private JButton cancelQueue;
    private RBLabel headerLabel;
    private RBLabel queueLabel;
    private TsunamiConn tcon;
    /**
     * Holds the single details dialog while bDetailsOpen is true; the window listener sets it back
     * to null when the dialog closes.
     */
    private CauseLogEntryDialog logDetails;
    private LogViewer parent;
    private RBSortButtonRenderer renderer;
    private RBHeaderListener headerListener;

    /**
     * Constructor
     * 
     * @param tcon - TsunamiConn
     */
    public CauseLogView(TsunamiConn tcon, LogViewer parent)
    {
        this.tcon = tcon;
        this.parent = parent;
        causeEntries = new HashMap();
        logFilter = new CauseLogFilter();

        // Add components to panel
        initTable();
        // Must follow initTable: refresh dereferences renderer, table and headerListener, which
        // are null until initTable runs.
        refresh();
        setLayout(new BorderLayout());
        add(tablePane, BorderLayout.CENTER);        
    }

    /**
     * Override refresh method. Keeps track of sorted columns when refreshing.
     */
    @Override
    public void refresh() 
    {
    	// Save the number of the column to sort once refreshed.
    	int sortColumn = renderer.getLastSortColumn();
    	// The sort direction is read from the renderer state: state 2 counts as ascending and any
    	// other value as descending. The last sort column is -1 when no header has been clicked,
    	// and the re-sort step below is skipped in that case.
    	int sortState = renderer.getState(sortColumn);
    	boolean isAscending = true;
    	if (sortState == 2) {
    		isAscending = true;
    	}
    	else {
    		isAscending = false;
    	}
    	
    	// Save the highlighted entry
    	int selectEntryID = -1;
    	// Only the ID of the lead selected row is saved, because row indexes change once the table
    	// is rebuilt and re-sorted; -1 means nothing was selected.
    	if (table.getRowCount() > 0 && table.getSelectedRow() >= 0) {
    		DefaultTableModel model = (DefaultTableModel)table.getModel();
	        CauseLogEntry entry = (CauseLogEntry)model.getValueAt(table.getSelectedRow(), 0);
	        selectEntryID = entry.getId();
    	}
    	    	
        // Refresh
        refreshTable();
        // refreshTable adds rows in the order the server returns them, so the previous header sort
        // has to be applied again here.
        if (sortColumn != -1) {
	        headerListener.sort(sortColumn, isAscending);
        }
        
        // Reselect the highlighted entry.    
        selectEntryID(selectEntryID);
    }

    /**
     * Used when the underlying data has changed, as opposed to
     * the just the result set.
     */
    @Override
    public void fullRefresh()
    {
        // Same as refresh for this view; launchFilterFrame calls it after a filter change so that
        // the entries are fetched again with the new filter.
        refresh();
    }

    /**
     * Opens the details dialog for the selected entry, or loads the entry
     * into the dialog when it is already open.
     */
    @Override
    public void launchLogDetails()
    {
        // A selection is required; with no row selected, the method returns without opening
        // anything.
        int index = table.getSelectedRow();
		if (index < 0) {
			return;
		}
		DefaultTableModel model = (DefaultTableModel)table.getModel();
        CauseLogEntry entry = (CauseLogEntry)model.getValueAt(table.getSelectedRow(), 0);

        // Only one details dialog is kept: the first call creates it, and later calls load the
        // newly selected entry into the open dialog.
        if (!bDetailsOpen) {
            bDetailsOpen = true;
            logDetails = new CauseLogEntryDialog(entry, this, tcon, parent);
            logDetails.addWindowListener(new WindowAdapter()
	        {
	        	@Override
				public void windowClosing(WindowEvent e)
				{
	            	// Resetting both the flag and the reference here makes the next
	            	// launchLogDetails create a new dialog instead of reusing the closed one.
	            	bDetailsOpen = false;
	            	logDetails = null;
				}
	        });
        } else {
            logDetails.loadEntry(entry);
        }
    }

    @Override
    public void launchFilterFrame(TsunamiConn tcon) {
        // isChanged is checked as soon as the dialog constructor returns; the filter is replaced
        // and the table reloaded only when it reports a change.
        CauseLogFilterDialog lf = new CauseLogFilterDialog((CauseLogFilter)logFilter, tcon, parent);
        if (lf.isChanged()) {
            logFilter = lf.getLogFilter();
            fullRefresh();
        }
    }

	public void actionPerformed(ActionEvent event) {
	 	String id = event.getActionCommand();
 		// The command strings must match the popup menu item texts set in addPopup, because the
 		// menu items register this view as their listener.
 		if (id.equals("Details")) {
            launchLogDetails();
 		}
 		else if (id.equals("Cancel Queued Effects")) {
 		    // A Set holds the IDs, so each selected queued entry is sent only once. Selected rows
 		    // with any other status are skipped, so if no selected row has status 4 or 7 an empty
 		    // set is passed.
 		    Set<Integer> idSet = new HashSet<Integer>();

 			RBTableModel model = (RBTableModel)table.getModel();
			CauseLogEntry entry = null;

	        // All selected rows are checked, not only the lead row, so a multi-row selection
	        // cancels every queued effect among them.
	        int[] rows = table.getSelectedRows();
	        for (int i=0; i<rows.length; i++) {
	        	entry = (CauseLogEntry)model.getValueAt(rows[i], 0);
                // Status 4 and 7 mark effects that are still queued
                if (entry.getStatus() == 4 ||
                    entry.getStatus() == 7)
                {
	                idSet.add(entry.getId());
	            }
	        }

	        try {
	            // The table is reloaded only after a successful cancel; on an error the exception
	            // handlers below run and refresh is skipped.
	            tcon.cancelQueuedEffects(idSet);
	            refresh();
	        }
	        catch (AuthorizationException e) {
		        RBOptionPane.showMessageDialog(this, "You're not authorized to cancel this effect. Error reported:<br>" + e.getMessage(), "Not Authorized", RBOptionPane.ERROR_MESSAGE);
	        }
	        catch (ExpiredSessionException e) {
		        // When the session handler returns true, the whole action is repeated with the
		        // same event, which gathers the selected IDs again from the current selection.
		        if (RBException.handleExpiredSessionException(e, tcon)) {
		            actionPerformed(event);
		        }
	        }
	        catch (UnexpectedException e) {
	            RBException.handleGlobalError(e);	            
	        }

 			table.repaint();
 		}
	}

    /**
     * Init activity table
     */
    private void initTable()
    {
        // Column order matters: column 0 (Status) holds the entry object that the other methods
        // read back, and addRow must add its values in exactly this order.
        String columns[] = new String[]{"Status", "Time", "Project", "Rule", "Type", "Source", "Details"};
        // Column classes decide which default renderer the table uses; column 0 is declared as
        // RBLabel, and a renderer is also registered for CauseLogEntry, the type actually stored
        // there.
        RBTableModel model = new RBTableModel(new Class[] { RBLabel.class, String.class, String.class, String.class, JLabel.class, String.class, String.class });
        model.setColumnIdentifiers(columns);
        
        // Set the font to italic for the simulated cause labels
        LABEL_Success_Sim.setFont(LABEL_Success_Sim.getFont().deriveFont(Font.ITALIC));
        // Each simulated label gets an italic version of its current font. These labels are
        // static, so the call runs again every time a view is built.
        LABEL_Error_Sim.setFont(LABEL_Error_Sim.getFont().deriveFont(Font.ITALIC));
        LABEL_Cancelled_Sim.setFont(LABEL_Cancelled_Sim.getFont().deriveFont(Font.ITALIC));
        LABEL_Warning_Sim.setFont(LABEL_Warning_Sim.getFont().deriveFont(Font.ITALIC));
        LABEL_Queued_Sim.setFont(LABEL_Queued_Sim.getFont().deriveFont(Font.ITALIC));
        LABEL_Pending_Sim.setFont(LABEL_Pending_Sim.getFont().deriveFont(Font.ITALIC));
        LABEL_Cycle_Sim.setFont(LABEL_Pending_Sim.getFont().deriveFont(Font.ITALIC));
        
        // The Type column then shows just the DB or scheduler icon, which fits its 60 pixel
        // preferred width.
        LABEL_DB.setShowIconOnly(true);
        LABEL_Sched.setShowIconOnly(true);
        table = new JTable(model);

        // Set the sortable button renderer
        renderer = new RBSortButtonRenderer();
        TableColumnModel columnModel = table.getColumnModel();
        // Every column header uses the sort renderer; columns 0 to 5 get preferred widths, and the
        // last column (Details) keeps the default width.
        for( int i = 0; i < table.getColumnCount(); i++ )
        {
            TableColumn tableColumn = columnModel.getColumn( i );
            tableColumn.setHeaderRenderer(renderer);
            if (i == 0)
                tableColumn.setPreferredWidth(105);
            else if (i == 1) 
            	tableColumn.setPreferredWidth(160);
            else if (i == 2) 
            	tableColumn.setPreferredWidth(120);
            else if (i == 3) 
            	tableColumn.setPreferredWidth(120);
            else if (i == 4) 
            	tableColumn.setPreferredWidth(60);
            else if (i == 5) 
            	tableColumn.setPreferredWidth(150);
        }  
        
        // Set the custom cell renderer
        RBTableCellRenderer tcr = new RBTableCellRenderer();
        // One shared cell renderer is registered for every class the column model declares, plus
        // CauseLogEntry, so all cells are drawn the same way.
        table.setDefaultRenderer(ImageIcon.class, tcr);
        table.setDefaultRenderer(RBLabel.class, tcr);
        table.setDefaultRenderer(JLabel.class, tcr);
        table.setDefaultRenderer(CauseLogEntry.class, tcr);
        table.setDefaultRenderer(String.class, tcr);
        
        table.setShowGrid(false);        
        // Adds one pixel to the default row height, leaving room around the label icons.
        table.setRowHeight(table.getRowHeight()+1);
        table.addMouseListener(parent);
        
        // The header listener and the sort renderer are created as a pair; refresh uses the
        // renderer to read the last sort and the listener to apply it again.
        headerListener = new RBHeaderListener(table.getTableHeader(), renderer);
        table.getTableHeader().addMouseListener(headerListener);
        
        scrollPane = new JScrollPane(table);
        scrollPane.setColumnHeaderView(table.getTableHeader());
        scrollPane.getViewport().setBackground(Color.white);
        
        JPanel subTablePane = new JPanel(new BorderLayout());
        JPanel headerPanel = new JPanel(new BorderLayout());        
        headerPanel.setBorder(BorderFactory.createEmptyBorder(0,0,0,10));
        headerLabel = new RBLabel("");
        headerPanel.add(headerLabel, BorderLayout.WEST);
        
        JPanel queuedPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        cancelQueue = new JButton(RBResourceManager.getImageResource("status_queued_cancel.gif"));
        cancelQueue.setToolTipText("Cancel all queued effects");
        RBBevelBorder bevel = new RBBevelBorder(BevelBorder.RAISED);
        EmptyBorder border = new EmptyBorder(0, 0, 0, 0);
        cancelQueue.setBorder(bevel);
        cancelQueue.setBorderPainted(false);
        cancelQueue.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent event)
            {
                // Needs explicit confirmation; nothing is sent when the user picks anything other
                // than OK.
                if( RBOptionPane.showConfirmDialog(CauseLogView.this, "Are you sure you want to cancel ALL queued effects?", "Confimation Cancel Effects", RBOptionPane.OK_CANCEL_OPTION) == RBOptionPane.OK_OPTION){

                    try {    
                        // Passes null instead of an ID set; the dialog text and tooltip describe
                        // this as cancelling all queued effects, not only the selected ones.
                        tcon.cancelQueuedEffects(null);
                        refresh();
                    }
                    catch (AuthorizationException e) {
                        RBException.handleAuthorizationException(e);
                    }
                    catch (ExpiredSessionException e) {
                        if (RBException.handleExpiredSessionException(e, tcon)) {
                        	actionPerformed(event);
                        }
                    }
                    catch (UnexpectedException e) {
                        RBException.handleGlobalError(e);
                    }                    
                    
                }
            }
        });
        // Placeholder text only; refreshTable replaces it with the count from the server and
        // enables or disables the cancel button to match.
        queueLabel = new RBLabel("0 queued effect(s)", RBResourceManager.getImageResource("status_queued.gif"));
        queuedPanel.add(queueLabel);
        queuedPanel.add(Box.createRigidArea(new Dimension(3,0)));
        queuedPanel.add(cancelQueue);
        headerPanel.add(queuedPanel, BorderLayout.EAST);
        
        subTablePane.add(headerPanel, BorderLayout.NORTH);
        subTablePane.add(scrollPane, BorderLayout.CENTER);
        tablePane = new JPanel(new BorderLayout());
        tablePane.add(subTablePane, BorderLayout.CENTER);
        
        if (table.getRowCount() > 0) {
            table.setRowSelectionInterval(0,0);
        }
    }

    /**
     * Refresh activity log table
     */
    private void refreshTable()
    {
        try
        {
            int index = table.getSelectedRow();

            RBTableModel model = (RBTableModel)table.getModel();

            // Remove all table rows
            model.removeAll();

            // The lookup map is cleared together with the table rows so that neither keeps entries
            // left over from the previous load.
            causeEntries.clear();   // Clear the HashMap

            // Entries are fetched with the current filter on every refresh; when an exception is
            // thrown, the table stays empty and the header text is not updated.
            List<CauseLogEntry> list = tcon.getActivityLogEntries((CauseLogFilter) logFilter);            
            int logSize = list.size();

            for (Iterator i = list.iterator(); i.hasNext();) {
                CauseLogEntry causeLogEntry = (CauseLogEntry)i.next();
                addRow(causeLogEntry, false);
            }

            // Picks the singular form only for exactly one entry: 1 shows "(1 entry)", while 0 or
            // 5 show "(0 entries)" and "(5 entries)".
            if (logSize == 1) {
            	headerLabel.setText(" Activity Log (1 entry)");
            }
            else {
            	headerLabel.setText(" Activity Log (" + logSize + " entries)");
            }
            
            table.repaint();
            
            // The queued count is fetched separately from the list, so it does not depend on the
            // filter; a count of 0 disables the cancel-all button.
            int count = tcon.getQueuedEffectCount();
            queueLabel.setText(count + " queued effect(s)");
            if (count == 0) {
                cancelQueue.setEnabled(false);
            }
            else {
                cancelQueue.setEnabled(true);
            }          
        }
        catch (AuthorizationException e) {
            // Flags the error on the parent viewer so that it can see this view failed to load.
            RBOptionPane.showMessageDialog(RBMediator.getInstance().getRB(), "You are not authorized to view the activity log!", "Not Authorized", RBOptionPane.ERROR_MESSAGE);
            parent.setViewErrorOccured(true);
        }
        catch (ExpiredSessionException e) {
            // If the session is restored, the whole load is retried from the start; otherwise
            // every log frame for this connection is closed.
            if (RBException.handleExpiredSessionException(e, tcon)) {
            	refreshTable();
            }
            else {
                RBMediator.getInstance().closeLogFrames(tcon);
            }
        }
        catch (UnexpectedException e) {
            RBException.handleGlobalError(e);
            parent.setViewErrorOccured(true);
        }
    }

    /**
     * Adds a row to the activity log table
     * 
     * @param causeLogEntry - Cause entry
     * @param bAddToTop - True if add row to top, false add row to bottom         
     */
    private void addRow(CauseLogEntry causeLogEntry, boolean bAddToTop)
    {
        // Event time is shown as month/day/year and 24-hour time, down to seconds.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
       
        RBTableModel model = (RBTableModel) table.getModel();
        Vector data = new Vector();
        // Stores the entry itself, not a display value, in column 0 so that it can be read back
        // with getValueAt(row, 0).
        data.add(causeLogEntry);
        data.add(dateFormat.format(causeLogEntry.getEventTime()));
       
        if (causeLogEntry.getProjectName() == null)
            data.add("?");
        else            
            data.add(causeLogEntry.getProjectName());
       
        if (causeLogEntry.getRuleName() == null)
            data.add("?");
        else            
            data.add(causeLogEntry.getRuleName());
       
        // The type check is an exact, case-sensitive match on "DB"; any other cause type,
        // including a different case, is shown as a scheduler cause.
        if (causeLogEntry.getCauseType().equals("DB"))       
            data.add(LABEL_DB);
        else
            data.add(LABEL_Sched);

        // A DB cause with datasource "sales" and table "orders" shows "sales:orders"; if either
        // name is null, "?" is shown; any non-DB cause shows "Scheduler".
        if (causeLogEntry.getCauseType().equals("DB")) {
            if (causeLogEntry.getDatasourceName() != null && causeLogEntry.getTableName() != null) {
                data.add(causeLogEntry.getDatasourceName() + ":" + causeLogEntry.getTableName());
            } else {
                data.add("?");
            }
        }
        else {
            data.add("Scheduler");
        }
                
        // The Details column shows the action only for DB causes with a datasource name, even when
        // the table name is null; every other case adds an empty string.
        if (causeLogEntry.getCauseType().equals("DB")) {
            if (causeLogEntry.getDatasourceName() != null) {
                data.add(causeLogEntry.getAction());
            }
            else {
            	data.add("");
            }
        }
        else {
        	data.add("");
        }

        // refreshTable always passes false, so reloaded rows keep the order of the fetched list.
        if (bAddToTop)
            model.insertRow(0, data);
        else
            model.addRow(data);

        // Save in look up table
        causeEntries.put(causeLogEntry.getId(), causeLogEntry);
    }

    public CauseLogEntry gotoNextEntry()
    {
        // Moves the selection down by one row and returns the entry in that row; callers check
        // hasNextRow first, because a row index past the end is out of range for
        // setRowSelectionInterval.
        table.setRowSelectionInterval(table.getSelectedRow()+1, table.getSelectedRow()+1);
        RBTableModel model = (RBTableModel) table.getModel();
        CauseLogEntry entry = (CauseLogEntry) model.getValueAt(table.getSelectedRow(), 0);
        return entry;
    }

    public CauseLogEntry gotoPrevEntry()
    {
        table.setRowSelectionInterval(table.getSelectedRow()-1, table.getSelectedRow()-1);
        RBTableModel model = (RBTableModel) table.getModel();
        CauseLogEntry entry = (CauseLogEntry) model.getValueAt(table.getSelectedRow(), 0);
        return entry;
    }

    public boolean hasPrevRow()
    {
        // Only a selection on row 0 returns false; with no selection getSelectedRow is -1, so this
        // returns true.
        if (table.getSelectedRow() == 0) {
           return false;
        } else {
            return true;
        }
    }

    public boolean hasNextRow()
    {
        // For an empty table, the -1 from no selection equals getRowCount() - 1, so this returns
        // false; with rows present and nothing selected, it returns true.
        if (table.getSelectedRow() == (table.getRowCount() - 1)) {
           return false;
        } else {
            return true;
        }
    }

    @Override
    public void addPopup(int x, int y)
    {
        RBTableModel model = (RBTableModel) table.getModel();
        CauseLogEntry entry = null;
        boolean bQueuedEffect = false;
        
        // The cancel item is enabled as soon as one selected row has status 4 or 7; the loop stops
        // at the first match.
        int[] rows = table.getSelectedRows();
        for (int i=0; i<rows.length; i++) {
        	entry = (CauseLogEntry)model.getValueAt(rows[i], 0);
            if ((entry.getStatus() == 4) ||
                    (entry.getStatus() == 7)) 
            {
            	bQueuedEffect = true;
                break;
            }
        }

        JPopupMenu pMenu = new JPopupMenu();
        JMenuItem item;

        item = new JMenuItem("Details");
        item.addActionListener(this);
        pMenu.add(item);

        pMenu.addSeparator();

        item = new JMenuItem("Cancel Queued Effects");
        item.addActionListener(this);
        // The cancel item is always added to the menu, but stays disabled when no selected row
        // qualifies.
        if (!bQueuedEffect) item.setEnabled(false);
        pMenu.add(item);
        
        pMenu.show(table, x, y);
    }
	
}
