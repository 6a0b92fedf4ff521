/*
 * Builds the right-click popup, common toolbar and console menu entries for the event probe view,
 * and sets which actions are enabled for the current selection. One lazily created instance
 * fetches its actions once and wraps them in menu items and toolbar buttons. Items and buttons
 * share those action objects, so enabling an action in updateActionStates also changes every
 * component built on it. Each rebuild method clears its target, re-adds the stored components,
 * then revalidates and repaints.
 */
package com.dravilin.rb.gui.menu;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.ConsoleFrame;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.RBPopupMenu;
import com.dravilin.rb.gui.menu.menuaction.ConsoleActionButton;
import com.dravilin.rb.gui.menu.menuaction.RBActionFactory;
import com.dravilin.rb.gui.menu.menuaction.probe.EventProbeDeleteAction;
import com.dravilin.rb.gui.menu.menuaction.probe.EventProbeNewAction;
import com.dravilin.rb.gui.menu.menuaction.probe.EventProbePropertiesAction;
import com.dravilin.rb.gui.menu.menuaction.probe.EventProbeRefreshListAction;
import com.dravilin.rb.gui.menu.menuaction.rbobject.ChangeOwnerAction;
import com.dravilin.rb.gui.menu.menuaction.rbobject.LockAcquireAction;
import com.dravilin.rb.gui.menu.menuaction.rbobject.LockReleaseAction;
import com.dravilin.rb.gui.menu.menuaction.rbobject.ManagePermissionsAction;
import com.dravilin.rb.gui.menu.menuaction.rbobject.RenameAction;
import com.dravilin.rbservice.model.Lockable;

import java.util.Set;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

public class RBEventProbeActionMenu extends RBActionMenu {
	private static RBEventProbeActionMenu _instance;

	private EventProbeRefreshListAction probeRefreshListAction;
	private EventProbeNewAction probeNewAction;
	private EventProbePropertiesAction probePropsAction;
	private EventProbeDeleteAction probeDeleteAction;
	
	private RenameAction probeRenameAction;
	private LockAcquireAction lockAcquireAction;
	private LockReleaseAction lockReleaseAction;
	private ManagePermissionsAction managePermissionsAction; 
	private ChangeOwnerAction changeOwnerAction;

	private JMenuItem probeRefreshListActionItem;
	private JMenuItem probeNewActionItem;
	private JMenuItem probePropsActionItem;
	private JMenuItem probeDeleteActionItem;
	
	private JMenuItem probeRenameActionItem;
	private JMenuItem lockAcquireActionItem;
	private JMenuItem lockReleaseActionItem;
	private JMenuItem managePermissionsActionItem;
	private JMenuItem changeOwnerActionItem;

	private JButton probeRefreshListActionButton;
	private JButton probeNewActionButton;
	private JButton probePropsActionButton;
	private JButton probeDeleteActionButton;

	private JButton probeRenameActionButton;
	private JButton lockAcquireActionButton;
	private JButton lockReleaseActionButton;
	private JButton managePermissionsActionButton;
	private JButton changeOwnerActionButton;

	protected RBEventProbeActionMenu() {
	}

	/**
	 * Creates the instance on first call. initActions has to run before initItems and initButtons,
	 * because both build their components from the action fields, which are null until initActions
	 * assigns them.
	 */
	public static RBEventProbeActionMenu getInstance() {
		if (_instance == null) {
			_instance = new RBEventProbeActionMenu();
			_instance.initActions();
			_instance.initItems();
			_instance.initButtons();
		}
		return _instance;
	}

	protected RBPopupMenu getPopupMenuImpl(final TsunamiConn tcon,
			final Set<?> selectedItems, final boolean minimalActions) {
		// The same popup and item objects are reused on every call, so the old contents are
		// cleared first; otherwise each call would append another copy of every entry.
		menu.removeAll();

		if (!minimalActions) {
			menu.add(probeRefreshListActionItem);
			
			menu.addSeparator();
			menu.add(probeNewActionItem);

			// All Tasks is one shared submenu, so each build points it at the current connection
			// and re-enables it. A Swing component sits in only one container, so adding it here
			// takes it out of its previous parent.
			RBAllTasksMenu allTasksMenu = RBAllTasksMenu.getInstance();
			allTasksMenu.setTCon(tcon);
			allTasksMenu.setEnabled(true);
			allTasksMenu.setIcon(RBResourceManager
					.getImageResource("blankIcon.gif"));

			menu.addSeparator();
			menu.add(allTasksMenu);
		}

		// Entries that act on a selection are added only when something is selected. With
		// minimalActions true and one probe selected, the popup holds just Properties. With
		// minimalActions false and nothing selected, it holds Refresh, separator, New, separator,
		// All Tasks.
		if (selectedItems.size() > 0) {
			if (!minimalActions) {
				menu.addSeparator();
				menu.add(probeDeleteActionItem);
				menu.add(probeRenameActionItem);
				menu.addSeparator();
				menu.add(managePermissionsActionItem);
				menu.add(changeOwnerActionItem);
				menu.add(lockAcquireActionItem);
				menu.add(lockReleaseActionItem);
				menu.addSeparator();
			}

			menu.add(probePropsActionItem);
		}

		menu.revalidate();
		menu.repaint();

		return menu;
	}
	
