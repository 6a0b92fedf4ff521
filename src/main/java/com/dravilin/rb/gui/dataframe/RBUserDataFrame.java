/*
 * Shows every user returned by the connection as one table row and keeps those rows in step with
 * user events published through RBMediator. The constructor builds a nine-column model, sets the
 * widths and registers listeners, and each listener turns an event into a call to refresh,
 * addItem, removeItem or updateItem. Rows are found by matching user ids against the User carried
 * in the column 1 RBLabel, so every row must hold such a label there. The title's item count is
 * rebuilt from the table row count after each add or remove. Double-click and the delete key hand
 * users to the user properties and delete actions.
 */
package com.dravilin.rb.gui.dataframe;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.ConsoleFrame;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.RBTableModel;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBPopupMenu;
import com.dravilin.rb.gui.menu.RBUserActionMenu;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rb.gui.menu.menuaction.RBActionFactory;
import com.dravilin.rb.gui.menu.menuaction.RBActionListener;
import com.dravilin.rb.gui.menu.menuaction.security.UserDeleteAction;
import com.dravilin.rb.gui.menu.menuaction.security.UserPropertiesAction;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Lock;
import com.dravilin.rbservice.model.User;
import com.dravilin.util.Trace;

import java.awt.Component;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * For listing all the users
 */
public class RBUserDataFrame extends RBTabledDataFrame {
  public RBUserDataFrame(ConsoleFrame parent, TsunamiConn tcon) {
    super(parent, tcon);

    // Set the Title up
    this.setTitle("Users 0 item(s)");

    // Column classes line up with the data vector built in addItem: the exclusive lock, then the
    // icon label wrapping the User, then the display values.
    RBTableModel model = new RBTableModel(new Class[]{Lock.class, RBLabel.class,
      String.class, String.class, String.class, String.class,
      String.class, String.class, String.class});
    String[] columns = {"", "", "Username", "Type", "Created", "Last Modified",
      "Last Login", "Logins", "Active"};
    model.setColumnIdentifiers(columns);
    this.setTableModel(model);

    // Set the column width
    this.setFixedColumnWidth(0, 18);
    // Columns 0 and 1 hold only the lock and the icon label, so they use setFixedColumnWidth,
    // unlike the text columns that follow.
    this.setFixedColumnWidth(1, 18);
    this.setColumnWidth(2, 150); // Username
    this.setColumnWidth(3, 100); // Type
    this.setColumnWidth(4, 195); // Created
    this.setColumnWidth(5, 195); // Last Modified
    this.setColumnWidth(6, 195); // Last Login
    this.setColumnWidth(7, 90); // Logins
    this.setColumnWidth(8, 80); // Active

    // Initialize Actions
    this.initActions();
  }

