/*
 * Builds the report context popup, the console's common toolbar and its Edit and Object menu
 * entries, and decides which report actions are enabled for the current selection. getInstance
 * makes one shared instance and runs initActions, initItems and initButtons in that order, because
 * the menu items and buttons are built from the action objects fetched first. getPopupMenuImpl and
 * updateConsoleToolBarsImpl clear and refill the shared popup and the console toolbar on every
 * call, while updateActionStates only flips the enabled flags of the cached actions.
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
import com.dravilin.rb.gui.menu.menuaction.rbobject.ChangeOwnerAction;
import com.dravilin.rb.gui.menu.menuaction.rbobject.LockAcquireAction;
import com.dravilin.rb.gui.menu.menuaction.rbobject.LockReleaseAction;
import com.dravilin.rb.gui.menu.menuaction.rbobject.ManagePermissionsAction;
import com.dravilin.rb.gui.menu.menuaction.rbobject.RenameAction;
import com.dravilin.rb.gui.menu.menuaction.report.ReportDeleteAction;
import com.dravilin.rb.gui.menu.menuaction.report.ReportNewAction;
import com.dravilin.rb.gui.menu.menuaction.report.ReportPropertiesAction;
import com.dravilin.rb.gui.menu.menuaction.report.ReportRefreshListAction;
import com.dravilin.rbservice.model.Lockable;

import java.util.Set;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

/**
 * Provides context sensitive pull down menu for the
 * GUI.
 *
 */
public class RBReportActionMenu extends RBActionMenu {
  /**
   * Created lazily by getInstance and then kept, so every caller shares the same popup, items and
   * action objects.
   */
  private static RBReportActionMenu _instance;
  // Actions
  private ReportRefreshListAction repRefreshListAction;
  private ReportNewAction repNewAction;
  private ReportPropertiesAction repPropsAction;
  private ReportDeleteAction repDeleteAction;
  /**
   * The seven actions from repPropsAction down to changeOwnerAction are the ones
   * updateActionStates enables or disables per selection; repRefreshListAction and repNewAction
   * are never changed there.
   */
  private RenameAction repRenameAction;
  private LockAcquireAction lockAcquireAction;
  private LockReleaseAction lockReleaseAction;
  private ManagePermissionsAction managePermissionsAction;
  private ChangeOwnerAction changeOwnerAction;
  // Menu items
  private JMenuItem repRefreshListActionItem;
  private JMenuItem repNewActionItem;
  private JMenuItem repPropsActionItem;
  private JMenuItem repDeleteActionItem;
  private JMenuItem repRenameActionItem;
  private JMenuItem lockAcquireActionItem;
  private JMenuItem lockReleaseActionItem;
  private JMenuItem managePermissionsActionItem;
  private JMenuItem changeOwnerActionItem;
  // Buttons
  private JButton repRefreshListActionButton;
  /**
   * Only the refresh, properties and delete buttons are created in initButtons; the other button
   * fields stay null and are never put on the toolbar.
   */
  private JButton repNewActionButton;
  private JButton repPropsActionButton;
  private JButton repDeleteActionButton;
  private JButton repRenameActionButton;
  private JButton lockAcquireActionButton;
  private JButton lockReleaseActionButton;
  private JButton managePermissionsActionButton;
  private JButton changeOwnerActionButton;

  /**
   * Hide the default c'tor.
   */
  private RBReportActionMenu() {
  }

  /**
   * Singleton
   * @return the shared instance
   */
  public static RBReportActionMenu getInstance() {
    // Items and buttons wrap the action fields, so the actions must be fetched before initItems
    // and initButtons run.
    if (_instance == null) {
      _instance = new RBReportActionMenu();
      _instance.initActions();
      _instance.initItems();
      _instance.initButtons();
    }
    return _instance;
  }

