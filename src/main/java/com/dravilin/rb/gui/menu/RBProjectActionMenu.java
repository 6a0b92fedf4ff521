/*
 * Builds the context menu, console toolbar and console menu entries shown when projects are
 * selected, using one lazily created instance that holds every action, menu item and button.
 * getInstance creates the actions first, then wraps them in menu items and buttons, so all later
 * calls reuse the same Swing objects. Each popup build clears and refills the shared popup menu
 * from the selection size and the minimal flag. updateActionStates runs the inherited updates
 * first, then enables or disables actions by selection count and lock state. Export is enabled
 * only when the registered subgroup frame reports at least one rule.
 */
package com.dravilin.rb.gui.menu;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.ConsoleFrame;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.RBActionMenuItem;
import com.dravilin.rb.gui.control.RBPopupMenu;
import com.dravilin.rb.gui.dataframe.RBProjectSubgroupDataFrame;
import com.dravilin.rb.gui.menu.menuaction.ConsoleActionButton;
import com.dravilin.rb.gui.menu.menuaction.RBActionFactory;
import com.dravilin.rb.gui.menu.menuaction.project.ProjectDeleteAction;
import com.dravilin.rb.gui.menu.menuaction.project.ProjectExportAction;
import com.dravilin.rb.gui.menu.menuaction.project.ProjectNewAction;
import com.dravilin.rb.gui.menu.menuaction.project.ProjectNewRuleAction;
import com.dravilin.rb.gui.menu.menuaction.project.ProjectPropertiesAction;
import com.dravilin.rb.gui.menu.menuaction.project.ProjectRefreshListAction;
import com.dravilin.rb.gui.menu.menuaction.project.ProjectRefreshRuleListAction;
import com.dravilin.rb.gui.menu.menuaction.rbobject.ChangeOwnerAction;
import com.dravilin.rb.gui.menu.menuaction.rbobject.LockAcquireAction;
import com.dravilin.rb.gui.menu.menuaction.rbobject.LockReleaseAction;
import com.dravilin.rb.gui.menu.menuaction.rbobject.ManagePermissionsAction;
import com.dravilin.rb.gui.menu.menuaction.rbobject.RenameAction;
import com.dravilin.rbservice.model.Lockable;
import com.dravilin.rbservice.model.Project;

import java.util.Iterator;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

/**
 * GUI context-sensitive pop-up menu of project actions.
 */
public class RBProjectActionMenu extends RBActionMenu
{
    /**
     * Created on the first getInstance call and returned unchanged by every later call.
     */
    private static RBProjectActionMenu _instance; 

    /* project actions */
    private ProjectRefreshListAction     projRefreshListAction;
    private ProjectRefreshRuleListAction projRefreshRuleListAction;
    private ProjectNewAction             projNewAction;
    private ProjectPropertiesAction      projPropsAction;
    private ProjectDeleteAction          projDeleteAction;
    /**
     * The generic rename action is used here and enabled only for a single selected project.
     */
    private RenameAction                 projRenameAction;
    private ProjectNewRuleAction         projNewRuleAction;
    private ProjectExportAction          projExportAction;
    
    // TODO: what if multiple project get selected?
    
    /* lock actions */
    private LockAcquireAction acquireAction;
    /**
     * For a single selection, exactly one of acquire and release is enabled, depending on whether
     * the project holds an exclusive lock.
     */
    private LockReleaseAction releaseAction;
    
    /* access control actions */
    private ManagePermissionsAction managePermissionsAction;
    /**
     * Like rename and properties, these are enabled only when exactly one non-null project is
     * selected.
     */
    private ChangeOwnerAction       changeOwnerAction;

    /* menu items */
    private JMenuItem projRefreshListActionItem;
    /**
     * Built once in initItems and re-added to the shared popup on every build, so one item never
     * appears twice in a single build.
     */
    private JMenuItem projRefreshRuleListActionItem;
    private JMenuItem projNewActionItem;
    private JMenuItem projPropsActionItem;
    private JMenuItem projDeleteActionItem;
    private JMenuItem projRenameActionItem;
    private JMenuItem projNewRuleActionItem;
    private JMenuItem projExportActionItem;
    
