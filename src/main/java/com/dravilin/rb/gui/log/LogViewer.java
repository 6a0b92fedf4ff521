/*
 * Provides an internal frame that shows an appliance's activity, systems and security logs as
 * tabs, with a toolbar, a File menu and auto-refresh. Toolbar buttons, the popup and mouse events
 * all act on currentView, which is the tab last chosen through the tab listener or a show method.
 * A repeating Swing timer calls refresh() at the chosen interval. Two more timers run the
 * appliance clock label: one advances a local copy each minute, and the other re-reads the server
 * time every hour. Closing through the frame control or the Close action stops all three timers
 * and tells the mediator.
 */
package com.dravilin.rb.gui.log;

import com.dravilin.rb.Global;
import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.MessageFrame;
import com.dravilin.rb.gui.RBListCellRenderer;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.RelationshipBuilder;
import com.dravilin.rb.gui.control.RBBevelBorder;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.menu.menuaction.ActionButton;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.util.Helper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.Action;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.table.DefaultTableModel;

public class LogViewer extends JInternalFrame implements ActionListener, MouseListener {

	public RelationshipBuilder parent;

	private JComboBox<String> autoRefresh;
	private JButton btNew;
	private JButton btRefresh;
	private JButton btFilter;
	private JButton btProperties;
	private JToolBar toolBar;
	private TsunamiConn tcon;

	private CauseLogEntryDialog logDetails;
	private Timer refreshTimer;
	private Timer serverTimeLabelRefreshTimer;
	private Timer serverTimeGetTimer;
	/**
	 * Every toolbar, menu and mouse action goes to this view. It stays null until a tab change or
	 * a show method sets it, which is why refresh() checks for null.
	 */
	private LogView currentView;
	private CauseLogView causeLogView;
	private SystemsLogView systemsLogView;
	private SecurityLogView securityLogView;
	private JTabbedPane tabs;

	private RBLabel serverTimeLabel = new RBLabel("!");
	/**
	 * Local estimate of the appliance clock. synchServerTime sets it, and each label-timer tick
	 * advances it by 60 seconds, so it can drift only until the next hourly sync.
	 */
	private GregorianCalendar serverTime = new GregorianCalendar();

	/**
	 * Matches DEFAULT_REFRESH_VALUE_STRING: 15000 ms is the "15 seconds" choice, so the timer and
	 * the combo start out in step.
	 */
	private static final int DEFULT_REFRESH_VALUE = 15000;
	public static final String DEFAULT_REFRESH_VALUE_STRING = "15 seconds";

	/**
	 * Set from outside through setViewErrorOccured. The constructor reads it once to decide
	 * whether to build the views or dispose the frame.
	 */
	private boolean viewErrorOccurred;

	public LogViewer(RelationshipBuilder rbparent, TsunamiConn tcon) {
		super("Tsunami Log Viewer", true, true, true, true);

		parent = rbparent;
		this.tcon = tcon;

		// The timers must exist before setupToolBar, because the combo's listener calls
		// resetTimer, which stops and restarts refreshTimer.
		initTimer();
		initServerTimeTimer();

		setFrameIcon(RBResourceManager.getImageResource("log.gif"));
		setSize(Global.logViewerRectangle.width, Global.logViewerRectangle.height);
		setLocation(Global.logViewerRectangle.x, Global.logViewerRectangle.y);

		setupMenuBar();
		setupToolBar();

		// With the error flag set, the frame is disposed and auto-refresh is stopped. Otherwise
		// the tabs are built and the frame is shown.
		if (isViewErrorOccurred()) {
			dispose();
			stopRefresh();
		}
		else {
			initViews();

			// JComboBox.setSelectedItem fires an action event, so the listener from setupToolBar
			// runs resetTimer with the stored interval. Unless that interval is "Off", the current
			// view is refreshed at once.
			autoRefresh.setSelectedItem(Global.logViewerRefreshValue);
			setVisible(true);
		}

		getContentPane().add(new MessageFrame(), BorderLayout.SOUTH);
        setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
	}

