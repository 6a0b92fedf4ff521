/*
 * Builds the main console window: a non-closable internal frame with a menu bar, four toolbars, a
 * split pane and a status bar. The tree on the left reports navigation through
 * notifyChangeTreePath, and the right side then shows whichever data frame was registered for that
 * server and node type. Menu and toolbar entries are actions fetched by class from
 * RBActionFactory, while actionPerformed handles only the navigation and tree-toggle controls. The
 * menu bar and toolbars are built before the tree exists, so any server lookup made during
 * construction can only succeed through the appliance count. The static helpers show retry or
 * cancel dialogs and turn the chosen button into a result for callers elsewhere.
 */
package com.dravilin.rb.gui;

import com.dravilin.rb.Global;
import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.RBBevelBorder;
import com.dravilin.rb.gui.control.RBMutableTreeNode;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.dataframe.RBDataFrame;
import com.dravilin.rb.gui.dataframe.RBTabledDataFrame;
import com.dravilin.rb.gui.menu.menuaction.ConsoleActionButton;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionFactory;
import com.dravilin.rb.gui.menu.menuaction.appliance.ClearSavedLoginAction;
import com.dravilin.rb.gui.menu.menuaction.appliance.ConnectAction;
import com.dravilin.rb.gui.menu.menuaction.appliance.DeleteRegistrationAction;
import com.dravilin.rb.gui.menu.menuaction.appliance.DisconnectAction;
import com.dravilin.rb.gui.menu.menuaction.appliance.PreferencesAction;
import com.dravilin.rb.gui.menu.menuaction.appliance.RegisterNewAction;
import com.dravilin.rb.gui.menu.menuaction.appliance.RegistrationPropertiesAction;
import com.dravilin.rb.gui.menu.menuaction.datasource.DatasourceConnectAction;
import com.dravilin.rb.gui.menu.menuaction.datasource.DatasourceDependentsAction;
import com.dravilin.rb.gui.menu.menuaction.datasource.DatasourceDisconnectAction;
import com.dravilin.rb.gui.menu.menuaction.datasource.DatasourceMapKeysAction;
import com.dravilin.rb.gui.menu.menuaction.datasource.DatasourceNewAction;
import com.dravilin.rb.gui.menu.menuaction.datasource.DatasourceRefreshAction;
import com.dravilin.rb.gui.menu.menuaction.function.FunctionNewAction;
import com.dravilin.rb.gui.menu.menuaction.log.LogActivityAction;
import com.dravilin.rb.gui.menu.menuaction.log.LogSecurityAction;
import com.dravilin.rb.gui.menu.menuaction.log.LogSystemAction;
import com.dravilin.rb.gui.menu.menuaction.project.ProjectExportAction;
import com.dravilin.rb.gui.menu.menuaction.project.ProjectNewAction;
import com.dravilin.rb.gui.menu.menuaction.project.ProjectNewRuleAction;
import com.dravilin.rb.gui.menu.menuaction.rbobject.ChangeOwnerAction;
import com.dravilin.rb.gui.menu.menuaction.rbobject.LockAcquireAction;
import com.dravilin.rb.gui.menu.menuaction.rbobject.LockReleaseAction;
import com.dravilin.rb.gui.menu.menuaction.rbobject.ManagePermissionsAction;
import com.dravilin.rb.gui.menu.menuaction.rbobject.RenameAction;
import com.dravilin.rb.gui.menu.menuaction.report.ReportNewAction;
import com.dravilin.rb.gui.menu.menuaction.rule.ExportTemplateAction;
import com.dravilin.rb.gui.menu.menuaction.rule.ImportTemplateAction;
import com.dravilin.rb.gui.menu.menuaction.rule.RuleActivateAction;
import com.dravilin.rb.gui.menu.menuaction.rule.RuleCopyAction;
import com.dravilin.rb.gui.menu.menuaction.rule.RuleCutAction;
import com.dravilin.rb.gui.menu.menuaction.rule.RuleDeactivateAction;
import com.dravilin.rb.gui.menu.menuaction.rule.RuleDependenciesAction;
import com.dravilin.rb.gui.menu.menuaction.rule.RuleExecuteAction;
import com.dravilin.rb.gui.menu.menuaction.rule.RuleMoveAction;
import com.dravilin.rb.gui.menu.menuaction.rule.RuleNewAction;
import com.dravilin.rb.gui.menu.menuaction.rule.RulePasteAction;
import com.dravilin.rb.gui.menu.menuaction.security.UserChangeOwnPasswordAction;
import com.dravilin.rb.gui.pane.ConsoleStatusBar;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.util.Trace;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Registers itself as the listener for the nav buttons and tree toggle; the other toolbar and menu
 * entries act through their own actions.
 */
