package com.dravilin.rb.gui.menu;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.ConsoleFrame;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.RBActionMenuItem;
import com.dravilin.rb.gui.control.RBPopupMenu;
import com.dravilin.rb.gui.menu.menuaction.ConsoleActionButton;
import com.dravilin.rb.gui.menu.menuaction.RBActionFactory;
import com.dravilin.rb.gui.menu.menuaction.rbobject.LockForceReleaseAction;
import com.dravilin.rb.gui.menu.menuaction.rbobject.LockPropertiesAction;
import com.dravilin.rb.gui.menu.menuaction.rbobject.LockRefreshListAction;

import java.util.Set;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

/**
 * GUI context-sensitive pop-up menu of lock actions.
 */
public class RBLockActionMenu extends RBActionMenu
{
    /**
     * Holds the one menu built by the first getInstance call; later calls return the same object.
     */
    private static RBLockActionMenu _instance; 

    /* actions */
    private LockRefreshListAction  lockRefreshListAction; 
    private LockForceReleaseAction lockForceReleaseAction;
    private LockPropertiesAction   lockPropertiesAction;
    
    /* menu items */
    private JMenuItem lockRefreshListActionItem;
    private JMenuItem lockForceReleaseActionItem;
    private JMenuItem lockPropertiesActionItem;
    
    /* buttons */
    private JButton lockRefreshListActionButton;
    private JButton lockForceReleaseActionButton;
    private JButton lockPropertiesActionButton;
       
    /**
     * Private constructor for the singleton class.
     * 
     */
    private RBLockActionMenu()
    {
    }
    
    /**
     * Returns an instance of the RBLockActionMenu as a singleton.
     * 
     * @return RBLockActionMenu the singleton model
     */ 
    public static RBLockActionMenu getInstance()
    {
        // The check and the assignment are not synchronized, so two threads making the first call
        // at once could each build a menu.
        if(_instance == null)
        {
            _instance = new RBLockActionMenu();
            // Order matters. initItems and initButtons wrap the action fields, so initActions must
            // run first or they would wrap null actions.
            _instance.initActions();
            _instance.initItems();
            _instance.initButtons();
        }
        return _instance;
    }
    
    /**
     * Returns this menu's RBPopupMenu object.
     * 
     * @param tcon TsunamiConn object used to execute the action
     * @param selectedItems Set of RBObjects that were selected when menu was invoked
     * @param minimalActions whether there should be minimal actions
     * @return RBPopupMenu the pop-up menu
     */
    protected RBPopupMenu getPopupMenuImpl(final TsunamiConn tcon, final Set<?> selectedItems, boolean minimalActions)
    {
        // The same popup is reused on every call, so its previous contents are cleared before it
        // is rebuilt for this selection.
        menu.removeAll();
        
        // With minimalActions set, the popup comes back empty.
        if(!minimalActions)
        {
          /* add actions */
          menu.add(lockRefreshListActionItem);
          menu.addSeparator();
          
          /* add all tasks sub-menu */
          RBAllTasksMenu allTasksMenu = RBAllTasksMenu.getInstance();
          // The all-tasks submenu is a shared singleton that the log and project menus also
          // reconfigure, so its connection, enabled state and icon are reset each time.
          allTasksMenu.setTCon(tcon);
          allTasksMenu.setEnabled(true);
          allTasksMenu.setIcon(RBResourceManager.getImageResource("blankIcon.gif"));
          menu.add(allTasksMenu);
          
          // minimalActions is always false inside this branch, so only the selection size decides.
          // Force release is added for any non-empty selection.
          if((selectedItems.size() > 0) && (!minimalActions))
          {
              menu.addSeparator();
              menu.add(lockForceReleaseActionItem);
          }
        }
        
        // Items were added to a popup that may already have been laid out, so it is revalidated
        // and repainted.
        menu.revalidate();
        menu.repaint();
        return menu;
    }
    
