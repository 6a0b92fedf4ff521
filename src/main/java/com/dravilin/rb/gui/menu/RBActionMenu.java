/*
 * Keeps the menu and toolbar actions in step with the current connection and selection. The
 * actions are RBAction objects shared through the RBActionFactory singleton. The two final entry
 * points, getPopupMenu and updateConsoleToolBars, run the same fixed order: first action states,
 * then console menus, then a subclass step that either builds a popup or updates toolbars.
 * Subclasses fill in those steps and the init hooks. getAction records every action a subclass
 * fetches, so updateActions can push the selection and connection to each of them.
 * updateMenuActionState resets object-level actions to disabled and then sets appliance and log
 * actions from the connection's status and auto-login flag.
 */
package com.dravilin.rb.gui.menu;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.RBPopupMenu;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionFactory;
import com.dravilin.rb.gui.menu.menuaction.appliance.ClearSavedLoginAction;
import com.dravilin.rb.gui.menu.menuaction.appliance.ConnectAction;
import com.dravilin.rb.gui.menu.menuaction.appliance.DeleteRegistrationAction;
import com.dravilin.rb.gui.menu.menuaction.appliance.DisconnectAction;
import com.dravilin.rb.gui.menu.menuaction.appliance.PreferencesAction;
import com.dravilin.rb.gui.menu.menuaction.appliance.RegistrationPropertiesAction;
import com.dravilin.rb.gui.menu.menuaction.datasource.DatasourceConnectAction;
import com.dravilin.rb.gui.menu.menuaction.datasource.DatasourceDependentsAction;
import com.dravilin.rb.gui.menu.menuaction.datasource.DatasourceDisconnectAction;
import com.dravilin.rb.gui.menu.menuaction.datasource.DatasourceMapKeysAction;
import com.dravilin.rb.gui.menu.menuaction.datasource.DatasourceRefreshAction;
import com.dravilin.rb.gui.menu.menuaction.log.LogActivityAction;
import com.dravilin.rb.gui.menu.menuaction.log.LogSecurityAction;
import com.dravilin.rb.gui.menu.menuaction.log.LogSystemAction;
import com.dravilin.rb.gui.menu.menuaction.project.ProjectExportAction;
import com.dravilin.rb.gui.menu.menuaction.project.ProjectNewRuleAction;
import com.dravilin.rb.gui.menu.menuaction.rbobject.ChangeOwnerAction;
import com.dravilin.rb.gui.menu.menuaction.rbobject.LockAcquireAction;
import com.dravilin.rb.gui.menu.menuaction.rbobject.LockReleaseAction;
import com.dravilin.rb.gui.menu.menuaction.rbobject.ManagePermissionsAction;
import com.dravilin.rb.gui.menu.menuaction.rbobject.RenameAction;
import com.dravilin.rb.gui.menu.menuaction.rule.ExportTemplateAction;
import com.dravilin.rb.gui.menu.menuaction.rule.RuleActivateAction;
import com.dravilin.rb.gui.menu.menuaction.rule.RuleCopyAction;
import com.dravilin.rb.gui.menu.menuaction.rule.RuleCutAction;
import com.dravilin.rb.gui.menu.menuaction.rule.RuleDeactivateAction;
import com.dravilin.rb.gui.menu.menuaction.rule.RuleDependenciesAction;
import com.dravilin.rb.gui.menu.menuaction.rule.RuleExecuteAction;
import com.dravilin.rb.gui.menu.menuaction.rule.RuleMoveAction;
import com.dravilin.rb.gui.menu.menuaction.rule.RulePasteAction;
import com.dravilin.rb.gui.menu.menuaction.security.UserChangeOwnPasswordAction;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * This class represents an action menu that is capable of working with RBActions
 * to perform its various functions.  It is also capable of updating itself based on
 * available actions.
 *
 */
public abstract class RBActionMenu
{
    /**
     * Keyed by action class and filled only by getAction, so updateActions reaches only actions
     * fetched through it, one entry per class.
     */
    protected Map<Class, RBAction> actions;
    /**
     * Not assigned in this class; subclasses are left to set it.
     */
    protected RBPopupMenu menu;

    protected RBActionMenu()
    {
        actions = new HashMap<Class, RBAction>();
    }

    /**
     * Returns a fully loaded, ready-to-be-shown menu.
     */
    public final RBPopupMenu getPopupMenu(TsunamiConn tcon, Set<?> selectedItems, boolean minimalActions)
    {
        // The first two steps run before getPopupMenuImpl, so the subclass builds the menu only
        // after action and console menu states match this connection and selection.
        updateActionStates(tcon, selectedItems);
        updateConsoleMenus(selectedItems);
        return getPopupMenuImpl(tcon, selectedItems, minimalActions);
    }

    /**
     * Subclass step that assembles and returns the popup; the other two steps have already run for
     * the same arguments.
     */
    protected abstract RBPopupMenu getPopupMenuImpl(TsunamiConn tcon, Set<?> selectedItems, boolean minimalActions);

