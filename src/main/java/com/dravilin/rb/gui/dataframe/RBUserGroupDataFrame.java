/*
 * Lists every user group returned by the connection as a six-column table and keeps the rows in
 * step with group events from RBMediator. The constructor builds the model and widths, then
 * registers listeners that route refresh, new, delete and properties events to refresh, addItem,
 * removeItem and updateItem. Each row's column 1 RBLabel holds the Group itself, and removal and
 * update find rows by comparing group ids against it. The title count is rebuilt from the table
 * row count whenever a row is added or removed, and double-click and the delete key hand groups to
 * the group properties and delete actions.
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
import com.dravilin.rb.gui.menu.RBUserGroupActionMenu;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rb.gui.menu.menuaction.RBActionFactory;
import com.dravilin.rb.gui.menu.menuaction.RBActionListener;
import com.dravilin.rb.gui.menu.menuaction.security.GroupDeleteAction;
import com.dravilin.rb.gui.menu.menuaction.security.GroupPropertiesAction;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Group;
import com.dravilin.rbservice.model.Lock;
import com.dravilin.util.Trace;

import java.awt.Component;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * For listing all the user groups
 */
public class RBUserGroupDataFrame extends RBTabledDataFrame {
  public RBUserGroupDataFrame(ConsoleFrame parent, TsunamiConn tcon) {
    super(parent, tcon);

    // Set the Title up
    this.setTitle("Groups 0 item(s)");

    // Six columns: the lock, the icon label holding the Group, then name, description, type and
    // active, in the same order addItem fills them.
    RBTableModel model = new RBTableModel(new Class[]{Lock.class, RBLabel.class,
      String.class, String.class, String.class, String.class});
    String[] columns = {"", "", "Name", "Description", "Type", "Active"};
    model.setColumnIdentifiers(columns);
    this.setTableModel(model);

    // Set the column width
    this.setFixedColumnWidth(0, 18);
    // Only columns 0 through 4 get widths here; the Active column keeps the table's default width.
    this.setFixedColumnWidth(1, 18);
    this.setColumnWidth(2, 100); // Name
    this.setColumnWidth(3, 250); // Description
    this.setColumnWidth(4, 100); // Type

    // Initialize Actions
    this.initActions();
  }

  /**
   * Initialize the event listeners to be notified upon specific events
   */
  private void initActions() {
    // In the case groups are refreshed
    RBActionListener<Group> refreshListener = new RBActionListener<Group>() {
      public void actionPerformed(RBActionEvent<Group> event) {
        refresh();
      }
    };
    // The refresh listener reloads every group from the server rather than patching rows one by
    // one.
    RBMediator.getInstance().registerActionListener(tcon,
      RBActionEvent.Command.GROUP_REFRESH_LIST, refreshListener);

    // In the case of Removing a group
    RBActionListener<Group> deleteListener = new RBActionListener<Group>() {
      public void actionPerformed(RBActionEvent<Group> event) {
        removeItem(event.getSelectedItem());
      }
    };
    RBMediator.getInstance().registerActionListener(tcon,
      RBActionEvent.Command.GROUP_DELETE, deleteListener);

    // In the case of Adding a new group
    RBActionListener<Group> newListener = new RBActionListener<Group>() {
      public void actionPerformed(RBActionEvent<Group> event) {
        addItem(event.getSelectedItem());

        // Select the new row
        int lastRow = table.getRowCount() - 1;
        // Relies on addItem appending: with 7 groups shown, the new one is row 7 and becomes the
        // only selected row.
        table.setRowSelectionInterval(lastRow, lastRow);

        // Update the status bar
        setStatusMessage("Group Added");
      }
    };
    RBMediator.getInstance().registerActionListener(tcon,
      RBActionEvent.Command.GROUP_NEW, newListener);

    // In the case of Group change
    RBActionListener<Group> propertiesListener = new RBActionListener<Group>() {
      public void actionPerformed(RBActionEvent<Group> event) {
        updateItem(event.getSelectedItem());
        showDynamicToolBar();
      }
    };
    RBMediator.getInstance().registerActionListener(tcon,
      RBActionEvent.Command.GROUP_PROPERTIES, propertiesListener);

    // In the case for Object properties
    RBActionListener<Group> objectPropertiesListener = new RBActionListener<Group>() {
      public void actionPerformed(RBActionEvent<Group> event) {
        // This OBJECT_PROPERTIES listener also receives events for other object types, such as the
        // users shown by RBUserDataFrame, so only Group objects update a row.
        if (event.getSelectedItem() instanceof Group) {
          updateItem(event.getSelectedItem());
          showDynamicToolBar();
        }
      }
    };
    RBMediator.getInstance().registerActionListener(tcon,
      RBActionEvent.Command.OBJECT_PROPERTIES, objectPropertiesListener);
  }

  /**
   * Ignores item: every show reloads all groups and resets the headers.
   */
  public void show(Object item) {
    refresh();
    resetHeaders();
  }

  /**
   * Reloads all the user groups
   */
  public void refresh() {
    tableModel.removeAll();
    // Detaching lsl before clearing and rebuilding keeps it from reacting to the intermediate
    // selection states; it is added back after clearSelection.
    table.getSelectionModel().removeListSelectionListener(lsl);
    // Empty default: if getUserGroups throws and no retry happens, the loop adds no rows and the
    // table stays empty.
    Map<Integer, Group> groups = new HashMap<Integer, Group>();

    try {
      groups = tcon.getUserGroups();
    } catch (AuthorizationException e) {
      RBException.handleAuthorizationException(e);
    } catch (ExpiredSessionException e) {
      // The handler decides whether to retry. The nested call rebuilds the table itself, and this
      // call then returns.
      if (RBException.handleExpiredSessionException(e, tcon)) {
        // Retry the refresh request
        refresh();
        // Without this return the outer call would continue with the empty map and register lsl
        // again after the nested refresh had already reattached it.
        return;
      }
    } catch (UnexpectedException e) {
      RBException.handleGlobalError(e);
    }

    // Rows appear in the map's iteration order, which for a HashMap follows no sort by id or name.
    for (Group group : groups.values()) addItem(group);

    table.clearSelection();

    table.getSelectionModel().addListSelectionListener(lsl);
    table.repaint();
  }

