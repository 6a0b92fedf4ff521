/*
 * Holds the user-management actions, popup items and toolbar buttons in one instance, built once
 * by getInstance in the order actions, items, buttons. getPopupMenuImpl refills the shared popup
 * per request, adding list-level entries unless minimalActions is set and per-user entries
 * whenever anything is selected. updateConsoleToolBarsImpl and updateConsoleMenus swap this view's
 * buttons and entries into the console. updateActionStates enables actions from the selection size
 * and from whether the selected user holds an exclusive lock.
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
import com.dravilin.rb.gui.menu.menuaction.rbobject.LockAcquireAction;
import com.dravilin.rb.gui.menu.menuaction.rbobject.LockReleaseAction;
import com.dravilin.rb.gui.menu.menuaction.security.UserChangePasswordAction;
import com.dravilin.rb.gui.menu.menuaction.security.UserDeleteAction;
import com.dravilin.rb.gui.menu.menuaction.security.UserNewAction;
import com.dravilin.rb.gui.menu.menuaction.security.UserPropertiesAction;
import com.dravilin.rb.gui.menu.menuaction.security.UserRefreshListAction;
import com.dravilin.rbservice.model.Lockable;

import java.util.Set;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

public class RBUserActionMenu extends RBActionMenu {
    /**
     * Created on the first getInstance call and never cleared in this class.
     */
    private static RBUserActionMenu _instance;

    /**
     * Each action is fetched once in initActions and shared by the item and any button built from
     * it.
     */
    private UserRefreshListAction userRefreshListAction;
    private UserNewAction userNewAction;
    private UserDeleteAction userDeleteAction;
    private UserChangePasswordAction userChangePassAction;
    private UserPropertiesAction userPropertiesAction;
    /**
     * Lock actions are enabled or disabled per selection in updateActionStates depending on the
     * user's exclusive lock.
     */
    private LockAcquireAction lockAcquireAction;
    private LockReleaseAction lockReleaseAction;

    /**
     * Kept so the popup can re-add the same item instances on each request.
     */
    private JMenuItem userRefreshListActionItem;
    private JMenuItem userNewActionItem;
    private JMenuItem userDeleteActionItem;
    private JMenuItem userChangePassActionItem;
    private JMenuItem userPropertiesActionItem;
    private JMenuItem lockAcquireActionItem;
    private JMenuItem lockReleaseActionItem;

    /**
     * Only refresh, delete and properties buttons are built in initButtons and placed on the
     * toolbar.
     */
    private JButton userRefreshListActionButton;
    private JButton userDeleteActionButton;
    private JButton userPropertiesActionButton;
    private JButton lockAcquireActionButton;
    private JButton lockReleaseActionButton;


    private RBUserActionMenu() {
    }

    public static RBUserActionMenu getInstance() {
        if (_instance == null) {
            _instance = new RBUserActionMenu();
            // initItems and initButtons read the action fields, so initActions has to run first.
            _instance.initActions();
            _instance.initItems();
            _instance.initButtons();
        }
        return _instance;
    }

    protected RBPopupMenu getPopupMenuImpl(final TsunamiConn tcon, final Set<?> selectedItems, boolean minimalActions) {
        // The popup is shared, so old entries are removed before refilling.
        menu.removeAll();
        // Refresh, new and the All Tasks submenu appear only in full menus; the submenu is first
        // pointed at the current connection.
        if (!minimalActions) {
            menu.add(userRefreshListActionItem);
            menu.addSeparator();
            menu.add(userNewActionItem);
            // All Tasks sub Menu
            menu.addSeparator();
            RBAllTasksMenu allTasksMenu = RBAllTasksMenu.getInstance();
            allTasksMenu.setTCon(tcon);
            allTasksMenu.setEnabled(true);
            allTasksMenu.setIcon(RBResourceManager.getImageResource("blankIcon.gif"));
            menu.add(allTasksMenu);
        }

        // selected items present
        if (selectedItems.size() > 0) {
            // Per-user entries are added even in minimal mode whenever at least one item is
            // selected; whether each one is usable depends on updateActionStates.
            menu.addSeparator();
            menu.add(userChangePassActionItem);
            menu.add(userDeleteActionItem);
            menu.addSeparator();
            menu.add(lockAcquireActionItem);
            menu.add(lockReleaseActionItem);
            menu.addSeparator();
            menu.add(userPropertiesActionItem);
        }
        menu.revalidate();
        menu.repaint();
        return menu;
    }

    protected void updateConsoleToolBarsImpl(final TsunamiConn tcon, final Set<?> selectedItems) {
        ConsoleFrame console = RBMediator.getInstance().getConsoleFrame();
        // Rule toolbar items are disabled, then the common toolbar is emptied and refilled with
        // this view's three reused buttons.
        console.disableRuleToolBarItems();

        JToolBar commonToolBar = console.getCommonToolBar();
        commonToolBar.removeAll();
        commonToolBar.add(userRefreshListActionButton);
        commonToolBar.add(userDeleteActionButton);
        commonToolBar.add(userPropertiesActionButton);
        commonToolBar.revalidate();
        commonToolBar.repaint();
    }

    protected void updateConsoleMenus(final Set<?> selectedItems) {
        JMenu editMenu = RBMediator.getInstance().getConsoleFrame().getEditMenu();

        // The last edit-menu entry at index 5 is removed before delete is appended, keeping a
        // 6-item menu at 6 across repeated calls (6 to 5 to 6).
        if (editMenu.getItemCount() == 6) {
            editMenu.remove(5);
        }

        editMenu.add(new RBActionMenuItem(RBActionFactory.getInstance().getAction(UserDeleteAction.class)));

        JMenu objectMenu = RBMediator.getInstance().getConsoleFrame().getObjectMenu();

        // Same trimming for the object menu, from 10 to 9, before the properties item is appended
        // back to 10.
        if (objectMenu.getItemCount() == 10) {
            objectMenu.remove(9);
        }
        objectMenu.add(new RBActionMenuItem(RBActionFactory.getInstance().getAction(UserPropertiesAction.class)));
    }

    protected void updateActionStates(final TsunamiConn tcon, final Set<?> selectedItems) {
        updateActions(selectedItems, tcon);
        // The inherited updates run first, so the states set below for these actions overwrite any
        // they gave.
        updateMenuActionState(tcon);

        // An empty selection or a null first element disables all five actions; one user enables
        // by lock state; several users leave only delete enabled.
        if (selectedItems.size() != 0 && selectedItems.iterator().next() != null) {
            if (selectedItems.size() == 1) {
                userChangePassAction.setEnabled(true);
                userDeleteAction.setEnabled(true);
                userPropertiesAction.setEnabled(true);
                // The single selected element must implement Lockable, or this cast throws
                // ClassCastException. A non-null exclusive lock enables release only; no lock
                // enables acquire only.
                Lockable lockable = (Lockable) selectedItems.iterator().next();
                if (lockable.getExclusiveLock() != null) {
                    lockAcquireAction.setEnabled(false);
                    lockReleaseAction.setEnabled(true);
                } else {
                    lockAcquireAction.setEnabled(true);
                    lockReleaseAction.setEnabled(false);
                }
            } else {
                // E.g. 2 selected users: delete true, while change password, properties, acquire
                // and release are false.
                userChangePassAction.setEnabled(false);
                userDeleteAction.setEnabled(true);
                userPropertiesAction.setEnabled(false);
                lockAcquireAction.setEnabled(false);
                lockReleaseAction.setEnabled(false);
            }
        } else {
            userChangePassAction.setEnabled(false);
            userDeleteAction.setEnabled(false);
            userPropertiesAction.setEnabled(false);
            lockAcquireAction.setEnabled(false);
            lockReleaseAction.setEnabled(false);
        }
    }

    protected void initActions() {
        // Each cast expects getAction to return the requested class; a mismatch throws
        // ClassCastException during getInstance.
        userRefreshListAction = (UserRefreshListAction) getAction(UserRefreshListAction.class);
        userNewAction = (UserNewAction) getAction(UserNewAction.class);
        userChangePassAction = (UserChangePasswordAction) getAction(UserChangePasswordAction.class);
        userDeleteAction = (UserDeleteAction) getAction(UserDeleteAction.class);
        userPropertiesAction = (UserPropertiesAction) getAction(UserPropertiesAction.class);
        lockAcquireAction = (LockAcquireAction) getAction(LockAcquireAction.class);
        lockReleaseAction = (LockReleaseAction) getAction(LockReleaseAction.class);
    }

    protected void initItems() {
        // The popup used by getPopupMenuImpl is created here, so initItems must run before any
        // popup request.
        menu = new RBPopupMenu();
        userRefreshListActionItem = new RBActionMenuItem(userRefreshListAction);
        userNewActionItem = new RBActionMenuItem(userNewAction);
        userChangePassActionItem = new RBActionMenuItem(userChangePassAction);
        userDeleteActionItem = new RBActionMenuItem(userDeleteAction);
        userPropertiesActionItem = new RBActionMenuItem(userPropertiesAction);
        lockAcquireActionItem = new RBActionMenuItem(lockAcquireAction);
        lockReleaseActionItem = new RBActionMenuItem(lockReleaseAction);
    }

    protected void initButtons() {
        // These buttons are reused on every toolbar update rather than recreated.
        userRefreshListActionButton = new ConsoleActionButton(userRefreshListAction);
        userDeleteActionButton = new ConsoleActionButton(userDeleteAction);
        userPropertiesActionButton = new ConsoleActionButton(userPropertiesAction);
    }

}
