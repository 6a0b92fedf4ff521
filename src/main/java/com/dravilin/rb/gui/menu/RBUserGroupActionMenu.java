package com.dravilin.rb.gui.menu;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.ConsoleFrame;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.RBActionMenuItem;
import com.dravilin.rb.gui.control.RBPopupMenu;
import com.dravilin.rb.gui.menu.menuaction.ConsoleActionButton;
import com.dravilin.rb.gui.menu.menuaction.RBActionFactory;
import com.dravilin.rb.gui.menu.menuaction.rbobject.LockAcquireAction;
import com.dravilin.rb.gui.menu.menuaction.rbobject.LockReleaseAction;
import com.dravilin.rb.gui.menu.menuaction.security.GroupDeleteAction;
import com.dravilin.rb.gui.menu.menuaction.security.GroupNewAction;
import com.dravilin.rb.gui.menu.menuaction.security.GroupPropertiesAction;
import com.dravilin.rb.gui.menu.menuaction.security.GroupRefreshListAction;
import com.dravilin.rbservice.model.Lockable;

import java.util.Set;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

/**
 * This class defines the menus, toolbars and buttons related to user groups. The popup menu
 * is rebuilt each time it is requested: the menuitems are added on the fly.
 */
public class RBUserGroupActionMenu extends RBActionMenu {
    /** The singleton instance of this class. */
    private static RBUserGroupActionMenu _instance;
    
    // Actions for user groups.
    private GroupRefreshListAction groupRefreshListAction;
	private GroupNewAction groupNewAction;
	private GroupDeleteAction groupDeleteAction;
	private GroupPropertiesAction groupPropertiesAction;
	private LockAcquireAction lockAcquireAction;
	private LockReleaseAction lockReleaseAction;
	
	// Menu items for user groups.
	private JMenuItem groupRefreshListActionItem;
	private JMenuItem groupNewActionItem;
	private JMenuItem groupDeleteActionItem;
	private JMenuItem groupPropertiesActionItem;
	private JMenuItem lockAcquireActionItem;
	private JMenuItem lockReleaseActionItem;
	
	// Buttons for user groups.
	private JButton groupRefreshListActionButton;
	private JButton groupDeleteActionButton;
	private JButton groupPropertiesActionButton;
	
	//...and for the lock buttons.
	private JButton lockAcquireActionButton;
	private JButton lockReleaseActionButton;
			
	/** Private constructor. Call <code>getInstance</code> instead. */
	private RBUserGroupActionMenu() {}
	
	/**
	 * Static method for returning this singleton class.
	 *
	 * @return The group-specific RB menu manager.
	 */
	public static RBUserGroupActionMenu getInstance() {
        if (_instance == null) {
            _instance = new RBUserGroupActionMenu();
            _instance.initActions();
            _instance.initItems();
			_instance.initButtons ();
        }

        return _instance;
	}
	
	/**
	 * Returns the popup menu that should be used when the context menu is shown for user groups.
	 * 
	 * @param tcon The TsunamiConn bound to the Appliance where the event occurs.
	 * @param selectedItems The currently selected items in the tree.
	 * @param minimalActions The minimal set of actions should be exposed if this flag is true.
	 * @return The popup menu that will be shown in the UI in response to an event.
	 */
	protected RBPopupMenu getPopupMenuImpl(TsunamiConn tcon, Set<?> selectedItems, boolean minimalActions) 
	{
		// The same popup instance is reused on every request, so its old entries are cleared
		// first; otherwise each request would append another copy of every item.
		menu.removeAll();
		
		if (!minimalActions) 
		{
		    menu.add(groupRefreshListActionItem);
		    menu.addSeparator();
			menu.add(groupNewActionItem);
			// The all-tasks submenu is shared, so it is bound to the current connection each time
			// before it is added.
			RBAllTasksMenu allTasksMenu = RBAllTasksMenu.getInstance ();
			allTasksMenu.setTCon(tcon);
			allTasksMenu.setEnabled(true);
			allTasksMenu.setIcon (RBResourceManager.getImageResource ("blankIcon.gif"));
			menu.addSeparator();
			menu.add(allTasksMenu);
		}
		
		// Entries that act on a selection are added only when something is selected. An empty set
		// yields a menu with just the general entries, or an empty menu when minimalActions is
		// true.
		if (selectedItems.size () > 0) 
		{
			// use selected items - build the menu respective to the state of the controls
			menu.addSeparator();
			menu.add(groupDeleteActionItem);
			menu.addSeparator();
			menu.add(lockAcquireActionItem);
			menu.add(lockReleaseActionItem);
			menu.addSeparator();
			menu.add(groupPropertiesActionItem);
		}
		
		// The contents change while the popup may already have been laid out, so layout and
		// painting are requested again.
		menu.revalidate();
		menu.repaint();
		return menu;
	}
	
	/**
	 * Updates the console toolbar to reflect the user group management events.
	 *
	 * @param tcon The TsunamiConn bound to the Appliance where the event occurs.
	 * @param selectedItems The currently selected items in the tree.
	 */	
	protected void updateConsoleToolBarsImpl (TsunamiConn tcon, Set<?> selectedItems) 
	{
		ConsoleFrame console = RBMediator.getInstance ().getConsoleFrame ();
		// Rule toolbar items are disabled before the common toolbar is refilled with the group
		// buttons.
		console.disableRuleToolBarItems ();

		JToolBar commonToolBar = console.getCommonToolBar ();
		// The buttons are long-lived shared instances, so the toolbar is emptied first to keep it
		// from holding buttons from a previous refill.
		commonToolBar.removeAll ();
			
		commonToolBar.add (groupRefreshListActionButton);
		commonToolBar.add (groupDeleteActionButton);
		commonToolBar.add (groupPropertiesActionButton);
		commonToolBar.revalidate();
		commonToolBar.repaint();	
	}
	