	/**
	 * Replaces the shared common toolbar's contents with this view's refresh, delete and
	 * properties buttons. The revalidate and repaint calls are needed because the children of a
	 * visible container changed.
	 */
	protected void updateConsoleToolBarsImpl(final TsunamiConn tcon, final Set<?> selectedItems) {
		ConsoleFrame console = RBMediator.getInstance().getConsoleFrame();
		console.disableRuleToolBarItems();

		JToolBar commonToolBar = console.getCommonToolBar();
		commonToolBar.removeAll();
		commonToolBar.add(probeRefreshListActionButton);
		commonToolBar.add(probeDeleteActionButton);
		commonToolBar.add(probePropsActionButton);

		commonToolBar.revalidate();
		commonToolBar.repaint();
	}
	
	protected void updateConsoleMenus(final Set<?> selectedItems) {
		JMenu editMenu = RBMediator.getInstance().getConsoleFrame().getEditMenu();
		// At six items the entry at index 5 is dropped before Delete is appended, so repeated
		// calls keep the menu at six items instead of growing it. From five items it simply
		// becomes six.
		if (editMenu.getItemCount() == 6) {
			editMenu.remove(5);
		}

		editMenu.add(new JMenuItem(RBActionFactory.getInstance().getAction(EventProbeDeleteAction.class)));
		
		JMenu objectMenu = RBMediator.getInstance().getConsoleFrame().getObjectMenu();
		// Same rule for the object menu at ten items: the entry at index 9 gives way to this
		// view's Properties.
		if (objectMenu.getItemCount() == 10) {
			objectMenu.remove(9);
		}

		objectMenu.add(new JMenuItem(RBActionFactory.getInstance().getAction(EventProbePropertiesAction.class)));
	}
	
	/**
	 * The inherited updateActions and updateMenuActionState set states first, and the
	 * selection-bound actions are then overridden. An empty selection, or one whose first element
	 * is null, disables all seven. More than one item disables all but Delete, which keeps the
	 * state the earlier calls gave it.
	 */
	protected void updateActionStates(final TsunamiConn tcon, final Set<?> selectedItems) {
		updateActions(selectedItems, tcon);
		updateMenuActionState(tcon);
		
		// hack for menu items that depends on single-selection
		if (selectedItems.size() == 0 || selectedItems.iterator().next() == null) {
			probePropsAction.setEnabled(false);
			probeDeleteAction.setEnabled(false);
			probeRenameAction.setEnabled(false);
			lockAcquireAction.setEnabled(false);
			lockReleaseAction.setEnabled(false);
			managePermissionsAction.setEnabled(false);
			changeOwnerAction.setEnabled(false);
		} else if (selectedItems.size() > 1) {
			probePropsAction.setEnabled(false);
			probeRenameAction.setEnabled(false);
			lockAcquireAction.setEnabled(false);
			lockReleaseAction.setEnabled(false);
			managePermissionsAction.setEnabled(false);
			changeOwnerAction.setEnabled(false);
		} else {
			// The one selected item must implement Lockable; any other type makes this cast throw
			// ClassCastException.
			Lockable lockable = (Lockable) selectedItems.iterator().next();
	
			probePropsAction.setEnabled(true);
			probeRenameAction.setEnabled(true);
			probeDeleteAction.setEnabled(true);
	
			managePermissionsAction.setEnabled(true);
			changeOwnerAction.setEnabled(true);
	
			// Exactly one lock action ends up enabled: a non-null exclusive lock enables only
			// Release, a null one enables only Acquire.
			if (lockable.getExclusiveLock() != null) {
				lockAcquireAction.setEnabled(false);
				lockReleaseAction.setEnabled(true);
			} else {
				lockAcquireAction.setEnabled(true);
				lockReleaseAction.setEnabled(false);
			}
		}
	}

	protected void initActions() {
		probeRefreshListAction = (EventProbeRefreshListAction) getAction(EventProbeRefreshListAction.class);
		probeNewAction = (EventProbeNewAction) getAction(EventProbeNewAction.class);
		probePropsAction = (EventProbePropertiesAction) getAction(EventProbePropertiesAction.class);
		probeDeleteAction = (EventProbeDeleteAction) getAction(EventProbeDeleteAction.class);

		probeRenameAction = (RenameAction) getAction(RenameAction.class);
		changeOwnerAction = (ChangeOwnerAction) getAction(ChangeOwnerAction.class);
		lockAcquireAction = (LockAcquireAction) getAction(LockAcquireAction.class);
		lockReleaseAction = (LockReleaseAction) getAction(LockReleaseAction.class);
		managePermissionsAction = (ManagePermissionsAction) getAction(ManagePermissionsAction.class);
	}

	/**
	 * Creates the inherited popup field along with the items; each item takes its text, icon and
	 * enabled state from the action it wraps.
	 */
	protected void initItems() {
		menu = new RBPopupMenu();

		probeRefreshListActionItem = new JMenuItem(probeRefreshListAction);
		
		probeNewActionItem = new JMenuItem(probeNewAction);
		
		probePropsActionItem = new JMenuItem(probePropsAction);
		probeDeleteActionItem = new JMenuItem(probeDeleteAction);

		probeRenameActionItem = new JMenuItem(probeRenameAction);
		changeOwnerActionItem = new JMenuItem(changeOwnerAction);
		lockAcquireActionItem = new JMenuItem(lockAcquireAction);
		lockReleaseActionItem = new JMenuItem(lockReleaseAction);
		managePermissionsActionItem = new JMenuItem(managePermissionsAction);
	}

	protected void initButtons() {
		probeRefreshListActionButton = new ConsoleActionButton(
				probeRefreshListAction);
		probePropsActionButton = new ConsoleActionButton(probePropsAction);
		probeDeleteActionButton = new ConsoleActionButton(probeDeleteAction);
	}
}
