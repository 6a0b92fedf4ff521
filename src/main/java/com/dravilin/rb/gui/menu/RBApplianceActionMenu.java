/*
 * Supplies the appliance-level commands (registration, connection, password, saved login,
 * preferences) to the console as a popup menu, toolbar buttons and entries in the Edit and Object
 * menus. getInstance builds the single instance by fetching the actions, then wrapping them in
 * menu items and in toolbar buttons. getPopupMenuImpl rebuilds the shared popup on each call and
 * embeds the All Tasks submenu. updateActionStates decides which actions are enabled from the
 * selection size and the connection status. Each item and button wraps an action object, so
 * enabling or disabling an action changes every place it appears.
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
import com.dravilin.rb.gui.menu.menuaction.appliance.ApplianceRefreshListAction;
import com.dravilin.rb.gui.menu.menuaction.appliance.ClearSavedLoginAction;
import com.dravilin.rb.gui.menu.menuaction.appliance.ConnectAction;
import com.dravilin.rb.gui.menu.menuaction.appliance.DeleteRegistrationAction;
import com.dravilin.rb.gui.menu.menuaction.appliance.DisconnectAction;
import com.dravilin.rb.gui.menu.menuaction.appliance.PreferencesAction;
import com.dravilin.rb.gui.menu.menuaction.appliance.RegisterNewAction;
import com.dravilin.rb.gui.menu.menuaction.appliance.RegistrationPropertiesAction;
import com.dravilin.rb.gui.menu.menuaction.security.UserChangeOwnPasswordAction;

import java.util.Set;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

public class RBApplianceActionMenu extends RBActionMenu
{

    private static RBApplianceActionMenu _instance;    


    private PreferencesAction serverPrefsAction;
    private ConnectAction serverConnectAction;
    private DisconnectAction serverDisconnectAction;
    private UserChangeOwnPasswordAction changePasswordAction;
    private ClearSavedLoginAction serverClearLoginAction;
    private RegisterNewAction serverRegisterNewAction;
    private RegistrationPropertiesAction serverRegistrationPropertiesAction;
    private DeleteRegistrationAction serverRegistrationDeleteAction;
    private ApplianceRefreshListAction serverRefreshAction;
	private	JMenuItem					serverPrefsActionItem;
	private	JMenuItem					serverConnectActionItem;
	private	JMenuItem					serverDisconnectActionItem;		
	private	JMenuItem					changePasswordActionItem;
	private	JMenuItem					serverClearLoginActionItem;
	private	JMenuItem					serverRegisterNewActionItem;
	private	JMenuItem					serverRegistrationPropertiesActionItem;
	private	JMenuItem					serverRegistrationDeleteActionItem;	
	private	JMenuItem					serverRefreshActionItem;
	private	JButton					serverPrefsActionButton;
	private	JButton					serverConnectActionButton;
	private	JButton					serverDisconnectActionButton;		
	private	JButton					serverRegisterNewActionButton;
	private	JButton					serverRegistrationPropertiesActionButton;
	private	JButton					serverRegistrationDeleteActionButton;
	private	JButton					serverRefreshActionButton;

    /**
     * Empty private constructor. All setup happens in getInstance's init calls.
     */
    private RBApplianceActionMenu()
    {
    	;
    }
    
    /**
     * Actions are fetched before items and buttons are built, because initItems and initButtons
     * wrap the action fields; reversing the order would wrap unset fields.
     */
    public static RBApplianceActionMenu getInstance()
    {
    	if(_instance == null) 
    	{
    		_instance = new RBApplianceActionMenu();
    		_instance.initActions();
    		_instance.initItems();
    		_instance.initButtons();    		
    	}
    	return(_instance);
    }

    /**
     * Clears and refills the same popup each time, so the items reflect the current connection and
     * selection without building a new menu.
     */
    protected RBPopupMenu getPopupMenuImpl(TsunamiConn tcon, Set<?> selectedItems, boolean minimalActions)
    {
    	// Without this call, items from the previous popup would stay and the new ones would be
    	// appended after them.
    	menu.removeAll();
    	
    	menu.add(serverRegisterNewActionItem);
    	menu.addSeparator();
    	
        // The All Tasks submenu is shared across calls and is handed the current connection here;
        // its selection is not updated by this method.
        RBAllTasksMenu allTasksMenu = RBAllTasksMenu.getInstance();
        allTasksMenu.setTCon(tcon);
        allTasksMenu.setIcon(RBResourceManager.getImageResource("blankIcon.gif"));
        // status 1: connected
        if(tcon != null && tcon.getStatus() == TsunamiConn.STATUS_CONNECTED)
        	allTasksMenu.setEnabled(true);
        else
        	allTasksMenu.setEnabled(false);
        menu.add(allTasksMenu);    	     
        // With nothing selected, the popup holds only the register item, a separator and All
        // Tasks. With one or more selected, the grouped per-registration commands follow, each
        // group set off by a separator.
        if(selectedItems.size() > 0)
        {
        	menu.addSeparator();
        	menu.add(serverRegistrationDeleteActionItem);
        	menu.add(serverRegistrationPropertiesActionItem);
        	menu.addSeparator();
        	menu.add(serverConnectActionItem);
        	menu.add(serverDisconnectActionItem);
        	menu.addSeparator();
        	menu.add(changePasswordActionItem);
        	menu.add(serverClearLoginActionItem);
        	menu.addSeparator();
        	menu.add(serverPrefsActionItem);
        }
     
    	// The popup's children changed, so it is laid out and repainted again before being
    	// returned.
    	menu.revalidate();
    	menu.repaint();
    	return(menu);
    }
    
    /**
     * Clears the common toolbar and fills it with the refresh, delete-registration and preferences
     * buttons, in that order. Rule toolbar items are disabled first; the arguments do not change
     * which buttons appear.
     */
    protected void updateConsoleToolBarsImpl(TsunamiConn tcon, Set<?> selectedItems)
    {
        ConsoleFrame console = RBMediator.getInstance().getConsoleFrame();
        console.disableRuleToolBarItems();
        
    	JToolBar commonToolBar = console.getCommonToolBar();
    	commonToolBar.removeAll();
    	
    	commonToolBar.add(serverRefreshActionButton);
    	commonToolBar.add(serverRegistrationDeleteActionButton);
    	commonToolBar.add(serverPrefsActionButton);
    	
    	commonToolBar.revalidate();
    	commonToolBar.repaint();
    }    
    
    /**
     * Broadcasts the selection and connection to the actions first, then sets the states of the
     * appliance actions directly, so these later setEnabled calls take precedence. For example,
     * one selected registration on a connected appliance gives: connect off, disconnect on,
     * preferences on, properties and delete on.
     */
    public void updateActionStates(TsunamiConn tcon, Set<?> selectedItems)
    {
    	updateActions(selectedItems, tcon);
    	updateMenuActionState(tcon);
    	
        // Treats a selection whose first element is null the same as an empty selection, falling
        // to the branch that disables all five actions.
        if(selectedItems.size() != 0 && selectedItems.iterator().next() != null)        																																						
    	{  
        	// Only a single selection enables properties and delete. This branch reads tcon's
        	// status and auto-login flag directly, so it needs a non-null tcon.
        	if(selectedItems.size() == 1)    		
        	{
        		serverRegistrationPropertiesAction.setEnabled(true);
        		serverRegistrationDeleteAction.setEnabled(true);

        		// status 1: connected
        		if(tcon.getStatus() == TsunamiConn.STATUS_CONNECTED)
        		{
        			serverConnectAction.setEnabled(false);
        			serverDisconnectAction.setEnabled(true);
        			serverPrefsAction.setEnabled(true);        			
        		}
        		else
        		{
        			serverConnectAction.setEnabled(true);
        			serverDisconnectAction.setEnabled(false);
        			serverPrefsAction.setEnabled(false);        			        			
        		}
        		
        		// Clear-saved-login is enabled only when the connection logs in automatically. It
        		// is set only in the single-selection branch.
        		if(tcon.isAutoLogin())
        			serverClearLoginAction.setEnabled(true);
        		else
        			serverClearLoginAction.setEnabled(false);
        	}
        	else
        	{
        		// With two or more selected, the five single-target actions are disabled;
        		// clear-saved-login keeps whatever state it had before.
        		serverPrefsAction.setEnabled(false);
        		serverConnectAction.setEnabled(false);
        		serverDisconnectAction.setEnabled(false); 
        		serverRegistrationPropertiesAction.setEnabled(false);
        		serverRegistrationDeleteAction.setEnabled(false);
        	}
        }
        else
    	{
    		serverPrefsAction.setEnabled(false);
    		serverConnectAction.setEnabled(false);
    		serverDisconnectAction.setEnabled(false); 
    		serverRegistrationPropertiesAction.setEnabled(false);
    		serverRegistrationDeleteAction.setEnabled(false);
    	}
    }

    protected void updateConsoleMenus(Set<?> selectedItems)
    {
    	// replace the context-specific last item of each menu
    	JMenu editMenu = (RBMediator.getInstance().getConsoleFrame()).getEditMenu();
    	// The last Edit menu entry is context-specific. When the menu already has 6 entries, the
    	// old one at index 5 is dropped before the new one is appended, so repeated calls keep the
    	// count at 6 instead of growing it. A 5-entry menu simply gains its sixth.
    	if(editMenu.getItemCount() == 6)
    		editMenu.remove(5);
    	editMenu.add(new RBActionMenuItem(RBActionFactory.getInstance().getAction(DeleteRegistrationAction.class)));
    	JMenu objectMenu = (RBMediator.getInstance().getConsoleFrame()).getObjectMenu();
    	// Same scheme for the Object menu: at 10 entries the item at index 9 is replaced, which
    	// keeps the count at 10.
    	if(objectMenu.getItemCount() == 10)
    		objectMenu.remove(9);
    	objectMenu.add(new RBActionMenuItem(RBActionFactory.getInstance().getAction(PreferencesAction.class)));
    }    
    
    /**
     * Each action comes from the inherited getAction and is cast to its concrete type, which gives
     * typed access for the setEnabled calls in updateActionStates.
     */
    protected void initActions()
    {
    	serverPrefsAction = (PreferencesAction)getAction(PreferencesAction.class);
    	serverConnectAction = (ConnectAction)getAction(ConnectAction.class);
    	serverDisconnectAction = (DisconnectAction)getAction(DisconnectAction.class);
    	changePasswordAction = (UserChangeOwnPasswordAction)getAction(UserChangeOwnPasswordAction.class);
    	serverClearLoginAction = (ClearSavedLoginAction)getAction(ClearSavedLoginAction.class);
    	serverRegisterNewAction = (RegisterNewAction)getAction(RegisterNewAction.class);
    	serverRegistrationPropertiesAction = (RegistrationPropertiesAction)getAction(RegistrationPropertiesAction.class);
    	serverRegistrationDeleteAction = (DeleteRegistrationAction)getAction(DeleteRegistrationAction.class);
    	serverRefreshAction = (ApplianceRefreshListAction)getAction(ApplianceRefreshListAction.class);
	}
	
    /**
     * Creates the popup that getPopupMenuImpl later clears and refills, together with one item per
     * action.
     */
    protected void initItems()
    {
    	menu = new RBPopupMenu();
		serverPrefsActionItem = new RBActionMenuItem(serverPrefsAction);	    
		serverConnectActionItem = new RBActionMenuItem(serverConnectAction);
		serverDisconnectActionItem = new RBActionMenuItem(serverDisconnectAction);		
		changePasswordActionItem = new RBActionMenuItem(changePasswordAction);
		serverClearLoginActionItem = new RBActionMenuItem(serverClearLoginAction);
		serverRegisterNewActionItem = new RBActionMenuItem(serverRegisterNewAction);
		serverRegistrationPropertiesActionItem = new RBActionMenuItem(serverRegistrationPropertiesAction);
		serverRegistrationDeleteActionItem = new RBActionMenuItem(serverRegistrationDeleteAction);
		serverRefreshActionItem = new RBActionMenuItem(serverRefreshAction);    	
    }
    
    /**
     * These three buttons are the ones updateConsoleToolBarsImpl places on the common toolbar.
     */
    protected void initButtons()
    {
    	serverPrefsActionButton = new ConsoleActionButton(serverPrefsAction);
    	serverRegistrationDeleteActionButton = new ConsoleActionButton(serverRegistrationDeleteAction);
    	serverRefreshActionButton = new ConsoleActionButton(serverRefreshAction);
    }    	
}
