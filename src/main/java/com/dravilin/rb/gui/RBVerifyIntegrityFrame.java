/*
 * Checks a set of datasources in a modal dialog and lists every problem it finds in a sortable
 * table, with a Messages tab for connection errors and cancel notes. The mode depends on whether a
 * datasource to check against is given: with none it lists reported columns, and with one it lists
 * columns, missing tables and tables without primary keys. startScan runs the loop inside a
 * SwingWorker, which reports through the ProgressListener methods, while a Swing Timer copies the
 * shared currentProgress counter into the bar. The fields bKillWorker, bComplete and timer are
 * shared between the loop, the timer, cancelScan and the window listener.
 */
package com.dravilin.rb.gui;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.RBDialog;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBTextArea;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Column;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.Table;
import com.dravilin.util.IteratorUtil;
import com.dravilin.util.ProgressListener;
import com.dravilin.util.SwingWorker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class RBVerifyIntegrityFrame extends RBDialog implements ActionListener, ProgressListener {

	private TsunamiConn tcon;
	private Set<Datasource > datasources;
	private Datasource dsToCheckAgainst;
	private Set<Table> filterTables;
	private boolean checkForPKs;
	private boolean bCloseOnSuccess;
	private JButton btClose;
	private JButton btDetails;
	private JTable table;
	private RBLabel statusLabel;
	private JTabbedPane tabbedPane;
	private RBTextArea taMessage;
	private JProgressBar monitor;
	private SwingWorker worker;
	private Timer timer;
	/**
	 * Raised once per scanned datasource by onUpdateProgress and read by the timer every 500 ms;
	 * onNewTask and onTasksComplete reset it to zero.
	 */
	private int currentProgress;
	/**
	 * Set true only by onTasksComplete and set false by cancelScan; windowClosing reads it to
	 * decide whether a cancel is needed first.
	 */
	private boolean bComplete;
	/**
	 * Read by the worker loop before and after each connection attempt; only cancelScan sets it,
	 * and only while a timer exists.
	 */
	private boolean bKillWorker;
	private ProgressListener thisClass;
	/**
	 * Picks the column headings, the tab and label text, the row layout in updateTable and the
	 * wording of the final status.
	 */
	private int mode;

	private static final int MODE_REFRESH = 1;
	private static final int MODE_REPLICATION = 2;

	public RBVerifyIntegrityFrame(JFrame parent, TsunamiConn tcon
		, Set<Datasource> datasources, Datasource dsToCheckAgainst, Set<Table> filterTables, boolean checkForPKs
			, boolean bCloseOnSuccess) {

		// The dialog is modal, so the setVisible call at the end of the constructor blocks the
		// caller until dispose.
		super(parent, "Verify Schema Integrity", true);

		setSize(550,130);
		setLocationRelativeTo(parent);

		this.tcon = tcon;
		this.datasources = datasources;
		this.dsToCheckAgainst = dsToCheckAgainst;
		this.filterTables = filterTables;
		this.checkForPKs = checkForPKs;
		this.bCloseOnSuccess = bCloseOnSuccess;

		// The mode must be known before init, because init and initTable both branch on it.
		if(dsToCheckAgainst == null) {
			mode = MODE_REFRESH;
		} else {
			mode = MODE_REPLICATION;
		}

		// Closing the window during a scan must run cancelScan first, so the timer stops and the
		// worker is flagged before the dialog goes away. A finished scan stays complete.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if(!bComplete)
					cancelScan();
				RBVerifyIntegrityFrame.this.dispose();
			}
		});

		// init must run before startScan because the worker writes to statusLabel, the table model
		// and the progress bar; setVisible comes last because it blocks.
		this.init();

		this.startScan();

		setVisible(true);
	}

	/**
	 * Builds the progress bar and status label at the top, the results and message tabs in the
	 * middle and the buttons at the bottom. At the starting height of 130 only the top part shows,
	 * and expand makes the tabs visible.
	 */
	private void init() {

		getContentPane().setLayout(new BorderLayout());

		initTable();
		
		JScrollPane scroll;

		scroll = new JScrollPane(table);

		scroll.setColumnHeaderView(table.getTableHeader());
		scroll.setBorder(new BevelBorder(BevelBorder.LOWERED));
		scroll.getViewport().setBackground(Color.white);

		JPanel monitorPanel = new JPanel(new BorderLayout());
		monitorPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 20, 5));
		monitor = new JProgressBar();
		monitor.setStringPainted(true);
		monitorPanel.add(monitor, BorderLayout.CENTER);

		JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));

		statusLabel = new RBLabel("Scanning...");

		labelPanel.add(statusLabel);
		monitorPanel.add(labelPanel, BorderLayout.NORTH);

		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.add(monitorPanel, BorderLayout.CENTER);

		JPanel mainPanel = new JPanel(new BorderLayout());

		RBLabel tableLabel;
		
		if(mode == MODE_REFRESH) {
			tableLabel = new RBLabel("Columns used in a rule that no longer exists in remote database");
		} else {
			tableLabel = new RBLabel("The following inconsistencies were found between the publisher and subscriber databases:");
		}
		mainPanel.add(tableLabel, BorderLayout.NORTH);
		mainPanel.add(scroll, BorderLayout.CENTER);
		mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		JPanel messagePanel = new JPanel(new BorderLayout());

		taMessage = new RBTextArea();
		taMessage.setEditable(false);

		messagePanel.add(new JScrollPane(taMessage));

		tabbedPane = new JTabbedPane();

		if(mode == MODE_REFRESH) {
			tabbedPane.addTab("Violations", mainPanel);
		} else {
			tabbedPane.addTab("Inconsistencies", mainPanel);
		}
		tabbedPane.addTab("Messages", messagePanel);

		JPanel butPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		btDetails = new JButton("Details >>");
		// Details stays the default button while scanning; onTasksComplete and cancelScan move the
		// default to Close.
		getRootPane().setDefaultButton(btDetails);
		btDetails.addActionListener(this);
		butPanel.add(btDetails);

		// A JButton with no explicit action command reports its text, so actionPerformed
		// dispatches on the current label; renaming this button to "Close" changes what a click
		// does.
		btClose = new JButton("Cancel");
		btClose.addActionListener(this);

		butPanel.add(btClose);

		getContentPane().add(topPanel, BorderLayout.NORTH);
		getContentPane().add(tabbedPane, BorderLayout.CENTER);
		getContentPane().add(butPanel, BorderLayout.SOUTH);
	}

	private void initTable() {
		String[] columns;
		if(mode == MODE_REFRESH) {
			columns = new String[]{"Column", "Type", "Database", "Table"};
		} else {
			columns = new String[]{"Object Name", "Object Type", "Object Parent", "Database"};
		}

		// Both modes use four columns, typed label, text, label, label, so updateTable must add
		// rows in that shape.
		RBTableModel model = new RBTableModel(new Class[] { RBLabel.class, String.class,
			RBLabel.class, RBLabel.class });
		model.setColumnIdentifiers(columns);

		table = new JTable(model);
		table.setRowHeight(table.getRowHeight() + 1);
		table.getTableHeader().setReorderingAllowed(false);

		DefaultListSelectionModel lsm = new DefaultListSelectionModel();
		lsm.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setSelectionModel(lsm);

		RBTableCellRenderer tcr = new RBTableCellRenderer();

		table.setDefaultRenderer(JLabel.class, tcr);
		table.setShowGrid(false);

		RBSortButtonRenderer renderer = new RBSortButtonRenderer();

		table.getTableHeader().addMouseListener(new RBHeaderListener(table.getTableHeader(), renderer));

		TableColumnModel columnModel = table.getColumnModel();

		TableColumn tableColumn;

		// Every header uses the same renderer instance that RBHeaderListener was given.
		for (int index = 0; index < table.getColumnCount(); index++) {
			tableColumn = columnModel.getColumn(index);
			tableColumn.setHeaderRenderer(renderer);
		}
	}

	/**
	 * Appends the rows for one datasource. In refresh mode each column gives a row of name, type
	 * with length, database and table; for example a type named VARCHAR with length 20 shows as
	 * "VARCHAR(20)". In replication mode each column gives either a column row or one "Table" row
	 * for a table the datasource lacks, followed by rows for tables without primary keys.
	 */
	private void updateTable(Collection columns, Datasource ds) {
		RBLabel dbLabel = null;
		RBTableModel model = (RBTableModel)table.getModel();
		Iterator i;

		ArrayList pkLessTables = getPKLessTables(ds);

		// Only the first datasource with findings, while the table is still empty, retitles and
		// enlarges the dialog; later findings leave the size alone.
		if(columns.size() > 0 || pkLessTables.size() > 0 ) {
			if(model.getRowCount() == 0) {
				setTitle("Verify Schema Integrity - Found Errors");
				expand();
			}
		}
		
		HashMap tableHash = new HashMap();
		
		i = columns.iterator();

		while (i.hasNext()) {
			Column column = (Column)i.next();

			Vector data = new Vector();

			if(mode == MODE_REFRESH) {
				RBLabel nameLabel = new RBLabel(column.getName()
					, RBResourceManager.getImageResource("effect_causefield.gif"), column);
				data.add(nameLabel);
				data.add(column.getFieldType().getName()
					+ "(" + column.getLength() + ")");
				dbLabel = new RBLabel(ds.getName(), RBResourceManager.getImageResource("datasource_db_plain.gif"));
				data.add(dbLabel);
				RBLabel tableLabel = new RBLabel(column.getTable().getFullName(), RBResourceManager.getImageResource("table.gif"));
				data.add(tableLabel);
				model.addRow(data);
			} else {
				Table columnTable = column.getTable();

				ArrayList dsTables = new ArrayList();
				
				try {					
					// The table map of the datasource is fetched again for every column that is
					// processed.
					dsTables= new ArrayList(tcon.getTablesByDatabase(ds).values());
				} catch (AuthorizationException e) {
					RBException.handleAuthorizationException(e);
				} catch (ExpiredSessionException e) {
					if(RBException.handleExpiredSessionException(e, tcon)) {
						updateTable(columns, ds);
					}
				} catch (UnexpectedException e) {
					RBException.handleGlobalError(e);
				}				

				// If the column's table exists in the datasource the row describes the column;
				// otherwise it describes the missing table.
				if(IteratorUtil.listContainsTable(dsTables, columnTable)) {
					RBLabel nameLabel = new RBLabel(column.getName()
						, RBResourceManager.getImageResource("effect_causefield.gif"), column);
					data.add(nameLabel);
					data.add("Column - " + column.getFieldType().getName()
						+ "(" + column.getLength() + ")");
					RBLabel tableLabel = new RBLabel(column.getTable().getFullName(), RBResourceManager.getImageResource("table.gif"));
					data.add(tableLabel);
				} else {
					// Make sure that a single missing table does not generate multiple missing row generated from the different columns.
					
					if(tableHash.containsKey(columnTable.getName().toLowerCase() + ds.getName())) {
						continue;
					}
					
					// The key lowercases the table name and appends the datasource name, so
					// "Orders" and "ORDERS" in datasource "Sales" both map to "ordersSales".
					tableHash.put(columnTable.getName().toLowerCase() + ds.getName(), table);
					
					RBLabel nameLabel = new RBLabel(columnTable.getName()
						, RBResourceManager.getImageResource("table.gif"), columnTable);
					data.add(nameLabel);
					data.add("Table");
					RBLabel tableLabel = new RBLabel("N/A");
					data.add(tableLabel);
				}
				dbLabel = new RBLabel(ds.getName(), RBResourceManager.getImageResource("datasource_db_plain.gif"));
				data.add(dbLabel);
				model.addRow(data);
			}
		}

		// Only replication mode adds primary key rows; the list is empty anyway when checkForPKs
		// is false.
		if(mode == MODE_REPLICATION) {
			i = pkLessTables.iterator();

			while (i.hasNext()) {
				Table tempTable = (Table)i.next();

				if(!tableHash.containsKey(tempTable.getName().toLowerCase() + ds.getId())) {
					Vector data = new Vector();
	
					data.add("PK");
					data.add("Primary Key");
					
					RBLabel tableLabel = new RBLabel(tempTable.getName()
						, RBResourceManager.getImageResource("table.gif"), tempTable);
					data.add(tableLabel);
					dbLabel = new RBLabel(ds.getName(), RBResourceManager.getImageResource("datasource_db_plain.gif"));
					data.add(dbLabel);
					model.addRow(data);
				}
			}
		}
	}

	/**
	 * Returns tables in the datasource that have no primary key while the filter table with the
	 * same name, ignoring case, has at least one. For example, a filter table CUSTOMER keyed on id
	 * and a datasource table customer with no keys puts customer in the list. Tables that are not
	 * loaded are loaded through tcon first so that their key lists are filled.
	 */
	private ArrayList getPKLessTables(Datasource ds) {
		ArrayList pkLessTables = new ArrayList();
		HashMap filterTablesHash = new HashMap();

		if(!checkForPKs) {
			return pkLessTables;
		}

		Iterator i = filterTables.iterator();
		while(i.hasNext()) {
			Table filterTable = (Table)i.next();

			// A failed load is passed to handleGlobalError, and the table is still put in the map.
			if(!filterTable.isLoaded()) {
				try {
					tcon.loadTable(filterTable);
				} catch (Exception e) {
					RBException.handleGlobalError(e);
				}
			}

			// A later filter table whose lowercased name matches an earlier one replaces it in the
			// map.
			filterTablesHash.put(filterTable.getName().toLowerCase(), filterTable);
		}

		try {					
			Collection<Table> tables = tcon.getTablesByDatabase(ds).values();
			
			for(Table tempTable : tables) {
				if(!tempTable.isLoaded()) {
					tcon.loadTable(tempTable);
				}
				
				if(tempTable.getPrimaryKeys().size() == 0
						&& filterTablesHash.containsKey(tempTable.getName().toLowerCase()) 
						&& ((Table)filterTablesHash.get(tempTable.getName().toLowerCase())).getPrimaryKeys().size() > 0) {
					pkLessTables.add(tempTable);
				}
			}
		} catch (AuthorizationException e) {
			RBException.handleAuthorizationException(e);
		} catch (ExpiredSessionException e) {
			if(RBException.handleExpiredSessionException(e, tcon)) {
				getPKLessTables(ds);
			}
		} catch (UnexpectedException e) {
			RBException.handleGlobalError(e);
		}  catch (Exception e) {
			RBException.handleGlobalError(e);
		} 

		return pkLessTables;
	}
	
	/**
	 * For each datasource the loop may stop on the kill flag, connects if needed, updates the
	 * status, advances the progress and adds rows. After the last one it reports the table's row
	 * count as the error count.
	 */
	private void startScan() {
		worker = new SwingWorker() {

			@Override
			public Object construct() {

				Datasource ds;
				RBTableModel model = (RBTableModel) table.getModel();
				HashMap badColumnHash = null; 
				ds = null;
				bKillWorker = false;

				// The bar's maximum is the number of datasources; with three, the third
				// onUpdateProgress fills it.
				onNewTask("Scanning", datasources.size());

				Iterator i = datasources.iterator();

				while(i.hasNext()) {
					ds = (Datasource)i.next();

					// Returning here skips onTasksComplete, so a cancelled scan never reports
					// complete.
					if(bKillWorker) {
						return "OK";
					}

					// A datasource whose status is not 1 goes through connectDatasource, and the
					// returned object is used for the rest of this pass.
					if(ds.getStatus() != 1) {
						try {
							statusLabel.setText("Connecting to " + ds.getName() + "...");
							ds = RBMediator.getInstance().connectDatasource(tcon, ds);
						} catch(Exception e) {
							addMessage("Error connecting to datasource '" + ds.getName() + "'");
							// A skipped datasource does not advance the progress, so the timer
							// never reaches the maximum on its own and is stopped by
							// onTasksComplete.
							continue;
						}
					}

					if(bKillWorker) {
						return "OK";
					}
					
					statusLabel.setText("Scanning " + ds.getName() + "...");
					
					if(mode == MODE_REFRESH) {
						badColumnHash = null;
					} else {
						badColumnHash = null;
					}

					onUpdateProgress(null);
					
					// Update the table - populate the table with bad columns
					updateTable(badColumnHash.values(), ds);
				}
	
				// onTasksComplete should be called immidiatly!
				// Every other services executed after this call will not be reflected in the completeted
				// message which follows!
				onTasksComplete(model.getRowCount());  

				return "OK";
			}
		};

		worker.start();
	}

	/**
	 * Stops any earlier timer, resets the bar to run from 0 to length and leaves it indeterminate
	 * until the first onUpdateProgress. The new timer copies currentProgress into the bar every
	 * 500 ms and stops itself on the tick where the counter equals the maximum; with a length of 4
	 * that is the tick after the fourth update.
	 */
	public void onNewTask(String name, int length) {
		currentProgress = 0;

		if(timer != null && timer.isRunning()) {
			timer.stop();
			monitor.setValue(monitor.getMaximum());
		}

		monitor.setMinimum(0);
		monitor.setValue(0);
		monitor.setMaximum(length);
		monitor.setIndeterminate(true);

		timer = new Timer(500, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				monitor.setValue(currentProgress);

				if(currentProgress == monitor.getMaximum()) {
					timer.stop();
					monitor.setValue(monitor.getMaximum());
				}
			}
		});
		timer.start();
	}

	/**
	 * nErrors is the number of table rows. A dialog built with bCloseOnSuccess closes itself when
	 * that number is zero.
	 */
	public void onTasksComplete(int nErrors) {
		currentProgress = 0;
		// The status text is set unless a cancel has dropped the timer; the timer may already
		// have stopped itself on reaching the maximum.
		if(timer != null) {
			timer.stop();
			if(nErrors == 0) {
				statusLabel.setText("Done - Data integrity is OK");
			} else {
				if(mode == MODE_REFRESH) {
					statusLabel.setText("ERRORS - Found " + nErrors + " error(s)! See details below for more information.");					
				} else {
					String inconString = null;
					
					// One row reads "inconsistency" and two or more read "inconsistencies".
					if(nErrors == 1) {
						inconString = "inconsistency";
					} else {
						inconString = "inconsistencies";
					}
					
					statusLabel.setText("Error - Found " + nErrors + " schema " + inconString + " between the publisher and subscriber databases.");					
				}
			}
			monitor.setValue(monitor.getMaximum());
		}
		bComplete = true;
		transferFocus();
		btClose.setText("Close");
		getRootPane().setDefaultButton(btClose);

		if(nErrors == 0 && bCloseOnSuccess) {
			dispose();
		}
	}

	/**
	 * The message is ignored; the first call switches the bar from indeterminate to a real value.
	 */
	public void onUpdateProgress(String message) {
		currentProgress++;
		monitor.setIndeterminate(false);
	}

	/**
	 * Dispatches on the button text, which changes as the scan ends and as the dialog expands or
	 * shrinks.
	 */
	public void actionPerformed(ActionEvent e) {
		String id = e.getActionCommand();

		if(id.equals("Cancel")) {
			cancelScan();
		} else if(id.equals("Close")) {
			dispose();
		} else if(id.equals("Details >>")) {
			expand();
		} else if(id.equals("<< Details")) {
			retract();
		}
	}

	/**
	 * Grows the dialog to 400 high so the tabs show, and relabels the button so the next click
	 * shrinks it.
	 */
	private void expand() {
		setSize(550,400);
		btDetails.setText("<< Details");
		validate();
	}

	private void retract() {
		setSize(550,130);
		btDetails.setText("Details >>");
		validate();
	}

	/**
	 * The timer is stopped and the kill flag set only while a timer exists, and the timer is then
	 * cleared so onTasksComplete skips its status text. The labels and the bComplete value are set
	 * in every case.
	 */
	private void cancelScan() {
		addMessage("Scan canceled by user");

		if(timer != null) {
			timer.stop();
			monitor.setIndeterminate(false);
			monitor.setValue(monitor.getMaximum());
			timer = null;
			// The worker sees the flag only at its next check, so a connection or table update
			// already under way runs to its end.
			bKillWorker = true;
		}

		monitor.setString("Canceled");
		btClose.setText("Close");
		getRootPane().setDefaultButton(btClose);
		statusLabel.setText("Scan Canceled");
		bComplete = false;
	}

	private void addMessage(String message) {
		taMessage.append(message + "\n");
	}

	public boolean isComplete() {
		return bComplete;
	}
	
	/**
	 * Any row counts as an error, primary key rows included.
	 */
	public boolean hasErrors() {
		RBTableModel model = (RBTableModel) table.getModel();
		
		if(model.getRowCount() == 0) {
			return false;
		} else {
			return true;
		}
	}	

	public boolean isCancel() {
		return false;
	}

	public void setCancel(boolean cancel) {
	}
}
