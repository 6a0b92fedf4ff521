/*
 * Shows one row per datasource, project, rule, report and user function with Read and Write
 * toggles for a single user or group, and writes the edited toggles back into those objects'
 * permission sets. loadDefaults fetches the object maps through the connection and, in group mode
 * only, fills the table at once. loadTable builds each row and asks addPermissions for the row's
 * two toggles and which of them are locked. The table's clicks go to the PermissionToggleListener.
 * processInput later turns each row's toggles into "A", "D" or "I" on the matching permission
 * entry, creating an entry where needed, and records every row's object in objectsToUpdate.
 */
package com.dravilin.rb.gui.security;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBHeaderListener;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.RBSortButtonRenderer;
import com.dravilin.rb.gui.RBTableCellRenderer;
import com.dravilin.rb.gui.RBTableModel;
import com.dravilin.rb.gui.RendererHelper;
import com.dravilin.rb.gui.control.ObjectDialog;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.Group;
import com.dravilin.rbservice.model.Permission;
import com.dravilin.rbservice.model.Permissionable;
import com.dravilin.rbservice.model.PrimaryObject;
import com.dravilin.rbservice.model.Project;
import com.dravilin.rbservice.model.RBObject;
import com.dravilin.rbservice.model.Report;
import com.dravilin.rbservice.model.Rule;
import com.dravilin.rbservice.model.User;
import com.dravilin.rbservice.model.UserFunction;
import com.dravilin.rbservice.model.diagram.Diagram;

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

public class PropertiesTabPermissions extends PropertiesTab {

	/**
	 * Holds the objects whose rows processInput has gone through. Every row's object is added,
	 * whether or not its toggles changed, and getObjectsToUpdate hands out this set.
	 */
	private Set<RBObject> objectsToUpdate;
	/**
	 * Kept as ObjectDialog, but in user mode addPermissions casts it to UserDialog to read its
	 * group IDs, so a user-mode tab needs a UserDialog parent.
	 */
	private ObjectDialog parent;
	private JTable permissionsTable;
	/**
	 * Is given the table in the constructor and is registered as its mouse listener. Its flag is
	 * true in user mode and false in group mode, matching the legend.
	 */
	private PermissionToggleListener listener;
	private LegendPane legendPane;

	/**
	 * Filled by loadDefaults and read only by loadTable, which uses the values and ignores the
	 * Integer keys. loadTable fails with a NullPointerException while these are still null.
	 */
	private Map<Integer, Datasource> datasources;
	private Map<Integer, Rule> rules;
	private Map<Integer, Project> projects;
	private Map<Integer, Report> reports;
	private Map<Integer, UserFunction> functions;
	private Map<Integer, Diagram> diagrams;

	public PropertiesTabPermissions(ObjectDialog parent, TsunamiConn tcon, User user) {
		// With a null user, addPermissions takes its first branch, where every cell starts at
		// imply.
		this(parent, tcon, user, null, PropertiesTab.MODE_USER);
	}

	public PropertiesTabPermissions(ObjectDialog parent, TsunamiConn tcon, Group group) {
		this(parent, tcon, null, group, PropertiesTab.MODE_GROUP);
	}

