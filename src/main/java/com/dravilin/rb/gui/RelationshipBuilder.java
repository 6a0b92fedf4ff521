package com.dravilin.rb.gui;

import com.dravilin.rb.ConfigFileHelper;
import com.dravilin.rb.Global;
import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.XMLGenerator;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.log.LogViewer;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionFactory;
import com.dravilin.rb.gui.menu.menuaction.appliance.ConnectAction;
import com.dravilin.rb.gui.menu.menuaction.appliance.RegisterNewAction;
import com.dravilin.rb.gui.menu.menuaction.console.AboutAction;
import com.dravilin.rb.gui.menu.menuaction.console.ExitAction;
import com.dravilin.rb.gui.menu.menuaction.console.HelpTopicsAction;
import com.dravilin.rb.gui.menu.menuaction.console.ManualAction;
import com.dravilin.rb.gui.menu.menuaction.console.TipOfDayAction;
import com.dravilin.rb.gui.rule.RuleFrame;
import com.dravilin.rbservice.exception.AuthenticationException;
import com.dravilin.rbservice.exception.InactiveUserException;
import com.dravilin.rbservice.exception.LicenseException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.util.ApplianceRelease;
import com.dravilin.util.ApplianceReleaseHelper;
import com.dravilin.util.Trace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * The RelationshipBuilder class is the main RelationshipBuilder application
 * window. It's top level window is the container for all RelationshipBuilder
 * frames.
 */
public class RelationshipBuilder extends JFrame {
	/**
	 * Static flag that, when true, skips the release version check against
	 * appliances during auto-connect.
	 */
	public static boolean noUpdate = false;

	/**
	 * The appliances that are known to the builder. This could be appliances
	 * that are currently connected as well as those that were connected before
	 * and are disconnected now.
	 */
	private Map<String, TsunamiConn> appliances;

	/**
	 * This will hold a set of human readable tips and tricks that will be
	 * displayed during builder startup.
	 */
	private LinkedList<String> tips;
	/** The configuration file manager used to save and load configuration info. */
	private ConfigFileHelper confFileManager;

	private String exec;
	private RBStartupLogo logo;

	private JMenuBar menuBar;
	public JMenu mWindow;
	private ConsoleFrame currentFrame = null;
	private JDesktopPane desktop;
	private JMenuItem itemExit, itemManual, itemTip, itemAbout;

	/** The name of the default label font. */
	public static String s_labelFont = "Arial";
	public static Font labelFont = new Font(s_labelFont, Font.PLAIN, 12);
	/** This is the smaller label font. */
	public static Font smallLabelFont = new Font(s_labelFont, Font.PLAIN, 10);
	public static ApplianceRelease release;
	/** Global hilight color. */
	public final static Color hiColor = (Color) UIManager
			.get("List.selectionBackground");
	/** Global back color - used for the desktop background. */
	public final static Color backColor = new Color(74, 105, 153);
	/** The global background panel color (Gray). */
	public final static Color panelColor = new Color(221, 221, 221);
	/** The global panel color used in dialog window client panels (White). */
	public final static Color dialogPanelColor = new Color(255, 251, 255);

