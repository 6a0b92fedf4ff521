/*
 * Builds the session list's actions, popup items and toolbar buttons once, then reuses them each
 * time the console shows sessions. getInstance creates the single instance and runs initActions,
 * initItems and initButtons in that order, because the items and buttons are built around the
 * action fields and would receive nulls if created first. getPopupMenuImpl,
 * updateConsoleToolBarsImpl and updateConsoleMenus rebuild console components from these shared
 * objects on each call. updateActionStates sets the enabled state of the underlying actions from
 * the current selection.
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
import com.dravilin.rb.gui.menu.menuaction.security.SessionPropertiesAction;
import com.dravilin.rb.gui.menu.menuaction.security.SessionRefreshListAction;
import com.dravilin.rb.gui.menu.menuaction.security.SessionSendMessageToAllAction;
import com.dravilin.rb.gui.menu.menuaction.security.SessionSendMessageoUserAction;
import com.dravilin.rb.gui.menu.menuaction.security.SessionTerminateAction;

import java.util.Set;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

public class RBSessionActionMenu extends RBActionMenu {
    /**
     * Created on the first getInstance call and never cleared in this class, so later calls return
     * the same components.
     */
    private static RBSessionActionMenu _instance;

    /**
     * Looked up once through the inherited getAction; the menu items and toolbar buttons below are
     * built around these same objects.
     */
    private SessionRefreshListAction sessionRefreshListAction;
    private SessionTerminateAction sessionTerminateAction;
    private SessionPropertiesAction sessionPropertiesAction;
    private SessionSendMessageoUserAction sessionSendMessageToUserAction;
    private SessionSendMessageToAllAction sessionSendMessageToAllAction;

    /**
     * Kept so getPopupMenuImpl can re-add the same item instances on every request instead of
     * creating new ones.
     */
    private JMenuItem sessionRefreshListActionItem;
    private JMenuItem sessionTerminateActionItem;
    private JMenuItem sessionPropertiesActionItem;
    private JMenuItem sessionSendMessageToUserActionItem;
    private JMenuItem sessionSendMessageToAllActionItem;

    /**
     * Only refresh, terminate and properties get toolbar buttons; the two messaging actions appear
     * only in the popup.
     */
    private JButton sessionRefreshListActionButton;
    private JButton sessionTerminateActionButton;
    private JButton sessionPropertiesActionButton;


    /**
     * Private, so instances come only from getInstance.
     */
    private RBSessionActionMenu() {
    }

    public static RBSessionActionMenu getInstance() {
        if (_instance == null) {
            _instance = new RBSessionActionMenu();
            // initItems and initButtons read the action fields that initActions fills, so this
            // order must be kept.
            _instance.initActions();
            _instance.initItems();
            _instance.initButtons();
        }
        return _instance;
    }

    protected RBPopupMenu getPopupMenuImpl(final TsunamiConn tcon, final Set<?> selectedItems, boolean minimalActions) {
        // The popup is shared across requests, so it is emptied first to stop entries from earlier
        // selections piling up.
        menu.removeAll();
        // When minimalActions is set, nothing is added and an empty popup is returned.
        if (!minimalActions) {
            menu.add(sessionRefreshListActionItem);

            // All Tasks sub Menu
            menu.addSeparator();
            // The shared All Tasks submenu is pointed at the current connection before it is
            // attached.
            RBAllTasksMenu allTasksMenu = RBAllTasksMenu.getInstance();
            allTasksMenu.setTCon(tcon);
            allTasksMenu.setEnabled(true);
            allTasksMenu.setIcon(RBResourceManager.getImageResource("blankIcon.gif"));
            menu.add(allTasksMenu);
            menu.addSeparator();

            // Send-to-all is offered with or without a selection; the send-to-user and terminate
            // entries follow only when at least one session is selected.
            menu.add(sessionSendMessageToAllActionItem);

            // selected items present
            if (selectedItems.size() > 0 && (!minimalActions)) {
                // send message action
                menu.add(sessionSendMessageToUserActionItem);
                menu.addSeparator();
                // terminate action
                menu.add(sessionTerminateActionItem);
            }
        }
        // The children changed, so layout and painting are refreshed before the popup is handed
        // back.
        menu.revalidate();
        menu.repaint();
        return menu;
    }


    protected void updateConsoleToolBarsImpl(final TsunamiConn tcon, final Set<?> selectedItems) {
        // Rule toolbar items are disabled, and the common toolbar is emptied and refilled with
        // this view's three reused buttons.
        ConsoleFrame console = RBMediator.getInstance().getConsoleFrame();
        console.disableRuleToolBarItems();

        JToolBar commonToolBar = console.getCommonToolBar();
        commonToolBar.removeAll();
        commonToolBar.add(sessionRefreshListActionButton);
        commonToolBar.add(sessionTerminateActionButton);
        commonToolBar.add(sessionPropertiesActionButton);
        commonToolBar.revalidate();
        commonToolBar.repaint();
    }

    protected void updateConsoleMenus(final Set<?> selectedItems) {
        JMenu editMenu = RBMediator.getInstance().getConsoleFrame().getEditMenu();

        // A 6-item edit menu still holds the last entry added by an earlier update at index 5;
        // dropping it before appending terminate keeps the count at 6 across repeated calls (6 to
        // 5 to 6).
        if (editMenu.getItemCount() == 6) {
            editMenu.remove(5);
        }

        // A new menu item is created on each call, wrapping the action instance returned by
        // RBActionFactory.
        editMenu.add(new RBActionMenuItem(RBActionFactory.getInstance().getAction(SessionTerminateAction.class)));

        JMenu objectMenu = RBMediator.getInstance().getConsoleFrame().getObjectMenu();

        // The object menu is trimmed from 10 items to 9 and nothing is appended, so the session
        // view adds no object-menu entry.
        if (objectMenu.getItemCount() == 10) {
            objectMenu.remove(9);
        }
    }

    protected void updateActionStates(final TsunamiConn tcon, final Set<?> selectedItems) {
        // The inherited updates run first, so any state they give the two actions below is
        // overwritten by this method.
        updateActions(selectedItems, tcon);
        updateMenuActionState(tcon);

        // An empty selection, or one whose first element is null, disables both actions. One
        // session enables both; two or more keep terminate but disable send-to-user, e.g. 3
        // selected sessions give send-to-user false, terminate true.
        if (selectedItems.size() != 0 && selectedItems.iterator().next() != null) {
            if (selectedItems.size() == 1) {
                sessionSendMessageToUserAction.setEnabled(true);
                sessionTerminateAction.setEnabled(true);
            } else {
                sessionSendMessageToUserAction.setEnabled(false);
                sessionTerminateAction.setEnabled(true);
            }
        } else {
            sessionSendMessageToUserAction.setEnabled(false);
            sessionTerminateAction.setEnabled(false);
        }
    }

    protected void initActions() {
        // Each cast expects getAction to return an instance of the requested class; otherwise a
        // ClassCastException is thrown while getInstance is building the singleton.
        sessionRefreshListAction = (SessionRefreshListAction) getAction(SessionRefreshListAction.class);
        sessionTerminateAction = (SessionTerminateAction) getAction(SessionTerminateAction.class);
        sessionPropertiesAction = (SessionPropertiesAction) getAction(SessionPropertiesAction.class);
        sessionSendMessageToUserAction = (SessionSendMessageoUserAction) getAction(SessionSendMessageoUserAction.class);
        sessionSendMessageToAllAction = (SessionSendMessageToAllAction) getAction(SessionSendMessageToAllAction.class);
    }

    protected void initItems() {
        // The shared popup is created here, so getPopupMenuImpl relies on initItems having run.
        menu = new RBPopupMenu();
        sessionRefreshListActionItem = new RBActionMenuItem(sessionRefreshListAction);
        sessionTerminateActionItem = new RBActionMenuItem(sessionTerminateAction);
        sessionPropertiesActionItem = new RBActionMenuItem(sessionPropertiesAction);
        sessionSendMessageToUserActionItem = new RBActionMenuItem(sessionSendMessageToUserAction);
        sessionSendMessageToAllActionItem = new RBActionMenuItem(sessionSendMessageToAllAction);
    }

    protected void initButtons() {
        // The buttons wrap the same action objects whose enabled state updateActionStates sets.
        sessionRefreshListActionButton = new ConsoleActionButton(sessionRefreshListAction);
        sessionTerminateActionButton = new ConsoleActionButton(sessionTerminateAction);
        sessionPropertiesActionButton = new ConsoleActionButton(sessionPropertiesAction);
    }

}