	// MODE_USER edits a user's permissions, MODE_GROUP a group's
	private PropertiesTabPermissions(ObjectDialog parent, TsunamiConn tcon, User user, Group group, int mode) {
		super(parent);
		objectsToUpdate = new HashSet<>();
		this.parent = parent;
		this.tcon = tcon;
		this.user = user;
		this.group = group;
		this.mode = mode;

		if (mode == PropertiesTab.MODE_USER) {
			legendPane = new LegendPane(true);
			listener = new PermissionToggleListener(parent, true);
		} else {
			legendPane = new LegendPane(false);
			listener = new PermissionToggleListener(parent, false);
		}

		setLayout(new BorderLayout());
		// Column 0 holds an icon label whose value is the object itself, column 1 a tooltip label
		// for the object, and columns 2 and 3 the read and write toggles. addPermissions and
		// processInput address cells by these indexes.
		String[] columns = { "", "Object", "Read", "Write" };
		// The column classes choose the renderer. JLabel and PermissionToggle are both mapped to
		// the same RBTableCellRenderer further down.
		RBTableModel model = new RBTableModel(new Class[] { JLabel.class, JLabel.class, PermissionToggle.class, PermissionToggle.class });
		model.setColumnIdentifiers(columns);
		permissionsTable = new JTable(model);
		permissionsTable.getTableHeader().setReorderingAllowed(false);
		listener.setPermissionsTable(permissionsTable);
		RBSortButtonRenderer renderer = new RBSortButtonRenderer();
		TableColumnModel columnModel = permissionsTable.getColumnModel();
		// Min, max and preferred widths are set alike, so columns 2 and 3 are pinned at 60 pixels
		// and column 0 at 20, and only the Object column takes the remaining width.
		for (int index = 0; index < permissionsTable.getColumnCount(); index++) {
			TableColumn tableColumn = columnModel.getColumn(index);
			tableColumn.setHeaderRenderer(renderer);
			if (index == 2 || index == 3) {
				tableColumn.setMaxWidth(60);
				tableColumn.setMinWidth(60);
				tableColumn.setPreferredWidth(60);
			} else if (index == 0) {
				tableColumn.setMaxWidth(20);
				tableColumn.setMinWidth(20);
				tableColumn.setPreferredWidth(20);
			}
		}

		DefaultListSelectionModel lsm = new DefaultListSelectionModel();
		lsm.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		RBTableCellRenderer tcr = new RBTableCellRenderer(true);

		permissionsTable.setSelectionModel(lsm);
		permissionsTable.addMouseListener(listener);
		permissionsTable.setDefaultRenderer(JLabel.class, tcr);
		permissionsTable.setDefaultRenderer(PermissionToggle.class, tcr);
		permissionsTable.setShowGrid(true);
		permissionsTable.getTableHeader().addMouseListener(new RBHeaderListener(permissionsTable.getTableHeader(), renderer));
		JScrollPane sp = new JScrollPane(permissionsTable);
		sp.getViewport().setBackground(Color.WHITE);
		sp.setBackground(Color.WHITE);
		sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

		add(new JLabel("Object Permissions:"), BorderLayout.NORTH);
		add(sp, BorderLayout.CENTER);
		add(legendPane, BorderLayout.SOUTH);
	}

	/**
	 * Clears the model and rebuilds it in a fixed order: datasources, projects, rules, reports,
	 * then functions, each kind in its map's iteration order. Each row starts as an icon label
	 * plus a tooltip label, and addPermissions appends the two toggles before the row is added.
	 * loadDefaults must already have filled the maps.
	 */
	public void loadTable() {
		RBTableModel model = (RBTableModel) permissionsTable.getModel();
		model.removeAll();
		Vector<Object> data = null;
		PermissionToggle permissionToggle = null;

		for (Datasource datasource : datasources.values()) {
			data = new Vector<>();
			// Only datasources take their icon from their type; the other kinds use one fixed
			// image per kind. The object passed as the label's value is what processInput reads
			// back from column 0.
			RBLabel label = new RBLabel("", RendererHelper.getDatabaseTypeIcon(datasource.getDatasourceType()), datasource);
			data.add(label);
			data.add(RendererHelper.getRBObjectTooltipLabel(datasource, false));
			Set<Permission> permissions = datasource.getPermissions();
			addPermissions(data, permissions, datasource);
			model.addRow(data);
		}

		for (Project project : projects.values()) {
			data = new Vector<>();
			RBLabel label = new RBLabel("", RBResourceManager.getImageResource("project.gif"), project);
			data.add(label);
			data.add(RendererHelper.getRBObjectTooltipLabel(project, false));
			Set<Permission> permissions = project.getPermissions();
			addPermissions(data, permissions, project);
			model.addRow(data);
		}

		for (Rule rule : rules.values()) {
			data = new Vector<>();
			RBLabel label = new RBLabel("", RBResourceManager.getImageResource("rule.gif"), rule);
			data.add(label);
			data.add(RendererHelper.getRBObjectTooltipLabel(rule, false));
			Set<Permission> permissions = rule.getPermissions();
			addPermissions(data, permissions, rule);
			model.addRow(data);
		}

		for (Report report : reports.values()) {
			data = new Vector<>();
			RBLabel label = new RBLabel("", RBResourceManager.getImageResource("report.gif"), report);
			data.add(label);
			data.add(RendererHelper.getRBObjectTooltipLabel(report, false));
			Set<Permission> permissions = report.getPermissions();
			addPermissions(data, permissions, report);
			model.addRow(data);
		}

		for (UserFunction function : functions.values()) {
			data = new Vector<>();
			RBLabel label = new RBLabel("", RBResourceManager.getImageResource("function.gif"), function);
			data.add(label);
			data.add(RendererHelper.getRBObjectTooltipLabel(function, false));
			Set<Permission> permissions = function.getPermissions();
			addPermissions(data, permissions, function);
			model.addRow(data);
		}
	}
	