	/**
	 * Updates the <code>RB</code> menubar to reflect the user group management events.
	 *
	 * @param selectedItems The currently selected items in the tree.
	 */	
	protected void updateConsoleMenus(Set<?> selectedItems) 
	{
		JMenu editMenu = RBMediator.getInstance ().getConsoleFrame ().getEditMenu ();
		// When the Edit menu holds exactly 6 items, the last one (index 5) is treated as a
		// type-specific slot and replaced. With 5 items the new one is appended, giving 6. Any
		// other count only appends.
		if (editMenu.getItemCount () == 6)
			editMenu.remove (5);
		// A new menu item is built on each call, but it wraps the factory's single shared
		// GroupDeleteAction, so its enabled state follows that action.
		editMenu.add (new RBActionMenuItem(RBActionFactory.getInstance ().getAction (GroupDeleteAction.class)));	
		
		JMenu objectMenu = RBMediator.getInstance ().getConsoleFrame ().getObjectMenu ();
		// Same rule as the Edit menu: exactly 10 items means index 9 is replaced.
		if (objectMenu.getItemCount () == 10)
			objectMenu.remove (9);
		objectMenu.add (new RBActionMenuItem(RBActionFactory.getInstance ().getAction (GroupPropertiesAction.class)));
	}
	
	/**
	 * Updates the states of all of the user group-specific actions.
	 * @param tcon The TsunamiConn bound to the Appliance where the event occurs.
	 * @param selectedItems The currently selected items in the tree.
	 */
	protected void updateActionStates(TsunamiConn tcon, Set<?> selectedItems)
	{
		// The common updates run first so that the group-specific enabling below has the last
		// word.
		updateActions (selectedItems, tcon);
		updateMenuActionState (tcon);
		
		// A selection whose first element is null is handled like an empty selection.
		if (selectedItems.size () == 0 ||
		   (selectedItems.size () != 0 && selectedItems.iterator().next() == null))
		{
			groupDeleteAction.setEnabled(false);
			groupPropertiesAction.setEnabled(false);
			lockAcquireAction.setEnabled(false);
			lockReleaseAction.setEnabled(false);
		}
		else 
		{
	        if (selectedItems.size () == 1) 
	        {
	        	groupDeleteAction.setEnabled(true);
	        	groupPropertiesAction.setEnabled(true);

	        	// The selected element must implement Lockable; any other type raises
	        	// ClassCastException here.
	        	Lockable lockable = (Lockable) selectedItems.iterator().next(); 
				// A lock held by anyone enables only release; an unlocked object enables only
				// acquire.
				if (lockable.getExclusiveLock() != null) 
				{
					// this object is currently locked so we should show it's lockable status.
					lockAcquireAction.setEnabled(false);
					lockReleaseAction.setEnabled(true);
				}
				else
				{
					lockAcquireAction.setEnabled(true);
					lockReleaseAction.setEnabled(false);
				}
		    }
			else 
			{
		        // Several groups can be deleted together, but properties and locking work on one
		        // object only.
		        groupDeleteAction.setEnabled(true);
		        groupPropertiesAction.setEnabled(false);
			    lockAcquireAction.setEnabled(false);
				lockReleaseAction.setEnabled(false);
			}
		}
	}
	
	/**
	 * Caches the user group-related actions.
	 */
	protected void initActions() 
	{
		// Each cast assumes getAction returns an instance of the class it is given. This must run
		// before initItems and initButtons, which read these fields.
		groupRefreshListAction = (GroupRefreshListAction) getAction(GroupRefreshListAction.class);
		groupNewAction = (GroupNewAction) getAction(GroupNewAction.class);
		groupDeleteAction = (GroupDeleteAction) getAction(GroupDeleteAction.class);
		groupPropertiesAction = (GroupPropertiesAction) getAction(GroupPropertiesAction.class);
		lockAcquireAction = (LockAcquireAction) getAction (LockAcquireAction.class);
		lockReleaseAction = (LockReleaseAction) getAction (LockReleaseAction.class);
	}
	
	/**
	 * This method initializes all user group-specific menuitems.
	 */
	protected void initItems() 
	{
		// The popup is created once here and reused by getPopupMenuImpl.
		menu = new RBPopupMenu();
		
		groupRefreshListActionItem = new RBActionMenuItem(groupRefreshListAction);
		groupNewActionItem = new RBActionMenuItem(groupNewAction);
		groupDeleteActionItem = new RBActionMenuItem(groupDeleteAction);
		groupPropertiesActionItem = new RBActionMenuItem(groupPropertiesAction);
		lockAcquireActionItem = new RBActionMenuItem(lockAcquireAction);
		lockReleaseActionItem = new RBActionMenuItem(lockReleaseAction);
	}
	
	/**
	 * This method initializes all user group-specific buttons.
	 */
	protected void initButtons() 
	{
		groupRefreshListActionButton = new ConsoleActionButton(groupRefreshListAction);
		groupDeleteActionButton = new ConsoleActionButton(groupDeleteAction);
		groupPropertiesActionButton = new ConsoleActionButton(groupPropertiesAction);
	}
	
}