public class ConsoleFrame extends JInternalFrame implements ActionListener {
	
	/**
	 * Owning application window, used here only to reach its map of server connections through
	 * getAppliances.
	 */
	public RelationshipBuilder parent;
	
	// menus
	private JMenuBar menuBar;
	
	// tool bars
	private JToolBar navToolBar;
	private JToolBar newObjectToolBar;
	private JToolBar commonToolBar;
	private JToolBar ruleToolBar;
	private JPanel wrapperPanel;

	private JSplitPane splitPane;
	private TreeFrame treeFrame;
	private ConsoleStatusBar statusBar;
	
	// toolbar components
	private JButton btAddServer;
	private JButton btAddDatasource;
	private JButton btAddRule;
	private JButton btAddTransform;
	private JButton btAddProject;
	private JButton btAddReport;
	private JButton btBackArrow;
	private JButton btForwardArrow;
	private JButton btUpFolder;
	private JToggleButton btToggleTree;

	// new Object menu items
	private JMenuItem miReport;
	private JMenuItem miProject;
	private JMenuItem miDatasource;
	private JMenuItem miTsunami;
	private JMenuItem miFunction;
	private JMenuItem miImport;
	
	// menu bar menu items
	private JMenu mAction;
	private JMenu mEdit;
	private JMenu mObject;
	private JMenu mLog;

	private int focus;
	/**
	 * Divider position saved when the tree is hidden, and restored when it is shown again. The
	 * toggle starts selected, so the first toggle always hides the tree and sets this before it is
	 * read.
	 */
	private int divLoc;
	/**
	 * Divider position captured just before the right component is swapped, then reapplied so the
	 * user's split survives the change.
	 */
	private int oldDiv;
	
	/**
	 * Maps a key from getDataFrameKey to its data frame; the map holds at most one frame per key.
	 */
	private HashMap<String, RBDataFrame> registeredDataFrames;
	
	public ConsoleFrame(RelationshipBuilder parent) {
		// Arguments give the title and make the frame resizable, not closable, maximizable and
		// iconifiable.
		super("Console Root", true, false, true, true);
		this.parent = parent;

		// Lists the console in the mediator's window registry under the same title as the frame.
		RBMediator.getInstance().addWindowEntry("Console Root", this, false, -1);
		
		this.addInternalFrameListener(new InternalFrameAdapter() {
			public void internalFrameActivated(InternalFrameEvent e) {
				// Bringing the console to the front removes any action toolbar the mediator is
				// showing, since that toolbar belongs to another window.
				if(RBMediator.getInstance().isActionToolbarVisible()) {
					RBMediator.getInstance().disposeOfActionToolBar();
				}
			}
		});

		// Size and position come from the shared rectangle in Global, so the console opens where
		// that rectangle says.
		setSize(Global.consoleFrameRectangle.width, Global.consoleFrameRectangle.height);
		setFrameIcon(RBResourceManager.getImageResource("rbicon.gif"));
		setLocation(Global.consoleFrameRectangle.x, Global.consoleFrameRectangle.y);

		// These run while treeFrame is still null, so getTConForSelectedNode inside them returns a
		// connection only when zero or one appliance is registered.
		setupMenuBar();
		setupToolBars();

		initActionListeners();

		focus = 1;
		// The map must exist before TreeFrame and the status bar are built, because both receive
		// this frame and may register data frames through it.
		registeredDataFrames = new HashMap<String, RBDataFrame>();
		
		treeFrame = new TreeFrame(this);
		statusBar = new ConsoleStatusBar(this);
		
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		splitPane.setOneTouchExpandable(true);
		splitPane.setLeftComponent(treeFrame);
		
		// set default panel on right
		splitPane.setRightComponent(getRegisteredDataFrame(null, 1));
		splitPane.setBorder(BorderFactory.createEmptyBorder(1, 0, 0, 0));

		Container contentPane = getContentPane();
		contentPane.add(splitPane, BorderLayout.CENTER);
		contentPane.add(statusBar, BorderLayout.SOUTH);
		
		// Opens with a 240-pixel tree pane; oldDiv starts from that value so the first swap in
		// notifyChangeTreePath keeps it.
		splitPane.setDividerLocation(240);
		oldDiv = splitPane.getDividerLocation();
		
		this.setVisible(true);
	}