	/**
	 * Appends the read and write toggles to the row and sets whether each cell is enabled. It must
	 * run before model.addRow, because the row index is taken as the current row count. The code
	 * maps "A" to allow, "D" to deny and anything else to imply.
	 */
	private void addPermissions(Vector<Object> data, Set<Permission> permissions, PrimaryObject object) {
		boolean foundPermission = false;
		PermissionToggle permissionToggle = null;
		boolean disableRead = false;
		boolean disableWrite = false;

		// With no user or group set, both cells start at imply. In user mode, a "D" from any group in
		// the dialog's group list forces that cell to deny and locks it.
		if (user == null && group == null) {
			permissionToggle = new PermissionToggle(PermissionToggle.SETTING_IMPLY);
			data.add(permissionToggle);
			data.add(permissionToggle);
			if (mode == PropertiesTab.MODE_USER) {
				Set<Integer> groupIDs = ((UserDialog) parent).getGroupIDs();
				for (Permission permission : permissions) {
					// Entries assigned to users are skipped, and every other assignee is cast to
					// Group.
					if (permission.getAssignee() instanceof User) {
						continue;
					}
					Group tempGroup = (Group) permission.getAssignee();
					if (groupIDs.contains(tempGroup.getId())) {
						if (permission.getReadPermission().equals("D")) {
							disableRead = true;
						}
						if (permission.getWritePermission().equals("D")) {
							disableWrite = true;
						}
					}
				}

				// A single shared deny toggle replaces whichever cells a group denies, and the
				// other cells keep the imply toggle and stay enabled. Example: a listed group with
				// read "D" and write "A" gives a locked deny read cell and an editable imply write
				// cell.
				permissionToggle = new PermissionToggle(PermissionToggle.SETTING_DENY);
				RBTableModel model = (RBTableModel) permissionsTable.getModel();
				int row = permissionsTable.getRowCount();
				if (disableRead) {
					data.set(2, permissionToggle);
					model.setCellEnabled(row, 2, false);
				} else {
					model.setCellEnabled(row, 2, true);
				}
				
				if (disableWrite) {
					data.set(3, permissionToggle);
					model.setCellEnabled(row, 3, false);
				} else {
					model.setCellEnabled(row, 3, true);
				}
			}
		} else {
			// A user whose type is not "U", the object's owner, or a group of type "A" gets both
			// cells shown as allow and locked, and the permission set is not scanned.
			boolean inheritAllow = false;
			if (mode == PropertiesTab.MODE_USER && !user.getUserType().equals("U")) {
				inheritAllow = true;
			} else if (mode == PropertiesTab.MODE_USER && object.getOwner().getId() == user.getId()) {
				inheritAllow = true;
			} else if (mode == PropertiesTab.MODE_GROUP && group.getGroupType().equals("A")) {
				inheritAllow = true;
			}

			if (!inheritAllow) {
				for (Permission permission : permissions) {
					// In user mode, group entries only collect denies; the user's own entry is
					// matched by ID in the final branch.
					if (mode == PropertiesTab.MODE_USER && !(permission.getAssignee() instanceof User)) {
						// Any assignee that is not a User is cast to Group here, so the cast
						// throws for any other assignee type.
						Group tempGroup = (Group) permission.getAssignee();
						// Read from the UserDialog parent again for every group entry.
						Set<Integer> groupIDs = ((UserDialog) parent).getGroupIDs();
						if (groupIDs.contains(tempGroup.getId())) {
							if (permission.getReadPermission().equals("D")) {
								disableRead = true;
							}
							if (permission.getWritePermission().equals("D")) {
								disableWrite = true;
							}
						}
					} else if (mode == PropertiesTab.MODE_GROUP && !(permission.getAssignee() instanceof Group)) {
						continue;
					} else {
						// At this point the assignee is a User in user mode or a Group in group
						// mode. Only the entry whose ID equals the edited user's or group's ID
						// supplies the toggles.
						int ID = 0;
						int tempID = 0;
						if (mode == PropertiesTab.MODE_USER) {
							User tempUser = (User) permission.getAssignee();
							ID = user.getId();
							tempID = tempUser.getId();
						} else {
							Group tempGroup = (Group) permission.getAssignee();
							ID = group.getId();
							tempID = tempGroup.getId();
						}

						if (ID != tempID) {
							continue;
						} else {
							// The toggles land at indexes 2 and 3 because the row already holds
							// the two labels.
							if (permission.getReadPermission().equals("A")) {
								permissionToggle = new PermissionToggle(PermissionToggle.SETTING_ALLOW);
							} else if (permission.getReadPermission().equals("D")) {
								permissionToggle = new PermissionToggle(PermissionToggle.SETTING_DENY);
							} else {
								permissionToggle = new PermissionToggle(PermissionToggle.SETTING_IMPLY);
							}
							data.add(permissionToggle);

							if (permission.getWritePermission().equals("A")) {
								permissionToggle = new PermissionToggle(PermissionToggle.SETTING_ALLOW);
							} else if (permission.getWritePermission().equals("D")) {
								permissionToggle = new PermissionToggle(PermissionToggle.SETTING_DENY);
							} else {
								permissionToggle = new PermissionToggle(PermissionToggle.SETTING_IMPLY);
							}
							data.add(permissionToggle);

							foundPermission = true;
						}
					}
				}
			}
			
			// With no matching entry, both cells start at imply. When an entry was found its toggles
			// are already in the row.
			if (!foundPermission && !inheritAllow) {
				permissionToggle = new PermissionToggle(PermissionToggle.SETTING_IMPLY);
				data.add(permissionToggle);
				data.add(permissionToggle);
			} else if (inheritAllow) {
				permissionToggle = new PermissionToggle(PermissionToggle.SETTING_ALLOW);
				data.add(permissionToggle);
				data.add(permissionToggle);
			}
			
			// Locks are applied only after the toggles are in the row, so indexes 2 and 3 exist
			// for data.set. A group deny overrides the assignee's own entry: an own read "A" with
			// a group read "D" ends up as a locked deny cell. inheritAllow cells are locked and
			// keep their allow toggles.
			RBTableModel model = (RBTableModel) permissionsTable.getModel();
			int row = permissionsTable.getRowCount();
			if (inheritAllow) {
				model.setCellEnabled(row, 2, false);
			} else if (disableRead) {
				data.set(2, new PermissionToggle(PermissionToggle.SETTING_DENY));
				model.setCellEnabled(row, 2, false);
			} else {
				model.setCellEnabled(row, 2, true);
			}
			
			if (inheritAllow) {
				model.setCellEnabled(row, 3, false);
			} else if (disableWrite) {
				data.set(3, new PermissionToggle(PermissionToggle.SETTING_DENY));
				model.setCellEnabled(row, 3, false);
			} else {
				model.setCellEnabled(row, 3, true);
			}
		}

	}

