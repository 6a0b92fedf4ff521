package com.dravilin.rb.gui.menu;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.ConsoleFrame;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.RBActionMenuItem;
import com.dravilin.rb.gui.control.RBPopupMenu;
import com.dravilin.rb.gui.menu.menuaction.ConsoleActionButton;
import com.dravilin.rb.gui.menu.menuaction.project.ProjectDeleteAction;
import com.dravilin.rb.gui.menu.menuaction.project.ProjectPropertiesAction;
import com.dravilin.rb.gui.menu.menuaction.project.ProjectRefreshListAction;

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
public class RBProjectGroupActionMenu extends RBActionMenu {
  private static RBProjectGroupActionMenu _instance;
  // Actions
  private ProjectRefreshListAction projectGroupRefreshListAction;
  private ProjectPropertiesAction projPropsAction;
  private ProjectDeleteAction projDeleteAction;
  // Menu items
  private JMenuItem projectGroupRefreshListActionItem;
  private JMenuItem projPropsActionItem;
  private JMenuItem projDeleteActionItem;
  // Buttons
  private JButton projectGroupRefreshListActionButton;
  private JButton projPropsActionButton;
  private JButton projDeleteActionButton;

  /**
   * Hide the default c'tor.
   */
  private RBProjectGroupActionMenu() {
  }

  /**
   * Singleton
   * @return the shared instance
   */
  public static RBProjectGroupActionMenu getInstance() {
    // Lazy singleton with no synchronization, so it must first be called from one thread. Actions
    // must be set up before items and buttons, because those wrap the action fields and would
    // otherwise wrap null.
    if (_instance == null) {
      _instance = new RBProjectGroupActionMenu();
      _instance.initActions();
      _instance.initItems();
      _instance.initButtons();
    }
    return _instance;
  }

  /**
   * Returns a pointer to the project popup menu.
   * @param tcon connection
   * @param minimalActions true implies only a minimal set of actions included
   * @return menu
   */
  protected RBPopupMenu getPopupMenuImpl(TsunamiConn tcon,
                                     Set<?> selectedItems, boolean minimalActions) {
    // The same popup is reused on every call, so old entries are cleared first to stop them piling
    // up. With minimalActions the popup comes back empty.
    menu.removeAll();
    if (!minimalActions) {
      menu.add(projectGroupRefreshListActionItem);
      // RBAllTasksMenu is one shared instance, so its connection, enabled state and icon are reset
      // on each call. Another menu may have changed them.
      RBAllTasksMenu allTasksMenu = RBAllTasksMenu.getInstance();
      allTasksMenu.setTCon(tcon);
      allTasksMenu.setEnabled(true);
      allTasksMenu.setIcon(RBResourceManager.getImageResource("blankIcon.gif"));
      menu.addSeparator();
      menu.add(allTasksMenu);
    }
    // The children changed, so Swing must lay out and repaint the popup again.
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
    // The toolbar is shared by all menus. It is emptied and refilled in the order refresh, delete,
    // properties.
    commonToolBar.removeAll();
    commonToolBar.add(projectGroupRefreshListActionButton);
    commonToolBar.add(projDeleteActionButton);
    commonToolBar.add(projPropsActionButton);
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
    // Six Edit items or ten Object items means another menu appended a selection-specific item.
    // The last one is dropped, and this menu adds no replacement.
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
    // Only the general refresh runs here. No action is enabled or disabled based on the selection.
    updateActions(selectedItems, tcon);
    updateMenuActionState(tcon);
  } // updateActionStates()

  /**
   * Initializes this menu's actions
   */
  protected void initActions() {
    projectGroupRefreshListAction = (ProjectRefreshListAction) getAction(ProjectRefreshListAction.class);
    projPropsAction = (ProjectPropertiesAction) getAction(ProjectPropertiesAction.class);
    projDeleteAction = (ProjectDeleteAction) getAction((ProjectDeleteAction.class));
  } // initActions()

  /**
   * Initializes this menu's items
   */
  protected void initItems() {
    // The popup is created here, so getPopupMenuImpl assumes initItems has already run.
    menu = new RBPopupMenu();
    projectGroupRefreshListActionItem = new RBActionMenuItem(projectGroupRefreshListAction);
    projPropsActionItem = new RBActionMenuItem(projPropsAction);
    projDeleteActionItem = new RBActionMenuItem(projDeleteAction);
  } // initItems()

  /**
   * Initializes this menu's buttons.
   */
  protected void initButtons() {
    projectGroupRefreshListActionButton = new ConsoleActionButton(projectGroupRefreshListAction);
    projPropsActionButton = new ConsoleActionButton(projPropsAction);
    projDeleteActionButton = new ConsoleActionButton(projDeleteAction);
  }
}