	private void initActionListeners() {
		
	}
	
	public JMenu getFileMenu() {
		return mAction;
	}
	
	public JMenu getEditMenu() {
		return mEdit;
	}
	
	public JMenu getObjectMenu() {
		return mObject;
	}
	
	public JMenu getLogMenu() {
		return mLog;
	}
	
	/**
	 * Resolves the server for the current selection. With no appliances it returns null. With
	 * exactly one it returns that one whatever is selected. Otherwise it climbs from the selected
	 * node to the nearest type-2 node, treated as a server. For example, a rule under a project
	 * under a server resolves to that server's connection, and a node with no type-2 ancestor
	 * gives null.
	 */
	private TsunamiConn getTConForSelectedNode() {
		if(parent.getAppliances().size() == 0)
			return null;
			
		if(parent.getAppliances().size() == 1)
			return parent.getAppliances().values().iterator().next();
		
		if(treeFrame == null)
			return null;
			
		// walk up from the selected node to the nearest server node (type 2)
		RBMutableTreeNode node = this.treeFrame.getSelectedNode();
		// A selected type-2 node is its own answer, so the climb below starts from its parent.
		if(node.getType() == 2)
			return (TsunamiConn)node.getValue();
		
		RBMutableTreeNode ancestor = (RBMutableTreeNode)node.getParent();
		while(ancestor != null && ancestor.getType() != 2)
			ancestor = (RBMutableTreeNode)ancestor.getParent();
			
		if(ancestor != null && ancestor.getType() == 2)
			return (TsunamiConn)ancestor.getValue();
			
		return null;
	}

	/**
	 * Only the nav buttons and the tree toggle are handled here; any other command falls through
	 * and does nothing.
	 */
	public void actionPerformed(ActionEvent event) {
		String id = event.getActionCommand();
		int type = 0;
		Object value = null;
		TsunamiConn tcon = null;
		Object source = event.getSource();

		tcon = getTConForSelectedNode();
		final TsunamiConn finalTCon = tcon;
	
		if(source == btBackArrow) {
			this.treeFrame.selectPreviousHistoryNode();
			return;
		} else if(source == btForwardArrow) {
			this.treeFrame.selectNextHistoryNode();
			return;
		} else if(source == btUpFolder) {
			this.treeFrame.selectParentNode();
			return;
		} else if(id.equals("Show Console Tree") || source == btToggleTree) {
			// A menu command does not change the toggle button, so the state is flipped here by
			// hand. A click on the button has already flipped it before this runs.
			if(id.equals("Show Console Tree"))
				btToggleTree.setSelected(!btToggleTree.isSelected());
							
			if(btToggleTree.isSelected()) {
				splitPane.setLeftComponent(treeFrame);
				// Restores the width saved when the tree was last hidden.
				splitPane.setDividerLocation(divLoc);
				return;
			} else {
				// Saves the divider before removing the tree, because the split pane no longer
				// keeps a useful position once its left side is empty.
				divLoc = splitPane.getDividerLocation();
				splitPane.setLeftComponent(null);
				return;
			}
		} 
	}

	/**
	 * A second registration under the same key replaces the first, because the map keeps one frame
	 * per key.
	 */
	public void registerDataFrame(TsunamiConn tcon, int type, RBDataFrame dataFrame) {
		String key = getDataFrameKey(tcon, type);
		registeredDataFrames.put(key, dataFrame);
	}
	
	public RBDataFrame getRegisteredDataFrame(TsunamiConn tcon, int type) {
		String key = getDataFrameKey(tcon, type);
		return registeredDataFrames.get(key);
	}
	
