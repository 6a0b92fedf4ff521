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
import com.dravilin.rbservice.model.log.SystemsLogEntry;
import com.dravilin.rbservice.model.log.SystemsLogFilter;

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
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Log table view for system log entries. Column 0 of each row holds the SystemsLogEntry itself,
 * and the details and navigation methods read it back from there. systemsEntries maps entry id to
 * entry so an incremental refresh can skip rows already shown.
 */
public class SystemsLogView extends LogView implements ActionListener
{
    public static final RBLabel LABEL_Info = new RBLabel("Information",
        RBResourceManager.getImageResource("status_info.gif"));

    public static final RBLabel LABEL_Debug = new RBLabel("Information",
        RBResourceManager.getImageResource("status_info.gif"));

    public static final RBLabel LABEL_Error = new RBLabel("Error",
        RBResourceManager.getImageResource("status_error.gif"));

    public static final RBLabel LABEL_Warning = new RBLabel("Warning",
        RBResourceManager.getImageResource("status_warn.gif"));

    private HashMap systemsEntries;

    private JScrollPane scrollPane;

    private JPanel tablePane;

    private JLabel header;

    private RBLabel headerLabel;

    private TsunamiConn tcon;

    private SystemsLogEntryDialog logDetails;

    private LogViewer parent;

    /**
     * Create a log view from the given description
     */
    public SystemsLogView(TsunamiConn tcon, LogViewer parent)
    {
        // Initialize resources
        this.tcon = tcon;
        this.parent = parent;
        // The id map and filter must exist before refreshTable runs. initTable must also run
        // before it, because refreshTable reads the table and tablePane is built there.
        systemsEntries = new HashMap();
        logFilter = new SystemsLogFilter();

        // Construct the layout
        initTable();
        refreshTable();
        setLayout(new BorderLayout());
        add(tablePane, BorderLayout.CENTER);
    }

    /**
     * Refresh the view but only get entries since last retrieval.
     */
    public void refresh()
    {
        lightRefreshTable();
    }

    /**
     * Full refresh, get all the entries in tcon for this log view.
     */
    public void fullRefresh()
    {
        refreshTable();
    }
    
    /**
     * Launches a task to bring up the details dialog for
     * the selected row on the table.
     */
    public void launchLogDetails()
    {
        int index = table.getSelectedRow();
        if(index < 0)
            return;

        DefaultTableModel model = (DefaultTableModel)table.getModel();
        SystemsLogEntry entry =
            (SystemsLogEntry)model.getValueAt(table.getSelectedRow(), 0);

        // Open the details dialog, or reuse it if it is already open
        if(!this.bDetailsOpen)
        {
            this.bDetailsOpen = true;
            logDetails = new SystemsLogEntryDialog(entry, parent, this);
            logDetails.addWindowListener(new WindowAdapter()
            { public void windowClosed(WindowEvent e)
                { bDetailsOpen = false; }
              // dispose() on closing makes windowClosed fire, which clears bDetailsOpen. Without
              // it, a dialog that only hides would leave the flag set, and later calls would reuse
              // a dialog that is not shown.
              public void windowClosing(WindowEvent e)
                { logDetails.dispose();  }
            } );
        }
        else
        {
            logDetails.loadEntry(entry);
        }
    }

    /**
     * Launch the filtering dialog.
     */
    public void launchFilterFrame(TsunamiConn tcon)
    {
        SystemsLogFilterDialog lf = new SystemsLogFilterDialog(
            (SystemsLogFilter)logFilter, tcon, parent);
        // Only a changed filter replaces logFilter. The full refresh is needed because the
        // incremental refresh never removes rows that the new filter excludes.
        if(lf.isChanged())
        {
            logFilter = lf.getLogFilter();
            fullRefresh();
        }
    }

    /**
     * actionPerformed Interface method
     *
     * @param event Action Event
     */
    public void actionPerformed(ActionEvent event)
    {
        String id = event.getActionCommand();

        // The command is the menu item text set in addPopup, so the two strings must match.
        if( id.equals("Details") )
        {
            this.launchLogDetails();
        }
    }

