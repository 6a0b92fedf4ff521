/*
 * Builds and runs the rule editor window. The constructor wires the frame events, init builds the
 * menus, tree and panes, and loadRule fills the tree from the Rule, takes read locks on each
 * effect's top-level actions and opens one EffectFrame per effect. Menu items go through
 * actionPerformed to the cause, monitored-field and synchronization dialogs; each logs and marks
 * the frame modified when its dialog reports a change. save sends the rule to the server, releases
 * the read locks, swaps in the returned copy and reruns loadRule. currentEffectFrame is the target
 * of palette drops and of synchronization editing.
 */
package com.dravilin.rb.gui.rule;

import com.dravilin.rb.Global;
import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBConstants;
import com.dravilin.rb.gui.RBEffectDependencyFrame;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBMonitorFieldsFrame;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.RBScheduleFrame;
import com.dravilin.rb.gui.RBTreeCellRenderer;
import com.dravilin.rb.gui.RelationshipBuilder;
import com.dravilin.rb.gui.control.RBMenu;
import com.dravilin.rb.gui.control.RBMutableTreeNode;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rb.gui.menu.menuaction.rule.RulePropertiesAction;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.DuplicateEntryException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.LockException;
import com.dravilin.rbservice.exception.RuleException;
import com.dravilin.rbservice.model.Column;
import com.dravilin.rbservice.model.Rule;
import com.dravilin.rbservice.model.ScheduledEvent;
import com.dravilin.rbservice.model.cause.Cause;
import com.dravilin.rbservice.model.cause.ScheduledCause;
import com.dravilin.rbservice.model.cause.TriggeredCause;
import com.dravilin.rbservice.model.component.VariableHash;
import com.dravilin.rbservice.model.effect.EffectAction;
import com.dravilin.rbservice.model.effect.EffectGroup;
import com.dravilin.util.Trace;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDesktopPane;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The rule editor. The left tree shows the rule's cause and effects; each effect is edited in an
 * EffectFrame on the task pad. Actions come from the floating action toolbar. The rule is saved
 * with addOrUpdateRule; closing goes through RBMediator.closeRuleFrame.
 */
public class RuleFrame extends javax.swing.JInternalFrame implements ActionListener
{
	private RelationshipBuilder rb;
	private TsunamiConn tcon;
	private Rule rule;
	private boolean autoLock;
	/**
	 * When true, the save, cause and sync items are disabled, double-clicks don't open the cause
	 * editor, palette drops are ignored and activating the frame doesn't show the toolbar.
	 */
	private boolean readOnly;
	/**
	 * Set by each edit that reports a change and by setModified, cleared only after a successful
	 * save; confirmSaveOnClose asks about saving only while it is true.
	 */
	private boolean modified;
	/** true once a new rule has been saved; its read locks are then left to the server */
	private boolean newRuleAlreadyAdded;

	/**
	 * Holds the read locks taken in loadRule; they are released in save before the reload and in
	 * confirmSaveOnClose when the frame closes.
	 */
	private ReadLockHelper readLockHelper;

	/** The desktop holding the effect frames. */
	private JDesktopPane taskPadPane;
	/** Open effect frames keyed by effect name. */
	private Map<String, EffectFrame> effectFrames = new LinkedHashMap<String, EffectFrame>();
	/**
	 * Receives palette drops, and its effect is the one the synchronization dialog edits; while it
	 * is null the sync item is disabled.
	 */
	private EffectFrame currentEffectFrame;

	private JTree ruleTree;
	private JTextArea propertiesArea;
	private JTextArea logArea;

	/**
	 * miMonitor is created only for a triggered cause and stays null for a scheduled one, so any
	 * use of it must check for null.
	 */
	private JMenuItem miSave, miCause, miMonitor, miSync, miClose, miShowToolbar, miResetToolbar;
	private JCheckBoxMenuItem miAdvanced;