    private JMenuItem acquireActionItem;
    private JMenuItem releaseActionItem;
    
    private JMenuItem managePermissionsActionItem;
    private JMenuItem changeOwnerActionItem;
    
    /* buttons */
    private JButton projRefreshListActionButton;
    /**
     * Built in initButtons from the same action instances the menu items wrap.
     */
    private JButton projRefreshRuleListActionButton;
    private JButton projNewActionButton;
    private JButton projPropsActionButton;
    private JButton projDeleteActionButton;
    private JButton projRenameActionButton;
    private JButton projNewRuleActionButton;
    private JButton projExportActionButton;
    
    private JButton acquireActionButton;
    private JButton releaseActionButton;
    
    private JButton managePermissionsActionButton;
    private JButton changeOwnerActionButton;

    /**
     * Private constructor for the singleton class.
     * 
     */
    private RBProjectActionMenu()
    {
    }
    
    /**
     * Returns an instance of the RBProjectActionMenu as a singleton.
     * 
     * @return RBProjectActionMenu the singleton model
     */ 
    public static RBProjectActionMenu getInstance()
    {
        // The init order matters: initItems and initButtons wrap the action fields, so running
        // them before initActions would wrap null actions.
        if(_instance == null)
        {
            _instance = new RBProjectActionMenu();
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
        // The popup instance is reused across invocations, so without clearing, items from earlier
        // builds would pile up.
        menu.removeAll();
        
        // In minimal mode the general entries (refresh, new, all tasks) are left out entirely.
        if(!minimalActions)
        {
            /* add actions */
            menu.add(projRefreshListActionItem);
            
            menu.addSeparator();
            
            /* add action */
            menu.add(projNewActionItem);

            /* add all tasks sub-menu */
            RBAllTasksMenu allTasksMenu = RBAllTasksMenu.getInstance();
            // The all-tasks submenu is a shared instance, so its connection is reset on each build
            // to act on the current tcon.
            allTasksMenu.setTCon(tcon);
            allTasksMenu.setEnabled(true);
            allTasksMenu.setIcon(RBResourceManager.getImageResource("blankIcon.gif"));
            
            menu.addSeparator();
            
            menu.add(allTasksMenu);
        }
               
        // Entries below depend on a selection. For example, minimal mode with one selected project
        // yields a menu holding only the properties item, while minimal mode with an empty
        // selection yields an empty menu.
        if( selectedItems.size() > 0 )
        {
            if(!minimalActions)
            {
                // Groups: export, rule actions, delete and rename, then access control and
                // locking, each split by separators.
                menu.addSeparator();
                
                menu.add(projExportActionItem);
                
                menu.addSeparator();
                
                menu.add(projNewRuleActionItem);
                menu.add(projRefreshRuleListActionItem);
                
                menu.addSeparator();
                
                menu.add(projDeleteActionItem);
                menu.add(projRenameActionItem);
                
                menu.addSeparator();
                
                menu.add(managePermissionsActionItem);
                menu.add(changeOwnerActionItem);
                menu.add(acquireActionItem);
                menu.add(releaseActionItem);
                
                // This separator keeps properties apart as the last entry after the full set.
                menu.addSeparator();
            }
            
            menu.add(projPropsActionItem);
        }
       
        // Needed because items were added and removed after the popup may already have been laid
        // out.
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
        // Rule toolbar items are disabled because a project context shows none of them.
        console.disableRuleToolBarItems();
        
        JToolBar commonToolBar = console.getCommonToolBar();
        // The common toolbar is shared by all action menus, so it is cleared before this context's
        // buttons go in.
        commonToolBar.removeAll();
        
        // node type 55: refresh the project list, otherwise the rule list
        if( console.getTreeFrame().getSelectedNode().getType() == 55 )
        {
            commonToolBar.add(projRefreshListActionButton);
        }
        else
        {
            commonToolBar.add(projRefreshRuleListActionButton);
        }
        
        // These two are added whatever the node type, so the toolbar always ends up with three
        // buttons.
        commonToolBar.add(projDeleteActionButton);
        commonToolBar.add(projPropsActionButton);
      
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
            // When the edit menu holds six items, the last one is dropped before one is appended,
            // so the count stays at six. For example, five items become six, and on the next call
            // six become five, then six again.
            editMenu.remove(5);
        }
        
        // A new menu item is built on each call around the factory's delete action.
        editMenu.add(new RBActionMenuItem(RBActionFactory.getInstance().getAction(ProjectDeleteAction.class)));
        
        JMenu objectMenu = RBMediator.getInstance().getConsoleFrame().getObjectMenu();
        if( objectMenu.getItemCount() == 10 )
        {
            // Same pattern as the edit menu: at ten items the last is removed before the
            // properties item is appended.
            objectMenu.remove(9);
        }
        objectMenu.add(new RBActionMenuItem(RBActionFactory.getInstance().getAction(ProjectPropertiesAction.class)));
        
        // TODO: make sure the remove of the disable'd rule items remains in order in a diff method
    }
    