	/**
	 * Builds the key under which dataframes are registered: "tcon:type",
	 * i.e. specific to the server, unless there is no server or the type
	 * is 1 (server independent), in which case the key is just the type.
	 */
	private String getDataFrameKey(TsunamiConn tcon, int type) {
		// Example: a connection whose string form is "srvA" with type 5 gives "srvA:5", while the
		// same connection with type 1 gives "1". Two connections with the same string form share
		// keys.
		String key = null;
		
		if(tcon == null || type == 1)
			key = "" + type;
		else
			key = tcon + ":" + type;
			
		return key;
	}
	
	/**
	 * Swaps the right pane to the frame registered for this connection and type, then asks it to
	 * show the selected value.
	 */
	public void notifyChangeTreePath(TsunamiConn tcon, int type, Object value) {
		RBDataFrame dataFrame = getRegisteredDataFrame(tcon, type);

		if(splitPane != null) {
			oldDiv = splitPane.getDividerLocation();
			// Comparing by identity skips the swap when the frame is already showing, so it is not
			// hidden and shown again.
			if(splitPane.getRightComponent() != dataFrame) {
				// tell prior dataframe it is being hidden
				if(splitPane.getRightComponent() != null)
					((RBDataFrame)splitPane.getRightComponent()).hideDataFrame();
				// With no registered frame this sets null, which clears the right pane before the
				// warning below.
				splitPane.setRightComponent(dataFrame);
				splitPane.setDividerLocation(oldDiv);
			}
		}
		
		// A missing frame is logged with its key and the method returns before show, so an
		// unregistered type leaves an empty right pane.
		if(dataFrame == null) {
			Trace.warn("could not find dataframe: " + getDataFrameKey(tcon, type));
			return;
		}
		
		dataFrame.show(value);
	}
	
	/**
	 * Overloads fill in defaults: no new item, switch the selection, and no item to select.
	 */
	public void updateTreeFrame(int type, TsunamiConn tcon) {
		updateTreeFrame(type, tcon, false);
	}
	
	public void updateTreeFrame(int type, TsunamiConn tcon, boolean bNewItemAdded) {
		updateTreeFrame(type, tcon, bNewItemAdded, true, null);
	}
	
	public void updateTreeFrame(int type, TsunamiConn tcon, boolean bNewItemAdded, boolean switchSelection) {
		updateTreeFrame(type, tcon, bNewItemAdded, switchSelection, null);
	}
	
	/**
	 * Refreshes the tree and routes service errors to the shared handlers. An authorization error
	 * ends the call. An unexpected error is reported globally.
	 */
	public void updateTreeFrame(int type, TsunamiConn tcon, boolean bNewItemAdded, boolean switchSelection, Object selectedItem) {
		try {
			treeFrame.refresh(tcon, type, bNewItemAdded, switchSelection, selectedItem);
		} catch(AuthorizationException e) {
			RBException.handleAuthorizationException(e);
			return;
		} catch(ExpiredSessionException e) {
			// After the session handler returns true, the refresh is retried with the same
			// arguments. It repeats for as long as each retry meets an expired session and the
			// handler keeps returning true.
			if(RBException.handleExpiredSessionException(e, tcon))
				updateTreeFrame(type, tcon, bNewItemAdded, switchSelection, selectedItem);
		} catch(UnexpectedException e) {
			RBException.handleGlobalError(e);
		}
	}
	
	public void renameCurrentTreeNode(RBTabledDataFrame dataFrame) {
		treeFrame.rename(dataFrame);
	}
	
	/**
	 * Expects a frame registered for this connection and type, because the result is used without
	 * a null check.
	 */
	public void fireDoubleClick(Object item, TsunamiConn tcon, int type) {
		RBDataFrame dataFrame = getRegisteredDataFrame(tcon, type);
		dataFrame.treeDoubleClick(item);
	}
	
	/**
	 * Selection goes through the tree, which in turn calls notifyChangeTreePath to update the
	 * right pane.
	 */
	public void setConsoleView(int type, TsunamiConn tcon, String name) {
		treeFrame.selectNode(tcon, type, name);
	}
	
	public ConsoleStatusBar getStatusBar() {
		return statusBar;
	}
	
	/**
	 * Returns the display text of the selected tree node, so it depends on a selection existing.
	 */
	public String getTypeName() {
		return treeFrame.getSelectedNode().getText();
	}
	
