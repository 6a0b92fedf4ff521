/*
 * Supplies the table view's popup menu, toolbar buttons and console menu entries from one lazily
 * created instance whose actions, items and buttons are built once. getInstance runs initActions
 * before initItems and initButtons because those wrap the action fields. Each popup request clears
 * and refills the shared menu, and with minimalActions set it holds only the properties entry.
 * Toolbar and menu updates change the console's components in place, and updateActionStates
 * enables the properties and advanced-settings actions according to the selection.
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
import com.dravilin.rb.gui.menu.menuaction.datasource.DatasourceRefreshAction;
import com.dravilin.rb.gui.menu.menuaction.table.TableAdvancedSettingsAction;
import com.dravilin.rb.gui.menu.menuaction.table.TableDeleteAction;
import com.dravilin.rb.gui.menu.menuaction.table.TablePropertiesAction;
import com.dravilin.rbservice.model.Table;

import java.util.Set;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

/**
 * RBTableActionMenu.java
 * <p/>
 * Singleton that brings together the actions, menu items and toolbar buttons
 * used for the table context menu and the console toolbars and menus.
 */

public class RBTableActionMenu extends RBActionMenu {

    /**
     * Set on the first getInstance call and never cleared in this class.
     */
    private static RBTableActionMenu _instance;


    // template actions for context menu
    private TablePropertiesAction tablePropsAction;
    /**
     * Obtained once in initActions and switched on or off in updateActionStates.
     */
    private TableAdvancedSettingsAction tableAdvancedSettingsAction;
    private TableDeleteAction tableDeleteAction;
    // menu entities for the context menu
    private JMenuItem tablePropsActionItem;
    private JMenuItem tableAdvancedSettingsActionItem;
    private JMenuItem tableDeleteActionItem;
    // declared for toolbar
    private JButton tablePropsActionButton;
    private JButton tableAdvancedSettingsActionButton;
    private JButton tableDeleteActionButton;


    private RBTableActionMenu() {
    }

    public static RBTableActionMenu getInstance() {
        if (_instance == null) {
            _instance = new RBTableActionMenu();
            // Items and buttons are built around the action fields, so actions must be fetched
            // first.
            _instance.initActions();
            _instance.initItems();
            _instance.initButtons();
        }
        return _instance;
    }

    protected RBPopupMenu getPopupMenuImpl(final TsunamiConn tcon, final Set<?> selectedItems, boolean minimalActions) {
        // Clearing first lets the one popup instance be reused for every request.
        menu.removeAll();
        // Minimal menus skip the All Tasks submenu and its separator but still end with the
        // properties entry.
        if (!minimalActions) {
            // All Tasks sub Menu
            RBAllTasksMenu allTasksMenu = RBAllTasksMenu.getInstance();
            // The shared submenu is given the current connection before being shown.
            allTasksMenu.setTCon(tcon);
            allTasksMenu.setEnabled(true);
            allTasksMenu.setIcon(RBResourceManager.getImageResource("blankIcon.gif"));
            menu.add(allTasksMenu);
            // separator
            menu.addSeparator();
        }

        // properties
        menu.add(tablePropsActionItem);

        // Revalidate and repaint so the rebuilt entries are laid out and drawn.
        menu.revalidate();
        menu.repaint();
        return menu;
    }

    protected void updateConsoleToolBarsImpl(final TsunamiConn tcon, final Set<?> selectedItems) {
        // disable rule toolbar
        ConsoleFrame console = RBMediator.getInstance().getConsoleFrame();
        // Rule toolbar items are turned off before the common toolbar is emptied and refilled for
        // tables.
        console.disableRuleToolBarItems();

        JToolBar commonToolBar = console.getCommonToolBar();
        commonToolBar.removeAll();
        // re-enable refresh button for common toolbar
        DatasourceRefreshAction refreshAction = (DatasourceRefreshAction)
                RBActionFactory.getInstance().getAction(DatasourceRefreshAction.class);
        // The refresh action comes from the datasource actions and is forced enabled. A new button
        // is created around it on each call, while the delete and properties buttons are reused.
        refreshAction.setEnabled(true);
        ConsoleActionButton refreshButton = new ConsoleActionButton(refreshAction);
        commonToolBar.add(refreshButton);
        commonToolBar.add(tableDeleteActionButton);
        commonToolBar.add(tablePropsActionButton);

        commonToolBar.revalidate();
        commonToolBar.repaint();


    }

    protected void updateConsoleMenus(final Set<?> selectedItems) {

        JMenu editMenu = RBMediator.getInstance().getConsoleFrame().getEditMenu();

        // The edit menu is trimmed from 6 items to 5 and nothing is appended, so the table view
        // adds no edit-menu entry.
        if (editMenu.getItemCount() == 6) {
            editMenu.remove(5);
        }

        JMenu objectMenu = RBMediator.getInstance().getConsoleFrame().getObjectMenu();

        // The last object-menu entry at index 9 is dropped and the properties item appended,
        // keeping the count at 10 across repeated calls (10 to 9 to 10).
        if (objectMenu.getItemCount() == 10) {
            objectMenu.remove(9);
        }

        objectMenu.add(new RBActionMenuItem(RBActionFactory.getInstance().getAction(TablePropertiesAction.class)));
    }

    protected void updateActionStates(final TsunamiConn tcon, final Set<?> selectedItems) {

        updateActions(selectedItems, tcon);
        updateMenuActionState(tcon);

        // Null first element or empty selection disables both. More than one item disables
        // properties but enables advanced settings without checking types. A single Table enables
        // both; a single non-table disables both. E.g. two selected tables give properties false,
        // advanced true.
        if (selectedItems.size() != 0 && selectedItems.iterator().next() != null) {
            if (selectedItems.size() > 1) {
                // multiple selection
                tablePropsAction.setEnabled(false);
                tableAdvancedSettingsAction.setEnabled(true);
            } else if (selectedItems.iterator().next() instanceof Table) {
                // single table selected
                tablePropsAction.setEnabled(true);
                tableAdvancedSettingsAction.setEnabled(true);
            } else {
                // not a table
                tablePropsAction.setEnabled(false);
                tableAdvancedSettingsAction.setEnabled(false);
            }
        } else {
            // No selection
            tablePropsAction.setEnabled(false);
            tableAdvancedSettingsAction.setEnabled(false);
        }
    }

    protected void initActions() {
        // Each cast expects getAction to return the requested class; a mismatch throws
        // ClassCastException during getInstance.
        tablePropsAction = (TablePropertiesAction) getAction(TablePropertiesAction.class);
        tableAdvancedSettingsAction = (TableAdvancedSettingsAction) getAction(TableAdvancedSettingsAction.class);
        tableDeleteAction = (TableDeleteAction) getAction(TableDeleteAction.class);
    }

    protected void initItems() {
        // The popup used by getPopupMenuImpl is created here.
        menu = new RBPopupMenu();
        tablePropsActionItem = new RBActionMenuItem(tablePropsAction);
        tableAdvancedSettingsActionItem = new RBActionMenuItem(tableAdvancedSettingsAction);
        tableDeleteActionItem = new RBActionMenuItem(tableDeleteAction);
    }

    protected void initButtons() {
        // These buttons are reused by updateConsoleToolBarsImpl on every call.
        tablePropsActionButton = new ConsoleActionButton(tablePropsAction);
        tableDeleteActionButton = new ConsoleActionButton(tableDeleteAction);
    }
}