	/**
	 * The constructor for the RelationshipBuilder main window class. This will
	 * initialize the application by loading the given configuration file and
	 * creating the main window with its instance of ConsoleFrame (which has
	 * the trees) and JDesktop where all RelationshipBuilder rule and log
	 * frames are placed. This is also the constructor where the user will be
	 * auto-logged in if saved in the configuration file.
	 */
	public RelationshipBuilder(String configFile) {
		super("Relationship Builder");

		appliances = new LinkedHashMap<String, TsunamiConn>();
		tips = new LinkedList<String>();
		confFileManager = null;

		confFileManager = new ConfigFileHelper(this, configFile);

		Global.resolution = Toolkit.getDefaultToolkit().getScreenSize();
		// Only the width is compared. A screen 800 or more wide passes whatever its height.
		if (Global.resolution.width < 800) {
			RBOptionPane
					.showMessageDialog(
							this,
							"Tsunami Relationship Builder requires screen resolution of 800x600 or higher.",
							"Unsupported Screen Resolution",
							JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}

		// set the application icon
		setIconImage(Toolkit.getDefaultToolkit().getImage(
				RelationshipBuilder.class.getResource("/images/rbicon.gif")));

		// initial window position
		setLocation(40, 40);

		// be sure to keep this line, so that all output stays in one log
		try {
			// Opened in append mode, so each run adds to rb.log rather than replacing it. If the
			// file cannot be opened, error output stays on the console.
			System.setErr(new PrintStream(new FileOutputStream("rb.log", true)));
		} catch (FileNotFoundException nfe) {
			Trace.warn("Can't find log file: rb.log");
		}
		String ver = System.getProperty("java.version");
		Trace.info("JRE Version: " + ver);
		try {
			release = ApplianceReleaseHelper.getCurretRelease();
			Trace.info(release.toString());

			// Created before the action factory, menus and frames are used, since the close
			// actions and cleanup reach it through getInstance().
			RBMediator.createInstance(this);

			logo = new RBStartupLogo(this);
			logo.setMessage("Initializing...");

			// Set before the menu bar, desktop and console frame are built, so they pick up Metal
			// and the icon overrides below.
			UIManager
					.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");

			UIManager.put("Tree.openIcon", RBResourceManager
					.getImageResource("console_folder_open.gif"));
			UIManager.put("Tree.closedIcon", RBResourceManager
					.getImageResource("console_folder_closed.gif"));
			UIManager.put("Tree.collapsedIcon", RBResourceManager
					.getImageResource("console_tree_collapse.gif"));
			UIManager.put("Tree.expandedIcon", RBResourceManager
					.getImageResource("console_tree_expand.gif"));

			UIManager.put("OptionPane.errorIcon", RBResourceManager
					.getImageResource("dialog_error_l.gif"));
			UIManager.put("OptionPane.informationIcon", RBResourceManager
					.getImageResource("dialog_info_l.gif"));
			UIManager.put("OptionPane.questionIcon", RBResourceManager
					.getImageResource("dialog_question_l.gif"));
			UIManager.put("OptionPane.warningIcon", RBResourceManager
					.getImageResource("dialog_warn_l.gif"));

			Container contentPane = getContentPane();

			logo.setMessage("Loading configuration...");
			confFileManager.loadConfigFile();
			loadTips();

			// size window to saved dimensions
			setSize(Global.rbWindowRectangle.width,
					Global.rbWindowRectangle.height);
			// This replaces the initial (40, 40) position with the rectangle held in Global after
			// the configuration is loaded.
			setLocation(Global.rbWindowRectangle.x, Global.rbWindowRectangle.y);

			logo.setMessage("Finalizing...");
			setupMenuBar();

			desktop = new JDesktopPane();
			desktop.setBackground(backColor);
			contentPane.add(desktop, BorderLayout.CENTER);

			// Must come before the connect loop. open() uses currentFrame as the dialog parent,
			// and connect() loads tree models into it.
			currentFrame = new ConsoleFrame(this);
			desktop.add(currentFrame);

			setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			// The default close is disabled so that closing the window takes the same path as the
			// Console > Exit menu item.
			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					ExitAction action = (ExitAction) RBActionFactory
							.getInstance().getAction(ExitAction.class);
					action.simulateActionPerformed();
				}
			});

			// connect to all reachable appliances
			// if there is only ONE appliance
			// and it is not connected - select it in the tree
			// so that Connect can be instantly triggered by user
			boolean atLeastOneConnected = false;

			// connect to appliances
			logo.setMessage("Connecting...");
			// LinkedHashMap keeps insertion order, so appliances are connected in the order they
			// were added, one at a time, with any Retry dialogs in between.
			for (TsunamiConn tcon : getAppliances().values()) {
				connect(tcon);
				// status 1 means connected
				if (tcon.getStatus() == TsunamiConn.STATUS_CONNECTED) {
					atLeastOneConnected = true;
				}
			}