	public RuleFrame(RelationshipBuilder rb, final TsunamiConn tcon, Rule rule, boolean newRule)
	{
		// The four flags make the internal frame resizable, closable, maximizable and iconifiable.
		super(RBMediator.getInstance().getRuleName(rule, tcon), true, true, true, true);
		this.rb = rb;
		this.tcon = tcon;
		this.rule = rule;
		// a new rule exists only here until it is saved
		this.modified = newRule;
		readLockHelper = new ReadLockHelper(tcon, this);

		setFrameIcon(RBResourceManager.getImageResource("rule.gif"));
		setBounds(Global.ruleFrameRectangle);
		// Swing neither hides nor disposes the frame on close; the closing event below hands the
		// decision to RBMediator.closeRuleFrame.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addInternalFrameListener(new InternalFrameAdapter() {
			public void internalFrameClosing(InternalFrameEvent e)
			{
				RBMediator.getInstance().closeRuleFrame(RuleFrame.this, tcon, true);
			}

			public void internalFrameActivated(InternalFrameEvent e)
			{
				if (!readOnly) {
					// The shared palette is shown for writable frames only; a read-only frame
					// leaves it as it is.
					RBMediator.getInstance().showActionToolBar();
				}
			}

			public void internalFrameIconified(InternalFrameEvent e)
			{
				RBMediator.getInstance().minimizeRuleFrame(RuleFrame.this);
			}

			public void internalFrameDeiconified(InternalFrameEvent e)
			{
				RBMediator.getInstance().restoreRuleFrame(RuleFrame.this);
			}
		});

		// init must run first: loadRule uses the tree, the task pad, the properties area and
		// miSync that init creates.
		init();
		loadRule();
	}

	private void init()
	{
		JMenuBar menuBar = new JMenuBar();
		RBMenu ruleMenu = new RBMenu("Rule");
		miSave = addItem(ruleMenu, "Save", "edit_save.gif");
		miSave.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK));
		ruleMenu.addSeparator();
		// The menu depends on the cause type: a scheduled rule gets only a schedule item, a
		// triggered rule gets cause properties and monitored fields.
		if (rule.getCause() instanceof ScheduledCause) {
			miCause = addItem(ruleMenu, "Schedule...", "action_sleep_s.gif");
		} else {
			miCause = addItem(ruleMenu, "Cause Properties...", "table.gif");
			miMonitor = addItem(ruleMenu, "Monitor Cause Fields...", "table_monitor_fields.gif");
		}
		miSync = addItem(ruleMenu, "Effect Synchronization...", "dependencies_link.gif");
		ruleMenu.addSeparator();
		miClose = addItem(ruleMenu, "Close", null);
		menuBar.add(ruleMenu);

		RBMenu viewMenu = new RBMenu("View");
		miShowToolbar = addItem(viewMenu, "Action Toolbar", null);
		miAdvanced = new JCheckBoxMenuItem("Advanced Action Toolbar", Global.ruleFrameToolbarAdvanced);
		miAdvanced.addActionListener(this);
		viewMenu.add(miAdvanced);
		miResetToolbar = addItem(viewMenu, "Reset Action Toolbar Location", null);
		menuBar.add(viewMenu);
		setJMenuBar(menuBar);

		// An empty placeholder model; loadRule replaces it with the rule's tree.
		ruleTree = new JTree(new DefaultTreeModel(new DefaultMutableTreeNode()));
		ruleTree.setCellRenderer(RBTreeCellRenderer.getInstance());
		ruleTree.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e)
			{
				TreePath path = ruleTree.getPathForLocation(e.getX(), e.getY());
				// Only a double-click that lands on a node does anything.
				if (e.getClickCount() != 2 || path == null) {
					return;
				}
				RBMutableTreeNode node = (RBMutableTreeNode) path.getLastPathComponent();
				// An effect node opens or selects its frame; any other node except the root (the
				// cause node) opens the cause editor, and only when the frame is writable.
				if (node.getType() == RBConstants.TYPE_Effect) {
					openEffectFrame((EffectGroup) node.getValue());
				} else if (node.getType() != RBConstants.TYPE_Rule && !readOnly) {
					editCause();
				}
			}
		});

		taskPadPane = new JDesktopPane();
		propertiesArea = new JTextArea();
		propertiesArea.setEditable(false);
		logArea = new JTextArea();
		logArea.setEditable(false);
		JTabbedPane bottom = new JTabbedPane();
		bottom.addTab("Properties", new JScrollPane(propertiesArea));
		bottom.addTab("Log", new JScrollPane(logArea));

		JSplitPane right = new JSplitPane(JSplitPane.VERTICAL_SPLIT, taskPadPane, bottom);
		right.setResizeWeight(0.8);
		// setBounds has already run, so the height comes from Global.ruleFrameRectangle; for
		// example a 600 px frame puts the divider at 380, leaving about 220 px for the tabs.
		right.setDividerLocation(getHeight() - 220);
		JSplitPane main = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(ruleTree), right);
		main.setDividerLocation(200);
		getContentPane().add(main, BorderLayout.CENTER);
	}

	private JMenuItem addItem(RBMenu menu, String text, String image)
	{
		JMenuItem item = image == null ? new JMenuItem(text) : new JMenuItem(text, RBResourceManager.getImageResource(image));
		item.addActionListener(this);
		menu.add(item);
		return item;
	}

	/**
	 * Shows the rule in the tree, opens an effect frame per effect and takes a read lock for each
	 * top-level action. Called again with the server's copy after a save.
	 */
	private void loadRule()
	{
		// loadRule runs again after each save, so the frames of the previous rule object are
		// disposed and dropped before new ones are built.
		for (EffectFrame frame : effectFrames.values()) {
			frame.dispose();
			taskPadPane.remove(frame);
		}
		effectFrames.clear();
		currentEffectFrame = null;
		updateProperties(null);

		RBMutableTreeNode root = new RBMutableTreeNode(rule.getName(), RBConstants.TYPE_Rule, rule);
		// The cause node is always the root's first child; refreshCauseNode depends on that index.
		root.add(createCauseNode());
		for (EffectGroup effect : getEffects()) {
			root.add(new RBMutableTreeNode(effect.getName(), RBConstants.TYPE_Effect, effect));
			// an action's dependencies include those of its nested actions
			for (int i = 0; i < effect.getRootNode().getChildCount(); i++) {
				readLockHelper.acquireLock((EffectAction) effect.getRootNode().getChildAt(i));
			}
		}
		ruleTree.setModel(new DefaultTreeModel(root));
		// getRowCount grows as rows expand, so the loop also reaches rows revealed by earlier
		// expansions and opens the whole tree.
		for (int i = 0; i < ruleTree.getRowCount(); i++) {
			ruleTree.expandRow(i);
		}
		// the first regular effect ends up selected
		EffectFrame first = null;
		for (EffectGroup effect : getEffects()) {
			// openEffectFrame selects each frame it opens, so the last one opened would stay
			// selected; the first non-pre-effect frame is remembered and selected afterwards.
			EffectFrame frame = openEffectFrame(effect);
			if (first == null && !effect.isPreEffect()) {
				first = frame;
			}
		}
		if (first != null) {
			currentEffectFrame = first;
			selectCurrentEffectFrame();
		}
		// With no regular effect there is no current frame, so synchronization stays disabled.
		miSync.setEnabled(!readOnly && currentEffectFrame != null);
	}

	private RBMutableTreeNode createCauseNode()
	{
		Cause cause = getCause();
		if (cause instanceof ScheduledCause) {
			ScheduledEvent event = ((ScheduledCause) cause).getScheduledEvent();
			// A scheduled cause without an event is shown as "Schedule" and its node carries a
			// null value.
			return new RBMutableTreeNode(event == null ? "Schedule" : event.getName(), RBConstants.TYPE_ScheduledCause, event);
		}
		TriggeredCause triggered = (TriggeredCause) cause;
		// The label is the operation type, then database name, a dot and the table's full name,
		// with "[unmapped] " before the name when the database is virtual.
		String name = triggered.getTable().getDatabase().getName() + "." + triggered.getTable().getFullName();
		if (triggered.getTable().getDatabase().isVirtual()) {
			name = "[unmapped] " + name;
		}
		return new RBMutableTreeNode(triggered.getOperationType() + " " + name, RBConstants.TYPE_TriggeredCause, triggered);
	}

	private void refreshCauseNode()
	{
		DefaultTreeModel model = (DefaultTreeModel) ruleTree.getModel();
		RBMutableTreeNode root = (RBMutableTreeNode) model.getRoot();
		// Replacing the node through the model, not the node itself, makes the model notify the
		// tree so it repaints the new label.
		model.removeNodeFromParent((RBMutableTreeNode) root.getChildAt(0));
		model.insertNodeInto(createCauseNode(), root, 0);
	}

	/** Opens the frame of the given effect, or selects it when it is open. */
	private EffectFrame openEffectFrame(EffectGroup effect)
	{
		// Frames are keyed by effect name, so a second effect with the same name would reuse the
		// first one's frame.
		EffectFrame frame = effectFrames.get(effect.getName());
		if (frame == null) {
			frame = new EffectFrame(rb, tcon, effect, this);
			// New frames cascade 20 px per frame already open: with two open, the third lands at
			// (40, 40).
			int offset = 20 * effectFrames.size();
			frame.setLocation(offset, offset);
			effectFrames.put(effect.getName(), frame);
			taskPadPane.add(frame);
		}
		try {
			// A minimized frame is restored before it is selected; a vetoed change is only logged
			// and the frame is still returned.
			frame.setIcon(false);
			frame.setSelected(true);
		} catch (java.beans.PropertyVetoException e) {
			Trace.warn("Could not select effect frame: " + e.getMessage());
		}
		return frame;
	}

	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		if (source == miSave) {
			save();
		} else if (source == miCause) {
			editCause();
		} else if (source == miMonitor) {
			editMonitoredFields();
		} else if (source == miSync) {
			editEffectDependencies();
		} else if (source == miClose) {
			doDefaultCloseAction();
		} else if (source == miShowToolbar) {
			RBMediator.getInstance().showActionToolBar();
		} else if (source == miAdvanced) {
			// The checkbox updates the shared setting, then the palette is shown again so it can
			// pick up the chosen icon set.
			Global.ruleFrameToolbarAdvanced = miAdvanced.isSelected();
			RBMediator.getInstance().showActionToolBar();
		} else if (source == miResetToolbar) {
			RBMediator.getInstance().showActionToolBar();
			RBMediator.getInstance().resetActionToolbarLocation();
		}
	}

	/** Edits the cause: the table and event of a real-time rule, the schedule of a scheduled one. */
	private void editCause()
	{
		Cause cause = getCause();
		if (cause instanceof ScheduledCause) {
			ScheduledCause scheduled = (ScheduledCause) cause;
			RBScheduleFrame frame = new RBScheduleFrame(scheduled.getScheduledEvent(), tcon, rb);
			// When the schedule dialog reports no change, nothing is logged and the rule stays
			// unmodified.
			if (!frame.isChanged()) {
				return;
			}
			scheduled.setScheduledEvent(frame.getScheduledEvent());
			addLogEntry("Schedule '" + frame.getScheduledEvent().getName() + "' set");
		} else {
			CausePropertiesDialog dialog = new CausePropertiesDialog(rb, tcon, (TriggeredCause) cause);
			// Returns without marking the rule modified when the dialog reports no change or ends
			// without a cause.
			if (!dialog.isModified() || dialog.getCause() == null) {
				return;
			}
			addLogEntry("Cause changed");
		}
		// Both branches reach here only after a change: the cause label is rebuilt and the rule
		// marked modified.
		refreshCauseNode();
		setModified(true);
	}

	/** Chooses the columns whose update fires a real-time rule. */
	private void editMonitoredFields()
	{
		TriggeredCause cause = (TriggeredCause) getCause();
		HashMap<Integer, Column> columns;
		try {
			columns = tcon.getColumnsByTable(cause.getTable());
		} catch (AuthorizationException e) {
			RBException.handleAuthorizationException(e);
			return;
		} catch (ExpiredSessionException e) {
			// If the session handler reports the session renewed, the whole method runs again;
			// otherwise it gives up. save and setRuleActive retry the same way.
			if (RBException.handleExpiredSessionException(e, tcon)) {
				editMonitoredFields();
			}
			return;
		} catch (Exception e) {
			RBException.handleGlobalError(e);
			return;
		}
		// The dialog gets a new set; the cause's fields are replaced only when the dialog reports
		// a change.
		HashSet<Column> monitored = new HashSet<Column>(cause.getMonitoredFields());
		RBMonitorFieldsFrame frame = new RBMonitorFieldsFrame(tcon, rb, cause, monitored, columns);
		if (frame.isChanged()) {
			cause.setMonitoredFields(frame.getMonitoredFields());
			addLogEntry("Monitored cause fields changed");
			setModified(true);
		}
	}

	/** Edits the order and CPU load dependencies of the current effect. */
	private void editEffectDependencies()
	{
		if (currentEffectFrame == null) {
			return;
		}
		RBEffectDependencyFrame frame = new RBEffectDependencyFrame(rb, rule, getEffects(), currentEffectFrame.getEffect(), tcon);
		if (frame.isDirty()) {
			addLogEntry("Effect '" + frame.getEffect().getName() + "' synchronization changed");
			setModified(true);
		}
	}

	/**
	 * Saves the rule. A new rule is named first, and is locked by this frame once it is added.
	 * 
	 * @return false if the user cancelled or the server refused the rule
	 */
	public boolean save()
	{
		// An id of 0 marks a rule the server has not stored yet.
		boolean adding = (rule.getId() == 0);
		if (adding) {
			String name = (String) JOptionPane.showInputDialog(this, "Enter a name for the new rule:", "Name New Rule",
					JOptionPane.PLAIN_MESSAGE, null, null, rule.getName());
			// Null means the dialog was cancelled; a blank name is refused, and a name such as "
			// Orders " is saved as "Orders".
			if (name == null) {
				return false;
			}
			if (name.trim().length() < 1) {
				RBOptionPane.showMessageDialog(this, "Please enter a valid name", "No Name Entered", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			rule.setName(name.trim());
		}
		Rule saved;
		try {
			saved = tcon.addOrUpdateRule(rule);
			if (adding) {
				// A newly added rule is locked for this frame; if the lock is granted the locked
				// copy replaces the saved one and autoLock is set, otherwise the unlocked copy is
				// kept.
				Rule locked = RBMediator.getInstance().acquireRuleLock(saved, tcon, true);
				if (locked != null) {
					saved = locked;
					setAutoLock(true);
				}
			}
		} catch (AuthorizationException e) {
			RBException.handleAuthorizationException(e);
			return false;
		} catch (ExpiredSessionException e) {
			return RBException.handleExpiredSessionException(e, tcon) && save();
		} catch (DuplicateEntryException e) {
			RBOptionPane.showMessageDialog(this, "A rule named '" + rule.getName() + "' already exists.", "Duplicate Name",
					JOptionPane.ERROR_MESSAGE);
			return false;
		} catch (LockException e) {
			RBOptionPane.showMessageDialog(this, "Could not save this rule because someone else holds its lock!",
					"Object locked", JOptionPane.ERROR_MESSAGE);
			Trace.warn("LockException: " + e.getMessage());
			return false;
		} catch (RuleException e) {
			RBOptionPane.showMessageDialog(this, "Could not save this rule: " + e.getMessage(), "Rule Error",
					JOptionPane.ERROR_MESSAGE);
			return false;
		} catch (Exception e) {
			RBException.handleGlobalError(e);
			return false;
		}

		// the effect frames show the old objects; they are rebuilt on the server's copy
		readLockHelper.releaseAllLocks();
		if (adding) {
			// Records that the rule now exists on the server; after this its read locks are left
			// to the server.
			newRuleAlreadyAdded = true;
		}
		rule = saved;
		loadRule();
		// Cleared after loadRule, since nothing in the freshly loaded copy is unsaved.
		modified = false;
		setTitle(RBMediator.getInstance().getRuleName(rule, tcon));
		addLogEntry("Rule '" + rule.getName() + "' saved");

		RulePropertiesAction propsAction = new RulePropertiesAction();
		propsAction.setTCon(tcon);
		// Listeners hear RULE_NEW for a first save, and the mediator updates this frame; later
		// saves send RULE_PROPERTIES.
		if (adding) {
			propsAction.notifyActionListeners(rule, RBActionEvent.Command.RULE_NEW);
			RBMediator.getInstance().updateRuleFrame(this);
		} else {
			propsAction.notifyActionListeners(rule, RBActionEvent.Command.RULE_PROPERTIES);
		}
		return true;
	}

	/**
	 * Asks to save unsaved changes; on close the read locks of the actions are released.
	 * 
	 * @return false if the user cancelled or the save failed
	 */
	public boolean confirmSaveOnClose()
	{
		// The prompt appears only for a modified, writable frame. Cancel or closing the dialog
		// aborts the close, as does a failed save; No closes without saving.
		if (modified && !readOnly) {
			int response = RBOptionPane.showConfirmDialog(this,
					"Do you want to save the changes you have made to this rule before closing it?", "Save Changes",
					JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
			if (response == JOptionPane.YES_OPTION) {
				if (!save()) {
					return false;
				}
			} else if (response != JOptionPane.NO_OPTION) {
				return false;
			}
		}
		// Locks are released only on the paths where closing goes ahead.
		readLockHelper.releaseAllLocks();
		return true;
	}

	/**
	 * Activates or deactivates the rule on the appliance.
	 * 
	 * @return true if the mode was changed
	 */
	public boolean setRuleActive(boolean active)
	{
		Set<Rule> rules = new HashSet<Rule>();
		rules.add(rule);
		try {
			// The server returns an error per rule; the first non-null one is shown and the local
			// rule is left unchanged, so the rule's active flag follows the server only when no
			// error came back.
			Map<Rule, RuleException> errors = tcon.changeRulesMode(rules, active, true);
			for (RuleException error : errors.values()) {
				if (error != null) {
					RBOptionPane.showMessageDialog(this, error.getMessage(), "Rule Mode Error", JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
		} catch (AuthorizationException e) {
			RBException.handleAuthorizationException(e);
			return false;
		} catch (ExpiredSessionException e) {
			return RBException.handleExpiredSessionException(e, tcon) && setRuleActive(active);
		} catch (Exception e) {
			RBException.handleGlobalError(e);
			return false;
		}
		rule.setActive(active);
		addLogEntry("Rule " + (active ? "activated" : "deactivated"));
		RulePropertiesAction propsAction = new RulePropertiesAction();
		propsAction.setTCon(tcon);
		propsAction.notifyActionListeners(RBActionEvent.Command.RULE_CHANGE_MODE);
		return true;
	}

	/** Adds the palette action named by command to the current effect frame. */
	public void fireEffectActionButtonDropped(String command)
	{
		// Drops are ignored in a read-only frame or while no effect frame is current.
		if (!readOnly && currentEffectFrame != null) {
			currentEffectFrame.fireEffectActionButtonDropped(command);
		}
	}

	/** Selects the effect frame last worked on. */
	public void selectCurrentEffectFrame()
	{
		if (currentEffectFrame == null) {
			return;
		}
		try {
			currentEffectFrame.setSelected(true);
		} catch (java.beans.PropertyVetoException e) {
			Trace.warn("Could not select effect frame: " + e.getMessage());
		}
	}

	public void setCurrentEffectFrame(EffectFrame frame)
	{
		currentEffectFrame = frame;
		// Any frame set here enables synchronization unless the frame is read-only.
		miSync.setEnabled(!readOnly);
	}

	/** Drops the frame of a closed effect. */
	public void effectFramClosing(String effectName)
	{
		// If the closed frame was the current one, the current frame is cleared, sync is disabled
		// and the properties view emptied.
		EffectFrame frame = effectFrames.remove(effectName);
		if (frame == currentEffectFrame) {
			currentEffectFrame = null;
			miSync.setEnabled(false);
			updateProperties(null);
		}
	}

	/** Shows the selected action in the properties view; null clears it. */
	public void updateProperties(DefaultMutableTreeNode node)
	{
		// Null, nodes that are not actions and the effect's root action all clear the view.
		if (!(node instanceof EffectAction) || ((EffectAction) node).isRoot()) {
			propertiesArea.setText("");
			return;
		}
		EffectAction action = (EffectAction) node;
		// Missing comments are shown as empty rather than "null".
		String comments = action.getComments() == null ? "" : action.getComments();
		propertiesArea.setText("Name: " + action.getName() + "\nEnabled: " + action.isEnabled() + "\nComments: " + comments);
		// Moves the caret to the start so the view scrolls back to the top.
		propertiesArea.setCaretPosition(0);
	}

	public void addLogEntry(String entry)
	{
		logArea.append(entry + "\n");
	}

	/**
	 * The rule's global variables: those of its pre-effect.
	 */
	public VariableHash getGlobalHash()
	{
		// Uses the first pre-effect found; a rule without one gets an empty VariableHash.
		for (EffectGroup effect : getEffects()) {
			if (effect.isPreEffect()) {
				return effect.getAllVariables();
			}
		}
		return new VariableHash();
	}

	public Set<EffectGroup> getEffects()
	{
		return rule.getEffects();
	}

	public Cause getCause()
	{
		return rule.getCause();
	}

	public Rule getRule()
	{
		return rule;
	}

	public TsunamiConn getTCon()
	{
		return tcon;
	}

	public JDesktopPane getTaskPadPane()
	{
		return taskPadPane;
	}

	public ReadLockHelper getReadLockHelper()
	{
		return readLockHelper;
	}

	public boolean isNewRuleAlreadyAdded()
	{
		return newRuleAlreadyAdded;
	}

	public void setModified(boolean modified)
	{
		this.modified = modified;
	}

	public boolean isAutoLock()
	{
		return autoLock;
	}

	public void setAutoLock(boolean autoLock)
	{
		this.autoLock = autoLock;
	}

	/** A read-only frame cannot be saved and shows no action toolbar. */
	public void setReadOnly(boolean readOnly)
	{
		this.readOnly = readOnly;
		miSave.setEnabled(!readOnly);
		miCause.setEnabled(!readOnly);
		// miMonitor exists only for a triggered cause, hence the null check.
		if (miMonitor != null) {
			miMonitor.setEnabled(!readOnly);
		}
		// Sync also needs a current effect frame, so it stays disabled when none is open, even for
		// a writable frame.
		miSync.setEnabled(!readOnly && currentEffectFrame != null);
	}
}
