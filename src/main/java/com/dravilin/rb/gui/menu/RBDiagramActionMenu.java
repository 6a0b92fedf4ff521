/*
 * Builds and keeps in step the popup menu, common toolbar buttons, console menu entries and
 * enabled flags for actions on diagrams. getInstance creates one shared instance and runs
 * initActions, initItems and initButtons in that order, so items and buttons wrap already-fetched
 * actions. getPopupMenuImpl and updateConsoleToolBarsImpl clear and refill the shared popup and
 * toolbar on each call. updateActionStates enables actions from the selection size and the
 * diagram's exclusive lock.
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
import com.dravilin.rb.gui.menu.menuaction.diagram.DiagramDeleteAction;
import com.dravilin.rb.gui.menu.menuaction.diagram.DiagramNewAction;
import com.dravilin.rb.gui.menu.menuaction.diagram.DiagramPropertiesAction;
import com.dravilin.rb.gui.menu.menuaction.diagram.DiagramRefreshListAction;
import com.dravilin.rb.gui.menu.menuaction.rbobject.ChangeOwnerAction;
import com.dravilin.rb.gui.menu.menuaction.rbobject.LockAcquireAction;
import com.dravilin.rb.gui.menu.menuaction.rbobject.LockReleaseAction;
import com.dravilin.rb.gui.menu.menuaction.rbobject.ManagePermissionsAction;
import com.dravilin.rb.gui.menu.menuaction.rbobject.RenameAction;
import com.dravilin.rbservice.model.diagram.Diagram;

import java.util.Set;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

public class RBDiagramActionMenu extends RBActionMenu
{
	/**
	 * The single shared instance, built on the first getInstance call and returned by every later
	 * one.
	 */
	private static RBDiagramActionMenu _instance;

	private DiagramRefreshListAction diagramRefreshListAction;
	
	private DiagramNewAction diagramNewAction;
	
	private DiagramPropertiesAction diagramPropsAction;

	private DiagramDeleteAction diagramDeleteAction;

	private RenameAction diagramRenameAction;

	private LockAcquireAction lockAcquireAction;

	private LockReleaseAction lockReleaseAction;

	private ManagePermissionsAction managePermissionsAction;

	private ChangeOwnerAction changeOwnerAction;


	private JMenuItem diagramRefreshListActionItem;

	private JMenuItem diagramNewActionItem;
	
	private JMenuItem diagramPropsActionItem;

	private JMenuItem diagramDeleteActionItem;

	private JMenuItem diagramRenameActionItem;

	private JMenuItem lockAcquireActionItem;

	private JMenuItem lockReleaseActionItem;

	private JMenuItem managePermissionsActionItem;

	private JMenuItem changeOwnerActionItem;



	private JButton diagramRefreshListActionButton;

	private JButton diagramNewActionButton;
	
	private JButton diagramPropsActionButton;

	private JButton diagramDeleteActionButton;

	private JButton diagramRenameActionButton;

	private JButton lockAcquireActionButton;

	private JButton lockReleaseActionButton;

	private JButton managePermissionsActionButton;

	private JButton changeOwnerActionButton;

	private RBDiagramActionMenu()
	{

	}

	/**
	 * Lazily builds the instance; actions must be fetched before items and buttons, which wrap
	 * them.
	 */
	public static RBDiagramActionMenu getInstance()
	{
		if (_instance == null)
		{
			_instance = new RBDiagramActionMenu();
			_instance.initActions();
			_instance.initItems();
			_instance.initButtons();
		}
		return _instance;
	}

	/**
	 * Rebuilds the shared popup. With minimalActions true, an empty selection yields an empty menu
	 * and a non-empty one yields only the properties entry.
	 */
	protected RBPopupMenu getPopupMenuImpl(TsunamiConn tcon, Set<?> selectedItems, boolean minimalActions)
	{
		// The popup object is reused, so earlier contents are removed before adding.
		menu.removeAll();
		if (!minimalActions)
		{
			menu.add(diagramRefreshListActionItem);
			menu.addSeparator();
			menu.add(diagramNewActionItem);

			// Add the all tasks menu
			RBAllTasksMenu allTasksMenu = RBAllTasksMenu.getInstance();
			// The all-tasks menu is a shared instance, so the current connection is set on it
			// before it is shown.
			allTasksMenu.setTCon(tcon);
			allTasksMenu.setEnabled(true);
			allTasksMenu.setIcon(RBResourceManager.getImageResource("blankIcon.gif"));
			menu.addSeparator();
			menu.add(allTasksMenu);
		}

		// Entries after this point act on the selected diagrams and are left out when nothing is
		// selected.
		if (selectedItems.size() > 0)
		{
			if (!minimalActions)
			{
				menu.addSeparator();
				menu.add(diagramDeleteActionItem);
				menu.add(diagramRenameActionItem);
				menu.addSeparator();
				menu.add(managePermissionsActionItem);
				menu.add(changeOwnerActionItem);
				menu.add(lockAcquireActionItem);
				menu.add(lockReleaseActionItem);
				menu.addSeparator();
			}
			// Properties is the one selection entry added even in minimal mode.
			menu.add(diagramPropsActionItem);

		}

		menu.revalidate();
		menu.repaint();
		
		return menu;
	}

	/**
	 * Always shows refresh-list, delete and properties buttons, whatever the selection, after
	 * clearing the toolbar of earlier buttons.
	 */
	protected void updateConsoleToolBarsImpl(TsunamiConn tcon, Set<?> selectedItems)
	{
		ConsoleFrame console = RBMediator.getInstance().getConsoleFrame();
		console.disableRuleToolBarItems();
		JToolBar commonToolBar = console.getCommonToolBar();

		commonToolBar.removeAll();
		commonToolBar.add(diagramRefreshListActionButton);
		commonToolBar.add(diagramDeleteActionButton);
		commonToolBar.add(diagramPropsActionButton);

		commonToolBar.revalidate();
		commonToolBar.repaint();
	}

	/**
	 * Puts the diagram delete and properties entries at the end of the console Edit and Object
	 * menus, replacing the last entry when the menu is full.
	 */
	protected void updateConsoleMenus(Set<?> selectedItems)
	{
		JMenu editMenu = RBMediator.getInstance().getConsoleFrame().getEditMenu();
		// At 6 items the last (index 5) is removed first, so appending keeps the count at 6; other
		// counts only append.
		if (editMenu.getItemCount() == 6)
		{
			editMenu.remove(5);
		}
		editMenu.add(new RBActionMenuItem(RBActionFactory.getInstance().getAction(DiagramDeleteAction.class)));

		JMenu objectMenu = RBMediator.getInstance().getConsoleFrame().getObjectMenu();
		// At 10 items the last (index 9) is removed before the properties entry is appended.
		if (objectMenu.getItemCount() == 10)
		{
			objectMenu.remove(9);
		}
		objectMenu.add(new RBActionMenuItem(RBActionFactory.getInstance().getAction(DiagramPropertiesAction.class)));

		return;
	}

	/**
	 * Sets enabled flags after the calls that update the shared actions, so the values set here
	 * are the ones left. No selection or a null first element disables all, several leave only
	 * delete, and one enables all but acquire or release.
	 */
	protected void updateActionStates(TsunamiConn tcon, Set<?> selectedItems)
	{
		updateActions(selectedItems, tcon);
		updateMenuActionState(tcon);

		// Only the first element is tested for null.
		if (selectedItems.size() == 0 || selectedItems.iterator().next() == null)
		{
			diagramPropsAction.setEnabled(false);
			diagramDeleteAction.setEnabled(false);
			diagramRenameAction.setEnabled(false);
			lockAcquireAction.setEnabled(false);
			lockReleaseAction.setEnabled(false);
			managePermissionsAction.setEnabled(false);
			changeOwnerAction.setEnabled(false);
			return;
		}
		else
		{
			// Multiple diagrams: only delete stays enabled.
			if (selectedItems.size() > 1)
			{
				diagramPropsAction.setEnabled(false);
				diagramRenameAction.setEnabled(false);
				diagramDeleteAction.setEnabled(true);
				lockAcquireAction.setEnabled(false);
				lockReleaseAction.setEnabled(false);
				managePermissionsAction.setEnabled(false);
				changeOwnerAction.setEnabled(false);
			}
			else
			{
				diagramPropsAction.setEnabled(true);
				// A single selection must be a Diagram, or this cast throws ClassCastException.
				Diagram diagram = (Diagram)selectedItems.iterator().next();

				// Exactly one of acquire and release is enabled: release when an exclusive lock is
				// held, acquire when not.
				if (diagram.getExclusiveLock() != null)
				{
					lockAcquireAction.setEnabled(false);
					lockReleaseAction.setEnabled(true);

				}
				else
				{
					lockAcquireAction.setEnabled(true);
					lockReleaseAction.setEnabled(false);

				}

				diagramRenameAction.setEnabled(true);
				diagramDeleteAction.setEnabled(true);
				managePermissionsAction.setEnabled(true);
				changeOwnerAction.setEnabled(true);
			}
		}
	}

	/**
	 * Fetches each action by class; each cast expects getAction to return that class.
	 */
	protected void initActions()
	{
		diagramRefreshListAction = (DiagramRefreshListAction) getAction(DiagramRefreshListAction.class);
		diagramNewAction = (DiagramNewAction) getAction(DiagramNewAction.class);
		diagramPropsAction = (DiagramPropertiesAction) getAction(DiagramPropertiesAction.class);
		diagramDeleteAction = (DiagramDeleteAction) getAction(DiagramDeleteAction.class);
		diagramRenameAction = (RenameAction) getAction(RenameAction.class);

		changeOwnerAction = (ChangeOwnerAction) getAction(ChangeOwnerAction.class);
		lockAcquireAction = (LockAcquireAction) getAction(LockAcquireAction.class);
		lockReleaseAction = (LockReleaseAction) getAction(LockReleaseAction.class);
		managePermissionsAction = (ManagePermissionsAction) getAction(ManagePermissionsAction.class);
	}

	/**
	 * The popup is created here, so getPopupMenuImpl needs this to have run first.
	 */
	protected void initItems()
	{
		menu = new RBPopupMenu();
		diagramRefreshListActionItem = new RBActionMenuItem(diagramRefreshListAction);
		diagramNewActionItem = new RBActionMenuItem(diagramNewAction);
		diagramPropsActionItem = new RBActionMenuItem(diagramPropsAction);
		diagramDeleteActionItem = new RBActionMenuItem(diagramDeleteAction);
		diagramRenameActionItem = new RBActionMenuItem(diagramRenameAction);

		changeOwnerActionItem = new RBActionMenuItem(changeOwnerAction);
		lockAcquireActionItem = new RBActionMenuItem(lockAcquireAction);
		lockReleaseActionItem = new RBActionMenuItem(lockReleaseAction);
		managePermissionsActionItem = new RBActionMenuItem(managePermissionsAction);
	}

	/**
	 * Only three buttons are built, matching the three that updateConsoleToolBarsImpl adds.
	 */
	protected void initButtons()
	{


		diagramRefreshListActionButton = new ConsoleActionButton(diagramRefreshListAction);
		diagramPropsActionButton = new ConsoleActionButton(diagramPropsAction);
		diagramDeleteActionButton = new ConsoleActionButton(diagramDeleteAction);


	}

}
