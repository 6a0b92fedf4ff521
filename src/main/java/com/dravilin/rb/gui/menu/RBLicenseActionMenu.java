/*
 * Builds the right-click popup, common toolbar and console menus for the license view. A lazily
 * created instance fetches three actions, wraps them in menu items and buttons, and rebuilds the
 * shared containers on each call. The popup carries only Refresh and All Tasks whatever is
 * selected. Enabling is left entirely to the inherited updateActions and updateMenuActionState.
 */
package com.dravilin.rb.gui.menu;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.ConsoleFrame;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.RBActionMenuItem;
import com.dravilin.rb.gui.control.RBPopupMenu;
import com.dravilin.rb.gui.menu.menuaction.ConsoleActionButton;
import com.dravilin.rb.gui.menu.menuaction.license.LicenseDeleteAction;
import com.dravilin.rb.gui.menu.menuaction.license.LicensePropertiesAction;
import com.dravilin.rb.gui.menu.menuaction.license.LicenseRefreshListAction;

import java.util.Set;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

public class RBLicenseActionMenu extends RBActionMenu {
	private static RBLicenseActionMenu _instance;

	private LicenseRefreshListAction licenseRefreshListAction;
	private LicenseDeleteAction licenseDeleteAction;
	private LicensePropertiesAction licensePropertiesAction;

	private JMenuItem licenseRefreshListActionItem;
	private JMenuItem licenseDeleteActionItem;
	private JMenuItem licensePropertiesActionItem;

	private JButton licenseRefreshListActionButton;
	private JButton licenseDeleteActionButton;
	private JButton licensePropertiesActionButton;

	private RBLicenseActionMenu() {
	}

	/**
	 * initActions runs before initItems and initButtons because both wrap the action fields it
	 * assigns.
	 */
	public static RBLicenseActionMenu getInstance() {
		if (_instance == null) {
			_instance = new RBLicenseActionMenu();
			_instance.initActions();
			_instance.initItems();
			_instance.initButtons();
		}
		return _instance;
	}

	protected RBPopupMenu getPopupMenuImpl(final TsunamiConn tcon,
			final Set<?> selectedItems, final boolean minimalActions) {
		// The popup is shared and reused, so it is emptied before the entries are added back.
		menu.removeAll();

		// With minimalActions true nothing is added, so the returned popup is empty; the selection
		// is not consulted at all.
		if (!minimalActions) {
			menu.add(licenseRefreshListActionItem);

			RBAllTasksMenu allTasksMenu = RBAllTasksMenu.getInstance();
			allTasksMenu.setTCon(tcon);
			allTasksMenu.setEnabled(true);
			allTasksMenu.setIcon(RBResourceManager
					.getImageResource("blankIcon.gif"));

			menu.addSeparator();
			menu.add(allTasksMenu);
		}

		menu.revalidate();
		menu.repaint();

		return menu;
	}
	
	protected void updateConsoleToolBarsImpl(final TsunamiConn tcon, final Set<?> selectedItems) {
		ConsoleFrame console = RBMediator.getInstance().getConsoleFrame();
		console.disableRuleToolBarItems();

		JToolBar commonToolBar = console.getCommonToolBar();
		commonToolBar.removeAll();
		// The toolbar shows refresh, delete and properties buttons, and the inherited action
		// states decide which are clickable.
		commonToolBar.add(licenseRefreshListActionButton);
		commonToolBar.add(licenseDeleteActionButton);
		commonToolBar.add(licensePropertiesActionButton);

		commonToolBar.revalidate();
		commonToolBar.repaint();
	}
	
	/**
	 * Removes the trailing entry other views place at index 5 of a six-item edit menu and index 9
	 * of a ten-item object menu, but adds nothing back. The menus are left at five and nine items.
	 */
	protected void updateConsoleMenus(final Set<?> selectedItems) {
		JMenu editMenu = RBMediator.getInstance().getConsoleFrame().getEditMenu();
		if (editMenu.getItemCount() == 6) {
			editMenu.remove(5);
		}

		JMenu objectMenu = RBMediator.getInstance().getConsoleFrame().getObjectMenu();
		if (objectMenu.getItemCount() == 10) {
			objectMenu.remove(9);
		}
	}
	
	/**
	 * No selection-specific overrides follow; the states set by the two inherited calls stand as
	 * they are.
	 */
	protected void updateActionStates(final TsunamiConn tcon, final Set<?> selectedItems) {
		updateActions(selectedItems, tcon);
		updateMenuActionState(tcon);
	}

	protected void initActions() {
		licenseRefreshListAction = (LicenseRefreshListAction) getAction(LicenseRefreshListAction.class);
		licenseDeleteAction = (LicenseDeleteAction) getAction(LicenseDeleteAction.class);
		licensePropertiesAction = (LicensePropertiesAction) getAction(LicensePropertiesAction.class);
	}

	protected void initItems() {
		menu = new RBPopupMenu();

		licenseRefreshListActionItem = new RBActionMenuItem(licenseRefreshListAction);
		licenseDeleteActionItem = new RBActionMenuItem(licenseDeleteAction);
		licensePropertiesActionItem = new RBActionMenuItem(licensePropertiesAction);
	}

	protected void initButtons() {
		licenseRefreshListActionButton = new ConsoleActionButton(licenseRefreshListAction);
		licenseDeleteActionButton = new ConsoleActionButton(licenseDeleteAction);
		licensePropertiesActionButton = new ConsoleActionButton(licensePropertiesAction);
	}
}