  /**
   * Initialize the event listeners to be notified upon specific events
   */
  private void initActions() {
    // In the case users are refreshed
    RBActionListener<User> refreshListener = new RBActionListener<User>() {
      public void actionPerformed(RBActionEvent<User> event) {
        refresh();
      }
    };
    // Each listener is registered against tcon together with one command, and each one delegates
    // to a method of this frame.
    RBMediator.getInstance().registerActionListener(tcon,
      RBActionEvent.Command.USER_REFRESH_LIST, refreshListener);

    // In the case of Adding a new user
    RBActionListener<User> newListener = new RBActionListener<User>() {
      public void actionPerformed(RBActionEvent<User> event) {
        addItem(event.getSelectedItem());

        // Select the new row
        int lastRow = table.getRowCount() - 1;
        // addItem appends, so the new user is the last row; with 4 rows already shown, the added
        // user lands at index 4 and only that row becomes selected.
        table.setRowSelectionInterval(lastRow, lastRow);

        // Update the status bar
        setStatusMessage("User Added");
      }
    };
    RBMediator.getInstance().registerActionListener(tcon,
      RBActionEvent.Command.USER_NEW, newListener);

    // In the case of Removing a user
    RBActionListener<User> deleteListener = new RBActionListener<User>() {
      public void actionPerformed(RBActionEvent<User> event) {
        removeItem(event.getSelectedItem());
      }
    };
    RBMediator.getInstance().registerActionListener(tcon,
      RBActionEvent.Command.USER_DELETE, deleteListener);

    // In the case of User change
    RBActionListener<User> propertiesListener = new RBActionListener<User>() {
      public void actionPerformed(RBActionEvent<User> event) {
        updateItem(event.getSelectedItem());
        showDynamicToolBar();
      }
    };
    RBMediator.getInstance().registerActionListener(tcon,
      RBActionEvent.Command.USER_PROPERTIES, propertiesListener);

    // In the case for Object properties
    RBActionListener<User> objectPropertiesListener = new RBActionListener<User>() {
      public void actionPerformed(RBActionEvent<User> event) {
        // OBJECT_PROPERTIES is also handled by RBUserGroupDataFrame, so events whose object is not
        // a User are ignored here.
        if (event.getSelectedItem() instanceof User) {
          updateItem(event.getSelectedItem());
          showDynamicToolBar();
        }
      }
    };
    RBMediator.getInstance().registerActionListener(tcon,
      RBActionEvent.Command.OBJECT_PROPERTIES, objectPropertiesListener);

  }

  /**
   * The item argument is not used; showing the frame always reloads the whole list and then calls
   * resetHeaders.
   */
  public void show(Object item) {
    refresh();
    resetHeaders();
  }

  /**
   * Reloads all the users
   */
  public void refresh() {
    tableModel.removeAll();

    // The selection listener lsl is detached while rows are cleared and rebuilt, so it is not
    // notified of the selection changes this causes, and is reattached only after clearSelection.
    table.getSelectionModel().removeListSelectionListener(lsl);

    // Starts as an empty map, so when the fetch fails and no retry happens the loop below adds
    // nothing and the table stays empty.
    Map<Integer, User> users = new HashMap<Integer, User>();

    try {
      users = tcon.getUsers();
    } catch (AuthorizationException e) {
      RBException.handleAuthorizationException(e);
    } catch (ExpiredSessionException e) {
      // The handler decides whether to retry. The nested call rebuilds the table itself, and this
      // call then returns without doing so again.
      if (RBException.handleExpiredSessionException(e, tcon)) {
        // Retry the refresh request
        refresh();
        // Without this return the outer call would go on with the empty map and add lsl a second
        // time after the nested refresh had already reattached it.
        return;
      }
    } catch (UnexpectedException e) {
      RBException.handleGlobalError(e);
    }

    for (User user : users.values()) addItem(user);

    table.clearSelection();

    table.getSelectionModel().addListSelectionListener(lsl);

    table.repaint();
  }

  /**
   * Adds a user to the table.
   */
  public void addItem(Object item) {
    // The row values must stay in the same order as the column classes declared in the
    // constructor.
    User user = (User) item;
    Vector<Object> data = new Vector<Object>();
    // The label shows the user icon and carries the User itself, which removeItem and updateItem
    // read back from column 1 to match ids.
    RBLabel label = new RBLabel(RBResourceManager.getImageResource("user_single.gif"),
      user);
    data.add(user.getExclusiveLock());
    data.add(label);
    data.add(user.getName());
    data.add(this.getUserTypeDisplay(user.getUserType()));
    data.add(formatDate(user.getTimeCreated()));
    data.add(formatDate(user.getLastUpdated()));
    data.add(formatDate(user.getLastLoginTime()));
    data.add(user.getNumLogins());
    data.add(user.isActive() ? "Yes" : "No");
    tableModel.addRow(data);

    // Update the title
    this.setTitle("Users " + table.getRowCount() + " item(s)");
  }