			// the window must be shown before log frames can be shown
			this.setVisible(true);

			// The configuration is written after connecting, so it reflects the state the connect
			// loop left.
			confFileManager.updateConfig();
			// setSelected can throw PropertyVetoException, which falls to the outer catch and
			// skips the remaining startup steps.
			currentFrame.setSelected(true);
			logo.dispose();
			logo = null;

			if (Global.showTips) {
				TipOfDayAction action = (TipOfDayAction) RBActionFactory
						.getInstance().getAction(TipOfDayAction.class);
				action.simulateActionPerformed();
			}

			// If there is exactly one appliance which is not connected at this
			// point, auto-select it for the convenience of user
			if (!atLeastOneConnected) {
				if (getAppliances().size() == 1) {
					// With exactly one entry, element 0 of the values array is that appliance.
					TsunamiConn tcon = (TsunamiConn) getAppliances().values().toArray()[0];
					// node type 2 is the appliance node
					currentFrame.notifyChangeTreePath(tcon, 2,
							tcon);
					currentFrame.getTreeFrame().selectNode(tcon,
							2, tcon.getAlias());
					currentFrame.getTreeFrame().showDynamicToolBar(
							2, tcon);

					// issue a command to the newly created TCON to connect
					ConnectAction action = (ConnectAction) RBActionFactory
							.getInstance().getAction(ConnectAction.class);
					action.simulateActionPerformed(tcon, tcon);
				} else {
					// node type 1 is the console node
					currentFrame.getTreeFrame().showDynamicToolBar(
							1, null);
				}
			}

			// notify user about available patches
			try {
				// Patches are checked only for appliances that auto-logged in and are connected.
				// An exception from one appliance ends the loop for the rest.
				for (TsunamiConn tcon : getAppliances().values()) {
					// if this appliance is configured to auto-login
					if (tcon.isAutoLogin()
							&& tcon.getStatus() == TsunamiConn.STATUS_CONNECTED) {
						if (tcon.checkProductPatches()) {
							tcon.getNotificationHandler()
									.handlePatchAvailableNotification();
						}
					}
				}
			} catch (Exception ex) {
				RBException.handleGlobalError(ex);
			}

