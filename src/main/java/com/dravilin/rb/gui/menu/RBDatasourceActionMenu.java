/*
 * Builds and keeps in step the popup menu, common toolbar buttons, console menu entries and
 * enabled flags for actions on datasources. getInstance creates one shared instance and runs
 * initActions, initItems and initButtons in that order: actions are looked up first, then wrapped
 * by menu items and toolbar buttons. getPopupMenuImpl and updateConsoleToolBarsImpl rebuild the
 * shared popup and toolbar from those prebuilt components on each call. updateActionStates sets
 * each action's enabled flag from the selection size, the datasource's connection status and type,
 * and its lock.
 */
package com.dravilin.rb.gui.menu;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.ConsoleFrame;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.RBActionMenuItem;
import com.dravilin.rb.gui.control.RBPopupMenu;
import com.dravilin.rb.gui.menu.menuaction.ConsoleActionButton;
import com.dravilin.rb.gui.menu.menuaction.RBActionFactory;
import com.dravilin.rb.gui.menu.menuaction.datasource.DatasourceConnectAction;
import com.dravilin.rb.gui.menu.menuaction.datasource.DatasourceDeleteAction;
import com.dravilin.rb.gui.menu.menuaction.datasource.DatasourceDependentsAction;
import com.dravilin.rb.gui.menu.menuaction.datasource.DatasourceDisconnectAction;
import com.dravilin.rb.gui.menu.menuaction.datasource.DatasourceMapKeysAction;
import com.dravilin.rb.gui.menu.menuaction.datasource.DatasourceNewAction;
import com.dravilin.rb.gui.menu.menuaction.datasource.DatasourcePropertiesAction;
import com.dravilin.rb.gui.menu.menuaction.datasource.DatasourceRefreshAction;
import com.dravilin.rb.gui.menu.menuaction.datasource.DatasourceRefreshListAction;
import com.dravilin.rb.gui.menu.menuaction.rbobject.ChangeOwnerAction;
import com.dravilin.rb.gui.menu.menuaction.rbobject.LockAcquireAction;
import com.dravilin.rb.gui.menu.menuaction.rbobject.LockReleaseAction;
import com.dravilin.rb.gui.menu.menuaction.rbobject.ManagePermissionsAction;
import com.dravilin.rb.gui.menu.menuaction.rbobject.RenameAction;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.Lockable;

import java.util.Set;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

public class RBDatasourceActionMenu extends RBActionMenu
{

	/**
	 * The single shared instance, set on the first getInstance call; every later call returns it,
	 * so the actions, items, buttons and popup are built once and reused.
	 */
	private static RBDatasourceActionMenu _instance;

	/*
	 * Actions for building menus
	 */
	private DatasourceRefreshListAction dsRefreshListAction;

	private DatasourceNewAction dsNewAction;

	private DatasourcePropertiesAction dsPropsAction;

	private DatasourceDeleteAction dsDeleteAction;

	private RenameAction dsRenameAction;

	private DatasourceRefreshAction dsRefreshAction;

	private DatasourceConnectAction dsConnectAction;

	private DatasourceDisconnectAction dsDisconnectAction;

	private DatasourceDependentsAction dsDependentsAction;

	private DatasourceMapKeysAction dsMapKeysAction;
	

	private LockAcquireAction lockAcquireAction;
	
	private LockReleaseAction lockReleaseAction;

	private ManagePermissionsAction managePermissionsAction;

	private ChangeOwnerAction changeOwnerAction;

	/*
	 * JMenuItems for menu display
	 * 
	 */
	private JMenuItem dsRefreshListActionItem;

	private JMenuItem dsNewActionItem;

	private JMenuItem dsPropsActionItem;

	private JMenuItem dsDeleteActionItem;

	private JMenuItem dsRenameActionItem;

	private JMenuItem dsRefreshActionItem;

	private JMenuItem dsConnectActionItem;

	private JMenuItem dsDisconnectActionItem;

	private JMenuItem dsDependentsActionItem;

	private JMenuItem dsMapKeysActionItem;

	private JMenuItem lockAcquireActionItem;

	private JMenuItem lockReleaseActionItem;

	private JMenuItem managePermissionsActionItem;

	private JMenuItem changeOwnerActionItem;

	/**
	 * Console buttons for toolbar display
	 */

	private JButton dsRefreshListActionButton;