  /**
   * Adds a group to the table.
   */
  public void addItem(Object item) {
    Group group = (Group) item;
    Vector<Object> data = new Vector<Object>();
    // The label shows the group icon and stores the Group, which later id lookups read back from
    // column 1.
    RBLabel label = new RBLabel(RBResourceManager.getImageResource("user_group.gif"),
      group);
    data.add(group.getExclusiveLock());
    data.add(label);
    data.add(group.getName());
    data.add(group.getDescription());
    // The raw type code is shown through getUserGroupTypeDisplay, so an unrecognized code appears
    // as "Unknown".
    data.add(this.getUserGroupTypeDisplay(group.getGroupType()));
    data.add(group.isActive() ? "Yes" : "No");
    tableModel.addRow(data);

    // Update the title
    this.setTitle("Groups " + table.getRowCount() + " item(s)");
  }

  /**
   * Removes a group from the table.
   */
  public void removeItem(Object item) {
    Group group = (Group) item;

    // Linear search by id; the first match is removed and the loop stops, while a group with no
    // row changes nothing but the selection and the title.
    for (int i = 0; i < tableModel.getRowCount(); i++) {
      RBLabel label = (RBLabel) tableModel.getValueAt(i, 1);
      Group tempGroup = (Group) label.getValue();
      if (tempGroup.getId() == group.getId()) {
        tableModel.removeRow(i);
        break;
      }
    }

    table.clearSelection();

    // Update the title
    this.setTitle("Groups " + table.getRowCount() + " item(s)");
  }


  /**
   * Updates an group in the table.
   */
  public void updateItem(Object item) {
    Group group = (Group) item;

    // Find the row of this group by doing a linear search!
    int updatedRow = -1;
    for (int i = 0; i < tableModel.getRowCount(); i++) {
      RBLabel label = (RBLabel) tableModel.getValueAt(i, 1);
      Group tempGroup = (Group) label.getValue();
      if (tempGroup.getId() == group.getId()) {
        updatedRow = i;
        break;
      }
    }
    // Groups with no matching row are ignored; updateItem never inserts rows.
    if (updatedRow == -1) return;

    // Fetch out the row
    RBTableModel model = (RBTableModel) table.getModel();
    // The row vector is edited in place rather than through setValueAt, so the repaint at the end
    // is what redraws the new values.
    Vector<Object> dataRow = model.getDataVector().elementAt(updatedRow);

    // Update the object in the label
    RBLabel label = (RBLabel) dataRow.elementAt(1);
    label.setValue(group);

    // Update the data
    dataRow.setElementAt(group.getExclusiveLock(), 0);
    // Name, description and active are refreshed along with the lock; the Type cell keeps the
    // value addItem set.
    dataRow.setElementAt(group.getName(), 2);
    dataRow.setElementAt(group.getDescription(), 3);
    dataRow.setElementAt(group.isActive() ? "Yes" : "No", 5);

    table.repaint();
  }

  public void showPopupMenu(Object source, int x, int y) {
    RBPopupMenu menu = RBUserGroupActionMenu.getInstance().getPopupMenu(tcon,
      this.getSelectedItems(), false);
    menu.show((Component) source, x, y);
  }

  public void showDynamicToolBar() {
    // Recomputes the console toolbars from the current selection, so the actions offered match the
    // groups now selected.
    RBUserGroupActionMenu.getInstance().updateConsoleToolBars(tcon,
      this.getSelectedItems());
  }

  /**
   * Launches into group properties when a row is double clicked
   */
  protected void doubleClick(Object object) {
    // The properties action comes from the shared RBActionFactory and is run for the
    // double-clicked Group.
    GroupPropertiesAction action = (GroupPropertiesAction)
      RBActionFactory.getInstance().getAction(GroupPropertiesAction.class);
    action.simulateActionPerformed(tcon, (Group) object);
  }

  private String getUserGroupTypeDisplay(String groupType) {
    // Maps group type codes, so "E" gives "Everyone"; because equals is called on the literal, a
    // null code reaches the last branch, which logs a warning and returns "Unknown".
    if ("A".equals(groupType)) return "Admin";
    else if ("S".equals(groupType)) return "System";
    else if ("U".equals(groupType)) return "Standard";
    else if ("E".equals(groupType)) return "Everyone";
    else {
      Trace.warn("Unknown group type: " + groupType);
      return "Unknown";
    }
  }

  @Override
  protected void deleteKeyUsed() {
    // Selected groups are gathered in the order getSelectedItems returns them into a
    // LinkedHashSet, so each group is passed to the delete action only once.
    Set<Group> groups = new LinkedHashSet<Group>();
    for (Object object : getSelectedItems()) groups.add((Group) object);
    GroupDeleteAction action = (GroupDeleteAction) RBActionFactory.getInstance().
      getAction(GroupDeleteAction.class);
    action.simulateActionPerformed(tcon, groups);
  }

  @Override
  protected int getMinResizeWidth() {
    return 360;
  }
}