    /**
     * Initialize the table that contains the information.
     */
    private void initTable()
    {
        // Initialize the table columns
        String[] columns =
            { "Type", "System", "Time", "Message", "Misc" };
        RBTableModel model = new RBTableModel(new Class[] {
            RBLabel.class, String.class, String.class, String.class, String.class});
        model.setColumnIdentifiers(columns);
        this.table = new JTable(model);

        // Ok, now attach a button renderer to each column so we
        // get fancy headings that sort.
        RBSortButtonRenderer renderer = new RBSortButtonRenderer();
        TableColumnModel columnModel = table.getColumnModel();
        for( int index = 0; index < table.getColumnCount(); index++ )
        {
            TableColumn tableColumn = columnModel.getColumn(index);
            tableColumn.setHeaderRenderer(renderer);
        }

        // Have to make sure the table selector is set properly
        DefaultListSelectionModel lsm = new DefaultListSelectionModel();
        // Details and prev/next navigation work on one selected row, so multi-select is turned
        // off.
        lsm.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setSelectionModel(lsm);

        // Change the table renderer
        RBTableCellRenderer tcr = new RBTableCellRenderer();
        table.setDefaultRenderer(RBLabel.class, tcr);

        // Get rid of the grid line under the cell interactions
        table.setShowGrid(false);
        table.setRowHeight(table.getRowHeight() + 1);
        // The parent LogViewer receives mouse events from the table.
        table.addMouseListener(parent);
        
        // Make sure the table headers are attached.
        table.getTableHeader().addMouseListener(new RBHeaderListener( table.getTableHeader(), renderer ));

        // Now build the scroll pane
        scrollPane = new JScrollPane(table);
        scrollPane.setColumnHeaderView(table.getTableHeader());
        scrollPane.getViewport().setBackground(Color.white);

        // Create the Table Panel for Table Info
        JPanel subTablePane = new JPanel(new BorderLayout());
        headerLabel = new RBLabel("");
        JPanel headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        headerPanel.add(headerLabel);
        headerPanel.add(Box.createRigidArea(new Dimension(20,20)));
        subTablePane.add(headerPanel, BorderLayout.NORTH);
        subTablePane.add(scrollPane, BorderLayout.CENTER);
        tablePane = new JPanel(new BorderLayout());
        tablePane.add(subTablePane, BorderLayout.CENTER);

        if(table.getRowCount() > 0)
            table.setRowSelectionInterval(0, 0);
    }

    /**
     * Refresh the log file by only obtaining the new log entries
     * and only adding those into the table.
     */
    private void lightRefreshTable()
    {
        try
        {
            RBTableModel model = (RBTableModel)this.table.getModel();

            // Add new server data
            List<SystemsLogEntry> list = tcon.getSystemsLogEntries((SystemsLogFilter)logFilter);
            // Walks the list backwards and inserts each new entry at row 0, so new entries keep
            // the server's order above the existing rows. For a list [A, B, C] that are all new, C
            // goes in first, then B, then A, giving A, B, C at the top.
            for (int i = list.size() - 1; i >= 0; i--)
            {
                SystemsLogEntry systemsLogEntry = list.get(i);
                // Entries are matched only by id. Rows already shown are never updated or removed
                // here, so a refresh after a filter change has to use refreshTable.
                if(!systemsEntries.containsKey(systemsLogEntry.getId()))
                    addRow(systemsLogEntry, true);
            }

            // The count comes from the model, not the fetched list, because the table keeps older
            // rows that the fetch may not return again.
            int rowCount = model.getRowCount();
            if(rowCount == 1)
                this.headerLabel.setText(" Systems  Log (1 entry)");
            else
                this.headerLabel.setText(" Systems Log (" + rowCount + " entries)");
            this.table.repaint();
        }
        catch (AuthorizationException e)
        {
            // Tell the user they aren't authorized
            RBOptionPane.showMessageDialog(
                RBMediator.getInstance().getRB(),
                "You are not authorized to view the system log!",
                "Not Authorized", JOptionPane.ERROR_MESSAGE);

            // Notify parent object that error occured
            this.parent.setViewErrorOccured(true);
        }
        catch (ExpiredSessionException e)
        {
            // Retries only when the session handler reports success. Each retry that hits another
            // expired session goes through this handler again.
            if(RBException.handleExpiredSessionException(e, tcon))
                lightRefreshTable();
            else
                RBMediator.getInstance().closeLogFrames(tcon);
        }
        catch (UnexpectedException e)
        {
            RBException.handleGlobalError(e);
            // Notify parent object that error occured
            this.parent.setViewErrorOccured(true);
        }
    }

