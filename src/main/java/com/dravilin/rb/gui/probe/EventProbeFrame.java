package com.dravilin.rb.gui.probe;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBHeaderListener;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.RBSortButtonRenderer;
import com.dravilin.rb.gui.RBWorker;
import com.dravilin.rb.gui.Sortable;
import com.dravilin.rb.gui.control.RBDialogNew;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.layout.TableLayout;
import com.dravilin.rb.gui.menu.menuaction.probe.EventProbeRefreshListAction;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.IntegrityException;
import com.dravilin.rbservice.exception.LicenseException;
import com.dravilin.rbservice.exception.LockException;
import com.dravilin.rbservice.exception.ProbeException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.EventProbeProject;
import com.dravilin.rbservice.model.Lock;
import com.dravilin.rbservice.model.ProbeRecording;
import com.dravilin.rbservice.model.Table;
import com.dravilin.rbservice.model.log.CauseLogEntry;
import com.dravilin.rbservice.model.log.CauseLogFilter;
import com.dravilin.rbservice.model.log.CauseLogRow;
import com.dravilin.util.SwingWorker;
import com.dravilin.util.Trace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A JDialog used to configure and monitor an event probe project.
 * 
 */
public class EventProbeFrame extends RBDialogNew {

	// constants
	private static final int STARTING_FRAME_WIDTH = 750;
	private static final int STARTING_FRAME_HEIGHT = 500;
	
	/**
	 * The divider location between the recording table and the event table.
	 */
	private static final int STARTING_DIVIDER_LOCATION = 230;
	
	private static final String NO_RECORDING_MESSAGE = "No Active Recording";
	
	/**
	 * The event probe associated with this frame.
	 */
	private EventProbeProject probe;
	
	/**
	 * Manages the activation and deactivation of probes on 
	 * the server on an as-needed basis.
	 */
	private ProbeActivationManager activationManager;
	
	/**
	 * The recording that this probe frame is showing events for.
	 */
	private ProbeRecording currentRecording;
	
	/**
	 * The recording still running, if any. It controls Record/Stop enabling and may differ from
	 * the recording being viewed.
	 */
	private ProbeRecording activeRecording;
	
	/**
	 * Seconds between automatic refreshes; 0 or less turns them off. The auto-refresh worker reads
	 * it on every cycle.
	 */
	private int refreshInterval;
	private SwingWorker autoRefreshThread;
	/**
	 * Target of rename and delete. It is usually the table selection, but a right-click sets it to
	 * the clicked row while the popup is open.
	 */
	private ProbeRecording selectedRecording;
	
	// ACTIONS
	private PropertiesAction propertiesAction;
	private CloseAction closeAction;
	private RecordAction recordAction;
	private StopAction stopAction;
	private RefreshAction refreshAction;
	private ToggleDetailsAction toggleDetailsAction;
	private DeleteRecordingAction deleteRecordingAction;
	private RenameRecordingAction renameRecordingAction;
	
	// TOOLBAR / MENU
	private JButton bRecord;
	private JButton bStop;
	private JButton bRefresh;
	private JButton bProperties;
	private JComboBox comboRefreshInterval;
	private JMenuItem stopItem;
	private JMenuItem recordItem;
	private JMenuItem toggleDetailsItem;
	
	private JMenuItem deleteRecordingItem;
	private JMenuItem renameRecordingItem;
	private JPopupMenu recordingContextMenu;
	
	// RECORDING TABLE
	private RecordingTableModel recordingTableModel;
	private JTable recordingTable;
	private JScrollPane recordingPane;
	
	// EVENT TABLE
	private EventTableModel eventTableModel;
	private JTable eventTable;
	private JScrollPane eventPane;
	private EventDetailDialog eventDetailDialog;
	
	// EMPTY PANEL
	private JPanel noRecordingPanel;
	
	// GLOBAL LAYOUT
	private JSplitPane probePane;
	 
	
	/**
	 * Constructor.
	 * Constructs an EventProbeFrame for the given event probe project.
	 * 
	 * @param <code>probe<code> The event probe that this probe frame is associated with.
	 */
	public EventProbeFrame(EventProbeProject probe, TsunamiConn tcon) {
		super(RBMediator.getInstance().getRB(), "Event Probe", tcon, true, false);
		this.probe = probe;
		// This manager is built for this probe object. updateProbe builds a new one whenever the
		// server returns a replacement probe.
		activationManager = new ProbeActivationManager(this, tcon, probe);
		currentRecording = null;
		init();
		// The inherited OK and Cancel buttons stay disabled. Closing goes through close(), which
		// asks dialogClosing.
		this.ok.setEnabled(false);
		this.cancel.setEnabled(false);
		// Because of the short-circuit, load runs only once the lock is held. A failure of either
		// stops the auto-refresh that init started and disposes the frame without showing it.
		// releaseProbe follows setVisible, so the lock is kept for as long as setVisible blocks.
		if(!lockProbe() || !load()) {
			setRefreshInterval(0);
			this.dispose();
		} else {
			setLocationRelativeTo(getParent());
			setVisible(true);
			releaseProbe();
		}
	}
	
	/**
	 * Initialize this frame's UI components.
	 */
	private void init() {
		
		// initialize actions
		initActions();
		
		//initialize the menu bar
		setupMenuBar();
		
		// initialize context menus
		setupContextMenus();
		
		// initialize the control panel
		JPanel controlPanel = initControlPanel();
		
		// initialize recording table and related components
		setupRecordingTable();
		
		// initialize event table and related components
		setupEventTable();
		
		// initialize event detail dialog
		setupEventDetailDialog();
		
		// initialize the no recording panel
		setupNoRecordingPanel();
		
		// initialize UI components
		probePane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, recordingPane, eventPane) {
			// Left empty so the split pane never snaps the divider back to the components'
			// preferred sizes. The divider stays where setDividerLocation or the user put it.
			public void resetToPreferredSizes() {
				// do nothing
			}
		};
		probePane.setOneTouchExpandable(true);
		probePane.setLastDividerLocation(0);
		probePane.setDividerLocation(STARTING_DIVIDER_LOCATION);
		probePane.setBorder(BorderFactory.createEmptyBorder(0, 5, 4, 4));
		
		// add components to this frame
		setLayout(new BorderLayout());
		add(controlPanel, BorderLayout.NORTH);
		add(probePane, BorderLayout.CENTER);
		
		// Build order matters here. Actions exist before the menus and buttons built from them,
		// and the event table exists before the detail dialog that reads it. updateUI here needs
		// every button, menu item and the split pane. With no recording set yet, Record starts
		// enabled and Stop disabled.
		updateUI();
		// Selecting index 2 fires the item listener, which calls setRefreshInterval(15) and starts
		// auto-refresh. The adds above fire nothing because the listener is attached after them.
		// Indexes map to: 0 off, 1 = 5 s, 2 = 15 s, 3 = 30 s, 4 = 60 s.
		comboRefreshInterval.setSelectedIndex(2);
		