	/**
	 * Changes whose entries addPermissions and processInput match. Rows already loaded keep what
	 * they showed until loadTable runs again.
	 */
	public void setUser(User user) {
		this.user = user;
	}

	public void setGroup(Group group) {
		this.group = group;
	}

	/**
	 * Fetches all five object kinds through the connection, and the exceptions propagate to the
	 * caller. Only group mode fills the table here. In user mode loadTable has to be called
	 * separately after this, because it reads these maps and the parent's group IDs.
	 */
	@Override
	void loadDefaults() throws AuthorizationException, ExpiredSessionException, UnexpectedException {
		datasources = tcon.getDatasources(false);
		rules = tcon.getRules(false);
		projects = tcon.getProjects();
		reports = tcon.getReports();
		functions = tcon.getUserFunctions(false);
		if (mode == PropertiesTab.MODE_GROUP) {
			loadTable();
		}
	}

	/**
	 * Walks every row and, for the edited user or group, updates the existing entry in the
	 * object's permission set or adds a new one. A toggle only counts while its cell is enabled,
	 * and a locked cell always writes "I". This way a deny shown because of a group, or an allow
	 * shown because of ownership or type, is never copied into this assignee's entry. Example: a
	 * locked deny read cell and an enabled allow write cell give read "I" and write "A".
	 */
	@Override
	void processInput() {
		RBTableModel model = (RBTableModel) permissionsTable.getModel();
		for (int x = 0; x < model.getRowCount(); x++) {
			RBLabel label = (RBLabel) model.getValueAt(x, 0);
			PermissionToggle toggleRead = (PermissionToggle) model.getValueAt(x, 2);
			PermissionToggle toggleWrite = (PermissionToggle) model.getValueAt(x, 3);

			// Column 0's label carries the object loadTable put there, and that object must be
			// both Permissionable and an RBObject.
			Permissionable permissionable = (Permissionable) label.getValue();
			RBObject object = (RBObject) permissionable;
			// Iterates a shallow copy: HashSet.clone copies the set but not the Permission
			// objects, so setting read and write changes the entries inside the object's own set.
			// The cast requires getPermissions to return a HashSet.
			Set<Permission> permissions = (HashSet<Permission>) ((HashSet<Permission>) permissionable.getPermissions()).clone();
			boolean hasEntry = false;
			for (Permission permission : permissions) {
				// Matches on assignee type and ID. The break stops at the first match, so at most
				// one entry per row is updated.
				if ((mode == PropertiesTab.MODE_USER && permission.getAssignee() instanceof User && permission.getAssignee().getId() == user.getId()) || (mode == PropertiesTab.MODE_GROUP && permission.getAssignee() instanceof Group && permission.getAssignee().getId() == group.getId())) {
					boolean isReadEnabled = model.isCellEnabled(x, 2);
					boolean isWriteEnabled = model.isCellEnabled(x, 3);
					
					if (toggleRead.isAllow() && isReadEnabled) {
						permission.setReadPermission("A");
					} else if (toggleRead.isDeny() && isReadEnabled) {
						permission.setReadPermission("D");
					} else {
						permission.setReadPermission("I");
					}

					if (toggleWrite.isAllow() && isWriteEnabled) {
						permission.setWritePermission("A");
					} else if (toggleWrite.isDeny() && isWriteEnabled) {
						permission.setWritePermission("D");
					} else {
						permission.setWritePermission("I");
					}

					hasEntry = true;
					break;
				}
			}

			// A new entry is added only when no entry matched and at least one enabled cell is not
			// imply. A row left all imply, or fully locked, adds nothing.
			boolean isReadEnabled = model.isCellEnabled(x, 2);
			boolean isWriteEnabled = model.isCellEnabled(x, 3);
			if (!hasEntry && (!toggleRead.isImply() && isReadEnabled || !toggleWrite.isImply() && isWriteEnabled)) {
				Permission permission = new Permission();
				permission.setObjectType(object.getType());
				permission.setObjectID(object.getId());
				if (mode == PropertiesTab.MODE_USER) {
					permission.setAssignee(user);
				} else {
					permission.setAssignee(group);
				}

				if (toggleRead.isAllow() && isReadEnabled) {
					permission.setReadPermission("A");
				} else if (toggleRead.isDeny() && isReadEnabled) {
					permission.setReadPermission("D");
				} else {
					permission.setReadPermission("I");
				}

				if (toggleWrite.isAllow() && isWriteEnabled) {
					permission.setWritePermission("A");
				} else if (toggleWrite.isDeny() && isWriteEnabled) {
					permission.setWritePermission("D");
				} else {
					permission.setWritePermission("I");
				}

				// Added to the object's own set, not to the copy iterated above.
				permissionable.getPermissions().add(permission);
			}
			// Every row's object is recorded here, whether it changed or not.
			objectsToUpdate.add(object);
		}
	}

	/**
	 * Nothing to check, because any toggle combination is accepted.
	 */
	@Override
	boolean validateInput() {
		return true;
	}

	/**
	 * Returns the live set, which stays empty until processInput has run.
	 */
	public Set<RBObject> getObjectsToUpdate() {
		return objectsToUpdate;
	}

}