  /**
   * Returns a pointer to the report popup menu.
   * @param tcon connection
   * @param minimalActions true implies only a minimal set of actions included
   * @return menu
   */
  protected RBPopupMenu getPopupMenuImpl(TsunamiConn tcon,
                                     Set<?> selectedItems, boolean minimalActions) {
    // The same popup instance is returned every time, so it is emptied first; without this,
    // entries from earlier calls would pile up.
    menu.removeAll();
    if (!minimalActions) {
      menu.add(repRefreshListActionItem);
      menu.addSeparator();
      menu.add(repNewActionItem);
      // The All Tasks menu is a shared singleton that other context menus also configure, so its
      // connection and icon are set again on each call.
      RBAllTasksMenu allTasksMenu = RBAllTasksMenu.getInstance();
      allTasksMenu.setTCon(tcon);
      allTasksMenu.setEnabled(true);
      allTasksMenu.setIcon(RBResourceManager.getImageResource("blankIcon.gif"));
      menu.addSeparator();
      menu.add(allTasksMenu);
    }
    // With minimalActions false and an empty selection the popup ends after All Tasks; with one or
    // more selected items the delete, rename, permission, owner and lock entries follow, then
    // Properties.
    if (selectedItems.size() > 0) {
      if (!minimalActions) {
        menu.addSeparator();
        menu.add(repDeleteActionItem);
        menu.add(repRenameActionItem);
        menu.addSeparator();
        menu.add(managePermissionsActionItem);
        menu.add(changeOwnerActionItem);
        menu.add(lockAcquireActionItem);
        menu.add(lockReleaseActionItem);
        menu.addSeparator();
      }
      // Properties is the only selection entry kept in minimal mode, so a minimal popup with a
      // selection holds just this one item.
      menu.add(repPropsActionItem);
    }
    // The children were changed after the popup was built, so layout and painting are refreshed
    // before it is returned.
    menu.revalidate();
    menu.repaint();
    return menu;
  }

  /**
   * Synchronizes the console's common tool-bar
   * with the currently available actions.
   * @param tcon connection
   * @param selectedItems objects selected by the user
   */
  protected void updateConsoleToolBarsImpl(TsunamiConn tcon, Set<?> selectedItems) {
    ConsoleFrame console = RBMediator.getInstance().getConsoleFrame();
    console.disableRuleToolBarItems();

    JToolBar commonToolBar = console.getCommonToolBar();
    // The toolbar is shared with the other context menus, so it is cleared and refilled with this
    // menu's three buttons.
    commonToolBar.removeAll();
    commonToolBar.add(repRefreshListActionButton);
    commonToolBar.add(repDeleteActionButton);
    commonToolBar.add(repPropsActionButton);
    commonToolBar.revalidate();
    commonToolBar.repaint();
  }

  /**
   * Updates the console's "Edit" & "Object" menus to reflect the
   * current selected item.
   * @param selectedItems objects selected by the user
   */
  protected void updateConsoleMenus(Set<?> selectedItems) {
    JMenu editMenu = RBMediator.getInstance().getConsoleFrame().getEditMenu();
    // A menu of six entries has its sixth removed before the delete entry is appended, so a menu
    // of five or six entries ends with six; the Object menu below follows the same rule at ten
    // entries.
    if (editMenu.getItemCount() == 6)
      editMenu.remove(5);
    // A new menu item is built on every call, with the action looked up through RBActionFactory
    // rather than the cached field.
    editMenu.add(new RBActionMenuItem(RBActionFactory.getInstance().getAction(ReportDeleteAction.class)));
    JMenu objectMenu = RBMediator.getInstance().getConsoleFrame().getObjectMenu();
    if (objectMenu.getItemCount() == 10)
      objectMenu.remove(9);
    objectMenu.add(new RBActionMenuItem(RBActionFactory.getInstance().getAction(ReportPropertiesAction.class)));
  }