		// initial size
		this.setSize(new Dimension(STARTING_FRAME_WIDTH, STARTING_FRAME_HEIGHT));
		
	}
	
	/**
	 * Loads this frame's related probe instance if needed and fills 
	 * the recording list.
	 * @return Returns true if the probe was loaded, false otherwise.
	 */
	private boolean load() {
		
		// load the probe and update related UI components
		try {
			if(!probe.isLoaded()) {
				this.probe = tcon.loadEventProbeProject( probe );
			}
		} catch(ExpiredSessionException ex) {
			if(RBException.handleExpiredSessionException(ex, tcon)) {
				// After the session is renewed the whole load is retried. A later expiry asks for
				// renewal again, and each retry is a recursive call.
				return load();
			} else {
				JOptionPane.showMessageDialog(
						this,
						"The probe could not be loaded.",
						"Load Failed",
						JOptionPane.ERROR_MESSAGE);
				Trace.error("Probe load failed.", ex);
				return false;
			}
		} catch(Exception ex) {
			JOptionPane.showMessageDialog(
					this,
					"The probe could not be loaded.",
					"Load Failed",
					JOptionPane.ERROR_MESSAGE);
			Trace.error("Probe load failed.", ex);
			return false;
		}
		
		recordingTableModel.loadRecordingsFromProbe(probe);
		
		// set current recording if possible
		if(probe.getProbeRecordings().size() > 0) {
			// The first recording in the probe's set is taken as the latest, the same order the
			// table model keeps with new recordings at row 0. A recording without a stop time is
			// still running, so it is also made active.
			ProbeRecording latestRecording = (ProbeRecording)probe.getProbeRecordings().iterator().next();
			selectedRecording = latestRecording;
			setCurrentRecording(latestRecording);
			if(latestRecording.getStopTime() == null) {
				setActiveRecording(latestRecording);
			}
		}
		
		return true;
	}
	
	private boolean lockProbe() {
		try {
			// An existing lock held by this user is reused. The probe list is refreshed only when
			// a new lock was taken.
			if(!lockHeld()) {
				tcon.acquireLock(probe);
				EventProbeRefreshListAction action = new EventProbeRefreshListAction();
				action.simulateActionPerformed(tcon, probe);
			}
			return true;
		} catch(ExpiredSessionException ex) {
			if(RBException.handleExpiredSessionException(ex, tcon)) {
				return lockProbe();
			} else {
				JOptionPane.showMessageDialog(
					this,
					"The probe could not be locked and cannot be used.",
					"Locking Failure", JOptionPane.ERROR_MESSAGE);
				Trace.error("Probe lock failed.", ex);
				return false;
			}
		} catch(Exception ex) {
			JOptionPane.showMessageDialog(
				this,
				"The probe could not be locked and cannot be used.",
				"Locking Failure", JOptionPane.ERROR_MESSAGE);
			Trace.error("Probe lock failed.", ex);
			return false;
		}
	}
	
	private boolean lockHeld() {
		try {
			HashMap<Integer, Lock> locks  = tcon.getLocks();
			Iterator lockIterator = locks.values().iterator();
			Lock lock;
			// Scans for a lock on this probe owned by the current user. An empty map returns
			// false, and so does a lock on the probe held by another user.
			do {
				if(!lockIterator.hasNext()) {
					return false;
				}
				lock = (Lock)lockIterator.next();
			} while(lock.getObjectID() != probe.getId() || lock.getUserID() != tcon.getUser().getId());
			return true;
		} catch(ExpiredSessionException ex) {
			if(RBException.handleExpiredSessionException(ex, tcon)) {
				return lockHeld();
			} else {
				Trace.error("Could not obtain locks from server.", ex);
				return false;
			}
		} catch(Exception ex) {
			Trace.error("Could not obtain locks from server.", ex);
			return false;
		}
	}
	
	private boolean releaseProbe() {
		try {
			// Only a lock this user holds is released. Holding none still counts as success.
			if(lockHeld()) {
				tcon.releaseLock(probe);
				EventProbeRefreshListAction action = new EventProbeRefreshListAction();
				action.simulateActionPerformed(tcon, probe);
			}
			return true;
		} catch(ExpiredSessionException ex) {
			if(RBException.handleExpiredSessionException(ex, tcon)) {
				return releaseProbe();
			} else {
				Trace.error("Error releasing probe lock", ex);
				return false;
			}
		} catch(Exception ex) {
			Trace.error("Error releasing probe lock", ex);
		}
		// Reached after any other failure while releasing.
		return false;
	}
	
	private void initActions() {
		propertiesAction = new PropertiesAction();
		closeAction = new CloseAction();
		recordAction = new RecordAction();
		deleteRecordingAction = new DeleteRecordingAction();
		renameRecordingAction = new RenameRecordingAction();
		stopAction = new StopAction();
		refreshAction = new RefreshAction();
		toggleDetailsAction = new ToggleDetailsAction();
	}
	
	/**
	 * Initializes the menu bar for the event probe. The menu bar will contain: 
	 * 		close probe
	 * 		edit properties
	 * 		rename recording
	 * 		delete recording
	 * 		start recording
	 * 		stop recording
	 * 		refresh events
	 * 		show details
	 */
	private void setupMenuBar() {
		
		// PROBE
		JMenuItem propertiesItem = new JMenuItem(propertiesAction);
		JMenuItem closeItem = new JMenuItem(closeAction);
		JMenu probeMenu = new JMenu("Probe");
		probeMenu.add(propertiesItem);
		probeMenu.add(closeItem);
		
		// RECORDING
		renameRecordingItem = new JMenuItem(renameRecordingAction);
		deleteRecordingItem = new JMenuItem(deleteRecordingAction);
		recordItem = new JMenuItem(recordAction);
		stopItem = new JMenuItem(stopAction);
		JMenuItem refreshItem = new JMenuItem(refreshAction);
		JMenu recordingMenu = new JMenu("Recording");
		recordingMenu.add(renameRecordingItem);
		recordingMenu.add(deleteRecordingItem);
		recordingMenu.addSeparator();
		recordingMenu.add(recordItem);
		recordingMenu.add(stopItem);
		recordingMenu.addSeparator();
		recordingMenu.add(refreshItem);
		
		// EVENT
		toggleDetailsItem = new JCheckBoxMenuItem(toggleDetailsAction);
		JMenu eventMenu = new JMenu("Event");
		eventMenu.add(toggleDetailsItem);
		
		// MENU BAR
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(probeMenu);
		menuBar.add(recordingMenu);
		menuBar.add(eventMenu);
		
		this.setJMenuBar(menuBar);
	}
	
	private void setupContextMenus() {
		JMenuItem renameRecordingContextItem = new JMenuItem(renameRecordingAction);
		JMenuItem deleteRecordingContextItem = new JMenuItem(deleteRecordingAction);
		recordingContextMenu = new JPopupMenu();
		recordingContextMenu.add(renameRecordingContextItem);
		recordingContextMenu.add(deleteRecordingContextItem);
		
		recordingContextMenu.addPopupMenuListener(new PopupMenuListener() {
			public void popupMenuCanceled(PopupMenuEvent e) {
				setSelectedRecordingFromTable();
			}
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}
		});		
	}
	
	private class ProbeButton extends JButton {
		
		boolean hovering = false;
		int height = 30;
		int width = 30;
		
		public ProbeButton(Action action, String toolTipText) {
			super(action);

			// The text is cleared so the button shows only the action's icon. Menu items built
			// from the same action keep its name.
			setText("");
			setToolTipText(toolTipText);
			setDefaultCapable(false);
			
			init();
		}
		
		public ProbeButton(Action action, String toolTipText, int width, int height) {
			super(action);

			setText("");
			setToolTipText(toolTipText);
			setDefaultCapable(false);
			
			this.width = width;
			this.height = height;
			
			init();
		}
		
		private void init() {
			
			// Pads the icon to a fixed width x height box, and an odd remainder goes to the bottom
			// and right. A 16x16 icon in 30x30 gets 7 on each side; a 17-pixel-high icon gets top
			// 6 and bottom 7. If the icon is larger than the box the margins go negative, and
			// since -3 % 2 is -1 the odd pixel is not added. The action must carry an icon.
			int heightDifference = height-getIcon().getIconHeight();
			int widthDifference = width-getIcon().getIconWidth();
			
			int top = heightDifference/2;
			int bottom;
			if(heightDifference%2==1) {
				bottom = heightDifference/2 + 1;
			} else {
				bottom = heightDifference/2;
			}
			int left = widthDifference/2;
			int right;
			if(widthDifference%2==1) {
				right = widthDifference/2 + 1;
			} else {
				right = widthDifference/2;
			}
			
			this.setMargin(new Insets(top, left, bottom, right));
		}
	}
	
	/**
	 * Initializes the control panel for the event probe. The control panel will contain buttons for: 
	 * 		start recording
	 * 		stop recording
	 * 		refresh table
	 * 		edit properties
	 * as well as a separate portion of components which do not directly control the event probe:
	 * 		refresh interval
	 * @return The initialized control panel.
	 */
	private JPanel initControlPanel() {
		// initialize buttons
		bRecord = new ProbeButton(recordAction, "Start recording events");
		bStop = new ProbeButton(stopAction, "Stop recording events");
		bRefresh = new ProbeButton(refreshAction, "Refresh event table contents");
		bProperties = new ProbeButton(propertiesAction, "View/edit event probe properties");
		
		// initialize other components
		initRefreshIntervalCombo();
		
		// initialize buttons region (west)
		JPanel leftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		leftPanel.add(bRecord);
		leftPanel.add(bStop);
		leftPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		leftPanel.add(bRefresh);
		leftPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		leftPanel.add(bProperties);
		
		// initialize other components region (east)
		JPanel rightPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		rightPanel.add(comboRefreshInterval);
		
		// "merge" regions into one JPanel
		JPanel controlPanel = new JPanel(new BorderLayout());
		controlPanel.add(leftPanel, BorderLayout.WEST);
		controlPanel.add(rightPanel, BorderLayout.EAST);
		
		return controlPanel;
	}
	
	private void initRefreshIntervalCombo() {
		comboRefreshInterval = new JComboBox();
		comboRefreshInterval.setEditable(false);
		comboRefreshInterval.addItem(new RefreshInterval(0));
		comboRefreshInterval.addItem(new RefreshInterval(5));
		comboRefreshInterval.addItem(new RefreshInterval(15));
		comboRefreshInterval.addItem(new RefreshInterval(30));
		comboRefreshInterval.addItem(new RefreshInterval(60));
		comboRefreshInterval.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				RefreshInterval selectedInterval = (RefreshInterval)comboRefreshInterval.getSelectedItem();
				setRefreshInterval(selectedInterval.interval);
			}
		});
	}
	
	private void setupRecordingTable() {
		
		recordingTableModel = new RecordingTableModel();
		
		recordingTable = new JTable(recordingTableModel) {
			protected JTableHeader createDefaultTableHeader() {
				// There is no header, so the table shows just the icon and the name.
				return null;
			}
			
			public boolean isCellEditable(int rowIndex, int colIndex) {
				return (colIndex == 1);
			}
			
			/**
			 * Consumes the enter key and stops cell editing instead of 
			 * passing the key on to the table.
			 */
			public void processKeyEvent(KeyEvent pEvent) {
			    if (pEvent.getID() == KeyEvent.KEY_TYPED &&
			      pEvent.getKeyCode() == KeyEvent.VK_ENTER) {
			        
			    	if (isEditing()) {
			          getCellEditor().stopCellEditing();
			        }

			      pEvent.consume();
			    }
			    else {
			      super.processKeyEvent(pEvent);
			    }
			  }
		};
		
		recordingTable.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				if(e.getButton()==MouseEvent.BUTTON3) {
					int row = recordingTable.rowAtPoint(new Point(e.getX(), e.getY()));
					if(row == -1) return;
					// A right-click makes the row under the pointer the target of rename and
					// delete without changing the table selection. Clicks outside any row show no
					// menu. Cancelling the popup, or finishing rename or delete, restores the
					// target from the selection.
					setSelectedRecording( recordingTableModel.getRecordingAtRow(row) );
					recordingContextMenu.show(recordingTable, e.getX(), e.getY());
				}
			}
		});

		recordingTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		recordingTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Selection drives both the rename/delete target and, while a row stays selected,
				// the recording whose events are shown. Clearing the selection keeps the current
				// recording.
				setSelectedRecordingFromTable();
				int selectedRow = recordingTable.getSelectedRow();
				if(selectedRow!=-1)
					setCurrentRecording( recordingTableModel.getRecordingAtRow(selectedRow) );
			}
		});
		recordingTable.setBackground(Color.WHITE);
		recordingTable.setShowGrid(false);
		
		recordingPane = new JScrollPane(recordingTable);
		recordingPane.getViewport().setBackground(Color.WHITE);
		recordingPane.setCorner(JScrollPane.LOWER_RIGHT_CORNER, new JButton(""));
		
		// set the min and max size of the icon column to 20 px
		TableColumn iconCol = recordingTable.getColumnModel().getColumn(0);
		// Fixed at 20 px so resizing gives all spare width to the name column.
		iconCol.setMinWidth(20);
		iconCol.setMaxWidth(20);
		
		// Registered for Object because every cell value is the recording itself. The renderer and
		// editor pick icon or name by column.
		recordingTable.setDefaultRenderer(Object.class, new RecordingTableRenderer());
		recordingTable.setDefaultEditor(Object.class, new RecordingTableEditor());
		
	}
	
	private void setupEventTable() {
		
		// build event table and event table model
		eventTableModel = new EventTableModel();
		eventTable = new JTable(eventTableModel);
		eventTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Only a double click that lands on a row opens the details.
				if(e.getClickCount()==2 && eventTable.rowAtPoint(e.getPoint())!=-1) {
					showDetails();
				}
			}
		});
		eventTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		eventTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// An empty selection passes -1, which the detail model clamps to the first row.
				eventDetailDialog.setRow(eventTable.getSelectedRow());
			}
		});
		eventTable.setBackground(Color.WHITE);
		eventTable.setShowGrid(false);
				
		// wrap event table into a scroll pane
		eventPane = new JScrollPane( eventTable );
		eventPane.getViewport().setBackground(Color.WHITE);
		eventPane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, new JButton(""));
		eventPane.setCorner(JScrollPane.LOWER_RIGHT_CORNER, new JButton(""));
		
		eventTable.setDefaultRenderer(Object.class, new EventTableRenderer());
		
		RBSortButtonRenderer headerRenderer = new RBSortButtonRenderer();
		
		TableColumnModel columnModel = eventTable.getColumnModel();
		for (int i = 0; i < eventTable.getColumnCount(); i++)
		{
			TableColumn tableColumn = columnModel.getColumn(i);
			tableColumn.setHeaderRenderer(headerRenderer);
		}

		// add the header listener
		RBHeaderListener headerListener = new RBHeaderListener(eventTable.getTableHeader(), headerRenderer, null);
		eventTable.getTableHeader().addMouseListener(headerListener);
		
	}
	
	private void setupEventDetailDialog() {
		// load event detail dialog
		eventDetailDialog = new EventDetailDialog(this.eventTableModel);
	}
	
	private void setupNoRecordingPanel() {
		// build the no recording panel
		JLabel noRecordingLabel = new JLabel(NO_RECORDING_MESSAGE);
		FlowLayout noRecordingPanelLayout = new FlowLayout(FlowLayout.CENTER);
		noRecordingPanelLayout.setHgap(0);
		noRecordingPanelLayout.setVgap(0);
		noRecordingPanel = new JPanel(noRecordingPanelLayout);
		noRecordingPanel.setBackground(Color.WHITE);
		noRecordingPanel.add(noRecordingLabel);
	}
	
	public void properties() {
		
		if(getActiveRecording()!=null) {
			int result = JOptionPane.showConfirmDialog(
					this,
					"<html>You may not modify the event probe while a recording session is in progress.<br>" +
					"Would you like to view probe properties in read-only mode?</html>",
					"Confirm Read-Only",
					JOptionPane.YES_NO_OPTION,
					JOptionPane.INFORMATION_MESSAGE);
			if(result!=JOptionPane.YES_OPTION) {
				return;
			}
		}
		
		// The properties open read-only whenever a recording is running; the confirm above lets
		// the user back out.
		new ProbePropertiesDialog(this, tcon, this.probe, getActiveRecording()!=null);
	}
	
	public void close() {
		if(dialogClosing()) {
			this.dispose();
		}
	}
	
	public void record() {
		
		// do we need to stop the current recording?
		if(this.getActiveRecording() != null) {
			// A running session must be stopped before a new one starts. Declining leaves
			// everything unchanged.
			int result = JOptionPane.showConfirmDialog(
					this,
					"This will begin a new recording session. Do you wish to stop the current session?",
					"Confirm Stop Recording",
					JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE);
			if(result != JOptionPane.YES_OPTION) {
				return;
			}
			stop();
		}
		
		// activate the probe on the server before recording
		if(!activationManager.activateProbe()) {
			return;
		}
		
		// (re)start the probe recording on the server
		boolean errorEncountered = false;
		try {
			ProbeRecording newRecording;
			try {
				newRecording = tcon.startProbeRecording(probe);
			} catch(Exception ex) {
				// This flags only the server call's failure for the finally block. The exception
				// is rethrown so the typed catches below choose the message.
				errorEncountered = true;
				throw ex;
			}
			
 			// The probe's set and the table model are kept in step, and the new recording becomes
 			// row 0.
 			probe.getProbeRecordings().add(newRecording);
 			recordingTableModel.addRecording(newRecording);
 			// Selecting row 0 fires the recording table's selection listener, which makes the new
 			// recording current. When row 0 is already the selection no event fires, so the
 			// recording is made current directly.
 			if(recordingTable.getSelectedRow()==0) {
 				setCurrentRecording( newRecording );
 			} else {
 				recordingTable.setRowSelectionInterval(0, 0);
 			}
			setActiveRecording( newRecording );
		} catch(IntegrityException ex) {
			JOptionPane.showMessageDialog(
					this,
					"The probe has been modified since it was loaded and cannot be locked.",
					"Locking Failure",
					JOptionPane.ERROR_MESSAGE);
		} catch(AuthorizationException ex) {
			RBException.handleAuthorizationException(ex);
		} catch(ExpiredSessionException ex) {
			if(RBException.handleExpiredSessionException(ex, tcon)) {
				// The retry activates the probe again and deactivates it itself if it fails, so
				// this attempt's activation is undone first and left out of the finally block.
				activationManager.deactivateProbe();
				errorEncountered = false;
				record();
			}
		} catch(LicenseException ex) {
			JOptionPane.showMessageDialog(
					this,
					"Sorry, your license does not permit you to run this probe.",
					"Inadequate License",
					JOptionPane.ERROR_MESSAGE);
		} catch(LockException ex) {
			JOptionPane.showMessageDialog(
					this,
					"The probe is locked by another user and could not be started.",
					"Probe Locked",
					JOptionPane.ERROR_MESSAGE);
		} catch(ProbeException ex) {
			JOptionPane.showMessageDialog(
					this,
					"There was an error starting the event probe.",
					"Record Failed",
					JOptionPane.ERROR_MESSAGE);
			Trace.error("Error starting probe recording.", ex);
		} catch(Exception ex) {
			JOptionPane.showMessageDialog(
					this,
					"There was an error starting the event probe.",
					"Record Failed",
					JOptionPane.ERROR_MESSAGE);
			Trace.error("Error starting probe recording.", ex);
		} finally {
			// deactivate the probe if the recording could not be started
			if(errorEncountered) {
				activationManager.deactivateProbe();
			}
		}
		
		updateUI();
	}
	
	/**
	 * Stops the event probe currently running, if any.
	 */
	public void stop() {
		
		// is the probe active?
		if(getActiveRecording() == null) return;
		
		// stop the probe recording on the server
		try {
			
			// The server stop comes first, and local state is cleared only once it succeeds. A
			// failed stop leaves the recording active and Stop enabled.
			tcon.stopProbeRecording(getActiveRecording());
			
			// set stop time of active recording,
			// then nullify active recording and deactivate probe
			while(true) {
				try {
					getActiveRecording().setStopTime(new Timestamp(tcon.getServerTime().getTime()));
				} catch(AuthorizationException ex) {
					RBException.handleAuthorizationException(ex);
					getActiveRecording().setStopTime(new Timestamp(System.currentTimeMillis()));
				} catch(ExpiredSessionException ex) {
					if(RBException.handleExpiredSessionException(ex, tcon)) {
						continue;
					} else {
						getActiveRecording().setStopTime(new Timestamp(System.currentTimeMillis()));
					}
				} catch(UnexpectedException ex) {
					getActiveRecording().setStopTime(new Timestamp(System.currentTimeMillis()));
				}
				break;
			}
			
			activationManager.deactivateProbe();
			updateUI();
			// setActiveRecording runs updateUI again, now with no active recording, which
			// re-enables Record.
			setActiveRecording(null);
		} catch(AuthorizationException ex) {
			RBException.handleAuthorizationException(ex);
		} catch(ExpiredSessionException ex) {
			if(RBException.handleExpiredSessionException(ex, tcon)) {
				// After renewal the whole stop is retried, since the active recording is still
				// set.
				stop();
			}
		} catch(LicenseException ex) {
			JOptionPane.showMessageDialog(
					this,
					"A license issue is preventing you from stopping the probe.",
					"Inadequate License",
					JOptionPane.ERROR_MESSAGE);
		} catch(LockException ex) {
			JOptionPane.showMessageDialog(
					this,
					"The probe is locked by another user and could not be stopped.",
					"Probe Locked",
					JOptionPane.ERROR_MESSAGE);
		} catch(ProbeException ex) {
			JOptionPane.showMessageDialog(
					this,
					"There was an error stopping the event probe.",
					"Record Failed",
					JOptionPane.ERROR_MESSAGE);
			Trace.error("Error starting probe recording.", ex);
		} catch(UnexpectedException ex) {
			JOptionPane.showMessageDialog(
					this,
					"There was an error stopping the event probe.",
					"Record Failed",
					JOptionPane.ERROR_MESSAGE);
			Trace.error("Error starting probe recording.", ex);
		}
		
	}
	
	/**
	 * Refresh the events list for the currently selected set.
	 */
	public void refresh() {
		// refresh the events for the currently selected recording
		CauseLogEntry selectedEntry = eventTableModel.getEntryAtRow(eventTable.getSelectedRow());
		// The selected event is remembered before the reload and found again by id. If it is gone
		// the first row is selected, and with no rows nothing is. The auto-refresh worker's loop
		// also has this method run on the event thread.
		eventTableModel.loadRecordingEvents( getCurrentRecording() );
		// keep the current entry selected
		int newSelectionRow = eventTableModel.getRowForEntry(selectedEntry);
		if(newSelectionRow != -1) {
			eventTable.setRowSelectionInterval(newSelectionRow, newSelectionRow);
		} else if(eventTableModel.getRowCount() > 0) {
			eventTable.setRowSelectionInterval(0, 0);
		}
	}
	
	/**
	 * Deletes the recording that is currently selected in the recording list 
	 * after confirming the action with the user.
	 */
	public void deleteRecording() {
		if(getSelectedRecording()!=null) {
			deleteRecording( getSelectedRecording() );
		}
		setSelectedRecordingFromTable();
	}
	
	/**
	 * Deletes the given recording after confirming the action with the user.
	 * @param <code> recording </code> The recording to be deleted.
	 */
	public void deleteRecording(ProbeRecording recording) {
		
		int response = JOptionPane.showConfirmDialog(
				this,
				"Are you sure you want to permanently delete the recording '" + 
					recording.getName() + 
					"' ?",
				"Confirm Delete",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE);
		if(response != JOptionPane.YES_OPTION) return;
		
		// Current and active references are cleared before the row goes, so neither points at a
		// removed recording. Both tests compare ids.
		if(isCurrentRecording(recording)) {
			this.setCurrentRecording( null );
		}
		
		// A running recording is first stopped on the server, which also deactivates the probe. If
		// the stop fails, its message has been shown and the recording is kept.
		if(isActiveRecording(recording)) {
			stop();
			if(isActiveRecording(recording)) {
				return;
			}
		}
		
		// The removal itself is local. The changed probe is sent by updateProbe, which
		// dialogClosing calls.
		this.recordingTableModel.removeRecording( recording );
		this.probe.getProbeRecordings().remove( recording );
	}
	
	/**
	 * Begins editing on the cell displaying the name of the recording currently 
	 * selected, if any.
	 */
	public void renameRecording() {
		if(getSelectedRecording()!=null) {
			renameRecording( getSelectedRecording() );
		}
		setSelectedRecordingFromTable();
	}
	
	/**
	 * Begin editing on the given recording's name cell in the recordings table.
	 * @param recording The recording that is to be renamed.
	 */
	public void renameRecording(ProbeRecording recording) {
		// The row is found by recording id. Focusing the editor for column 1 makes it select the
		// whole old name.
		int row = recordingTableModel.getRowForRecording(recording);
		// edit the name cell of that row
		recordingTable.editCellAt(row, 1);
		// focus the editor component for the name cell in the current row
		((RecordingTableEditor)recordingTable.getCellEditor(row, 1)).getComponent().requestFocus();
	}
	
	/**
	 * Display a dialog detailing the currently selected event.
	 */
	public void showDetails() {
		eventDetailDialog.setVisible(true);
		this.toggleDetailsItem.setSelected(true);
	}
	
	/**
	 * Hide the event detail dialog for the currently selected event, if available.
	 */
	public void hideDetails() {
		eventDetailDialog.setVisible(false);
		this.toggleDetailsItem.setSelected(false);
	}
	
	/**
	 * Returns true if the event detail dialog is currently showing.
	 * @return Boolean true if the event detail dialog is showing, false otherwise.
	 */
	public boolean detailsShowing() {
		return eventDetailDialog.isShowing();
	}
	
	/**
	 * Changes the refresh interval for this event probe to 'refreshInterval'. 
	 * If a new refresh interval is given, the running refresh thread is killed 
	 * and a new one is spawned if needed.
	 * @param <code>refreshInterval</code> The interval in seconds at which the events 
	 * list for the recording being viewed is to be refreshed. Any value 
	 * less than or equal to zero indicates no automatic refresh.
	 */
	public synchronized void setRefreshInterval(int refreshInterval) {
		
		// only change if new value given
		if(refreshInterval == this.refreshInterval) {
			return;
		}
		
		this.refreshInterval = refreshInterval;
		
		// kill the auto-refresh thread if it is running
		if(this.autoRefreshThread != null) {
			// The old worker is interrupted and joined before a new one can be spawned, so one
			// change never leaves two loops running. The finally drops the reference even on the
			// SecurityException return, and in that case no new worker is started.
			try {
				autoRefreshThread.interrupt();
				autoRefreshThread.joinWorker();
			} catch(SecurityException ex) {
				return;
			} catch(InterruptedException ex) {
				// do nothing
			} finally {
				autoRefreshThread = null;
			}
		}
		
		// spawn the auto-refresh thread if configured to do so
		if(refreshInterval > 0) {
			spawnAutoRefreshThread();
		}
		
	}
	
	public boolean updateProbe() {
		RBWorker worker = new RBWorker("Updating probe settings") {
			public Object getBusy() {
				try {
					// update the user-specific settings for this probe
					// in case of a change in monitored tables
					probe  = (EventProbeProject)tcon.addOrUpdateProject(probe);
					activationManager = new ProbeActivationManager(this, tcon, probe);
					EventProbeRefreshListAction action = new EventProbeRefreshListAction();
					action.simulateActionPerformed(tcon, probe);
					cleanup();
					return new Boolean(true);
				} catch(AuthorizationException ex) {
					RBException.handleAuthorizationException(ex);
				} catch(ExpiredSessionException ex) {
					if(RBException.handleExpiredSessionException(ex, tcon)) {
						return getBusy();
					}
				} catch(Exception ex) {
					Trace.error(
						"Error updating event probe with id=" + probe.getId(),
						ex);
				}
				cleanup();
				return new Boolean(false);
			}
		};
		// getValue yields getBusy's Boolean. It is false after any failure, including a session
		// that could not be renewed.
		return ((Boolean)worker.getValue()).booleanValue();
	}
	
	public boolean dialogClosing() {
		
		// check to see if this event probe has recording in progress
		if(getActiveRecording()!=null) {
			
			int result = JOptionPane.showConfirmDialog(
				this,
				"<html>Closing the event probe will stop the current recording session." +
				"<br>Do you wish to stop the current session?</html>",
				"Confirm Close Probe",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE);
			
			if(result!=JOptionPane.YES_OPTION) {
				return false;
			}
			
			// An active recording is stopped before the probe is sent to the server.
			stop();
			
		}
		
		// only close without asking if update succeeded
	
		if(!updateProbe()) {
			
			// A failed update still allows closing, but only after the user confirms.
			int result = JOptionPane.showConfirmDialog(
				this,
				"<html>Some changes to the recording list may not have been saved." +
				"<br>If you close the event probe now, these unsaved changes will " +
				"be lost.<br>Do you want to close the probe?</html>",
				"Confirm Close Probe",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE);

			if(result!=JOptionPane.YES_OPTION) {
				return false;
			}
			
		}
		
		// The window closes, so its auto-refresh stops.
		setRefreshInterval(0);
		return true;
	}
	
	/**
	 * Spawns the auto-refresh thread and sets it running.
	 */
	public void spawnAutoRefreshThread() {
		autoRefreshThread = new SwingWorker() {
			public Object construct() {
				
				// run until auto-refresh is turned off or thread is interrupted
				threadLoop:
				while(refreshInterval > 0 && !Thread.currentThread().isInterrupted()) {
					// The first refresh runs at once, before the first sleep. It runs on the event
					// thread, which alone reads and changes the tables, and is skipped once
					// auto-refresh has been turned off.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							if(refreshInterval > 0) {
								refresh();
							}
						}
					});
					// wait for next refresh cycle
					try {
						// refreshInterval is read again on every cycle, so 15 seconds sleeps
						// 15,000 ms. An interrupt during the sleep ends the loop at once. One that
						// arrives before it is seen by the loop test if the flag is still set.
						Thread.sleep(refreshInterval * 1000);
					} catch(InterruptedException ex) {
						break threadLoop;
					}
				}
				
				return null;
				
			}
		};
		autoRefreshThread.start();
	}
	
	/**
	 * Updates the UI components to reflect the current state of the event monitor.
	 */
	public void updateUI() {
		
		// Record and Stop are always enabled opposite each other, depending on whether a recording
		// is active.
		if(getActiveRecording() != null) {
			bRecord.setEnabled(false);
			bStop.setEnabled(true);
			recordItem.setEnabled(false);
			stopItem.setEnabled(true);
		} else {
			bRecord.setEnabled(true);
			bStop.setEnabled(false);
			recordItem.setEnabled(true);
			stopItem.setEnabled(false);
		}
		
		if(getCurrentRecording() != null) {
			toggleDetailsItem.setEnabled(true);
		} else {
			// Without a current recording there is nothing to detail, so the dialog is hidden and
			// its menu toggle disabled.
			if(detailsShowing()) hideDetails();
			toggleDetailsItem.setEnabled(false);
		}
		
		recordingTable.repaint();
		probePane.repaint();
		
	}
	
	/**
	 * Sets the selected recording for this probe.
	 * @param <code>recording</code> The recording to set as the selected 
	 * recording for this probe.
	 */
	private void setSelectedRecording(ProbeRecording recording) {
		
		selectedRecording = recording;
		
		if(selectedRecording != null) {
			deleteRecordingItem.setEnabled(true);
			renameRecordingItem.setEnabled(true);
		} else {
			deleteRecordingItem.setEnabled(false);
			renameRecordingItem.setEnabled(false);
		}
	}
	
	/**
	 * Sets the selected recording for this probe from recording table selection.
	 */
	private void setSelectedRecordingFromTable() {
		setSelectedRecording( recordingTableModel.getRecordingAtRow(recordingTable.getSelectedRow()) );
	}
	
	/**
	 * Returns the selected recording for this probe.
	 * @return The selected recording for this probe.
	 */
	public ProbeRecording getSelectedRecording() {
		return selectedRecording;
	}
	
	public void setCurrentRecording(ProbeRecording recording) {
		this.currentRecording = recording;
		// set current recording in event table model
		if(recording != null) {
			eventTableModel.setRecording(recording);
			// set the default selection row in the event table to be the first row
			if(eventTableModel.getRowCount() > 0) {
				eventTable.setRowSelectionInterval(0, 0);
			}
		}
		updateUI();
	}
	/**
	 * Returns the recording that this probe frame is showing events for.
	 */
	public ProbeRecording getCurrentRecording() {
		return currentRecording;
	}
	
	public boolean isCurrentRecording(ProbeRecording recording) {
		return getCurrentRecording() != null && getCurrentRecording().getId() == recording.getId();
	}
	
	private void setActiveRecording(ProbeRecording recording) {
		this.activeRecording = recording;
		updateUI();
	}
	
	private ProbeRecording getActiveRecording() {
		return activeRecording;
	}
	
	public boolean isActiveRecording(ProbeRecording recording) {
		return getActiveRecording() != null && getActiveRecording().getId() == recording.getId();
	}
	
	private RecordingStatus getRecordingStatus(ProbeRecording recording) {
		// Active wins over selected when a recording is both.
		if(isActiveRecording(recording)) {
			return RecordingStatus.active;
		} else if(isCurrentRecording(recording)) {
			return RecordingStatus.selected;
		} else {
			return RecordingStatus.idle;
		}
	}
	
	
	
	
	// ACTIONS
	
	private class PropertiesAction extends AbstractAction {
	
		PropertiesAction() {
			super("Properties", RBResourceManager.getImageResource("edit_properties.gif"));
		}
		
		public void actionPerformed(ActionEvent e) {
			properties();
		}
	}
	
	private class CloseAction extends AbstractAction {
		
		CloseAction() {
			super("Close", RBResourceManager.getImageResource("edit_close.gif"));
		}
		
		public void actionPerformed(ActionEvent e) {
			close();
		}
	}
	
	private class RecordAction extends AbstractAction {
		
		RecordAction() {
			super("Record", RBResourceManager.getImageResource("event_probe_record.gif"));
		}
		
		public void actionPerformed(ActionEvent e) {
			record();
		}
	}
	
	private class StopAction extends AbstractAction {
		
		StopAction() {
			super("Stop", RBResourceManager.getImageResource("event_probe_stop.gif"));
		}
		
		public void actionPerformed(ActionEvent e) {
			stop();
		}
	}
	
	private class RefreshAction extends AbstractAction {
		
		RefreshAction() {
			super("Refresh", RBResourceManager.getImageResource("edit_refresh.gif"));
		}
		
		public void actionPerformed(ActionEvent e) {
			refresh();
		}
	}
	
	private class DeleteRecordingAction extends AbstractAction {
		
		DeleteRecordingAction() {
			super("Delete", RBResourceManager.getImageResource("edit_delete.gif"));
		}
		
		public void actionPerformed(ActionEvent e) {
			deleteRecording();
		}
	}
	
	private class RenameRecordingAction extends AbstractAction {
		
		RenameRecordingAction() {
			super("Rename", RBResourceManager.getImageResource("edit_rename.gif"));
		}
		
		public void actionPerformed(ActionEvent e) {
			renameRecording();
		}
	}
	
	private class ToggleDetailsAction extends AbstractAction {
		
		ToggleDetailsAction() {
			super("Event Details");
		}

		public void actionPerformed(ActionEvent e) {
			if(detailsShowing()) {
				hideDetails();
			} else {
				showDetails();
			}
		}

	}
	
	private class RefreshInterval {
		
		public int interval;
		
		RefreshInterval(int interval) {
			this.interval = interval;
		}
		
		public String toString() {
			// Zero or negative reads as off, matching setRefreshInterval.
			if(interval <= 0) {
				return "Auto-refresh off";
			}
			return "Auto-refresh every " + Integer.toString(interval) + " seconds";
		}
		
	}
	
	
	private enum RecordingStatus {
		
		active("active"),
		selected("recording"),
		idle("idle");
		
		private String statusMessage;
		
		RecordingStatus(String statusMessage) {
			this.statusMessage = statusMessage;
		}
		
		public String toString() {
			return statusMessage;
		}
		
	}
	
	
	private class ProbePropertiesDialog extends RBDialogNew {
		
		PageEventProbe properties;
		LinkedHashSet<Table> savedTables;
		boolean readOnly;
		
		public ProbePropertiesDialog(JDialog parent, TsunamiConn tcon, EventProbeProject probe, boolean readOnly) {
			super(parent, "Event Probe Properties", tcon, true, false);
			
			this.readOnly = readOnly;
			
			// The monitored tables are copied before the page can change them, so process can
			// restore them if the server update fails. LinkedHashSet keeps their order.
			savedTables = new LinkedHashSet<Table>();
			savedTables.addAll(probe.getMonitoredTables());
			
			init();
			
			if(readOnly) {
				this.ok.setEnabled(false);
			}
			
			setLocationRelativeTo(parent);
			setVisible(true);
		}
		
		private void init() {
			// init uses the frame's probe field; the constructor's probe argument only feeds the
			// copy above.
			properties = new PageEventProbe(this, tcon, probe, false);
			properties.firstShown();
			properties.setValuesFromProject();
			properties.setReadOnly(readOnly);
			setMainComponent(properties);
			pack();
		}
		
		protected boolean validateInput() {
			return properties.validateInput();
		}
		
		protected void process() {
			if(!updateProbe()) {
				// revert tables if probe could not be updated
				probe.setMonitoredTables(savedTables);
			}
			this.dispose();
		}
	}
	
	/**
	 * <code>
	 * TableModel</code> implementation that manages the display of 
	 * event probe recordings in the event probe frame's recordings table.
	 * The value that is returned at each call to <code>getValueAt(rowIndex, colIndex)</code> 
	 * is always the recording object at position <code>rowIndex</code> in the list of recordings 
	 * maintained by this TableModel, regardless of the <code>colIndex</code> given. The table 
	 * using this table model is expected to have a <code>TableCellRenderer</code> that 
	 * decides how to handle the recording object that gets returned for each cell based 
	 * on the given column index.
	 */
	private static String[] RECORDING_TABLE_COLUMNS = {"Icon", "Recording"};
	private class RecordingTableModel extends AbstractTableModel {
		
		/**
		 * The recordings managed by this table model.
		 */
		private List<ProbeRecording> recordings;
		
		/**
		 * Constructor.
		 * Creates an empty recording table model.
		 */
		public RecordingTableModel() {
			this(null);
		}
		
		/**
		 * Constructor.
		 * Creates a new recording table model using the given 
		 * probe to load recordings from.
		 * @param <code>probe</code> The probe to load recordings 
		 * from into this recording table model.
		 */
		public RecordingTableModel(EventProbeProject probe) {
			loadRecordingsFromProbe(probe);
		}
		
		/**
		 * Loads all recordings for the given probe, if the probe is loaded.
		 * This method will remove all recordings currently loaded by this table model.
		 * @param <code>probe</code> The event probe project to load recordings from.
		 */
		public void loadRecordingsFromProbe(EventProbeProject probe) {
			recordings = new ArrayList<ProbeRecording>();
			// The list is always replaced, but the change is announced only for a loaded probe. A
			// null or unloaded probe leaves the model empty without firing an event.
			if(probe!=null && probe.isLoaded()) {
				Set<ProbeRecording> probeRecordings = probe.getProbeRecordings();
				for(ProbeRecording recording : probeRecordings) {
					recordings.add( recording );
				}
				fireTableDataChanged();
			}
		}
		
		public void addRecording(ProbeRecording recording) {
			// Newest first: the recording goes to row 0, and every existing row moves down by one.
			recordings.add(0, recording);
			fireTableRowsInserted(0, 0);
		}
		
		public void removeRecording(ProbeRecording recording) {
			int row = getRowForRecording(recording);
			if(row == -1) return;
			recordings.remove(row);
			fireTableRowsDeleted(row, row);
		}
		
		public int getRowCount() {
			return recordings.size();
		}
		
		public int getColumnCount() {
			return RECORDING_TABLE_COLUMNS.length;
		}
		
		public Object getValueAt(int row, int column) {
			return getRecordingAtRow(row);
		}
		
		public ProbeRecording getRecordingAtRow(int row) {
			// Out-of-range rows yield null, including the -1 of an empty JTable selection. Callers
			// rely on this instead of checking.
			if(row < 0 || row >= getRowCount()) return null;
			return recordings.get( row );
		}
		
		public int getRowForRecording(ProbeRecording recording) {
			if(recording == null) return -1;
			for(int row = 0; row < getRowCount(); row++) {
				// Matches by id, so a recording object the server sends again still finds its row.
				if(getRecordingAtRow(row).getId() == recording.getId()) {
					return row;
				}
			}
			return -1;
		}
		
	}
	
	private class RecordingTableRenderer extends DefaultTableCellRenderer {
		
		public RecordingTableRenderer() {}
		
		public Component getTableCellRendererComponent(
			JTable table,
			Object value,
			boolean isSelected,
			boolean hasFocus,
			int row,
			int column) {
				
			JLabel label = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			
			// One label is returned for every cell, so icon, text and border are reset before each
			// use. Otherwise a name cell could keep the icon from column 0.
			label.setIcon(null);
			label.setText("");
			label.setBorder(noFocusBorder);
			
			ProbeRecording recording = (ProbeRecording)value;
			
			if(column == 0) {
				label.setIcon(RBResourceManager.getImageResource("log.gif"));
			} else if(column == 1) {
				label.setText(recording.getName());
			}
			
			return label;
		}
	}
	
	
	
	private class RecordingTableEditor extends DefaultCellEditor {
		
		public RecordingTableEditor() {
			super(new JTextField());
			editorComponent.addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent e) {
					JTextField editor = (JTextField)editorComponent;
					// Selecting everything on focus lets typing replace the whole name when
					// renameRecording focuses the editor.
					editor.selectAll();
				}
				public void focusLost(FocusEvent e) {}
			});
		}
		
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			JTextField editor = (JTextField)super.getTableCellEditorComponent(table, value, isSelected, row, column);
			ProbeRecording recording = (ProbeRecording)value;
			editor.setText(recording.getName());
			// The edited recording rides on the text field as a client property so
			// getCellEditorValue and stopCellEditing can find it.
			editor.putClientProperty(RECORDING_PROPERTY, recording);
			return editor;
		}
		
		/**
		 * Returns the recording object, not the typed text, so every model value stays a
		 * ProbeRecording. The new name is applied by setName in stopCellEditing, because the model
		 * keeps AbstractTableModel's empty setValueAt.
		 */
		public Object getCellEditorValue() {
			JTextField editor = (JTextField)getComponent();
			ProbeRecording recording = (ProbeRecording)editor.getClientProperty(RECORDING_PROPERTY);
			return recording;
		}
		
		public boolean stopCellEditing() {
			JTextField editor = (JTextField)getComponent();
			ProbeRecording recording = (ProbeRecording)getCellEditorValue();
			String name = editor.getText().trim();
			// A blank or all-space name is refused. The old name is restored, and returning false
			// keeps the editor open. Accepted names are stored trimmed.
			if(name.length() == 0) {
				JOptionPane.showMessageDialog(
						EventProbeFrame.this,
						"Recording names may not be empty.",
						"Invalid Recording Name",
						JOptionPane.INFORMATION_MESSAGE);
				editor.setText(recording.getName());
				return false;
			}
			recording.setName(name);
			return super.stopCellEditing();
		}
		
	}
	private static final String RECORDING_PROPERTY = "RECORDING_PROPERTY";
	
	private abstract class DirectionalComparator<E> implements Comparator<E> {
		
		boolean ascending = true;
		
		public DirectionalComparator(boolean ascending) {
			this.ascending = ascending;
		}
		
		public int compare(E o1, E o2) {
			// Descending order is the ascending result negated.
			return (ascending)? doCompare(o1, o2) : -doCompare(o1, o2);
		}
		
		protected abstract int doCompare(E o1, E o2);

		@Override
		public boolean equals(Object obj) {
			return false;
		}
		
		
	}
	
	/**
	 * Table model used to display event records in the event probe's current recording.
	 */
	private static String[] EVENT_TABLE_COLUMNS = 
		{"Timestamp", "Table", "Event Type"};
	private class EventTableModel extends AbstractTableModel
            implements Sortable {
		
		private ProbeRecording recording;
		
		private List<CauseLogEntry> events;
		
		/**
		 * -1 means unsorted. Otherwise every reload re-sorts by the remembered column and
		 * direction.
		 */
		private int sortCol = -1;
		private boolean isAscent = true;
		
		public EventTableModel() {
			clear();
		}
		
		public void clear() {
			this.events = new ArrayList<>();
		}
		
		/**
		 * Loads the causation log entries from the server into this table 
		 * and reapplies the current sort order, if any.
		 * @param <code>recording</code> The recording whose events are to be loaded.
		 */
		private void loadRecordingEvents(ProbeRecording recording) {
			// load the activity log entries of the probe's rules in the recording's time
			CauseLogFilter filter = new CauseLogFilter();
			try {
				filter.setShownRuleIDs(new java.util.HashSet<Integer>(tcon.getRulesByProject(probe).keySet()));
				if(recording != null) {
					filter.setStartTime(recording.getStartTime());
					filter.setEndTime(recording.getStopTime());
				}
				events = tcon.getActivityLogEntries(filter);
				// Re-sorting fires its own data-changed event, so only the unsorted path fires
				// here. On an error the previously loaded events stay.
				if(sortCol != -1) {
					sortByColumn(sortCol, isAscent, 0);
				} else {
					fireTableDataChanged();
				}
			} catch(AuthorizationException ex) {
				RBException.handleAuthorizationException(ex);
			} catch(ExpiredSessionException ex) {
				if(RBException.handleExpiredSessionException(ex, tcon)) {
					loadRecordingEvents(recording);
				}
			} catch(UnexpectedException ex) {
				JOptionPane.showMessageDialog(
						EventProbeFrame.this,
						"Events could not be loaded for the current recording.",
						"Error Loading Events",
						JOptionPane.ERROR_MESSAGE);
			}
		}
		
		/**
		 * Sets the recording that this EventTableModel will be loading events for 
		 * and loads its events.
		 * @param <code>recording</code> The recording that this EventProbeFrame 
		 * will display events for.
		 */
		public void setRecording(ProbeRecording recording) {
			this.recording = recording;
			loadRecordingEvents(recording);
			
		}
		
		public void refresh() {
			loadRecordingEvents(recording);
		}
		
		public int getColumnCount() {
			return EVENT_TABLE_COLUMNS.length;
		}
		
		public String getColumnName(int column) {
			return EVENT_TABLE_COLUMNS[column];
		}
		
		public int getRowCount() {
			return events.size();
		}
		
		public Object getValueAt(int row, int column) {
			CauseLogEntry event = events.get(row);
			switch(column) {
				case 0 : return event.getEventTime();
				case 1 : return event.getTableName();
				case 2 : 
					// The event type is shown only for DB causes that name a data source. Other
					// rows leave the cell blank.
					if(event.getCauseType().equals("DB") && event.getDatasourceName()!=null) {
						return event.getAction();
					} else {
						return null;
					}
				default : return null;
			}
		}
		
		public CauseLogEntry getEntryAtRow(int row) {
			// Out-of-range rows, including -1, yield null.
			if(row < 0 || row > getRowCount()-1) return null;
			
			return events.get(row);
		}
		
		public int getRowForEntry(CauseLogEntry entry) {
			if(entry == null) return -1;
			for(int row = 0; row < getRowCount(); row++) {
				// Matching by id lets a selection survive reloads that return new entry objects.
				if(getEntryAtRow(row).getId() == entry.getId()) return row;
			}
			return -1;
		}

		public int sortByColumn( int sortCol, boolean isAscent, int selectedRow ) {
			CauseLogEntry selectedEntry = getEntryAtRow(selectedRow);
			
			CauseLogEntry[] rows = new CauseLogEntry[0];
			// Arrays.sort on objects is stable, so entries with equal keys keep their previous
			// relative order. An unknown column leaves the order as it is but is still remembered
			// as the sort column. Returns the new row of the entry that was at selectedRow, or -1.
			rows = events.toArray(rows);

			switch( sortCol ) {
	            case 0 :
					Arrays.sort(rows, new TimestampComparator(isAscent));
					break;
				case 1 :
					Arrays.sort(rows, new TableComparator(isAscent));
					break;
				case 2 :
					Arrays.sort(rows, new EventComparator(isAscent));
					break;
	            default :
	                break;
	        }
			
			events.clear();
			for(CauseLogEntry event : rows) {
				events.add(event);
			}
			
			// save new sort state
	        this.sortCol = sortCol;
	        this.isAscent = isAscent;
	        fireTableDataChanged();
			
			return getRowForEntry(selectedEntry);
		}
		
		private class TimestampComparator 
			extends DirectionalComparator<CauseLogEntry> {
        
			public TimestampComparator(boolean isAscent) {
				super(isAscent);
			}
			
			protected int doCompare(CauseLogEntry o1, CauseLogEntry o2) {
				// The gap is kept as a long and reduced with signum rather than cast to int. A gap
				// of 3,000,000,000 ms (about 35 days) would overflow an int and flip the sign of
				// the result.
				long comparison = o1.getEventTime().getTime() - o2.getEventTime().getTime();
				return Long.signum(comparison);
			}
		}
		
		private class TableComparator 
		extends DirectionalComparator<CauseLogEntry> {

			public TableComparator(boolean isAscent) {
				super(isAscent);
			}

			@Override
			protected int doCompare(CauseLogEntry o1, CauseLogEntry o2) {
				return o1.getTableName().compareToIgnoreCase( o2.getTableName() );
			}

		}
		
		private class EventComparator 
			extends DirectionalComparator<CauseLogEntry> {

			public EventComparator(boolean isAscent) {
				super(isAscent);
			}

			@Override
			protected int doCompare(CauseLogEntry o1, CauseLogEntry o2) {
				return o1.getAction().compareToIgnoreCase( o2.getAction() );
			}

		}
		
	}
	
	
	// light blue color used to distinguish between odd and even rows
	private static final Color LIGHT_BLUE = new Color(246, 250, 255);
		
	/**
	 * Simple cell renderer for the event table.
	 */
	private class EventTableRenderer extends DefaultTableCellRenderer {
		
		public EventTableRenderer() {}
		
		public Component getTableCellRendererComponent(
				JTable table,
				Object value,
				boolean isSelected,
				boolean hasFocus,
				int row,
				int column) {
			
			JLabel label = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			
			label.setBorder(noFocusBorder);
			
			if(!isSelected) {
				// Odd rows (1, 3, ...) are light blue and even rows white. Both colours are set
				// explicitly because the label is reused. Selected rows keep the selection colour
				// from the superclass.
				if(row % 2 == 1) {
					label.setBackground(LIGHT_BLUE);
				} else {
					label.setBackground(Color.WHITE);
				}
			}
			
			return label;
		}
		
	}
	
	private static final String[] EVENT_DETAILS_COLUMNS = 
		{"Column", "Before Event", "After Event"};
	/**
	 * Holds the column values of one event, the event table's row currentEvent. It follows that
	 * model through its listener and fetches each entry's values from the server when first
	 * needed.
	 */
	private class EventDetailModel extends AbstractTableModel implements
			TableModelListener, Sortable {
		
		private EventTableModel eventModel;
		private int currentEvent;
		private HashMap<Integer,CauseLogEntry> loadedEntries;
		private ArrayList<CauseLogRow> details;
		
		private int sortCol = -1;
		private boolean isAscent = true;
		
		public EventDetailModel(EventTableModel eventModel) {
			this.eventModel = eventModel;
			eventModel.addTableModelListener(this);
			currentEvent = 0;
			loadedEntries = new HashMap<Integer,CauseLogEntry>();
			details = new ArrayList<CauseLogRow>();
		}
		
		
		
		private void updateDetails() {
			details.clear();
			
			CauseLogEntry currentEntry = getCurrentEntry();
			if(currentEntry == null) return;

			// load in the effects for the current event
			currentEntry = loadEntry( currentEntry );
			for(CauseLogRow logRow : currentEntry.getRows()) {
				details.add(logRow);
			}
			
			if(sortCol != -1) {
				sortByColumn( sortCol, isAscent, 0 );
			} else {
				fireTableDataChanged();
			}
			
		}
		
		/**
		 * Any change to the event table, whether a reload or a sort, re-clamps the current index
		 * and reloads the details. The index is kept by position, not by event.
		 */
		public void tableChanged(TableModelEvent e) {
			currentEvent = getNearestRow(currentEvent);
			updateDetails();
		}
		
		public int getRow() {
			return currentEvent;
		}
		
		public void setRow(int row) {
			currentEvent = getNearestRow(row);
			updateDetails();
		}
		
		public void nextRow() {
			currentEvent = getNearestRow(currentEvent+1);
			updateDetails();
		}
		
		public void previousRow() {
			currentEvent = getNearestRow(currentEvent-1);
			updateDetails();
		}
		
		/**
		 * Clamps a row into [0, rowCount-1]. With 5 events, 7 becomes 4 and -1 becomes 0. With no
		 * events a non-negative row becomes -1 and a negative one becomes 0. Neither names an
		 * entry, so getCurrentEntry returns null.
		 */
		private int getNearestRow(int row) {
			if(row < 0) {
				return 0;
			} else if(row > eventModel.getRowCount()-1) {
				return eventModel.getRowCount()-1;
			} else {
				return row;
			}
		}
		
		public int getColumnCount() {
			return EVENT_DETAILS_COLUMNS.length;
		}
		
		public String getColumnName(int column) {
			return EVENT_DETAILS_COLUMNS[column];
		}
		
		public int getRowCount() {
			return details.size();
		}
		
		private CauseLogEntry loadEntry(CauseLogEntry entry) {
			// Each entry's values are fetched once per id and then served from this cache for the
			// life of the model. A failed fetch caches nothing and yields null.
			CauseLogEntry loadedEntry = loadedEntries.get(new Integer(entry.getId()));
			if(loadedEntry != null) return loadedEntry;
			
			try {
				loadedEntry = tcon.loadEffectLogEntries(entry);
				loadedEntries.put(new Integer(loadedEntry.getId()), loadedEntry);
			} catch (AuthorizationException ex) {
				RBException.handleAuthorizationException(ex);
			} catch (ExpiredSessionException ex) {
				if(RBException.handleExpiredSessionException(ex, tcon)) {
					loadedEntry = loadEntry(entry);
				}
			} catch (UnexpectedException ex) {
				RBException.handleGlobalError(ex);
			}
			
			return loadedEntry;
		}
		
		public CauseLogEntry getCurrentEntry() {
			return eventModel.getEntryAtRow(currentEvent);
		}
		
		public Object getValueAt(int row, int column) {
			
			if(row < 0 || row >= details.size()) return null;

			CauseLogRow logRow = details.get(row);
			switch(column) {
				case 0 : return (logRow.getName()!=null)?logRow.getName().trim():null;
				case 1 : return (logRow.getPreValue()!=null)?logRow.getPreValue().trim():null;
				case 2 : return (logRow.getPostValue()!=null)?logRow.getPostValue().trim():null;
				default : return null;
			}
			
		}
		
		public int sortByColumn( int sortCol, boolean isAscent, int selectedRow ) {
			CauseLogRow[] rows = new CauseLogRow[0];
			rows = details.toArray(rows);
			
			switch( sortCol ) {
	            case 0 :
					Arrays.sort(rows, new ColumnComparator(isAscent));
					break;
				case 1 :
					Arrays.sort(rows, new BeforeComparator(isAscent));
					break;
				case 2 :
					Arrays.sort(rows, new AfterComparator(isAscent));
					break;
	            default :
	                break;
	        }
			
			// replace the sorted rowset
			details.clear();
			for(CauseLogRow row : rows) {
				details.add(row);
			}
			
			// save new sort state
	        this.sortCol = sortCol;
	        this.isAscent = isAscent;
	        fireTableDataChanged();
		    
			return 0;
		}
		
		private class ColumnComparator
		extends DirectionalComparator<CauseLogRow> {

			public ColumnComparator(boolean isAscent) {
				super(isAscent);
			}

			@Override
			protected int doCompare(CauseLogRow o1, CauseLogRow o2) {
				return o1.getName().compareToIgnoreCase( o2.getName() );
			}

		}
		
		private class BeforeComparator 
		extends DirectionalComparator<CauseLogRow> {

			public BeforeComparator(boolean isAscent) {
				super(isAscent);
			}

			@Override
			protected int doCompare(CauseLogRow o1, CauseLogRow o2) {
				// Null values sort after all others in ascending order. Because descending negates
				// the result, they come first in descending order. The after-event comparator
				// follows the same rule.
				if(o1.getPreValue() == null && o2.getPreValue() == null) {
					return 0;
				} else if(o1.getPreValue() == null) {
					return 1;
				} else if(o2.getPreValue() == null) {
					return -1;
				}
				return o1.getPreValue().compareToIgnoreCase( o2.getPreValue() );
			}

		}
		
		private class AfterComparator 
		extends DirectionalComparator<CauseLogRow> {

			public AfterComparator(boolean isAscent) {
				super(isAscent);
			}

			@Override
			protected int doCompare(CauseLogRow o1, CauseLogRow o2) {
				if(o1.getPostValue() == null && o2.getPostValue() == null) {
					return 0;
				} else if(o1.getPostValue() == null) {
					return 1;
				} else if(o2.getPostValue() == null) {
					return -1;
				}
				return o1.getPostValue().compareToIgnoreCase(o2.getPostValue());
			}

		}
		
	}
	
	private class EventDetailRenderer extends DefaultTableCellRenderer {
		
		public EventDetailRenderer() {}
		
		public Component getTableCellRendererComponent(
				JTable table,
				Object value,
				boolean isSelected,
				boolean hasFocus,
				int row,
				int column) {
			
			JLabel label = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			
			label.setBorder(noFocusBorder);
			label.setBackground(Color.WHITE);
			
			// Shading follows the event selected in the event table, and only DB causes are
			// shaded. An insert has no before-values and a delete no after-values, so that column
			// is greyed.
			CauseLogEntry entry = eventTableModel.getEntryAtRow( eventTable.getSelectedRow() );
			if(entry == null || !entry.getCauseType().equals("DB")) return label;
			
			if(entry.getAction().equals("INS") && column == 1) {
				label.setBackground(Color.LIGHT_GRAY);
			}
			
			if(entry.getAction().equals("DEL") && column == 2) {
				label.setBackground(Color.LIGHT_GRAY);
			}
			
			return label;
		}
		
	}
	
	private class EventDetailDialog extends RBDialogNew 
			implements TableModelListener {

		private static final int STARTING_DIALOG_WIDTH = 475;
		private static final int STARTING_DIALOG_HEIGHT = 350;
		
		private EventDetailModel detailModel;
		private JTable detailTable;
		private JButton bPrev;
		private JButton bNext;
		private JLabel tableLabel;
		private JLabel eventLabel;
		private JLabel timestampLabel;
		private RBHeaderListener headerListener;
		
		public EventDetailDialog(EventTableModel eventTableModel) {
			super(EventProbeFrame.this, "Event Details", EventProbeFrame.this.tcon, false, false, true);
			init();
			setResizable(true);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			pack();
			setSize(STARTING_DIALOG_WIDTH, STARTING_DIALOG_HEIGHT);
			// Placed once, while the frame's init runs and before the constructor positions the
			// frame. The offset uses the starting width 750, not the current one. For example, a
			// frame at (100, 100) puts the dialog at (732, 350).
			setLocation(EventProbeFrame.this.getLocation().x + STARTING_FRAME_WIDTH - 118, EventProbeFrame.this.getLocation().y + 250);
		}
		
		public void setRow(int row) {
			detailModel.setRow(row);
		}
		
		public boolean validateInput() {
			// Both confirming and closing go through the frame's hideDetails, which also clears
			// the Event Details check item. Both return false.
			hideDetails();
			return false;
		}
		
		public boolean dialogClosing() {
			hideDetails();
			return false;
		}
		
		private void init() {
			
			detailModel = new EventDetailModel( eventTableModel);
			detailModel.addTableModelListener(this);
			
			detailTable = new JTable(detailModel);
			
			bPrev = new JButton(RBResourceManager.getImageResource("arrow_up.gif"));
			
			bPrev.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					
					detailModel.previousRow();
					
					// keep selected row in both model and display table the same
					int selectedRow = detailModel.getRow();
					// Selecting the row in the event table also fires its listener, which calls
					// setRow with the same row. The detail model's cache keeps that second update
					// from going to the server.
					eventTable.setRowSelectionInterval(selectedRow, selectedRow);
					eventTable.scrollRectToVisible(eventTable.getCellRect(selectedRow, 0, true));
				}
			});
			
			bNext = new JButton(RBResourceManager.getImageResource("arrow_down.gif"));
			
			bNext.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					
					detailModel.nextRow();
					
					// keep selected row in both model and display table the same
					int selectedRow = detailModel.getRow();
					eventTable.setRowSelectionInterval(selectedRow, selectedRow);
					eventTable.scrollRectToVisible(eventTable.getCellRect(selectedRow, 0, true));
				}
			});
			
			detailTable.getTableHeader().setReorderingAllowed(false);
			detailTable.setDefaultRenderer(Object.class, new EventDetailRenderer());
			RBSortButtonRenderer headerRenderer = new RBSortButtonRenderer();
			TableColumnModel columnModel = detailTable.getColumnModel();
			for (int i = 0; i < eventTable.getColumnCount(); i++)
			{
				TableColumn tableColumn = columnModel.getColumn(i);
				tableColumn.setHeaderRenderer(headerRenderer);
			}
			
			headerListener = new RBHeaderListener( detailTable.getTableHeader(), headerRenderer, null );
			detailTable.getTableHeader().addMouseListener( headerListener );
			
			JScrollPane detailPane = new JScrollPane(detailTable);
			detailPane.setOpaque(false);
			detailPane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, new JButton(""));
			detailPane.setCorner(JScrollPane.LOWER_RIGHT_CORNER, new JButton(""));
			detailPane.setBorder(BorderFactory.createCompoundBorder(
								BorderFactory.createCompoundBorder(
									BorderFactory.createEmptyBorder(5, 5, 8, 5),
									BorderFactory.createLineBorder(Color.GRAY)),
								BorderFactory.createEmptyBorder(2, 2, 2, 2)));
			
			detailTable.setBackground(Color.WHITE);
			
			double[][] size =
			{ 	{3.0, 100.0, TableLayout.FILL},  // Columns (the last one fills)
				{20.0, 20.0, 20.0} 				 //Rows
			}; 
			
			TableLayout infoPanelLayout = new TableLayout(size); 
			JPanel infoPanel = new JPanel(infoPanelLayout);
			infoPanel.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createCompoundBorder(
						BorderFactory.createEmptyBorder(5, 5, 9, 5),
						BorderFactory.createLineBorder(Color.GRAY)),
					BorderFactory.createEmptyBorder(2, 2, 2, 2)));
			infoPanel.setOpaque(false);
			
			tableLabel = new RBLabel("");
			eventLabel = new RBLabel("");
			timestampLabel = new RBLabel("");
			
			infoPanel.add(new JLabel("Table:"), "1,0");
			infoPanel.add(tableLabel, "2,0");
			infoPanel.add(new JLabel("Event:"), "1,1");
			infoPanel.add(eventLabel, "2,1");
			infoPanel.add(new JLabel("Timestamp:"), "1,2");
			infoPanel.add(timestampLabel, "2,2");
			
			// This must run after headerListener and the three labels exist, since updateUI uses
			// both.
			updateUI();

			JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
			buttonPanel.setOpaque(false);
			buttonPanel.add(bPrev);
			buttonPanel.add(bNext);
			
			JPanel mainPanel = new JPanel();
			mainPanel.setLayout(new BorderLayout());
			mainPanel.add(infoPanel, BorderLayout.NORTH);
			mainPanel.add(detailPane, BorderLayout.CENTER);
			mainPanel.add(buttonPanel, BorderLayout.SOUTH);
			setMainComponent(mainPanel);
		}
		
		private void updateUI() {
			
			// The labels are cleared first so no old text remains when there is no current event.
			tableLabel.setText("");
			eventLabel.setText("");
			timestampLabel.setText("");
			
			CauseLogEntry entry = detailModel.getCurrentEntry();
			if(entry == null) return;
			
			tableLabel.setText( entry.getTableName() );
			// Sorting is turned off for the column an insert or delete leaves empty. Actions other
			// than INS, UPD and DEL keep the previous setting.
			if(entry.getAction().equals("INS")) {
				eventLabel.setText("INSERT");
				// disable Before Event sorting
				headerListener.setColumnIsSortable(1, false);
				// enable After Event sorting
				headerListener.setColumnIsSortable(2, true);
			} else if(entry.getAction().equals("UPD")) {
				eventLabel.setText("UPDATE");
				// enable Before And After Event sorting
				headerListener.setColumnIsSortable(1, true);
				headerListener.setColumnIsSortable(2, true);
			} else if(entry.getAction().equals("DEL")) {
				eventLabel.setText("DELETE");
				// enable Before Event sorting
				headerListener.setColumnIsSortable(1, true);
				// disable After Event sorting
				headerListener.setColumnIsSortable(2, false);
			}
			timestampLabel.setText("" + entry.getEventTime());
		}
		
		/**
		 * The dialog listens to its detail model, so the labels and sortable columns follow every
		 * detail reload.
		 */
		public void tableChanged(TableModelEvent e) {
			updateUI();
		}
		
	}
	
}
