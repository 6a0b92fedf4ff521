package com.dravilin.rb.gui.menu;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.ConsoleFrame;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.RBActionMenuItem;
import com.dravilin.rb.gui.control.RBPopupMenu;
import com.dravilin.rb.gui.menu.menuaction.ConsoleActionButton;
import com.dravilin.rb.gui.menu.menuaction.log.LogDeleteAction;
import com.dravilin.rb.gui.menu.menuaction.log.LogPropertiesAction;
import com.dravilin.rb.gui.menu.menuaction.log.LogRefreshListAction;

import java.util.Set;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

/**
 * Context-sensitive pop-up menu of log actions.
 */
public class RBLogActionMenu extends RBActionMenu
{
    /**
     * Holds the one menu built by the first getInstance call; later calls return the same object.
     */
    private static RBLogActionMenu _instance; 

    /* actions */
    private LogPropertiesAction   logPropertiesAction;
    private LogDeleteAction       logDeleteAction;
    private LogRefreshListAction  logRefreshListAction;
    
    /* menu items */
    private JMenuItem logPropertiesActionItem;
    private JMenuItem logDeleteActionItem;
    private JMenuItem logRefreshListActionItem;
    
    /* buttons */
    private JButton logPropertiesActionButton;
    private JButton logDeleteActionButton;
    private JButton logRefreshListActionButton;

    /**
     * Private constructor for the singleton class.
     * 
     */
    private RBLogActionMenu()
    {
    }
    
    /**
     * Get instance of class.
     * @return RBLogActionMenu
     */
    public static RBLogActionMenu getInstance()
    {
        if(_instance == null)
        {
            // Actions must exist before initItems and initButtons wrap them, so the init calls
            // keep this order.
            _instance = new RBLogActionMenu();
            _instance.initActions();
            _instance.initItems();
            _instance.initButtons();
        }
        return _instance;
    }

    /**
     * Returns this menu's pop-up menu.
     * @param tcon TsunamiConn object used to execute the action
     * @param selectedItems the objects selected when the menu was invoked
     * @param minimalActions whether there should be minimal actions
     * @return RBPopupMenu the pop-up menu
     */
    protected RBPopupMenu getPopupMenuImpl(final TsunamiConn tcon, final Set<?> selectedItems, final boolean minimalActions)
    {
        // The reused popup is cleared before it is rebuilt. With minimalActions it is returned
        // empty.
        menu.removeAll();
        
        if(!minimalActions)
        {
            /* add actions */
            menu.add(logPropertiesActionItem);
            
            menu.addSeparator();
            
            /* add all tasks sub-menu */
            RBAllTasksMenu allTasksMenu = RBAllTasksMenu.getInstance();
            // The shared all-tasks submenu may have been reconfigured by another menu, so its
            // connection, enabled state and icon are reset here.
            allTasksMenu.setTCon(tcon);
            allTasksMenu.setEnabled(true);
            allTasksMenu.setIcon(RBResourceManager.getImageResource("blankIcon.gif"));
            
            menu.add(allTasksMenu);
        }

        menu.revalidate();
        menu.repaint();
        return menu;
    }

    /**
     * Update console tool bar.
     * @param tcon
     * @param selectedItems
     */
    protected void updateConsoleToolBarsImpl(final TsunamiConn tcon, final Set<?> selectedItems)
    {
        ConsoleFrame console = RBMediator.getInstance().getConsoleFrame();
        console.disableRuleToolBarItems();
        
        JToolBar commonToolBar = console.getCommonToolBar();
        // The shared toolbar is emptied, then refilled with refresh, delete and properties in that
        // order.
        commonToolBar.removeAll();
        commonToolBar.add(logRefreshListActionButton);
        commonToolBar.add(logDeleteActionButton);
        commonToolBar.add(logPropertiesActionButton);

        commonToolBar.revalidate();
        commonToolBar.repaint();
    }

    /**
     * update console menus
     * @param selectedItems
     */
    protected void updateConsoleMenus(Set<?> selectedItems) 
    {
        JMenu editMenu = RBMediator.getInstance().getConsoleFrame().getEditMenu();
        
        // TODO: comment and clean up here
        if( editMenu.getItemCount() == 6 )
        {
            editMenu.remove(5);
        }
        
        JMenu objectMenu = RBMediator.getInstance().getConsoleFrame().getObjectMenu();
        // At exactly ten items the tenth (index 9) is removed, leaving nine.
        if( objectMenu.getItemCount() == 10 )
        {
            objectMenu.remove(9);
        }
        
        // TODO: make sure the remove of the disable'd rule items remains in order in a diff method
    }
    
    /**
     * update action states
     * @param tcon
     * @param selectedItems
     */
    protected void updateActionStates(TsunamiConn tcon, Set<?> selectedItems)
    {
        // The shared update runs first; only the properties action is overridden below.
        updateActions(selectedItems, tcon);
        updateMenuActionState(tcon);
        
        // Properties is enabled only for exactly one non-null item. With an empty set, a null
        // first element, or two or more items, it is disabled.
        if( (selectedItems.size() == 0) || (selectedItems.iterator().next() == null) )
        {
            logPropertiesAction.setEnabled(false);
        }
        else
        {
            if( selectedItems.size() > 1 )
            {
                logPropertiesAction.setEnabled(false);
            }
            else
            {
                logPropertiesAction.setEnabled(true);
            }
        }
    }

    /**
     * Initialize actions.
     */
    protected void initActions()
    {
        // Each cast assumes getAction returns the requested class.
        logPropertiesAction = (LogPropertiesAction)getAction(LogPropertiesAction.class);
        logDeleteAction = (LogDeleteAction)getAction(LogDeleteAction.class);
        logRefreshListAction = (LogRefreshListAction)getAction(LogRefreshListAction.class);
    }

    /**
     * Initialize menu items.
     */
    protected void initItems()
    {
        /* create the pop-up menu */
        menu = new RBPopupMenu();
        
        /* create the menu items from actions */
        logPropertiesActionItem = new RBActionMenuItem(logPropertiesAction);
        logDeleteActionItem = new RBActionMenuItem(logDeleteAction);
        logRefreshListActionItem = new RBActionMenuItem(logRefreshListAction);
    }
    
    /**
     * Initialize buttons
     */
    protected void initButtons()
    {
        logPropertiesActionButton = new ConsoleActionButton(logPropertiesAction);
        logDeleteActionButton = new ConsoleActionButton(logDeleteAction);
        logRefreshListActionButton = new ConsoleActionButton(logRefreshListAction);
    }
}