    /**
     * Updates the states of the actions associated with the selected items
     * 
     * @param tcon TsunamiConn object used to execute the action
     * @param selectedItems the objects selected at the moment menu was invoked
     */
    protected void updateActionStates (final TsunamiConn tcon, final Set<?> selectedItems)
    {
        updateActions(selectedItems, tcon);
        // Inherited updates run first so the selection-specific settings below take precedence
        // over them.
        updateMenuActionState(tcon);
        
        // An empty set or a null first element counts as no selection, and every
        // selection-dependent action is turned off, delete included.
        if( (selectedItems.size() == 0) || (selectedItems.iterator().next() == null) )
        {
            projPropsAction.setEnabled(false);
            projDeleteAction.setEnabled(false);
            projRenameAction.setEnabled(false);
            projNewRuleAction.setEnabled(false);
            acquireAction.setEnabled(false);
            releaseAction.setEnabled(false);
            managePermissionsAction.setEnabled(false);
            changeOwnerAction.setEnabled(false);
            projRefreshRuleListAction.setEnabled(false);
        }
        else
        {
            // With several projects selected, single-object actions are turned off; delete is not
            // touched here and keeps its earlier state.
            if( selectedItems.size() > 1 )
            {
                projPropsAction.setEnabled(false);
                projRenameAction.setEnabled(false);
                projNewRuleAction.setEnabled(false);
                acquireAction.setEnabled(false);
                releaseAction.setEnabled(false);
                managePermissionsAction.setEnabled(false);
                changeOwnerAction.setEnabled(false);
                projRefreshRuleListAction.setEnabled(false);
            }
            else // only one was selected
            {
                // The single element is cast to Lockable, so a non-Lockable element would throw
                // ClassCastException here.
                Lockable selectedObject = (Lockable)selectedItems.iterator().next();

                projPropsAction.setEnabled(true);
                projRenameAction.setEnabled(true);
                projNewRuleAction.setEnabled(true);
                projDeleteAction.setEnabled(true);
                projRefreshRuleListAction.setEnabled(true);
                managePermissionsAction.setEnabled(true);
                changeOwnerAction.setEnabled(true);
                
                // A held exclusive lock means only release is offered; with no lock only acquire
                // is offered.
                if( selectedObject.getExclusiveLock() != null)
                {
                    acquireAction.setEnabled(false);
                    releaseAction.setEnabled(true);
                }
                else
                {
                    acquireAction.setEnabled(true);
                    releaseAction.setEnabled(false);                    
                }  
            }
        }
        
        
        /* can only export project that contains rules */
        int numberOfRules = 0;
        // Any failure in the frame lookup, cast or loop is passed to the global error handler and
        // leaves numberOfRules at what it had reached, so a failure before the first addition
        // keeps export disabled.
        try
        {
            // 59 is the registered project subgroup data frame type
            RBProjectSubgroupDataFrame frame = (RBProjectSubgroupDataFrame)RBMediator.getInstance().getConsoleFrame().getRegisteredDataFrame(tcon, 59);

            // Each selected element adds the frame's rule count, and the loop stops as soon as the
            // total is positive. For example, a frame reporting 3 rules gives 3 on the first pass,
            // so the loop breaks and export is enabled. An empty selection skips the loop, leaving
            // 0.
            Iterator i = selectedItems.iterator();
            
            while(i.hasNext())
            {
                // Each element is cast to Project, so a non-Project element throws and is handled
                // by the catch below.
                Project p = (Project)i.next();
                numberOfRules += frame.getRuleCount();
                
                if( numberOfRules > 0 )
                {
                    break;
                }
            }
            
        }
        catch(Exception x)
        {
            RBException.handleGlobalError(x);
        }
        
        // Zero covers an empty selection, frames reporting no rules and an exception before the
        // first addition.
        if( numberOfRules == 0 )
        {
            projExportAction.setEnabled(false);
        }
        else
        {
            projExportAction.setEnabled(true);
        }
    }

