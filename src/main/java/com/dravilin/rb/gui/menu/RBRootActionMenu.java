package com.dravilin.rb.gui.menu;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.ConsoleFrame;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.control.RBPopupMenu;

import java.util.Set;

import javax.swing.JMenu;

/**
 * Provides context sensitive pull down menu for the
 * GUI.
 *
 */
public class RBRootActionMenu extends RBActionMenu {
  private static RBRootActionMenu _instance;

  /**
   * Hide the default c'tor.
   */
  private RBRootActionMenu() {
  }

  /**
   * Singleton
   * @return the shared instance
   */
  public static RBRootActionMenu getInstance() {
    // Lazy singleton with no synchronization. The init calls run in the same order as in the other
    // menus, even though most of them do nothing here.
    if (_instance == null) {
      _instance = new RBRootActionMenu();
      _instance.initActions();
      _instance.initItems();
      _instance.initButtons();
    }
    return _instance;
  }

  /**
   * Returns a pointer to the root popup menu.
   * @param tcon connection
   * @param minimalActions true implies only a minimal set of actions included
   * @return menu
   */
  protected RBPopupMenu getPopupMenuImpl(TsunamiConn tcon,
                                     Set<?> selectedItems, boolean minimalActions) {
    // The popup holds at most the shared all-tasks submenu, and nothing at all in minimal mode.
    menu.removeAll();
    if (!minimalActions) {
      RBAllTasksMenu allTasksMenu = RBAllTasksMenu.getInstance();
      allTasksMenu.setTCon(tcon);
      allTasksMenu.setEnabled(true);
      // The shared submenu may still have the blank icon set by another menu. It is cleared here
      // because at the root it is the only entry.
      allTasksMenu.setIcon(null);
      menu.add(allTasksMenu);
    }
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
    // The root owns no toolbar buttons, so the common toolbar is disabled rather than rebuilt.
    console.disableCommonToolBarItems();
  }

  /**
   * Updates the console's "Edit" & "Object" menus to reflect the
   * current selected item.
   * @param selectedItems objects selected by the user
   */
  protected void updateConsoleMenus(Set<?> selectedItems) {
    JMenu editMenu = RBMediator.getInstance().getConsoleFrame().getEditMenu();
    // Removes the selection-specific items other menus appended and adds none, leaving the Edit
    // menu with 5 items and the Object menu with 9.
    if (editMenu.getItemCount() == 6)
      editMenu.remove(5);
    JMenu objectMenu = RBMediator.getInstance().getConsoleFrame().getObjectMenu();
    if (objectMenu.getItemCount() == 10)
      objectMenu.remove(9);
  }

  /**
   * Update the menu action state based on the selected item.
   * @param tcon connection
   * @param selectedItems objects selected by the user
   */
  protected void updateActionStates(TsunamiConn tcon, Set<?> selectedItems) {
    // There are no own actions, so only the general menu state is refreshed.
    updateMenuActionState(tcon);
  } // updateActionStates()

  /**
   * Initializes this menu's actions
   */
  protected void initActions() {
  } // initActions()

  /**
   * Initializes this menu's items
   */
  protected void initItems() {
    // The popup must exist even with no items, because getPopupMenuImpl calls removeAll on it.
    menu = new RBPopupMenu();
  } // initItems()

  /**
   * Initializes this menu's buttons.
   */
  protected void initButtons() {
  }
}