	private void initViews() {
		causeLogView = new CauseLogView(tcon, this);
		systemsLogView = new SystemsLogView(tcon, this);
		securityLogView = new SecurityLogView(tcon, this);

		tabs = new JTabbedPane();
		tabs.addTab("Activity Log", causeLogView);
		tabs.addTab("Systems Log", systemsLogView);
		tabs.addTab("Security Log", securityLogView);

		// addTab selects the first tab before this listener exists, so currentView stays null
		// until the user changes tab or a show method runs.
		tabs.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent event) {
				currentView = (LogView) tabs.getSelectedComponent();
			}
		});

		getContentPane().add(tabs, BorderLayout.CENTER);
	}


	private void initTimer() {
		refreshTimer = new Timer(DEFULT_REFRESH_VALUE, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refresh();
			}
		});
		refreshTimer.setRepeats(true);
		// Starts at once on the default 15-second period; the auto-refresh combo later resets it.
		refreshTimer.restart();

		// Closing the frame by its own control stops all three timers and notifies the mediator,
		// exactly as CloseAction does.
		addInternalFrameListener(new InternalFrameAdapter() {
			public void internalFrameClosing(InternalFrameEvent e) {
				refreshTimer.stop();
				serverTimeLabelRefreshTimer.stop();
				serverTimeGetTimer.stop();
				RBMediator.getInstance().closeLogFrame(LogViewer.this);
			}
		});
	}

	/**
	 * Overwrites serverTime with the server's clock. On any failure serverTime keeps its previous
	 * value. After a handled session expiry the time is fetched once more.
	 */
	private void synchServerTime() {
		try {
			serverTime.setTime(tcon.getServerTime());
		} catch (ExpiredSessionException e) {
			if (!RBException.handleExpiredSessionException(e, tcon))
				return;
			synchServerTime();
		} catch (AuthorizationException e) {
			RBException.handleAuthorizationException(e);
			return;
		} catch (UnexpectedException e) {
			RBException.handleGlobalError(e);
			return;
		}
	}

	private void initServerTimeTimer() {
		int MINUTE = 60000;
		int HOUR = MINUTE * 60;
		// Each tick adds a full minute instead of asking the server. The label is therefore right
		// only if ticks fall on minute boundaries, which the initial delay set below arranges.
		serverTimeLabelRefreshTimer = new Timer(MINUTE, new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				serverTime.add(Calendar.SECOND, 60);
				serverTimeLabel.setHTMLText("Appliance time: <b>" + Helper.formatDateNoSeconds(serverTime.getTime()) + "</b>&nbsp;&nbsp;");
			}
		});

		// One blocking fetch happens before the first label text. If it fails, the label shows the
		// local time at which the calendar was created.
		synchServerTime();
		serverTimeLabel.setHTMLText("Appliance time: <b>" + Helper.formatDateNoSeconds(serverTime.getTime()) + "</b>&nbsp;&nbsp;");

		// Hourly resync: after reading the server clock it realigns the minute timer, because the
		// ticks added since the last sync may have drifted.
		serverTimeGetTimer = new Timer(HOUR, new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				synchServerTime();

				int initialDelay = 60 - serverTime.get(Calendar.SECOND);
				serverTimeLabelRefreshTimer.setInitialDelay(initialDelay * 1000);
				serverTimeLabelRefreshTimer.restart();
			}
		});
		serverTimeGetTimer.start();

		// Delays the first tick to the next whole server minute. With the server at 10:15:42 the
		// second is 42, so the first tick comes after 18 seconds and shows 10:16. At second 0 the
		// delay is a full 60 seconds.
		int initialDelay = 60 - serverTime.get(Calendar.SECOND);
		serverTimeLabelRefreshTimer.setInitialDelay(initialDelay * 1000);
		serverTimeLabelRefreshTimer.start();
	}
	
	public void setViewErrorOccured(boolean state){
		viewErrorOccurred = state;
	}
	
	private boolean isViewErrorOccurred(){
		return viewErrorOccurred;
	}


	public TsunamiConn getTCon() {
		return tcon;
	}

	public void stopRefresh() {
		refreshTimer.stop();
	}

	/**
	 * Sets currentView directly as well as selecting the tab, because the change listener does not
	 * fire when that tab is already selected. The frame title carries the connection alias.
	 */
	public void showActivityLog() {
		tabs.setSelectedComponent(causeLogView);
		currentView = causeLogView;
		setTitle("Activity Log - " + tcon.getAlias());
	}

	public void showSystemsLog() {
		tabs.setSelectedComponent(systemsLogView);
		currentView = systemsLogView;
		setTitle("Systems Log - " + tcon.getAlias());
	}

	public void showSecurityLog() {
		tabs.setSelectedComponent(securityLogView);
		currentView = securityLogView;
		setTitle("Security Log - " + tcon.getAlias());
	}
	
	/**
	 * Places the view in the content pane's center region, where initViews put the tabbed pane,
	 * and makes it the target of every action.
	 */
	public void setView(LogView view) {
		this.currentView = view;
		getContentPane().add(view, BorderLayout.CENTER);
	}
	
	public void refresh() {
		if (currentView != null)
			currentView.refresh();
	}

	/**
	 * Selects the row with the given id in the current view and opens its details dialog;
	 * currentView must already be set.
	 */
	public void openEntryID(int entryID) {
		currentView.selectEntryID(entryID);
		currentView.launchLogDetails();
	}


	/**
	 * Toolbar buttons are matched by source and menu items by action command. "Edit Filters..."
	 * comes from the popup built in addOpPopup, and "Details" is matched by its text.
	 */
	public void actionPerformed(ActionEvent event) {
		String id = event.getActionCommand();

		if (event.getSource() == btFilter || id.equals("Edit Filters...")) {
			currentView.launchFilterFrame(tcon);
		}
		else if (event.getSource() == btRefresh) {
			refresh();
		}
		else if (id.equals("Details") || event.getSource() == btProperties) {
			currentView.launchLogDetails();
		}
	}

	private void setupMenuBar() {
		JMenuBar menuBar = new JMenuBar();
		menuBar.setBorder(new RBBevelBorder(0));

		JMenu fileMenu = new JMenu("File");
		fileMenu.setMnemonic(KeyEvent.VK_F);
		fileMenu.add(new RefreshAction());
		fileMenu.addSeparator();
		fileMenu.add(new CloseAction());
		menuBar.add(fileMenu);
		setJMenuBar(menuBar);
	}

	private void setupToolBar() {
		 int i = 0;

		 btProperties = new ActionButton(RBResourceManager.getImageResource("edit_properties.gif"));
		 btProperties.addActionListener(this);
		 btProperties.setToolTipText("Log Details");

		 btRefresh = new ActionButton(RBResourceManager.getImageResource("edit_refresh.gif"));
		 btRefresh.addActionListener(this);
		 btRefresh.setToolTipText("Refresh");

		 btFilter = new ActionButton(RBResourceManager.getImageResource("console_filter.gif"));
		 btFilter.setToolTipText("Filter");
		 btFilter.addActionListener(this);

		 RBLabel autoRefreshLabel = new RBLabel("Auto Refresh:");

		 autoRefresh = new JComboBox<String>();
		 autoRefresh.setEditable(false);
		 autoRefresh.setRenderer(new RBListCellRenderer());
		 autoRefresh.setMaximumSize (new Dimension (90, 25));

		 autoRefresh.addItem("Off");
		 autoRefresh.addItem("15 seconds");
		 autoRefresh.addItem("30 seconds");
		 autoRefresh.addItem("60 seconds");
		 autoRefresh.setSelectedItem(DEFAULT_REFRESH_VALUE_STRING);
		 autoRefresh.addActionListener (new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				String value = getAutoRefreshValue();
				resetTimer(value);
			}
		 });

		 toolBar = new JToolBar();
		 toolBar.add(btProperties);
		 toolBar.add(btRefresh);
		 toolBar.add(btFilter);
		 toolBar.addSeparator();
		 toolBar.add(autoRefreshLabel);
		 toolBar.addSeparator();
		 toolBar.add(autoRefresh);
		 toolBar.addSeparator();
		 toolBar.add(serverTimeLabel);

		 JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		 panel.setBorder(new RBBevelBorder(0));

		 toolBar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
		 panel.add(toolBar);

		 getContentPane().add(panel, BorderLayout.NORTH);
	}


	/**
	 * Example: "30 seconds" gives 30, so the initial delay and the period both become 30000 ms,
	 * the timer restarts and one refresh runs at once. "Off" gives -1, which leaves the timer
	 * stopped and runs no refresh.
	 */
	private void resetTimer(String stringValue) {
		refreshTimer.stop();
		int secondsValue = getAutoRefreshIntValue(stringValue);
		
		if (secondsValue != -1) {
			refreshTimer.setInitialDelay(secondsValue * 1000);
			refreshTimer.setDelay(secondsValue * 1000);
			refreshTimer.restart();
			
			refresh();
		}
	}

	/**
	 * Reads the first two characters of the label as the number: "15 seconds" gives "15" and "60
	 * seconds" gives "60". Any other label that does not start with digits makes parseInt throw
	 * NumberFormatException.
	 */
	private int getAutoRefreshIntValue(String stringValue) {
		if (!"Off".equals(stringValue)) {
			return Integer.parseInt(stringValue.substring(0, 2).trim());
		} else
			return -1;
	}


	public String getAutoRefreshValue() {
		return (String) autoRefresh.getSelectedItem();
	}

	/**
	 * The item's action command defaults to its text "Edit Filters...", which actionPerformed
	 * matches to open the current view's filter frame.
	 */
	public void addOpPopup(int x, int y) {
		JPopupMenu pMenu = new JPopupMenu();
        JMenuItem item = new JMenuItem("Edit Filters...");
        item.addActionListener(this);
        pMenu.add(item);
        pMenu.show(currentView.getTable(), x, y);
	}


	/****************************************************
	 * Mouse Listener Stuffz								*
	 ****************************************************/

	public void mouseClicked(final MouseEvent e) { }

	public void mouseEntered(MouseEvent e) { }

	public void mouseExited(MouseEvent e) { }

	/**
	 * A press other than a lone right button opens details on a double click. It also opens
	 * details on every press while the details window is already open, so a single click updates
	 * the open dialog.
	 */
	public void mousePressed(MouseEvent e) {
		if ((e.getModifiers() != MouseEvent.BUTTON3_MASK))	{
			if (currentView.isDetailsWindowOpen() || (e.getClickCount() == 2)) {
				currentView.launchLogDetails();
			}
		}
		else if (e.getModifiers() == MouseEvent.BUTTON3_MASK) {
			// A right press first selects the row under the pointer unless that row is already
			// selected. The popup shown on release then acts on that row, and an existing
			// multi-row selection is kept.
			JTable table = currentView.getTable();
			int row = table.rowAtPoint(e.getPoint());
			
			if (!table.isRowSelected(row))
				table.setRowSelectionInterval(row, row);
		}
	}

	/**
	 * On right-button release the current view shows its own popup at the pointer position.
	 */
	public void mouseReleased(MouseEvent e) {
		JTable table = currentView.getTable();
		if (e.getModifiers() == MouseEvent.BUTTON3_MASK) {
			DefaultListSelectionModel lsm = (DefaultListSelectionModel) table.getSelectionModel();
			DefaultTableModel model = (DefaultTableModel) table.getModel();
			
			currentView.addPopup(e.getX(), e.getY());
		}
	}


	/**
	 * Does the same shutdown as the frame's closing listener and leaves removing the frame to the
	 * mediator.
	 */
	private class CloseAction extends RBAction {
		public CloseAction() {
			super("Close", RBResourceManager.getImageResource("edit_close.gif"));
			putValue(Action.SHORT_DESCRIPTION, "Close Log Viewer");
			putValue(Action.MNEMONIC_KEY, KeyEvent.VK_C);
			putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F4, ActionEvent.CTRL_MASK, false));
		}

		public void actionPerformed(ActionEvent event) {
			refreshTimer.stop();
			serverTimeLabelRefreshTimer.stop();
			serverTimeGetTimer.stop();
			RBMediator.getInstance().closeLogFrame(LogViewer.this);
		}
	}

	/**
	 * Menu entry bound to F5 that refreshes the current view; it does nothing while no view is
	 * current.
	 */
	private class RefreshAction extends RBAction
    {
        public RefreshAction() {
            super("Refresh", RBResourceManager.getImageResource("edit_refresh.gif"));
            putValue(Action.SHORT_DESCRIPTION, "Refresh current view");
            putValue(Action.MNEMONIC_KEY, KeyEvent.VK_R);
            putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0, false));
            setLargeIcon(RBResourceManager.getImageResource("edit_refresh_l.gif"));
        }

        public void actionPerformed(ActionEvent e) {
            refresh();
		}
    }
}