    /**
     * Step through in an iterative fashion, adding all the rows to
     * the data set.
     */
    private void refreshTable()
    {
        try
        {
            // Get some old configuration data.
            int oldHi = this.table.getSelectedRow();

            // Change table parameters
            RBTableModel model = (RBTableModel)this.table.getModel();

            // Clear data
            model.removeAll();
            this.systemsEntries.clear();

            // Now the new data.
            List<SystemsLogEntry> list = tcon.getSystemsLogEntries((SystemsLogFilter) this.logFilter);
            int logSize = list.size();
            for(Iterator i = list.iterator(); i.hasNext();)
            {
                SystemsLogEntry systemsLogEntry = (SystemsLogEntry)i.next();
                addRow(systemsLogEntry, false);
            }

            // Set what is appropriate
            if(logSize == 1)
                this.headerLabel.setText(" Systems  Log (1 entry)");
            else
                this.headerLabel.setText(" Systems Log (" + logSize + " entries)");
            this.table.repaint();

            // Selection is restored by index, not by entry. After a reload the same index may show
            // a different entry. An out-of-range index falls back to row 0, and an empty table is
            // left with no selection.
            if(oldHi >= 0 && oldHi < this.table.getRowCount())
                this.table.setRowSelectionInterval(oldHi, oldHi);
            else if(this.table.getRowCount() > 0)
                this.table.setRowSelectionInterval(0, 0);
        }
        catch (AuthorizationException e)
        {
            // Tell the user they aren't authorized
            RBOptionPane.showMessageDialog(
                RBMediator.getInstance().getRB(),
                "You are not authorized to view the system log!",
                "Not Authorized", JOptionPane.ERROR_MESSAGE);

            // Notify parent object that error occured
            this.parent.setViewErrorOccured(true);
        }
        catch (ExpiredSessionException e)
        {
            // The model and id map are already cleared at this point. The light refresh therefore
            // re-adds every fetched entry, in the same order a full load would give.
            if(RBException.handleExpiredSessionException(e, tcon))
                lightRefreshTable();
            else
                RBMediator.getInstance().closeLogFrames(tcon);
        }
        catch (UnexpectedException e)
        {
            RBException.handleGlobalError(e);
            // Notify parent object that error occured
            this.parent.setViewErrorOccured(true);
        }
    }

    /**
     * Add a new row into the table
     * @param systemsLogEntry The entry to add
     */
    private void addRow(SystemsLogEntry systemsLogEntry,
                        boolean bAddToTop)
    {
        SimpleDateFormat dateFormat =
            new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        RBTableModel model = (RBTableModel)this.table.getModel();
        Vector data = new Vector();
        data.add(systemsLogEntry);
        data.add(systemsLogEntry.getSystem());
        data.add(dateFormat.format(systemsLogEntry.getEventTime()));
        data.add(systemsLogEntry.getMessage());
        // A null extra field is shown as an empty string.
        if(systemsLogEntry.getExtra1() != null)
            data.add(systemsLogEntry.getExtra1());
        else
            data.add("");

        if(bAddToTop)
            model.insertRow(0, data);
        else
            model.addRow(data);
        // A duplicate id replaces the earlier map entry, but the earlier row stays in the table.
        this.systemsEntries.put(systemsLogEntry.getId(), systemsLogEntry);
    }

    /**
     * @return Returns the next systems entry
     */
    public SystemsLogEntry gotoNextEntry()
    {
        // Call only when hasNextRow() is true. Past the last row, JTable rejects the index with
        // IllegalArgumentException. With no selection, getSelectedRow() is -1, so this selects row
        // 0.
        this.table.setRowSelectionInterval(table.getSelectedRow() + 1,
                                           table.getSelectedRow() + 1);
        RBTableModel model = (RBTableModel)this.table.getModel();
        SystemsLogEntry entry =
            (SystemsLogEntry)model.getValueAt(
                table.getSelectedRow(), 0);
        return entry;
    }

    /**
     * @return Returns the previous systems entry
     */
    public SystemsLogEntry gotoPrevEntry()
    {
        // Call only when hasPrevRow() is true. From row 0, or with no selection, the index goes
        // negative and JTable rejects it.
        this.table.setRowSelectionInterval(table.getSelectedRow() - 1,
                                           table.getSelectedRow() -1);
        RBTableModel model = (RBTableModel)this.table.getModel();
        SystemsLogEntry entry =
            (SystemsLogEntry)model.getValueAt(
                table.getSelectedRow(), 0);
        return entry;
    }

    public boolean hasPrevRow()
    {
        // With no selection, getSelectedRow() is -1, so this returns true.
        if(table.getSelectedRow() == 0)
            return false;
        return true;
    }

    public boolean hasNextRow()
    {
        // With no selection on an empty table, both sides are -1, so this returns false.
        if(table.getSelectedRow() == table.getRowCount() - 1)
            return false;
        return true;
    }

    public void addPopup(int x, int y)
    {
 		// Create simple popup menu
		JPopupMenu pMenu = new JPopupMenu();

		// Add details entry
        JMenuItem item = new JMenuItem("Details");
        item.addActionListener(this);
        pMenu.add(item);

		// Add seperator
		pMenu.addSeparator();

		// Add help entry
		JMenuItem help = new JMenuItem("Help");
		pMenu.add(help);
		
		// Put it in place
		pMenu.show(table, x, y);
    }

}