    /**
     * Initializes actions.
     */
    protected void initActions()
    {
        // getAction is inherited and returns a general action type, so each result is cast to the
        // concrete class kept in its field.
        projRefreshListAction = (ProjectRefreshListAction)getAction(ProjectRefreshListAction.class);
        projRefreshRuleListAction = (ProjectRefreshRuleListAction)getAction(ProjectRefreshRuleListAction.class);
        projNewAction = (ProjectNewAction)getAction(ProjectNewAction.class);
        projPropsAction = (ProjectPropertiesAction)getAction(ProjectPropertiesAction.class);
        projDeleteAction = (ProjectDeleteAction)getAction(ProjectDeleteAction.class);
        projRenameAction = (RenameAction)getAction(RenameAction.class);
        projNewRuleAction = (ProjectNewRuleAction)getAction(ProjectNewRuleAction.class);
        projExportAction = (ProjectExportAction)getAction(ProjectExportAction.class);
        
        // Access-control and lock actions come from the shared rbobject action set rather than the
        // project-specific one.
        changeOwnerAction = (ChangeOwnerAction)getAction(ChangeOwnerAction.class);
        acquireAction = (LockAcquireAction)getAction(LockAcquireAction.class);
        releaseAction = (LockReleaseAction)getAction(LockReleaseAction.class);
        managePermissionsAction = (ManagePermissionsAction)getAction(ManagePermissionsAction.class);
    }

    /**
     * Initializes menu items.
     */
    protected void  initItems()
    {
        /* create the pop-up menu */
        menu = new RBPopupMenu();
        
        /* create the menu items */
        projRefreshListActionItem = new RBActionMenuItem(projRefreshListAction);
        // Each item wraps the action assigned in initActions, so it must run after that method.
        projRefreshRuleListActionItem = new RBActionMenuItem(projRefreshRuleListAction);
        projNewActionItem = new RBActionMenuItem(projNewAction);
        projPropsActionItem = new RBActionMenuItem(projPropsAction);
        projDeleteActionItem = new RBActionMenuItem(projDeleteAction);
        projRenameActionItem = new RBActionMenuItem(projRenameAction);
        projNewRuleActionItem = new RBActionMenuItem(projNewRuleAction); 
        projExportActionItem = new RBActionMenuItem(projExportAction);
        changeOwnerActionItem = new RBActionMenuItem(changeOwnerAction);
        acquireActionItem = new RBActionMenuItem(acquireAction);
        releaseActionItem = new RBActionMenuItem(releaseAction);
        managePermissionsActionItem = new RBActionMenuItem(managePermissionsAction);
    }
    
    /**
     * Initialize buttons
     */
    protected void initButtons()
    {
        /* create the buttons from actions */
        projRefreshListActionButton = new ConsoleActionButton(projRefreshListAction);
        // Only these four buttons are created; updateConsoleToolBarsImpl uses all four, with the
        // two refresh buttons used depending on the node type.
        projRefreshRuleListActionButton = new ConsoleActionButton(projRefreshRuleListAction);
        projPropsActionButton = new ConsoleActionButton(projPropsAction);
        projDeleteActionButton = new ConsoleActionButton(projDeleteAction);
    }
}