	private JButton dsNewActionButton;

	private JButton dsPropsActionButton;

	private JButton dsDeleteActionButton;

	private JButton dsRenameActionButton;

	private JButton dsRefreshActionButton;

	private JButton dsConnectActionButton;

	private JButton dsDisconnectActionButton;

	private JButton dsDependentsActionButton;

	private JButton dsMapKeysActionButton;

	private JButton lockAcquireActionButton;
	
	private JButton lockReleaseActionButton;

	private JButton managePermissionsActionButton;

	private JButton changeOwnerActionButton;

	private RBDatasourceActionMenu()
	{

	}

	/**
	 * Lazily creates the instance on first use; later calls skip the init steps and return the
	 * same object.
	 */
	public static RBDatasourceActionMenu getInstance()
	{
		if (_instance == null)
		{
			_instance = new RBDatasourceActionMenu();
			// Order matters: initItems and initButtons wrap the action fields, so they would wrap
			// nulls if run before initActions.
			_instance.initActions();
			_instance.initItems();
			_instance.initButtons();
		}
		return _instance;
	}

	/**
	 * Rebuilds the one shared popup from the prebuilt items. With minimalActions true and an empty
	 * selection it returns an empty menu; with a selection it shows only dependents, map keys,
	 * permission, owner, lock and properties entries.
	 */
	protected RBPopupMenu getPopupMenuImpl(TsunamiConn tcon, Set<?> selectedItems, boolean minimalActions)
	{
		// The popup is reused between calls, so it is cleared first; otherwise items and
		// separators from earlier calls would pile up.
		menu.removeAll();

		if (!minimalActions)
		{
			menu.add(dsRefreshListActionItem);
			menu.addSeparator();
			menu.add(dsNewActionItem);

			// Add the all tasks menu
			RBAllTasksMenu allTasksMenu = RBAllTasksMenu.getInstance();
			// RBAllTasksMenu is a shared instance, so the current connection is set on it each
			// time before it is added here.
			allTasksMenu.setTCon(tcon);
			allTasksMenu.setEnabled(true);
			allTasksMenu.setIcon(RBResourceManager.getImageResource("blankIcon.gif"));
			menu.addSeparator();
			menu.add(allTasksMenu);
		}

		// Add menu items that are only valid when selected items is
		// present
		if (selectedItems.size() > 0)
		{
			if (!minimalActions)
			{
				menu.addSeparator();
				menu.add(dsDeleteActionItem);
				menu.add(dsRenameActionItem);
				menu.add(dsConnectActionItem);
				menu.add(dsDisconnectActionItem);
				menu.add(dsRefreshActionItem);
				menu.addSeparator();
			}
			// These entries are added even with minimalActions, so a minimal popup over a
			// selection still offers them.
			menu.add(dsDependentsActionItem);
			menu.addSeparator();
			menu.add(dsMapKeysActionItem);
			menu.addSeparator();
			menu.add(managePermissionsActionItem);
			menu.add(changeOwnerActionItem);
			menu.add(lockAcquireActionItem);
			menu.add(lockReleaseActionItem);
			menu.addSeparator();
			menu.add(dsPropsActionItem);
		}

		// Contents changed after the menu may already have been laid out, so layout and painting
		// are redone.
		menu.revalidate();
		menu.repaint();
		
		return menu;
	}

	/**
	 * Replaces the common toolbar contents with three datasource buttons. The first is
	 * refresh-list or refresh, chosen by the type of the node selected in the tree frame.
	 */
	protected void updateConsoleToolBarsImpl(TsunamiConn tcon, Set<?> selectedItems)
	{
		ConsoleFrame console = RBMediator.getInstance().getConsoleFrame();
		console.disableRuleToolBarItems();
		JToolBar commonToolBar = console.getCommonToolBar();

		// Clearing first keeps buttons from earlier selections out of the toolbar.
		commonToolBar.removeAll();
		// node type 3 is the datasource list node
		if (console.getTreeFrame().getSelectedNode().getType() == 3)
		{
			commonToolBar.add(dsRefreshListActionButton);
		}
		else
		{
			commonToolBar.add(dsRefreshActionButton);
		}
		commonToolBar.add(dsDeleteActionButton);
		commonToolBar.add(dsPropsActionButton);

		commonToolBar.revalidate();
		commonToolBar.repaint();
	}