	/**
	 * Builds the four toolbars with every button and action disabled. Other code enables them
	 * through the setters below and through the factory's actions.
	 */
	private void setupToolBars() {
		navToolBar = new JToolBar("Nav Toolbar");
		// Client property asking the look and feel to draw toolbar buttons only on rollover.
		navToolBar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
		btBackArrow = new ToolbarButton(RBResourceManager.getImageResource("arrow_backward_l.gif"));
		btBackArrow.addActionListener(this);
		btBackArrow.setToolTipText("Back");
		// Back, Forward and Up start disabled; the tree turns them on through setBackButtonEnabled
		// and the related setters once history or a parent exists.
		btBackArrow.setEnabled(false);
		btForwardArrow = new ToolbarButton(RBResourceManager.getImageResource("arrow_forward_l.gif"));
		btForwardArrow.addActionListener(this);
		btForwardArrow.setToolTipText("Forward");
		btForwardArrow.setEnabled(false);
		btUpFolder = new ToolbarButton(RBResourceManager.getImageResource("console_folder_up_l.gif"));
		btUpFolder.addActionListener(this);
		btUpFolder.setToolTipText("Up");
		btUpFolder.setEnabled(false);
		btToggleTree = new JToggleButton(RBResourceManager.getImageResource("console_toggle_l.gif"));
		btToggleTree.setBorderPainted(false);
		btToggleTree.setBorder(BorderFactory.createEmptyBorder(3, 4, 3, 4));
		// Starts selected because the tree is placed in the split pane at construction.
		btToggleTree.setSelected(true);
		btToggleTree.setToolTipText("Show/hide console tree");
		btToggleTree.addActionListener(this);
				
		navToolBar.add(btBackArrow);
		navToolBar.add(btForwardArrow);
		navToolBar.add(btUpFolder);
		navToolBar.add(btToggleTree);

		newObjectToolBar = new JToolBar("New Object Toolbar");
		newObjectToolBar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
		
		// Each action is fetched by class from the factory and wrapped in a ConsoleActionButton.
		RBAction action = null;
		action = RBActionFactory.getInstance().getAction(DatasourceNewAction.class);
		action.setEnabled(false);
		newObjectToolBar.add(new ConsoleActionButton(action));
		
		action = RBActionFactory.getInstance().getAction(ProjectNewAction.class);
		action.setEnabled(false);
		newObjectToolBar.add(new ConsoleActionButton(action));
		
		action = RBActionFactory.getInstance().getAction(RuleNewAction.class);
		action.setEnabled(false);
		newObjectToolBar.add(new ConsoleActionButton(action));
		
		action = RBActionFactory.getInstance().getAction(ReportNewAction.class);
		action.setEnabled(false);
		newObjectToolBar.add(new ConsoleActionButton(action));
		
		action = RBActionFactory.getInstance().getAction(FunctionNewAction.class);
		action.setEnabled(false);
		newObjectToolBar.add(new ConsoleActionButton(action));
		
		// The import-template action is disabled here but gets no toolbar button; it appears only
		// in the File menu.
		action = RBActionFactory.getInstance().getAction(ImportTemplateAction.class);
		action.setEnabled(false);

		// Created empty here and exposed through getCommonToolBar and disableCommonToolBarItems.
		this.commonToolBar = new JToolBar("Common Toolbar");
		this.commonToolBar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);

		this.ruleToolBar = new JToolBar("Rule Toolbar");
		this.ruleToolBar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
		
		action = RBActionFactory.getInstance().getAction(RuleActivateAction.class);
		action.setEnabled(false);
		ruleToolBar.add(new ConsoleActionButton(action));
	
		action = RBActionFactory.getInstance().getAction(RuleDeactivateAction.class);
		action.setEnabled(false);
		ruleToolBar.add(new ConsoleActionButton(action));

		action = RBActionFactory.getInstance().getAction(RuleExecuteAction.class);
		action.setEnabled(false);
		ruleToolBar.add(new ConsoleActionButton(action));

		// A left-aligned flow with no gaps keeps the four toolbars packed side by side in one
		// strip across the top.
		wrapperPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		wrapperPanel.setBorder(new RBBevelBorder(0));
		wrapperPanel.add(navToolBar);
		wrapperPanel.add(newObjectToolBar);
		wrapperPanel.add(commonToolBar);
		wrapperPanel.add(ruleToolBar);
		getContentPane().add(wrapperPanel, BorderLayout.NORTH);