    /**
     * Same first two steps as getPopupMenu, then a toolbar update instead of returning a menu.
     */
    public final void updateConsoleToolBars(TsunamiConn tcon, Set<?> selectedItems)
    {
        updateActionStates(tcon, selectedItems);
        updateConsoleMenus(selectedItems);
        updateConsoleToolBarsImpl(tcon, selectedItems);
    }

    protected abstract void updateConsoleToolBarsImpl(TsunamiConn tcon, Set<?> selectedItems);

    protected abstract void updateConsoleMenus(Set<?> selectedItems);

    protected abstract void updateActionStates(TsunamiConn tcon, Set<?> selectedItems);

    protected abstract void initActions();

    protected abstract void initItems();

    protected abstract void initButtons();

    /**
     * Fetches the action from the factory singleton and records it under its class. Fetching the
     * same class again overwrites the earlier map entry.
     */
    protected RBAction getAction(Class c)
    {
        RBAction action = RBActionFactory.getInstance().getAction(c);
        actions.put(c, action);
        return action;
    }

    /**
     * The arguments come in the order selection, then connection, unlike the other methods. A null
     * tcon is still handed to every recorded action. The all-tasks menu is skipped in that case,
     * so it keeps whatever connection it had before.
     */
    protected void updateActions(Set<?> selectedItems, TsunamiConn tcon)
    {
        RBAllTasksMenu allTasksMenu = RBAllTasksMenu.getInstance();
        if (tcon != null)
        {
            allTasksMenu.setTCon(tcon);
        }

        // Visits only actions recorded by getAction; if no subclass has called getAction, this
        // loop does nothing.
        for (RBAction action : actions.values())
        {
            action.setSelectedItems(selectedItems);
            action.setTCon(tcon);
        }
    }