			// Launch the registration for an appliance when
			// we do not have any appliances
			if (getAppliances().size() == 0) {
				RegisterNewAction newApplianceAction = (RegisterNewAction) RBActionFactory
						.getInstance().getAction(RegisterNewAction.class);
				newApplianceAction.simulateActionPerformed();
			}
		} catch (Exception e) {
			// A startup exception is logged and shown, and all steps after the failing one are
			// skipped. Without the main window on screen the console cannot go on, so it ends.
			if (logo != null) {
				logo.dispose();
			}
			RBException.handleGlobalError(e);
			if (!isVisible()) {
				System.exit(1);
			}
		}
	}

	/**
	 * Auto-login (if configured) to appliance.
	 */
	private void connect(TsunamiConn tcon) {
		// Only appliances with a saved user and auto-login enabled are contacted. Every failure
		// path below returns quietly, leaving the status unconnected for the caller.
		if (tcon.getUser() != null && tcon.isAutoLogin()) {
			Trace.info("Auto-connecting to: " + tcon.getAlias()
					+ " with user: " + tcon.getUser().getName());
			// open connection
			if (!open(tcon)) {
				return;
			}

			// check software version
			if (!noUpdate) {
				// This local value shadows the static release field. It is the appliance's
				// release, while currentRelease is the builder's own.
				ApplianceRelease release = ApplianceReleaseHelper
						.getApplianceRelease(tcon.getApplianceInfo(), false);
				ApplianceRelease currentRelease = getRelease();
				if (release == null) {
					Trace.warn("Could not contact appliance '"
							+ tcon.getHost()
							+ "' to verify release version number.");
					tcon.close();
					return;
				}
				// check version. Do not allow RB to create a connection if
				// software versions do not match.
				if (!currentRelease.getReleaseNumber().equals(
						release.getReleaseNumber())) {
					Trace.warn("Could not auto-connect to: " + tcon.getHost());
					Trace
							.warn("This appliance requires a different version of Relationship Builder software.");
					tcon.close();
					return;
				}
			}

			// connect to appliance
			try {
				tcon.login(tcon.getUser().getName(), tcon.getUser()
						.getPassword());
				// This relies on the console frame already existing, which the constructor ensures
				// by creating it before the connect loop.
				getConsoleFrame().getTreeFrame().loadTConTreeModel(tcon);
			} catch (AuthenticationException ae) {// possible if password
				// changed
				Trace.warn("Username / password saved was invalid for: "
						+ tcon.getAlias());
				Trace.debug("User: " + tcon.getUser().getName());
			} catch (InactiveUserException iue) {// possible if user was
				// disabled
				Trace.warn("User saved was inactive for: " + tcon.getAlias());
				Trace.debug("User: " + tcon.getUser().getName());
			} catch (LicenseException le) {
				Trace.warn("Can't log in because license expired for: "
						+ tcon.getAlias());
			} catch (UnexpectedException ue) {
				Trace.error("Unexpected exception during login for: "
						+ tcon.getAlias());
				Trace.debug("User: " + tcon.getUser().getName());
				Trace.exception(ue);
			}
		}
	}

	/**
	 * Auto-open a connection to an appliance. False if the appliance is not
	 * reachable and the user chose to cancel.
	 * 
	 */
	public boolean open(TsunamiConn tcon) {
		boolean tryConnectAgain = true;
		// Retries until the open succeeds or the user declines, so this can block indefinitely
		// while the user keeps pressing Retry.
		while (tryConnectAgain) {
			try {
				tcon.open();
				tryConnectAgain = false;
			} catch (RBException re) {
				Trace.error("Hmmmm. Couldn't connect?");
				int response = RBOptionPane
						.showOptionDialog(
								currentFrame,
								new StringBuilder()
										.append(
												"Could not connect to Tsunami Appliance - '")
										.append(tcon.getAlias()).append(
												"'. Possible causes for this problem:").append(
												"   <ul>").append(
												"           <li>Appliance powered off</li>").append(
												"           <li>Network problem, such as disconnected cable or router failure</li>").append(
												"           <li>Mistyped appliance address during configuration</li>").append(
												"   </ul>").append(
												"   Please make sure that you are connected to the network and the <br>").append(
												"   Tsunami appliance is powered on, then click <b>Retry</b>. <br>").append(
												"   <br>").toString(),
								"Could not connect to Tsunami Appliance",
								JOptionPane.YES_NO_OPTION,
								JOptionPane.ERROR_MESSAGE, null, new String[] {
										"Retry", "Cancel" }, null);
				// YES_OPTION (0) is the index of the first button, "Retry". Closing the dialog
				// returns CLOSED_OPTION, which counts as Cancel.
				if (response == JOptionPane.YES_OPTION) {
					Trace.debug("Retrying...");
				} else {
					Trace.debug("Cancelled...");
					return false;
				}
			}
		}
		return true;
	}

	/** Updates the current configuration. */
	public void updateConfig() {
		confFileManager.updateConfig();
	}

	/**
	 * Loads the list of tips contained in tips.xml into the tips LinkedList for
	 * reading later (during startup time). Doesn't do anything really if an
	 * error occurs: tip of day will not show.
	 */
	@SuppressWarnings("unchecked")
	private void loadTips() {
		try {
			// "tips.xml" is resolved against the working directory. Only direct children named
			// "tip" are read. On any failure the list keeps what it held before, which is empty at
			// startup.
			Element element = XMLGenerator.getInstance().build(
					new FileInputStream("tips.xml"));
			List<Element> list = element.getChildren("tip");
			for (Iterator i = list.iterator(); i.hasNext();) {
				Element subElement = (Element) i.next();
				// Tips are appended, so loading twice would list each tip twice.
				tips.add(subElement.getText());
			}
		} catch (FileNotFoundException e) {
			Trace.warn("Could not find tips.xml file: " + e.getMessage());
		} catch (IOException e) {
			Trace.warn("Could not find tips.xml file " + e.getMessage());
		} catch (JDOMException e) {
			Trace.warn("Corrupt tips.xml file found: " + e.getMessage());
		}
	}

	/**
	 * Returns the set of tips that will be used during startup.
	 * 
	 * @return the tips.
	 */
	public LinkedList<String> getTips() {
		return tips;
	}

	/**
	 * Returns the Map of all appliances known to the builder.
	 * 
	 * @return the appliances.
	 */
	public Map<String, TsunamiConn> getAppliances() {
		return appliances;
	}

	/**
	 * Returns the appliance with the given id.
	 * 
	 * @return the appliance with the given id or null if not found.
	 */
	public TsunamiConn getAppliance(String applianceID) {
		return getAppliances().get(applianceID);
	}

	/**
	 * Returns the product version that RB is based on.
	 * 
	 * @return the product version that RB is based on.
	 */
	public ApplianceRelease getRelease() {
		return release;
	}

	/**
	 * Cleanup allocated resources before exiting.
	 */
	public void cleanup() {
		// Frames are closed for every appliance, but connections are closed only when
		// Global.cancelExit is false. The configuration is saved in both cases.
		for (TsunamiConn tcon : getAppliances().values()) {
			RBMediator.getInstance().closeLogFrames(tcon);
			RBMediator.getInstance().closeRuleFrames(tcon);
			if (!Global.cancelExit) {
				tcon.close();
			}
		}
		confFileManager.updateConfig();
	}

	/**
	 * Sets up the Console, Window and Help menus of the menu bar.
	 */
	private void setupMenuBar() {
		menuBar = new JMenuBar();
		menuBar.setBorder(new BevelBorder(BevelBorder.RAISED));

		JMenu mConsole = new JMenu("Console");
		mConsole.setMnemonic(KeyEvent.VK_C);

		// add exit menu item
		mConsole.add(new JMenuItem(RBActionFactory.getInstance().getAction(
				ExitAction.class)));

		// add window menu
		mWindow = new JMenu("Window");
		mWindow.setMnemonic(KeyEvent.VK_W);
		mWindow.add(new CloseSelectedAction());
		mWindow.add(new CloseAllAction());
		mWindow.add(new CloseAllButSelectedAction());
		mWindow.addSeparator();
		mWindow.add(new CascadeAction());
		mWindow.add(new TileAction());
		mWindow.addSeparator();

		JMenu mHelp = new JMenu("Help");
		mHelp.setMnemonic(KeyEvent.VK_H);
		mHelp.add(new JMenuItem(RBActionFactory.getInstance().getAction(
				HelpTopicsAction.class)));
		mHelp.add(new JMenuItem(RBActionFactory.getInstance().getAction(
				ManualAction.class)));
		mHelp.add(new JMenuItem(RBActionFactory.getInstance().getAction(
				TipOfDayAction.class)));
		mHelp.addSeparator();
		mHelp.add(new JMenuItem(RBActionFactory.getInstance().getAction(
				AboutAction.class)));

		menuBar.add(mConsole);
		menuBar.add(mWindow);
		menuBar.add(mHelp);

		setJMenuBar(menuBar);
	}

	/**
	 * Returns the RelationshipBuilder console frame.
	 * 
	 * @return the RelationshipBuilder console frame.
	 */
	public ConsoleFrame getConsoleFrame() {
		return currentFrame;
	}

	/**
	 * Returns the desktop used to display RelationshipBuilder frames.
	 * 
	 * @return desktop.
	 */
	public JDesktopPane getDesktop() {
		return desktop;
	}

	private class CloseSelectedAction extends RBAction {
		public CloseSelectedAction() {
			super("Close Selected", null);
			putValue(Action.SHORT_DESCRIPTION, "Close selected window");
		}

		public void actionPerformed(ActionEvent e) {
			// only act if a window is selected
			if (desktop.getSelectedFrame() != null) {
				JInternalFrame frame = desktop.getSelectedFrame();
				// Only rule frames ask for confirmation. Log viewers close at once, and any other
				// frame, such as the console frame, is left open.
				if (frame instanceof RuleFrame) {
					int response = RBOptionPane.showConfirmDialog(
							RelationshipBuilder.this,
							"Are you sure you want to close '"
									+ frame.getTitle() + "'?",
							"Confim Window Close", JOptionPane.YES_NO_OPTION,
							JOptionPane.WARNING_MESSAGE);
					if (response == JOptionPane.YES_OPTION) {
						// close the rule frame through the mediator
						RuleFrame ruleFrame = (RuleFrame) frame;
						RBMediator.getInstance().closeRuleFrame(ruleFrame,
								ruleFrame.getTCon(), true);
					}
				} else if (frame instanceof LogViewer) {
					RBMediator.getInstance().closeLogFrame(frame);
				}
			}
		}
	}

	private class CloseAllAction extends RBAction {
		public CloseAllAction() {
			super("Close All", null);
			putValue(Action.SHORT_DESCRIPTION, "Close all opened windows");
		}

		public void actionPerformed(ActionEvent e) {
			JInternalFrame[] frames = desktop.getAllFrames();
			// A single frame gives no prompt. Since only rule and log frames are closed, the
			// console frame survives Close All.
			if (frames.length > 1) {
				int response = RBOptionPane.showConfirmDialog(
						RelationshipBuilder.this,
						"Are you sure you want to close all open windows?",
						"Confim Window Close", JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE);
				if (response == JOptionPane.YES_OPTION) {
					for (int i = 0; i < frames.length; i++) {
						if (frames[i] instanceof RuleFrame) {
							RuleFrame frame = (RuleFrame) frames[i];
							// close the rule frame through the mediator
							RBMediator.getInstance().closeRuleFrame(frame,
									frame.getTCon(), true);
						} else if (frames[i] instanceof LogViewer) {
							RBMediator.getInstance().closeLogFrame(frames[i]);
						}
					}
				}
			}
		}
	}

	private class CloseAllButSelectedAction extends RBAction {
		public CloseAllButSelectedAction() {
			super("Close All Except Selected", null);
			putValue(Action.SHORT_DESCRIPTION,
					"Close all windows other than currently selected window");
		}

		public void actionPerformed(ActionEvent e) {
			JInternalFrame[] frames = desktop.getAllFrames();
			if (frames.length > 1) {
				JInternalFrame selectedFrame = desktop.getSelectedFrame();
				String message;
				// With nothing selected, no frame equals selectedFrame, so every rule and log
				// frame is closed.
				if (selectedFrame == null) {
					message = "No windows are selected. This will close all windows. Are you sure you want to proceed?";
				} else {
					message = "Are you sure you want to close all but selected window?";
				}
				int response = RBOptionPane.showConfirmDialog(
						RelationshipBuilder.this, message,
						"Confim Window Close", JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE);
				if (response == JOptionPane.YES_OPTION) {
					for (int i = 0; i < frames.length; i++) {
						JInternalFrame frame = frames[i];
						if (frame != selectedFrame) {
							if (frame instanceof RuleFrame) {
								RuleFrame ruleFrame = (RuleFrame) frame;
								// close the rule frame through the mediator
								RBMediator.getInstance().closeRuleFrame(
										ruleFrame, ruleFrame.getTCon(), true);
							} else if (frame instanceof LogViewer) {
								RBMediator.getInstance().closeLogFrame(frame);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Cascades all opened frames
	 */
	private class CascadeAction extends RBAction {
		public CascadeAction() {
			super("Cascade All", null);
			putValue(Action.SHORT_DESCRIPTION,
					"Rearrange all opened windows by cascading them");
		}

		public void actionPerformed(ActionEvent e) {
			JInternalFrame[] frames = desktop.getAllFrames();
			if (frames.length == 0) {
				return;
			}

			for (int i = 0; i < frames.length; i++) {
				JInternalFrame f = frames[i];
				try {
					// If restoring or selecting the frame fails, the error is reported and the
					// frame is still moved.
					f.setIcon(false);
					f.setSelected(true);
				} catch (Exception ex) {
					RBException.handleGlobalError(ex);
				}
				// Frame i is placed at 20*(i+1) on both axes, so the third frame lands at (60,
				// 60). Frames are selected in array order, so the last one ends up selected.
				f.setLocation(20 * (i + 1), 20 * (i + 1));
			}
		}
	}

	/**
	 * Tiles all opened frames in a grid, resizing each to fit the desktop.
	 */
	public class TileAction extends RBAction {
		public TileAction() {
			super("Tile All", null);
			putValue(Action.SHORT_DESCRIPTION,
					"Rearrange all opened windows by tiling them");
		}

		public void actionPerformed(ActionEvent e) {

			JInternalFrame allframes[] = desktop.getAllFrames();

			int count = allframes.length;
			if (count == 0)
				return;

			// Determine the necessary grid size
			int sqrt = (int) Math.sqrt(count);
			int rows = sqrt;
			int cols = sqrt;
			if (rows * cols < count) {
				cols++;
				if (rows * cols < count) {
					rows++;
				}
			}

			// Define some initial values for size & location.
			Dimension size = desktop.getSize();

			int w = size.width / cols;
			int h = size.height / rows;
			int x = 0;
			// Each tile is desktop size divided by the grid with integer division, so up to cols-1
			// pixels on the right and rows-1 at the bottom stay uncovered.
			int y = 0;

			// Iterate over the frames, deiconifying any iconified frames and
			// then
			// relocating & resizing each.
			for (int i = 0; i < rows; i++) {
				// The index check stops the last, partly filled row once every frame is placed.
				for (int j = 0; j < cols && ((i * cols) + j) < count; j++) {
					JInternalFrame f = allframes[(i * cols) + j];

					// Iconified frames are restored first so that resizeFrame acts on a visible
					// frame. A veto leaves the frame iconified but it is still resized.
					if (!f.isClosed() && f.isIcon()) {
						try {
							f.setIcon(false);
						} catch (PropertyVetoException ignored) {
						}
					}

					desktop.getDesktopManager().resizeFrame(f, x, y, w, h);
					x += w;
				}
				y += h; // start the next row
				x = 0;
			}
		}
	}

	/**
	 * The entry point to the application. This is the method that will be
	 * executed to start up the application.
	 */
	public static void main(String args[]) {
		String configFile = "rb.xml";

		for (int i = 0; i < args.length; i++) {
			// Arguments without a leading '-' are ignored, as are unrecognised options.
			if (args[i].charAt(0) == '-') {
				String arg = args[i].substring(1);
				if (arg.equals("?") || arg.equals("help")) {
					System.out.println("rb [-config <configfile>] [-version] [-help] [-?]");
					System.exit(0);
				} else if (arg.equals("config") && i + 1 < args.length) {
					System.out.println("Using config file: " + args[i + 1]);
					configFile = args[i + 1];
					i++;
				} else if (arg.equals("version")) {
					System.out.println(ApplianceReleaseHelper
							.getCurretRelease().toString());
					System.exit(0);
				} else if (arg.equals("noupdate")) {
					noUpdate = true;
				}
			}
		}
		new RelationshipBuilder(configFile);
	}
}