		// When a connection can be resolved but is not connected, the five new-object actions are
		// disabled again.
		TsunamiConn tcon = getTConForSelectedNode();
		if(tcon != null && tcon.getStatus() != TsunamiConn.STATUS_CONNECTED) {
			RBActionFactory.getInstance().getAction(DatasourceNewAction.class).setEnabled(false);
			RBActionFactory.getInstance().getAction(ProjectNewAction.class).setEnabled(false);
			RBActionFactory.getInstance().getAction(RuleNewAction.class).setEnabled(false);
			RBActionFactory.getInstance().getAction(ReportNewAction.class).setEnabled(false);
			RBActionFactory.getInstance().getAction(FunctionNewAction.class).setEnabled(false);
		}
	}
	
	public JToolBar getCommonToolBar() {
		return commonToolBar;	
	}
	
	public JToolBar getRuleToolBar() {
		return ruleToolBar;	
	}
	
	/**
	 * Disables every component currently on the rule toolbar; components added later keep their
	 * own state.
	 */
	public void disableRuleToolBarItems() {
		disableToolBar(ruleToolBar);	
	}
	
	public void disableCommonToolBarItems() {
		disableToolBar(commonToolBar);
	}
	
	/**
	 * Covers only components present at call time, and each component keeps its action or
	 * listener.
	 */
	private void disableToolBar(JToolBar toolbar) {
		for(Component comp : toolbar.getComponents()) {
			comp.setEnabled(false);
		}	
	}
	
	/**
	 * Builds the File, Edit, Object and Logs menus. Each item is a JMenuItem made from an action
	 * fetched by class, so its text, icon and enabled state come from that action.
	 */
	private void setupMenuBar() {
		TsunamiConn tcon = getTConForSelectedNode();

		menuBar = new JMenuBar();
		menuBar.setBorder(new RBBevelBorder(0));

		mAction = new JMenu("File");
		// Alt+F, E, O and L open the four top menus; the Object submenus use D, J and R.
		mAction.setMnemonic(KeyEvent.VK_F);
		mAction.add(new JMenuItem(RBActionFactory.getInstance().getAction(DatasourceNewAction.class)));
		mAction.add(new JMenuItem(RBActionFactory.getInstance().getAction(ProjectNewAction.class)));
		mAction.add(new JMenuItem(RBActionFactory.getInstance().getAction(RuleNewAction.class)));
		mAction.add(new JMenuItem(RBActionFactory.getInstance().getAction(ReportNewAction.class)));
		mAction.add(new JMenuItem(RBActionFactory.getInstance().getAction(FunctionNewAction.class)));
		mAction.addSeparator();
		mAction.add(new JMenuItem(RBActionFactory.getInstance().getAction(ImportTemplateAction.class)));
		mAction.addSeparator();
		mAction.add(new JMenuItem(RBActionFactory.getInstance().getAction(RegisterNewAction.class)));
		mAction.add(new JMenuItem(RBActionFactory.getInstance().getAction(ConnectAction.class)));
		mAction.add(new JMenuItem(RBActionFactory.getInstance().getAction(DisconnectAction.class)));
		mAction.addSeparator();
		mAction.add(new JMenuItem(RBActionFactory.getInstance().getAction(UserChangeOwnPasswordAction.class)));
		mAction.add(new JMenuItem(RBActionFactory.getInstance().getAction(ClearSavedLoginAction.class)));
		mAction.addSeparator();
		mAction.add(new JMenuItem(RBActionFactory.getInstance().getAction(RegistrationPropertiesAction.class)));
		mAction.add(new JMenuItem(RBActionFactory.getInstance().getAction(PreferencesAction.class)));

		mEdit = new JMenu("Edit");
		mEdit.setMnemonic(KeyEvent.VK_E);
		mEdit.add(new JMenuItem(RBActionFactory.getInstance().getAction(RuleCutAction.class)));
		mEdit.add(new JMenuItem(RBActionFactory.getInstance().getAction(RuleCopyAction.class)));
		mEdit.add(new JMenuItem(RBActionFactory.getInstance().getAction(RulePasteAction.class)));
		mEdit.addSeparator();
		mEdit.add(new JMenuItem(RBActionFactory.getInstance().getAction(RenameAction.class)));
		mEdit.add(new JMenuItem(RBActionFactory.getInstance().getAction(DeleteRegistrationAction.class)));

		mObject = new JMenu("Object");
		mObject.setMnemonic(KeyEvent.VK_O);

		JMenu dsMenu = new JMenu("Datasource");
		dsMenu.setMnemonic(KeyEvent.VK_D);
		dsMenu.setIcon(RBResourceManager.getImageResource("datasource_db_plain.gif"));
		dsMenu.add(new JMenuItem(RBActionFactory.getInstance().getAction(DatasourceConnectAction.class)));
		dsMenu.add(new JMenuItem(RBActionFactory.getInstance().getAction(DatasourceDisconnectAction.class)));
		dsMenu.add(new JMenuItem(RBActionFactory.getInstance().getAction(DatasourceRefreshAction.class)));
		dsMenu.add(new JMenuItem(RBActionFactory.getInstance().getAction(DatasourceDependentsAction.class)));
		dsMenu.add(new JMenuItem(RBActionFactory.getInstance().getAction(DatasourceMapKeysAction.class)));

		JMenu projectMenu = new JMenu("Project");
		projectMenu.setMnemonic(KeyEvent.VK_J);
		projectMenu.setIcon(RBResourceManager.getImageResource("project.gif"));
		projectMenu.add(new JMenuItem(RBActionFactory.getInstance().getAction(ProjectExportAction.class)));
		projectMenu.add(new JMenuItem(RBActionFactory.getInstance().getAction(ProjectNewRuleAction.class)));
		
		JMenu ruleMenu = new JMenu("Rule");
		ruleMenu.setMnemonic(KeyEvent.VK_R);
		ruleMenu.setIcon(RBResourceManager.getImageResource("rule.gif"));
		ruleMenu.add(new JMenuItem(RBActionFactory.getInstance().getAction(RuleActivateAction.class)));
		ruleMenu.add(new JMenuItem(RBActionFactory.getInstance().getAction(RuleDeactivateAction.class)));
		ruleMenu.add(new JMenuItem(RBActionFactory.getInstance().getAction(RuleExecuteAction.class)));
		ruleMenu.add(new JMenuItem(RBActionFactory.getInstance().getAction(ExportTemplateAction.class)));
		ruleMenu.add(new JMenuItem(RBActionFactory.getInstance().getAction(RuleMoveAction.class)));
		ruleMenu.add(new JMenuItem(RBActionFactory.getInstance().getAction(RuleDependenciesAction.class)));

		mObject.add(dsMenu);
		mObject.add(projectMenu);
		mObject.add(ruleMenu);
		mObject.addSeparator();
		mObject.add(new JMenuItem(RBActionFactory.getInstance().getAction(ChangeOwnerAction.class)));
		mObject.add(new JMenuItem(RBActionFactory.getInstance().getAction(ManagePermissionsAction.class)));
		mObject.add(new JMenuItem(RBActionFactory.getInstance().getAction(LockAcquireAction.class)));
		mObject.add(new JMenuItem(RBActionFactory.getInstance().getAction(LockReleaseAction.class)));
		mObject.addSeparator();
		// Preferences is listed under Object as well as under File.
		mObject.add(new JMenuItem(RBActionFactory.getInstance().getAction(PreferencesAction.class)));

		mLog = new JMenu("Logs");
		mLog.setMnemonic(KeyEvent.VK_L);
		mLog.add(new JMenuItem(RBActionFactory.getInstance().getAction(LogActivityAction.class)));
		mLog.add(new JMenuItem(RBActionFactory.getInstance().getAction(LogSystemAction.class)));
		mLog.add(new JMenuItem(RBActionFactory.getInstance().getAction(LogSecurityAction.class)));

		menuBar.add(mAction);
		menuBar.add(mEdit);
		menuBar.add(mObject);
		menuBar.add(mLog);

		setJMenuBar(menuBar);
	}

	public void setStatusMessage(String message) {
		statusBar.setMessage(message);
	}
	
	public void setBackButtonEnabled(boolean bEnableBackButton) {
		btBackArrow.setEnabled(bEnableBackButton);
	}

	public void setForwardButtonEnabled(boolean bEnableForwardButton) {
		btForwardArrow.setEnabled(bEnableForwardButton);
	}

	public void setUpButtonEnabled(boolean bEnableUpButton) {
		btUpFolder.setEnabled(bEnableUpButton);
	}
	
	/**
	 * Returns true only when the user picks option 0, Retry; Cancel at index 1 or any other return
	 * value gives false. The alias is put into the message so the user can tell which server
	 * failed.
	 */
	public static boolean showNotifyFailure(TsunamiConn tcon, Component comp) {
		int ret = RBOptionPane.showOptionDialog(comp, 
										 "Error notifying Tsunami Server '" + tcon.getAlias() + "'" +
 										 "<br>Do you wish to retry or cancel?", "Notification Error", 
										 RBOptionPane.OK_CANCEL_OPTION, RBOptionPane.ERROR_MESSAGE,
										 null, new String[] { "Retry", "Cancel" }, "Retry");

		if(ret == 0)
			return true;
			
		return false;
	}

	/**
	 * Returns the raw choice so the caller can branch three ways: 0 for Retry, 1 for Save as
	 * Inactive and 2 for Cancel.
	 */
	public static int showNotifyFailureOnSave(TsunamiConn tcon, Component comp) {
		return RBOptionPane.showOptionDialog(comp, 
										 "Error notifying Tsunami Server '" + tcon.getAlias() + "'" +
 										 "<br>Do you wish to retry, save Rule as Inactive, or cancel?", "Notification Error", 
										 RBOptionPane.YES_NO_CANCEL_OPTION, RBOptionPane.ERROR_MESSAGE,
										 null, new String[] { "Retry", "Save as Inactive", "Cancel" }, "Retry");
	}

	/**
	 * Returns true only for Retry at index 0, so the caller retries the connection; any other
	 * choice means give up.
	 */
	public static boolean showConnectionFailure(Datasource dsn, TsunamiConn tcon, Component comp) {
		int ret = RBOptionPane.showOptionDialog(comp, 
										 "Error connecting to remote datasource '" + dsn.getName() + "'" +
										 "<br>Do you wish to retry or cancel?", "Connection Error", 
										 RBOptionPane.OK_CANCEL_OPTION, RBOptionPane.ERROR_MESSAGE,
										 null, new String[] { "Retry", "Cancel" }, "Retry");
		if(ret == 0)
			return true;
			
		return false;
	}
	
	/**
	 * Message-only form with no choice, telling the user the rule is now read-only after the
	 * failed connection.
	 */
	public static void showConnectionFailure(Datasource dsn, Component comp) {
		RBOptionPane.showMessageDialog(comp, "Error connecting to remote datasource '" + dsn.getName() + "'<br>The Rule has been made Read-Only.", 
														"Connection Error", RBOptionPane.ERROR_MESSAGE);
	}

	/**
	 * True means the user chose to save the rule inactive, option 0; Cancel or any other result
	 * gives false.
	 */
	public static boolean showCreateTableFailure(String msg, Component comp) {
		int ret = RBOptionPane.showOptionDialog(comp, 
										 "Error creating remote Tsunami system table: " + msg + 
										 "<br>Do you wish to save the rule in inactive mode?", "Table Creation Error", 
										 RBOptionPane.OK_CANCEL_OPTION, RBOptionPane.ERROR_MESSAGE,
										 null, new String[] { "Save Inactive", "Cancel" }, "Save Inactive");
		if(ret == 0)
			return true;
			
		return false;
	}
	
	public TreeFrame getTreeFrame() {
		return treeFrame;	
	}
	
	/**
	 * Flat toolbar button with no painted border, a 3 by 4 pixel empty margin and a transparent
	 * background, so only its icon is drawn.
	 */
	private class ToolbarButton extends JButton {

		public ToolbarButton(ImageIcon icon) {
	        super(icon);
	        this.setBorderPainted(false);
	        this.setBorder(BorderFactory.createEmptyBorder(3, 4, 3, 4));
	        this.setOpaque(false);
		}

		public ToolbarButton(Action action) {
	        super(action);
	        // The action would otherwise give the button its name as text, so the text is cleared
	        // to keep the button icon-only.
	        this.setText(null);
	        this.setBorderPainted(false);
	        this.setBorder(BorderFactory.createEmptyBorder(3, 4, 3, 4));
	        this.setOpaque(false);
		}

	}
}