  /**
   * Update the menu action state based on the selected item.
   * @param tcon connection
   * @param selectedItems Report objects
   */
  protected void updateActionStates(TsunamiConn tcon, Set<?> selectedItems) {
    // The inherited updates run first; the branches below then set the enabled flags of the seven
    // per-selection actions.
    updateActions(selectedItems, tcon);
    updateMenuActionState(tcon);

    // A null first element counts as no selection; the size check comes first so the iterator is
    // never read on an empty set.
    if (selectedItems.size() == 0 || selectedItems.iterator().next() == null) {
      repPropsAction.setEnabled(false);
      repDeleteAction.setEnabled(false);
      repRenameAction.setEnabled(false);

      lockAcquireAction.setEnabled(false);
      lockReleaseAction.setEnabled(false);
      managePermissionsAction.setEnabled(false);
      changeOwnerAction.setEnabled(false);
    }
    else if (selectedItems.size() > 1) {
      // With several reports selected only delete stays enabled, since properties, rename,
      // locking, permissions and owner each apply to a single object.
      repPropsAction.setEnabled(false);
      repDeleteAction.setEnabled(true);
      repRenameAction.setEnabled(false);
      lockAcquireAction.setEnabled(false);
      lockReleaseAction.setEnabled(false);
      managePermissionsAction.setEnabled(false);
      changeOwnerAction.setEnabled(false);
    }
    else {
      repPropsAction.setEnabled(true);
      repRenameAction.setEnabled(true);
      repDeleteAction.setEnabled(true);

      // The single selected element is cast to Lockable; an element of another type would throw
      // ClassCastException here.
      Lockable lockable = (Lockable) selectedItems.iterator().next();
      managePermissionsAction.setEnabled(true);
      changeOwnerAction.setEnabled(true);
      // Exactly one of acquire and release is enabled: a report holding an exclusive lock can only
      // be released, an unlocked one only acquired.
      if (lockable.getExclusiveLock() != null) {
        lockAcquireAction.setEnabled(false);
        lockReleaseAction.setEnabled(true);
      }
      else {
        lockAcquireAction.setEnabled(true);
        lockReleaseAction.setEnabled(false);
      }
    }
  } // updateActionStates()

  /**
   * Initializes this menu's actions
   */
  protected void initActions() {
    // getAction returns a general action, so each result is cast to the concrete type the fields
    // need.
    repRefreshListAction = (ReportRefreshListAction) getAction(ReportRefreshListAction.class);
    repNewAction = (ReportNewAction) getAction(ReportNewAction.class);
    repPropsAction = (ReportPropertiesAction) getAction(ReportPropertiesAction.class);
    repDeleteAction = (ReportDeleteAction) getAction((ReportDeleteAction.class));
    repRenameAction = (RenameAction) getAction((RenameAction.class));
    changeOwnerAction = (ChangeOwnerAction) getAction((ChangeOwnerAction.class));
    lockAcquireAction = (LockAcquireAction) getAction((LockAcquireAction.class));
    lockReleaseAction = (LockReleaseAction) getAction((LockReleaseAction.class));
    managePermissionsAction = (ManagePermissionsAction) getAction((ManagePermissionsAction.class));
  } // initActions()

  /**
   * Initializes this menu's items
   */
  protected void initItems() {
    // The inherited menu field is assigned here; getPopupMenuImpl depends on it being set before
    // it is first called.
    menu = new RBPopupMenu();
    repRefreshListActionItem = new RBActionMenuItem(repRefreshListAction);
    repNewActionItem = new RBActionMenuItem(repNewAction);
    repPropsActionItem = new RBActionMenuItem(repPropsAction);
    repDeleteActionItem = new RBActionMenuItem(repDeleteAction);
    repRenameActionItem = new RBActionMenuItem(repRenameAction);
    changeOwnerActionItem = new RBActionMenuItem(changeOwnerAction);
    lockAcquireActionItem = new RBActionMenuItem(lockAcquireAction);
    lockReleaseActionItem = new RBActionMenuItem(lockReleaseAction);
    managePermissionsActionItem = new RBActionMenuItem(managePermissionsAction);
  } // initItems()

  /**
   * Initializes this menu's buttons.
   */
  protected void initButtons() {
    repRefreshListActionButton = new ConsoleActionButton(repRefreshListAction);
    repPropsActionButton = new ConsoleActionButton(repPropsAction);
    repDeleteActionButton = new ConsoleActionButton(repDeleteAction);
  }
}