    /**
     * Every action here comes straight from the factory, not through getAction, so none of them is
     * added to the actions map. The object-level actions below are disabled unconditionally, so
     * any code that enables them must run after this method returns or it is undone.
     */
    protected void updateMenuActionState(TsunamiConn tcon)
    {
        // First disable the object-level items
        RBActionFactory.getInstance().getAction(DatasourceConnectAction.class).setEnabled(false);
        RBActionFactory.getInstance().getAction(DatasourceDisconnectAction.class).setEnabled(false);
        RBActionFactory.getInstance().getAction(DatasourceRefreshAction.class).setEnabled(false);
        RBActionFactory.getInstance().getAction(DatasourceDependentsAction.class).setEnabled(false);
        RBActionFactory.getInstance().getAction(DatasourceMapKeysAction.class).setEnabled(false);

        RBActionFactory.getInstance().getAction(RuleCutAction.class).setEnabled(false);
        RBActionFactory.getInstance().getAction(RuleCopyAction.class).setEnabled(false);
        RBActionFactory.getInstance().getAction(RulePasteAction.class).setEnabled(false);
        RBActionFactory.getInstance().getAction(ProjectExportAction.class).setEnabled(false);
        RBActionFactory.getInstance().getAction(ProjectNewRuleAction.class).setEnabled(false);
        RBActionFactory.getInstance().getAction(RuleActivateAction.class).setEnabled(false);
        RBActionFactory.getInstance().getAction(RuleDeactivateAction.class).setEnabled(false);
        RBActionFactory.getInstance().getAction(RuleExecuteAction.class).setEnabled(false);
        RBActionFactory.getInstance().getAction(ExportTemplateAction.class).setEnabled(false);
        RBActionFactory.getInstance().getAction(RuleMoveAction.class).setEnabled(false);
        RBActionFactory.getInstance().getAction(RuleDependenciesAction.class).setEnabled(false);

        RBActionFactory.getInstance().getAction(RenameAction.class).setEnabled(false);
        RBActionFactory.getInstance().getAction(ChangeOwnerAction.class).setEnabled(false);
        RBActionFactory.getInstance().getAction(ManagePermissionsAction.class).setEnabled(false);

        RBActionFactory.getInstance().getAction(LockAcquireAction.class).setEnabled(false);
        RBActionFactory.getInstance().getAction(LockReleaseAction.class).setEnabled(false);

        // Appliance
        RBActionFactory.getInstance().getAction(ConnectAction.class).setTCon(tcon);
        // The appliance actions get the connection before the null check, so with no connection
        // each of them holds null.
        RBActionFactory.getInstance().getAction(DisconnectAction.class).setTCon(tcon);
        RBActionFactory.getInstance().getAction(UserChangeOwnPasswordAction.class).setTCon(tcon);
        RBActionFactory.getInstance().getAction(ClearSavedLoginAction.class).setTCon(tcon);
        RBActionFactory.getInstance().getAction(RegistrationPropertiesAction.class).setTCon(tcon);
        RBActionFactory.getInstance().getAction(DeleteRegistrationAction.class).setTCon(tcon);
        RBActionFactory.getInstance().getAction(PreferencesAction.class).setTCon(tcon);

        // The connection itself serves as the selected item for these appliance actions.
        // UserChangeOwnPasswordAction gets a connection above but no selected item here.
        RBActionFactory.getInstance().getAction(ConnectAction.class).setSelectedItem(tcon);
        RBActionFactory.getInstance().getAction(DisconnectAction.class).setSelectedItem(tcon);
        RBActionFactory.getInstance().getAction(ClearSavedLoginAction.class).setSelectedItem(tcon);
        RBActionFactory.getInstance().getAction(RegistrationPropertiesAction.class).setSelectedItem(tcon);
        RBActionFactory.getInstance().getAction(DeleteRegistrationAction.class).setSelectedItem(tcon);
        RBActionFactory.getInstance().getAction(PreferencesAction.class).setSelectedItem(tcon);

        // The log actions get the connection here too, null included, before they are enabled or
        // disabled below.
        RBActionFactory.getInstance().getAction(LogActivityAction.class).setTCon(tcon);
        RBActionFactory.getInstance().getAction(LogSystemAction.class).setTCon(tcon);
        RBActionFactory.getInstance().getAction(LogSecurityAction.class).setTCon(tcon);

        // Now enable and disable the items as appropriate
        if(tcon == null)
        {
            // Disable the appliance and log items
            RBActionFactory.getInstance().getAction(ConnectAction.class).setEnabled(false);
            // No connection: every appliance and log action is disabled, including the
            // registration actions that a live connection enables.
            RBActionFactory.getInstance().getAction(DisconnectAction.class).setEnabled(false);
            RBActionFactory.getInstance().getAction(ClearSavedLoginAction.class).setEnabled(false);
            RBActionFactory.getInstance().getAction(RegistrationPropertiesAction.class).setEnabled(false);
            RBActionFactory.getInstance().getAction(DeleteRegistrationAction.class).setEnabled(false);
            RBActionFactory.getInstance().getAction(PreferencesAction.class).setEnabled(false);
            RBActionFactory.getInstance().getAction(UserChangeOwnPasswordAction.class).setEnabled(false);

            RBActionFactory.getInstance().getAction(LogActivityAction.class).setEnabled(false);
            RBActionFactory.getInstance().getAction(LogSystemAction.class).setEnabled(false);
            RBActionFactory.getInstance().getAction(LogSecurityAction.class).setEnabled(false);

            // The early return is needed because everything below calls methods on tcon, which
            // would fail on null.
            return;
        }
        else
        {
            // With any connection, connected or not, the registration properties and delete
            // actions are enabled.
            RBActionFactory.getInstance().getAction(RegistrationPropertiesAction.class).setEnabled(true);
            RBActionFactory.getInstance().getAction(DeleteRegistrationAction.class).setEnabled(true);
        }

        // For example, a connected tcon leaves Connect disabled and enables Disconnect,
        // Preferences, password change and the three log actions. Any other status flips each of
        // these.
        if(tcon.getStatus() == TsunamiConn.STATUS_CONNECTED)
        {
            RBActionFactory.getInstance().getAction(ConnectAction.class).setEnabled(false);
            RBActionFactory.getInstance().getAction(DisconnectAction.class).setEnabled(true);

            RBActionFactory.getInstance().getAction(PreferencesAction.class).setEnabled(true);
            RBActionFactory.getInstance().getAction(UserChangeOwnPasswordAction.class).setEnabled(true);

            RBActionFactory.getInstance().getAction(LogActivityAction.class).setEnabled(true);
            RBActionFactory.getInstance().getAction(LogSystemAction.class).setEnabled(true);
            RBActionFactory.getInstance().getAction(LogSecurityAction.class).setEnabled(true);
        }
        else
        {
            RBActionFactory.getInstance().getAction(ConnectAction.class).setEnabled(true);
            RBActionFactory.getInstance().getAction(DisconnectAction.class).setEnabled(false);

            RBActionFactory.getInstance().getAction(PreferencesAction.class).setEnabled(false);
            RBActionFactory.getInstance().getAction(UserChangeOwnPasswordAction.class).setEnabled(false);

            RBActionFactory.getInstance().getAction(LogActivityAction.class).setEnabled(false);
            RBActionFactory.getInstance().getAction(LogSystemAction.class).setEnabled(false);
            RBActionFactory.getInstance().getAction(LogSecurityAction.class).setEnabled(false);
        }

        // Clearing a saved login is enabled only for an auto-login connection, whatever its
        // connection status.
        if(tcon.isAutoLogin())
            RBActionFactory.getInstance().getAction(ClearSavedLoginAction.class).setEnabled(true);
        else
            RBActionFactory.getInstance().getAction(ClearSavedLoginAction.class).setEnabled(false);
    }
}