	/**
	 * Sets each datasource action's enabled flag from the selection: none or a null first element
	 * disables all, several enable only delete, and a single datasource enables actions by its
	 * connection status, type and lock.
	 */
	public void updateActionStates(TsunamiConn tcon, Set<?> selectedItems)
	{
		// These calls run before the flags below, so the values set later in this method are the
		// ones left on these actions.
		updateActions(selectedItems, tcon);
		updateMenuActionState(tcon);

		// Only the first element is checked for null; a set whose first element is null is treated
		// like an empty selection.
		if (selectedItems.size() == 0 || selectedItems.iterator().next() == null)
		{
			dsPropsAction.setEnabled(false);
			dsDeleteAction.setEnabled(false);
			dsRenameAction.setEnabled(false);
			dsRefreshAction.setEnabled(false);
			dsConnectAction.setEnabled(false);
			dsDisconnectAction.setEnabled(false);
			dsDependentsAction.setEnabled(false);
			dsMapKeysAction.setEnabled(false);
			lockAcquireAction.setEnabled(false);
			lockReleaseAction.setEnabled(false);
			managePermissionsAction.setEnabled(false);
			changeOwnerAction.setEnabled(false);
			return;
		}
		else
		{
			// With several datasources selected, only delete stays enabled.
			if (selectedItems.size() > 1)
			{
				dsPropsAction.setEnabled(false);
				dsDeleteAction.setEnabled(true);
				dsRenameAction.setEnabled(false);
				dsRefreshAction.setEnabled(false);
				dsConnectAction.setEnabled(false);
				dsDisconnectAction.setEnabled(false);
				dsDependentsAction.setEnabled(false);
				dsMapKeysAction.setEnabled(false);
				lockAcquireAction.setEnabled(false);
				lockReleaseAction.setEnabled(false);
				managePermissionsAction.setEnabled(false);
				changeOwnerAction.setEnabled(false);
			}
			else
			{

				// A single selection must be a Datasource, or this cast throws ClassCastException.
				Datasource ds = (Datasource) selectedItems.iterator().next();
				dsPropsAction.setEnabled(true);
				dsDeleteAction.setEnabled(true);
				dsRenameAction.setEnabled(true);
				dsRefreshAction.setEnabled(true);
				dsDependentsAction.setEnabled(true);

				// enable connect or disconnect depending on the
				// connection status of the ds (1 = connected)
				int status = tcon.getDatasourceStatus(ds);
				if (status != 1)
				{
					dsConnectAction.setEnabled(true);
					dsDisconnectAction.setEnabled(false);
					dsMapKeysAction.setEnabled(false);
				}
				else
				{
					dsConnectAction.setEnabled(false);
					dsDisconnectAction.setEnabled(true);
					dsMapKeysAction.setEnabled(true);
				}

				// This check runs after the connection check above and overrides its map-keys
				// value and the earlier refresh value. Example: a database-type datasource with
				// tcon status 1 but ds.getStatus() not 1 ends with disconnect enabled and connect,
				// refresh and map keys disabled.
				if (!ds.getDatasourceType().isDatabaseType())
				{
					dsRefreshAction.setEnabled(false);
					dsMapKeysAction.setEnabled(false);
				}
				else if(ds.getStatus() != 1) 
				{
					dsMapKeysAction.setEnabled(false);
					dsRefreshAction.setEnabled(false);
				}
				else
				{
					dsMapKeysAction.setEnabled(true);
					dsRefreshAction.setEnabled(true);
				}

				// The same selected object must also be Lockable for the lock and permission
				// actions.
				Lockable lockable = (Lockable) selectedItems.iterator().next();
				managePermissionsAction.setEnabled(true);
				changeOwnerAction.setEnabled(true);

				// A held exclusive lock enables release and disables acquire; with no lock it is
				// the reverse, so exactly one of the two is enabled.
				if (lockable.getExclusiveLock() != null)
				{
					lockAcquireAction.setEnabled(false);
					lockReleaseAction.setEnabled(true);

				}
				else
				{
					lockAcquireAction.setEnabled(true);
					lockReleaseAction.setEnabled(false);

				}

			}

		}
	}

