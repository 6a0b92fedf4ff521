/*
 * Builds the right-click popup, common toolbar and console menu entries for the function view, and
 * sets which actions are enabled for the current selection. It follows the same pattern as the
 * other view menus: a lazily created instance whose menu items and buttons wrap shared action
 * objects, rebuilt into cleared containers on each call. The difference lies in
 * updateActionStates. Several selected functions can still be deleted, and a single selection
 * unlocks editing actions only when it is a UserFunction; any other Function allows Properties
 * alone.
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
import com.dravilin.rb.gui.menu.menuaction.function.FunctionDeleteAction;
import com.dravilin.rb.gui.menu.menuaction.function.FunctionNewAction;
import com.dravilin.rb.gui.menu.menuaction.function.FunctionPropertiesAction;
import com.dravilin.rb.gui.menu.menuaction.function.FunctionRefreshListAction;
import com.dravilin.rb.gui.menu.menuaction.rbobject.ChangeOwnerAction;
import com.dravilin.rb.gui.menu.menuaction.rbobject.LockAcquireAction;
import com.dravilin.rb.gui.menu.menuaction.rbobject.LockReleaseAction;
import com.dravilin.rb.gui.menu.menuaction.rbobject.ManagePermissionsAction;
import com.dravilin.rb.gui.menu.menuaction.rbobject.RenameAction;
import com.dravilin.rbservice.model.Function;
import com.dravilin.rbservice.model.UserFunction;

import java.util.Set;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

public class RBFunctionActionMenu extends RBActionMenu {
	private static RBFunctionActionMenu _instance;

	private FunctionRefreshListAction funRefreshListAction;
	private FunctionNewAction funNewAction;
	private FunctionPropertiesAction funPropsAction;
	private FunctionDeleteAction funDeleteAction;

	private RenameAction funRenameAction;
	private LockAcquireAction lockAcquireAction;
	private LockReleaseAction lockReleaseAction;
	private ManagePermissionsAction managePermissionsAction;
	private ChangeOwnerAction changeOwnerAction;

	private JMenuItem funRefreshListActionItem;
	private JMenuItem funNewActionItem;
	private JMenuItem funPropsActionItem;
	private JMenuItem funDeleteActionItem;

	private JMenuItem funRenameActionItem;
	private JMenuItem lockAcquireActionItem;
	private JMenuItem lockReleaseActionItem;
	private JMenuItem managePermissionsActionItem;
	private JMenuItem changeOwnerActionItem;

	private JButton funRefreshListActionButton;
	private JButton funNewActionButton;
	private JButton funPropsActionButton;
	private JButton funDeleteActionButton;

	private JButton funRenameActionButton;
	private JButton lockAcquireActionButton;
	private JButton lockReleaseActionButton;
	private JButton managePermissionsActionButton;
	private JButton changeOwnerActionButton;

	private RBFunctionActionMenu() {
	}

	/**
	 * Initialisation order matters: the items and buttons are built from the action fields, which
	 * initActions must fill first.
	 */
	public static RBFunctionActionMenu getInstance() {
		if (_instance == null) {
			_instance = new RBFunctionActionMenu();
			_instance.initActions();
			_instance.initItems();
			_instance.initButtons();
		}
		return _instance;
	}

	protected RBPopupMenu getPopupMenuImpl(final TsunamiConn tcon,
			final Set<?> selectedItems, final boolean minimalActions) {
		// Clearing first lets the same item objects be re-added on every call without piling up
		// duplicates.
		menu.removeAll();

		if (!minimalActions) {
			menu.add(funRefreshListActionItem);

			menu.addSeparator();
			menu.add(funNewActionItem);

			// The shared All Tasks submenu is rebound to the current connection on each build, and
			// adding it moves it out of whatever popup held it before.
			RBAllTasksMenu allTasksMenu = RBAllTasksMenu.getInstance();
			allTasksMenu.setTCon(tcon);
			allTasksMenu.setEnabled(true);
			allTasksMenu.setIcon(RBResourceManager
					.getImageResource("blankIcon.gif"));

			menu.addSeparator();
			menu.add(allTasksMenu);
		}

		// For example, minimalActions true with one function selected gives a popup with only
		// Properties; minimalActions false with nothing selected gives Refresh, New and All Tasks
		// split by separators.
		if (selectedItems.size() > 0) {
			if (!minimalActions) {
				menu.addSeparator();
				menu.add(funDeleteActionItem);
				menu.add(funRenameActionItem);
				menu.addSeparator();
				menu.add(managePermissionsActionItem);
				menu.add(changeOwnerActionItem);
				menu.add(lockAcquireActionItem);
				menu.add(lockReleaseActionItem);
				menu.addSeparator();
			}

			menu.add(funPropsActionItem);
		}

		menu.revalidate();
		menu.repaint();

		return menu;
	}
	
	/**
	 * Swaps the common toolbar's contents for this view's three buttons; revalidate and repaint
	 * make the changed children show immediately.
	 */
	protected void updateConsoleToolBarsImpl(final TsunamiConn tcon, final Set<?> selectedItems) {
		ConsoleFrame console = RBMediator.getInstance().getConsoleFrame();
		console.disableRuleToolBarItems();

		JToolBar commonToolBar = console.getCommonToolBar();
		commonToolBar.removeAll();
		commonToolBar.add(funRefreshListActionButton);
		commonToolBar.add(funDeleteActionButton);
		commonToolBar.add(funPropsActionButton);

		commonToolBar.revalidate();
		commonToolBar.repaint();
	}
	
	protected void updateConsoleMenus(final Set<?> selectedItems) {
		JMenu editMenu = RBMediator.getInstance().getConsoleFrame().getEditMenu();
		// Dropping index 5 when the menu has six items, then appending Delete, keeps the edit menu
		// at six items across repeated view switches.
		if (editMenu.getItemCount() == 6) {
			editMenu.remove(5);
		}

		editMenu.add(new RBActionMenuItem(RBActionFactory.getInstance().getAction(FunctionDeleteAction.class)));
		
		JMenu objectMenu = RBMediator.getInstance().getConsoleFrame().getObjectMenu();
		// The object menu follows the same rule at ten items, with Properties as the replacement
		// entry.
		if (objectMenu.getItemCount() == 10) {
			objectMenu.remove(9);
		}

		objectMenu.add(new RBActionMenuItem(RBActionFactory.getInstance().getAction(FunctionPropertiesAction.class)));
	}
	
	/**
	 * The inherited calls set states first, and the selection-bound actions are then overridden by
	 * selection size. An empty selection, or a null first element, disables all seven.
	 */
	protected void updateActionStates(final TsunamiConn tcon, final Set<?> selectedItems) {
		updateActions(selectedItems, tcon);
		updateMenuActionState(tcon);
		
		// hack for menu items that depends on single-selection

		if (selectedItems.size() == 0 || selectedItems.iterator().next() == null) {
			funPropsAction.setEnabled(false);
			funDeleteAction.setEnabled(false);
			funRenameAction.setEnabled(false);
			lockAcquireAction.setEnabled(false);
			lockReleaseAction.setEnabled(false);
			managePermissionsAction.setEnabled(false);
			changeOwnerAction.setEnabled(false);

		} else if (selectedItems.size() > 1) {
			funPropsAction.setEnabled(false);
			funRenameAction.setEnabled(false);
			// Unlike the single-selection edits, Delete stays enabled for a multiple selection, so
			// several functions can be deleted at once.
			funDeleteAction.setEnabled(true);
			lockAcquireAction.setEnabled(false);
			lockReleaseAction.setEnabled(false);
			managePermissionsAction.setEnabled(false);
			changeOwnerAction.setEnabled(false);

		} else {
			funPropsAction.setEnabled(true);
			// The single selected item must be a Function; any other type makes this cast throw
			// ClassCastException.
			Function function = (Function) selectedItems.iterator().next();
			
			// Only a UserFunction gets rename, delete, permission, owner and lock actions. Its
			// exclusive lock decides which one of Acquire or Release is enabled: non-null enables
			// Release, null enables Acquire.
			if (function instanceof UserFunction) {
				funRenameAction.setEnabled(true);
				funDeleteAction.setEnabled(true);
				managePermissionsAction.setEnabled(true);
				changeOwnerAction.setEnabled(true);

				if (((UserFunction) function).getExclusiveLock() != null) {
					lockAcquireAction.setEnabled(false);
					lockReleaseAction.setEnabled(true);
				} else {
					lockAcquireAction.setEnabled(true);
					lockReleaseAction.setEnabled(false);
				}

			} else {
				// A Function that is not a UserFunction keeps only Properties; every other
				// selection-bound action is disabled.
				funRenameAction.setEnabled(false);
				funDeleteAction.setEnabled(false);
				managePermissionsAction.setEnabled(false);
				changeOwnerAction.setEnabled(false);
				lockAcquireAction.setEnabled(false);
				lockReleaseAction.setEnabled(false);
			}
		}
	}

	protected void initActions() {
		funRefreshListAction = (FunctionRefreshListAction) getAction(FunctionRefreshListAction.class);
		funNewAction = (FunctionNewAction) getAction(FunctionNewAction.class);
		funPropsAction = (FunctionPropertiesAction) getAction(FunctionPropertiesAction.class);
		funDeleteAction = (FunctionDeleteAction) getAction(FunctionDeleteAction.class);

		funRenameAction = (RenameAction) getAction(RenameAction.class);
		changeOwnerAction = (ChangeOwnerAction) getAction(ChangeOwnerAction.class);
		lockAcquireAction = (LockAcquireAction) getAction(LockAcquireAction.class);
		lockReleaseAction = (LockReleaseAction) getAction(LockReleaseAction.class);
		managePermissionsAction = (ManagePermissionsAction) getAction(ManagePermissionsAction.class);
	}

	/**
	 * Creates the inherited popup field with the items, here RBActionMenuItem instances, each
	 * configured from the action it wraps.
	 */
	protected void initItems() {
		menu = new RBPopupMenu();

		funRefreshListActionItem = new RBActionMenuItem(funRefreshListAction);
		funNewActionItem = new RBActionMenuItem(funNewAction);
		funPropsActionItem = new RBActionMenuItem(funPropsAction);
		funDeleteActionItem = new RBActionMenuItem(funDeleteAction);

		funRenameActionItem = new RBActionMenuItem(funRenameAction);
		changeOwnerActionItem = new RBActionMenuItem(changeOwnerAction);
		lockAcquireActionItem = new RBActionMenuItem(lockAcquireAction);
		lockReleaseActionItem = new RBActionMenuItem(lockReleaseAction);
		managePermissionsActionItem = new RBActionMenuItem(managePermissionsAction);
	}

	protected void initButtons() {
		funRefreshListActionButton = new ConsoleActionButton(
				funRefreshListAction);
		
		funPropsActionButton = new ConsoleActionButton(funPropsAction);
		funDeleteActionButton = new ConsoleActionButton(funDeleteAction);
	}
}
