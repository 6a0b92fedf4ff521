/*
 * Lists every operation known to the connection as a table row with a category icon, the operation
 * name and a permission toggle, for either a user or a group depending on which public constructor
 * is used. loadDefaults fetches the operations through tcon and the owner's permission set, and
 * loadTable adds the rows. processInput reads the toggles back and replaces the owner's whole
 * permission set with only the allow and deny entries. Clicks on the table go to
 * OperationsToggleListener, which is handed the table, and both it and the legend are built for
 * user or group mode.
 */
package com.dravilin.rb.gui.security;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBHeaderListener;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.RBSortButtonRenderer;
import com.dravilin.rb.gui.RBTableCellRenderer;
import com.dravilin.rb.gui.RBTableModel;
import com.dravilin.rb.gui.control.ObjectDialog;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Group;
import com.dravilin.rbservice.model.Operation;
import com.dravilin.rbservice.model.OperationPermission;
import com.dravilin.rbservice.model.User;
import com.dravilin.util.Trace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class PropertiesTabOperations extends PropertiesTab {
    // Fields
    private ObjectDialog parent;
    /**
     * Column 0 holds an RBLabel whose value is the Operation, column 1 the operation name, and
     * column 2 the PermissionToggle; processInput reads columns 0 and 2 back by index.
     */
    private JTable operationsTable;
    private OperationsToggleListener listener;
    private LegendPane legendPane;

    public PropertiesTabOperations(com.dravilin.rb.gui.control.ObjectDialog parent, TsunamiConn tcon, User user) {
        this(parent, tcon, user, null, PropertiesTab.MODE_USER);
    }

    public PropertiesTabOperations(com.dravilin.rb.gui.control.ObjectDialog parent, TsunamiConn tcon, Group group) {
        this(parent, tcon, null, group, PropertiesTab.MODE_GROUP);
    }

    /**
     * Mode is fixed here and never changes; setUser and setGroup only swap the object that
     * loadDefaults and processInput read.
     */
    private PropertiesTabOperations(com.dravilin.rb.gui.control.ObjectDialog parent, TsunamiConn tcon, User user, Group group,
            int mode) {
        super(parent);
        // Stores the dialog in this class's own ObjectDialog-typed field as well as in the
        // inherited one, so both refer to the same dialog.
        this.parent = parent;
        this.tcon = tcon;
        this.user = user;
        this.group = group;
        this.mode = mode;

        // The true flag marks user mode for both the legend and the toggle listener, and false
        // marks group mode.
        if (mode == PropertiesTab.MODE_USER) {
            legendPane = new LegendPane(true);
            listener = new OperationsToggleListener(parent, true);
        } else {
            legendPane = new LegendPane(false);
            listener = new OperationsToggleListener(parent, false);
        }

        setLayout(new BorderLayout());

        String[] columns = { "", "Operation", "Allow" };
        RBTableModel model = new RBTableModel(new Class[] { JLabel.class, String.class, PermissionToggle.class });
        model.setColumnIdentifiers(columns);
        // Only column 2, the toggle, is editable in the model; per-row enabling in loadTable
        // narrows this further.
        model.allowEdit(2);

        operationsTable = new JTable(model);
        operationsTable.getTableHeader().setReorderingAllowed(false);
        listener.setTable(operationsTable);

        RBSortButtonRenderer renderer = new RBSortButtonRenderer();

        TableColumnModel columnModel = operationsTable.getColumnModel();
        TableColumn tableColumn = null;

        // Column 0 is fixed at 20 px for the icon and column 2 at 60 px for the toggle; column 1
        // takes the remaining width.
        for (int i = 0; i < operationsTable.getColumnCount(); i++) {
            tableColumn = columnModel.getColumn(i);
            tableColumn.setHeaderRenderer(renderer);
            if (i == 2) {
                tableColumn.setMaxWidth(60);
                tableColumn.setMinWidth(60);
                tableColumn.setPreferredWidth(60);
            } else if (i == 0) {
                tableColumn.setMaxWidth(20);
                tableColumn.setMinWidth(20);
                tableColumn.setPreferredWidth(20);
            }
        }

        RBTableCellRenderer tcr = new RBTableCellRenderer(true);

        DefaultListSelectionModel lsm = new DefaultListSelectionModel();
        lsm.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        operationsTable.setSelectionModel(lsm);
        operationsTable.addMouseListener(listener);
        // The same renderer draws both the icon labels and the toggles.
        operationsTable.setDefaultRenderer(JLabel.class, tcr);
        operationsTable.setDefaultRenderer(PermissionToggle.class, tcr);
        operationsTable.setShowGrid(true);
        operationsTable.getTableHeader().addMouseListener(
                new RBHeaderListener(operationsTable.getTableHeader(), renderer));

        JScrollPane sp = new JScrollPane(operationsTable);
        sp.getViewport().setBackground(Color.WHITE);
        sp.setBackground(Color.WHITE);
        sp.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        add(new JLabel("Allowed Operations:"), BorderLayout.NORTH);
        add(sp, BorderLayout.CENTER);
        add(legendPane, BorderLayout.SOUTH);
    }

    /**
     * Adds one row per entry in the map's value iteration order. The toggle comes from the first
     * branch that matches: a null set gives imply, a user not of type "U" or a group of type "A"
     * gets allow, and otherwise the matching permission decides.
     */
    private void loadTable(Map<Integer, Operation> operations, Set<OperationPermission> opPermissions) {
        // Load all operations from the operations list
        RBTableModel model = (RBTableModel) operationsTable.getModel();
        Vector<Object> data = null;
        PermissionToggle permissionToggle = null;
        for (Operation operation : operations.values()) {
            data = new Vector<Object>();
            data.add(this.getCategoryLabel(operation));
            data.add(operation.getName());

            // When true, the row's toggle cell is disabled so the forced allow cannot be changed.
            boolean inheritAllow = false;

            // This test comes first, so with a null set even a non-"U" user or an "A" group gets
            // imply and an editable cell.
            if (opPermissions == null) {
                // No permissions are defined yet
                permissionToggle = new PermissionToggle(PermissionToggle.SETTING_IMPLY);
            } else if (mode == PropertiesTab.MODE_USER && !user.getUserType().equals("U")) {
                // Users not of type "U" are allowed every operation, not editable
                permissionToggle = new PermissionToggle(PermissionToggle.SETTING_ALLOW);
                inheritAllow = true;
            } else if (mode == PropertiesTab.MODE_GROUP && group.getGroupType().equals("A")) {
                // Groups of type "A" are allowed every operation, not editable
                permissionToggle = new PermissionToggle(PermissionToggle.SETTING_ALLOW);
                inheritAllow = true;
            } else {
                // If there are OperationPermissions, find out what the
                // operation permission for the current operation is
                boolean foundMatchingOperation = false;
                
                // The loop does not stop at the first match, so if several permissions share this
                // operation code, the last one in the set's iteration order sets the toggle.
                for (OperationPermission opPermission : opPermissions) {
                    if (opPermission.getOperation().getOperationCode().equals(operation.getOperationCode())) {
                        // Permission type "A" maps to allow and "D" to deny, and any other value
                        // maps to imply; for example, a permission typed "D" for this code shows
                        // deny.
                        if (opPermission.getPermissionType().equals("A")) {
                            permissionToggle = new PermissionToggle(PermissionToggle.SETTING_ALLOW);
                        } else if (opPermission.getPermissionType().equals("D")) {
                            permissionToggle = new PermissionToggle(PermissionToggle.SETTING_DENY);
                        } else {
                            permissionToggle = new PermissionToggle(PermissionToggle.SETTING_IMPLY);
                        }
                        foundMatchingOperation = true;
                    }
                }
                // An operation with no stored permission shows imply.
                if (!foundMatchingOperation) {
                    permissionToggle = new PermissionToggle(PermissionToggle.SETTING_IMPLY);
                }
            }

            data.add(permissionToggle);

            // The count is read before addRow, so it is the index the new row will get; with 3
            // rows already present, the cell state is set for row 3.
            int row = model.getRowCount();
            if (inheritAllow) {
                model.setCellEnabled(row, 2, false);
            } else {
                model.setCellEnabled(row, 2, true);
            }

            model.addRow(data);
        }
    }

    /**
     * Any other category, including null, logs a warning and gets a label without an icon.
     */
    protected RBLabel getCategoryLabel(Operation operation) {
        String category = operation.getCategory();

        // Putting the literal first means a null category simply fails each test and falls through
        // to the plain label.
        if ("USER".equals(category)) {
            return new RBLabel("", RBResourceManager.getImageResource("user_single.gif"), operation);
        }
        if ("GROUP".equals(category)) {
            return new RBLabel("", RBResourceManager.getImageResource("user_group.gif"), operation);
        }
        if ("DS".equals(category)) {
            return new RBLabel("", RBResourceManager.getImageResource("datasource_db_plain.gif"), operation);
        }
        if ("RULE".equals(category)) {
            return new RBLabel("", RBResourceManager.getImageResource("rule.gif"), operation);
        }
        if ("PROJECT".equals(category)) {
            return new RBLabel("", RBResourceManager.getImageResource("project.gif"), operation);
        }
        if ("USERFUNC".equals(category)) {
            return new RBLabel("", RBResourceManager.getImageResource("function.gif"), operation);
        }
        if ("DIAGRAM".equals(category)) {
            return new RBLabel("", RBResourceManager.getImageResource("diagram.gif"), operation);
        }
        if ("REPORT".equals(category)) {
            return new RBLabel("", RBResourceManager.getImageResource("report.gif"), operation);
        }
        if ("BLOCK".equals(category)) {
            return new RBLabel("", RBResourceManager.getImageResource("block.gif"), operation);
        }
        if ("LOG".equals(category)) {
            return new RBLabel("", RBResourceManager.getImageResource("log.gif"), operation);
        }
        if ("SERVERPROP".equals(category)) {
            return new RBLabel("", RBResourceManager.getImageResource("host_plain.gif"), operation);
        }

        Trace.warn("Unknown category: " + category);
        return new RBLabel("", operation);
    }

    /**
     * Changes which user processInput writes to, but the rows already loaded are not rebuilt.
     */
    public void setUser(User user) {
        this.user = user;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    // Implement PropertiesTab methods
    void loadDefaults() throws AuthorizationException, ExpiredSessionException, UnexpectedException {
        // Fetched from the connection on each call; authorization, session and unexpected failures
        // propagate to the caller.
        Map<Integer, Operation> operations = tcon.getOperations();

        // With neither a user nor a group, every row shows imply and stays editable.
        if (user == null && group == null) {
            // Nothing to edit yet, load the table without permissions
            loadTable(operations, null);
        } else {
            Set<OperationPermission> opPermissions = null;

            // The mode decides whose permissions are loaded, so in user mode the user must be set,
            // and in group mode the group must be set.
            if (mode == PropertiesTab.MODE_USER) {
                opPermissions = user.getOpPermissions();
            } else {
                opPermissions = group.getOpPermissions();
            }

            // Load the operations table toggles
            loadTable(operations, opPermissions);
        }
    }

    /**
     * Builds a fresh set and replaces the owner's set with it; for example, three rows set to
     * allow, deny and imply produce a set of two permissions.
     */
    void processInput() {
        RBTableModel model = (RBTableModel) operationsTable.getModel();
        Set<OperationPermission> opPermissions = new HashSet<OperationPermission>();

        for (int i = 0; i < model.getRowCount(); i++) {
            // The label's value is the Operation that getCategoryLabel attached to it, which
            // avoids looking the operation up by name.
            RBLabel label = (RBLabel) model.getValueAt(i, 0);

            Operation operation = (Operation) label.getValue();
            PermissionToggle toggle = (PermissionToggle) model.getValueAt(i, 2);
            // Allowed and denied operations are stored as OperationPermissions;
            // others are left out of the set

            OperationPermission opPermission = null;

            if (toggle.isAllow()) {
                opPermission = OperationPermission.createAllowPermission(operation);
            } else if (toggle.isDeny()) {
                opPermission = OperationPermission.createDenyPermission(operation);
            }

            if (opPermission != null) {
                opPermissions.add(opPermission);
            }
        }

        // Whichever of user or group matches the mode must be non-null here, or the set cannot be
        // stored.
        if (mode == PropertiesTab.MODE_USER) {
            user.setOpPermissions(opPermissions);
        } else {
            group.setOpPermissions(opPermissions);
        }
    }

    // Implement PropertiesTab methods
    boolean validateInput() {
        // Always returns true, so any combination of toggles is accepted.
        boolean valid = true;

        // No validation currently necessary
        return valid;
    }
}