  /**
   * Removes a user from the table.
   */
  public void removeItem(Object item) {
    User user = (User) item;

    // Linear search by id; only the first matching row is removed, and if no row matches nothing
    // changes except the cleared selection and the title.
    for (int i = 0; i < tableModel.getRowCount(); i++) {
      RBLabel label = (RBLabel) tableModel.getValueAt(i, 1);
      User tempUser = (User) label.getValue();
      if (tempUser.getId() == user.getId()) {
        tableModel.removeRow(i);
        break;
      }
    }

    table.clearSelection();

    // Update the title
    this.setTitle("Users " + table.getRowCount() + " item(s)");
  }

  /**
   * Updates an user in the table.
   */
  public void updateItem(Object item) {
    User user = (User) item;

    // Find the row of this user by doing a linear search!
    int updatedRow = -1;
    for (int i = 0; i < tableModel.getRowCount(); i++) {
      RBLabel label = (RBLabel) tableModel.getValueAt(i, 1);
      User tempUser = (User) label.getValue();
      if (tempUser.getId() == user.getId()) {
        updatedRow = i;
        break;
      }
    }
    // A user with no matching row is ignored; updateItem never inserts rows.
    if (updatedRow == -1) return;

    // Fetch out the row
    RBTableModel model = (RBTableModel) table.getModel();
    // Cells are written straight into the model's row vector instead of through setValueAt, which
    // is why the table is repainted at the end.
    Vector<Object> dataRow = model.getDataVector().elementAt(updatedRow);

    // Update the object in the label
    RBLabel label = (RBLabel) dataRow.elementAt(1);
    // Replacing the User in the label keeps the row's stored object current for later id lookups.
    label.setValue(user);

    // Update the data
    dataRow.setElementAt(user.getExclusiveLock(), 0);
    // Along with the lock cell, only Last Modified, Last Login and Active are rewritten; name,
    // type, created time and login count keep the values from addItem until the next refresh.
    dataRow.setElementAt(formatDate(user.getLastUpdated()), 5);
    dataRow.setElementAt(formatDate(user.getLastLoginTime()), 6);
    dataRow.setElementAt(user.isActive() ? "Yes" : "No", 8);

    table.repaint();
  }

  public void showPopupMenu(Object source, int x, int y) {
    RBPopupMenu menu = RBUserActionMenu.getInstance().getPopupMenu(tcon,
      this.getSelectedItems(), false);
    menu.show((Component) source, x, y);
  }

  public void showDynamicToolBar() {
    // Toolbar state is recalculated from the current selection, which is why the properties
    // listeners call this after updateItem.
    RBUserActionMenu.getInstance().updateConsoleToolBars(tcon,
      this.getSelectedItems());
  }

  /**
   * Launches into user properties when a row is double clicked
   */
  protected void doubleClick(Object object) {
    // Double-click takes the shared UserPropertiesAction from RBActionFactory and runs it for the
    // clicked User.
    UserPropertiesAction action = (UserPropertiesAction)
      RBActionFactory.getInstance().getAction(UserPropertiesAction.class);
    action.simulateActionPerformed(tcon, (User) object);
  }

  private String getUserTypeDisplay(String userType) {
    // Maps the one-letter type code to a label, so "S" gives "System"; because equals is called on
    // the literal, a null code falls to the last branch, which logs a warning and returns
    // "Unknown".
    if ("B".equals(userType)) return "Built-in";
    else if ("S".equals(userType)) return "System";
    else if ("U".equals(userType)) return "Standard";
    else {
      Trace.warn("Unknown user type: " + userType);
      return "Unknown";
    }
  }

  @Override
  protected void deleteKeyUsed() {
    // LinkedHashSet keeps the selected users in the order getSelectedItems returns them and holds
    // each one only once before the delete action runs.
    Set<User> users = new LinkedHashSet<User>();
    for (Object object : getSelectedItems()) users.add((User) object);
    UserDeleteAction action = (UserDeleteAction) RBActionFactory.getInstance().
      getAction(UserDeleteAction.class);
    action.simulateActionPerformed(tcon, users);
  }

  @Override
  protected int getMinResizeWidth() {
    return 450;
  }
}