    /**
     * Updates the console tool bars with command buttons appropiate to this pop-up menu 
     * 
     * @param tcon TsunamiConn object used to execute the action
     * @param selectedItems the objects selected at the moment menu was invoked
     */
    protected void updateConsoleToolBarsImpl(final TsunamiConn tcon, final Set<?> selectedItems)
    {
        ConsoleFrame console = RBMediator.getInstance().getConsoleFrame();
        console.disableRuleToolBarItems();
        
        JToolBar commonToolBar = console.getCommonToolBar();
        // The common toolbar is shared by every context menu, so it is emptied before this menu's
        // three buttons are added.
        commonToolBar.removeAll();
        commonToolBar.add(lockRefreshListActionButton);
        commonToolBar.add(lockForceReleaseActionButton);
        commonToolBar.add(lockPropertiesActionButton);
        
        commonToolBar.revalidate();
        commonToolBar.repaint();
    }

    /**
     * Updates the console menus appropriately to this context
     * 
     * @param selectedItems Set of selected RBObject's
     */
    protected void updateConsoleMenus(Set<?> selectedItems) 
    {
        JMenu editMenu = RBMediator.getInstance().getConsoleFrame().getEditMenu();
        
        // TODO: comment and clean up here
        if( editMenu.getItemCount() == 6 )
        {
            editMenu.remove(5);
        }
        
        editMenu.add(new RBActionMenuItem(RBActionFactory.getInstance().getAction(LockForceReleaseAction.class)));
        
        JMenu objectMenu = RBMediator.getInstance().getConsoleFrame().getObjectMenu();
        // When the Object menu holds exactly ten items, the tenth (index 9) is removed and nothing
        // is added, so it drops to nine.
        if( objectMenu.getItemCount() == 10 )
        {
            objectMenu.remove(9);
        }
        
        // TODO: make sure the remove of the disable'd rule items remains in order in a diff method
    }

    /**
     * Updates the states of the actions associated with the selected items
     * 
     * @param tcon TsunamiConn object used to execute the action
     * @param selectedItems the objects selected at the moment menu was invoked
     */
    protected void updateActionStates(TsunamiConn tcon, Set<?> selectedItems)
    {
        // The shared update runs first so the force-release setting below overrides whatever it
        // set.
        updateActions(selectedItems, tcon);
        updateMenuActionState(tcon);
        
        // The size test comes first so next() is never called on an empty set. An empty selection
        // or a null first element disables force release. Any other selection enables it,
        // including several items.
        if( (selectedItems.size() == 0) || (selectedItems.iterator().next() == null) )
        {
            lockForceReleaseAction.setEnabled(false);
        }
        else
        {
            lockForceReleaseAction.setEnabled(true);
        }
    }

    /**
     * Initializes actions that will be invoked by this pop-up menu  
     */
    protected void initActions()
    {
      // Each cast assumes getAction returns an instance of the requested class; otherwise a
      // ClassCastException ends initialization.
      lockRefreshListAction = (LockRefreshListAction)getAction(LockRefreshListAction.class);
      lockForceReleaseAction = (LockForceReleaseAction)getAction(LockForceReleaseAction.class);
      lockPropertiesAction = (LockPropertiesAction)getAction(LockPropertiesAction.class);
    }

    /**
     * Initializes menu items
     */
    protected void initItems()
    {
        /* create the pop-up menu */
        menu = new RBPopupMenu();
        
        /* create the menu items from actions */
        lockRefreshListActionItem = new RBActionMenuItem(lockRefreshListAction);
        lockForceReleaseActionItem = new RBActionMenuItem(lockForceReleaseAction);
        lockPropertiesActionItem = new RBActionMenuItem(lockPropertiesAction);
    }
    
    /**
     * Initializes buttons
     */
    protected void initButtons()
    {
        /* create the buttons from actions */
        lockRefreshListActionButton = new ConsoleActionButton(lockRefreshListAction);
        lockForceReleaseActionButton = new ConsoleActionButton(lockForceReleaseAction);
        lockPropertiesActionButton = new ConsoleActionButton(lockPropertiesAction);
    }    
}