	/**
	 * Swaps the datasource delete and properties entries into the console Edit and Object menus in
	 * place of the last entry.
	 */
	protected void updateConsoleMenus(Set<?> selectedItems)
	{
		JMenu editMenu = RBMediator.getInstance().getConsoleFrame().getEditMenu();
		// With 6 items, index 5 (the last) is removed before appending, so the count returns to 6.
		// With any other count the entry is only appended.
		if (editMenu.getItemCount() == 6)
		{
			editMenu.remove(5);
		}
		editMenu.add(new RBActionMenuItem(RBActionFactory.getInstance().getAction(DatasourceDeleteAction.class)));

		JMenu objectMenu = RBMediator.getInstance().getConsoleFrame().getObjectMenu();
		// Same scheme as the Edit menu: at 10 items, the last one (index 9) is dropped and the
		// properties entry appended.
		if (objectMenu.getItemCount() == 10)
		{
			objectMenu.remove(9);
		}
		objectMenu.add(new RBActionMenuItem(RBActionFactory.getInstance().getAction(DatasourcePropertiesAction.class)));

		return;
	}

	/**
	 * Looks up each action by class through getAction; each cast expects the object returned to be
	 * of that class.
	 */
	protected void initActions()
	{
		dsRefreshListAction = (DatasourceRefreshListAction) getAction(DatasourceRefreshListAction.class);
		dsNewAction = (DatasourceNewAction) getAction(DatasourceNewAction.class);
		dsPropsAction = (DatasourcePropertiesAction) getAction(DatasourcePropertiesAction.class);
		dsDeleteAction = (DatasourceDeleteAction) getAction(DatasourceDeleteAction.class);
		dsRenameAction = (RenameAction) getAction(RenameAction.class);
		dsRefreshAction = (DatasourceRefreshAction) getAction(DatasourceRefreshAction.class);
		dsConnectAction = (DatasourceConnectAction) getAction(DatasourceConnectAction.class);
		dsDisconnectAction = (DatasourceDisconnectAction) getAction(DatasourceDisconnectAction.class);
		dsDependentsAction = (DatasourceDependentsAction) getAction(DatasourceDependentsAction.class);
		dsMapKeysAction = (DatasourceMapKeysAction) getAction(DatasourceMapKeysAction.class);

		changeOwnerAction = (ChangeOwnerAction) getAction(ChangeOwnerAction.class);
		lockAcquireAction = (LockAcquireAction) getAction(LockAcquireAction.class);
		lockReleaseAction = (LockReleaseAction) getAction(LockReleaseAction.class);
		managePermissionsAction = (ManagePermissionsAction) getAction(ManagePermissionsAction.class);
	}

	/**
	 * The popup is created here, so getPopupMenuImpl depends on this having run.
	 * updateActionStates changes only the actions, not these items.
	 */
	protected void initItems()
	{
		menu = new RBPopupMenu();
		dsRefreshListActionItem = new RBActionMenuItem(dsRefreshListAction);
		dsNewActionItem = new RBActionMenuItem(dsNewAction);
		dsPropsActionItem = new RBActionMenuItem(dsPropsAction);
		dsDeleteActionItem = new RBActionMenuItem(dsDeleteAction);
		dsRenameActionItem = new RBActionMenuItem(dsRenameAction);
		dsRefreshActionItem = new RBActionMenuItem(dsRefreshAction);
		dsConnectActionItem = new RBActionMenuItem(dsConnectAction);
		dsDisconnectActionItem = new RBActionMenuItem(dsDisconnectAction);
		dsDependentsActionItem = new RBActionMenuItem(dsDependentsAction);
		dsMapKeysActionItem = new RBActionMenuItem(dsMapKeysAction);
		changeOwnerActionItem = new RBActionMenuItem(changeOwnerAction);
		lockAcquireActionItem = new RBActionMenuItem(lockAcquireAction);
		lockReleaseActionItem = new RBActionMenuItem(lockReleaseAction);
		managePermissionsActionItem = new RBActionMenuItem(managePermissionsAction);
	}

	/**
	 * Only these four buttons are built, and they are the ones updateConsoleToolBarsImpl places on
	 * the toolbar.
	 */
	protected void initButtons()
	{

		dsRefreshListActionButton = new ConsoleActionButton(dsRefreshListAction);
		dsPropsActionButton = new ConsoleActionButton(dsPropsAction);
		dsDeleteActionButton = new ConsoleActionButton(dsDeleteAction);
		dsRefreshActionButton = new ConsoleActionButton(dsRefreshAction);

	}

}
