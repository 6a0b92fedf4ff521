package com.dravilin.rb.gui.security;

import com.dravilin.rb.RBException;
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
import com.dravilin.rbservice.model.Assignee;
import com.dravilin.rbservice.model.Group;
import com.dravilin.rbservice.model.Permission;
import com.dravilin.rbservice.model.Permissionable;
import com.dravilin.rbservice.model.PrimaryObject;
import com.dravilin.rbservice.model.RBObject;
import com.dravilin.rbservice.model.User;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The PermissionsDialog class is a control that  allows the user to view
 * a list of users and groups from which permissions for the object are applied.
 * Users or groups cannot be added or removed, only each particular user or group 
 * can have its permission set for a particular object.
 * @see PermissionsPanel
 */
public class PermissionsDialog 
	extends ObjectDialog
{
	private PermissionsPanel permissionsPanel;
	
	/**
	 * Creates and initializes a new instance of the PermissionsDialog.
	 * Adds the panel to the dialog and finally displays it.
	 * @param parent the parent JFrame
	 * @param tcon TsunamiConn object associated with this dialog
	 * @param object the permissionable object
	 */
	public PermissionsDialog(JFrame parent, TsunamiConn tcon, RBObject object)
	{
		super(parent, "Object Permissions", tcon, true, false, object);
		
		setSize(400, 350);
		setLocationRelativeTo(parent);
		
		init();
	}
	
	/**
	 * Main initilize method. Sets up the dialog.
	 */
	private void init() {
		
		// When modeReadOnly is set but openReadOnly is not, the dialog is disposed before any
		// panel is built.
		if (modeReadOnly && !openReadOnly) {
			this.dispose();
			return;
		}
		
		permissionsPanel
			= new PermissionsPanel(this, tcon, (Permissionable)object);
		
		try {
			// loadDefaults fetches users and groups through the connection. Every failure disposes
			// the dialog, except an expired session the handler renews; then init runs again with
			// a new panel.
			permissionsPanel.loadDefaults();
		} catch (AuthorizationException e) {
			RBException.handleAuthorizationException(e);
			this.dispose();
			return;
		} catch (ExpiredSessionException e) {
			if (!RBException.handleExpiredSessionException(e, tcon)) {
				this.dispose();
				return;
			}
			init();
			return;
		} catch (UnexpectedException e) {
			RBException.handleGlobalError(e);
			this.dispose();
			return;
		}
		
		// Shown only once the table has loaded.
		setMainComponent(permissionsPanel);
		setVisible(true);
	}
	
	/**
	 * Process the dialog's OK action.
	 */
	@Override
	protected void process() {
		
		// Must run first: it replaces the object's permission set with the values in the table
		// before the object is sent.
		permissionsPanel.processInput();
		
		// Put our object into a set
		Set<RBObject> objects = new HashSet<RBObject>(1);
		objects.add(object);
		
		// Now set the permissions
		HashMap<RBObject, String> errors = null;
		try {
			// The returned map holds messages per object. When it is non-empty, the error dialog
			// is shown, but the lock is still released and the dialog closed.
			errors = tcon.setPermissions(objects);
			if (errors.size() > 0)
				new SetPermissionsErrorDialog(this, errors);
			
			// Release the lock on our object
			releaseLock();
			
			setModified(true);
			
			dispose();
			
		} catch (AuthorizationException e) {
			// On authorization or unexpected errors the dialog stays open and its lock is not
			// released.
			RBException.handleAuthorizationException(e);
		} catch (ExpiredSessionException e) {
			// After the session is renewed, process runs again from the start and rebuilds the
			// permissions from the table.
			if (RBException.handleExpiredSessionException(e, tcon))
				process();
			return;
		} catch (UnexpectedException e) {
			RBException.handleGlobalError(e);
		}
	}
	
	/**
	 * The PermissionsPanel class presents a table containing permissions for
	 * users and groups with respect to a single object.  A user or group cannot be
	 * added or removed, only the permission value
	 * for that user or group (what allows or denys them access to
	 * the object) can be set.  A legend is shown below the table.
	 * The left-hand column presents a group or user icon.
	 * The second column presents the name of the user or group.  The third
	 * and fourth columns present toggle controls
	 * for allowinging or denying READ and WRITE permissions respectively.
	 */
	public class PermissionsPanel
		extends JPanel
	{
		private JTable permissionsTable;
		private PermissionToggleListener listener;
		private LegendPane legendPane;
		private ObjectDialog parent;
		private TsunamiConn tcon;
		private Permissionable object;
		
		/**
		 * Creates and initilaizes a new instance of the PermissionsPanel class.
		 * @param tcon TsunamiConn object associated with this control
		 * @param object the permissionable object whose permissions this
		 *        control displays
		 */
		private PermissionsPanel(ObjectDialog parent, TsunamiConn tcon, Permissionable object) {
			
			this.parent = parent;
			this.tcon = tcon;
			this.object = object;
			
			legendPane = new LegendPane(true);
			
			// Create our table listener
			listener = new PermissionToggleListener(PermissionsDialog.this, true);
			
			// Set up layout main panel, table, scrollpane, and legend pane
			setLayout(new BorderLayout());
			
			// Build column headings
			String[] columns = new String[] { "", "Assignee", "Read", "Write" };
			
			// Build table model
			RBTableModel model = new RBTableModel(
				new Class[] { JLabel.class, String.class, PermissionToggle.class, PermissionToggle.class });
			
			model.setColumnIdentifiers(columns);
			
			permissionsTable = new JTable(model);
			// The listener and this panel address Read and Write by fixed view indices 2 and 3.
			// Moving columns would send toggles to the wrong one.
			permissionsTable.getTableHeader().setReorderingAllowed(false);
			listener.setPermissionsTable(permissionsTable);
			
			// Modify column sizes and set header renderers
			RBSortButtonRenderer renderer = new RBSortButtonRenderer();
			TableColumnModel columnModel = permissionsTable.getColumnModel();
						
			for (int index = 0; index < permissionsTable.getColumnCount(); index++) {
				TableColumn tableColumn = columnModel.getColumn(index);
				tableColumn.setHeaderRenderer(renderer);
				// The toggle columns are 60 pixels wide and the icon column is 20. Only the
				// Assignee column takes extra width.
				if (index == 2 || index == 3) {
					tableColumn.setMaxWidth(60);
					tableColumn.setMinWidth(60);
					tableColumn.setPreferredWidth(60);
				}
				else if (index == 0) {
					tableColumn.setMaxWidth(20);
					tableColumn.setMinWidth(20);
					tableColumn.setPreferredWidth(20);
				}
			}
			
			// Allow only a single selection
			DefaultListSelectionModel lsm = new DefaultListSelectionModel();
			// Single selection makes getSelectedRow and getSelectedColumn name exactly one cell
			// for the click toggle.
			lsm.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			
			// Table properties
			RBTableCellRenderer tcr = new RBTableCellRenderer(true);
			permissionsTable.setSelectionModel(lsm);
			permissionsTable.addMouseListener(listener);
			permissionsTable.setDefaultRenderer(JLabel.class, tcr);
			permissionsTable.setDefaultRenderer(PermissionToggle.class, tcr);
			permissionsTable.setShowGrid(true);
			permissionsTable.getTableHeader().addMouseListener(new RBHeaderListener(permissionsTable.getTableHeader(), renderer));
			
			// Set up the scroll pane properties
			JScrollPane sp = new JScrollPane(permissionsTable);
			sp.getViewport().setBackground(Color.WHITE);
			sp.setBackground(Color.WHITE);
			sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			
			// Finally, add all the components
			add(new JLabel("Object Permissions:"), BorderLayout.NORTH);
			add(sp, BorderLayout.CENTER);
			add(legendPane, BorderLayout.SOUTH);
		}
		
		/**
		 * Adds every user, then every group, in each map's iteration order. Each row holds: a
		 * label carrying the assignee, the name, the Read toggle and the Write toggle.
		 */
		private void loadTable(Set<Permission> permissions, Map<Integer, User> users, Map<Integer, Group> groups) {
			
			RBTableModel model = (RBTableModel) permissionsTable.getModel();
			
			Vector<Object> data = null;
			PermissionToggle permissionToggle = null;
			for (User user : users.values()) {
				
				data = new Vector<Object>();
				RBLabel label = new RBLabel("", RBResourceManager.getImageResource("user_single.gif"), user);
				data.add(label);
				data.add(user.getName());
				addPermissions(data, permissions, user, null);
				model.addRow(data);
			}
			
			for (Group group : groups.values()) {
				
				data = new Vector<Object>();
				RBLabel label = new RBLabel("", RBResourceManager.getImageResource("user_group.gif"), group);
				data.add(label);
				data.add(group.getName());
				addPermissions(data, permissions, null, group);
				model.addRow(data);
			}
		}
		
		/**
		 * Appends the two toggle cells to data and sets the enabled state for the row about to be
		 * added. The caller must call it before model.addRow.
		 */
		private void addPermissions(Vector<Object> data, Set<Permission> permissions, User user, Group group) {
			
			boolean foundPermission = false;
			PermissionToggle permissionToggle = null;
			
			// Exceptions to the norm (we get allow to permission)
			// 1) User whose type is not "U"
			// 2) Owner of this object
			// 3) Group of type "A"
			boolean inheritAllow = false;
			// The owner check casts object to PrimaryObject, so every plain user row needs object
			// to be a PrimaryObject.
			if (user != null && !user.getUserType().equals("U"))
				inheritAllow = true;
			else if (user != null && ((PrimaryObject)object).getOwner().getId() == user.getId())
				inheritAllow = true;
			else if (group != null && group.getGroupType().equals("A"))
			    inheritAllow = true;
			
			
			// Cycle through all permissions, adding the read and write
			// settings of those associated with the current item
			if (!inheritAllow) {
				for (Permission permission : permissions) {
					
					int ID = 0;
					int tempID = 0;
					
					// Only create permissions if we are processing the
					// intended user or group
					if ((user != null && !(permission.getAssignee() instanceof User)) ||
						(group != null && !(permission.getAssignee() instanceof Group)))
					{
						continue;
					}
					
					if (user != null) {
						User tempUser = (User) permission.getAssignee();
						ID = user.getId();
						tempID = tempUser.getId();
					}
					else {
						Group tempGroup = (Group) permission.getAssignee();
						ID = group.getId();
						tempID = tempGroup.getId();
					}
					
					// Each matching permission appends two cells, so one permission per assignee
					// is expected. "A" maps to Allow, "D" to Deny, and any other code to Imply.
					if (ID == tempID) {
						if (permission.getReadPermission().equals("A"))
							permissionToggle = new PermissionToggle(PermissionToggle.SETTING_ALLOW);
						else if (permission.getReadPermission().equals("D"))
							permissionToggle = new PermissionToggle(PermissionToggle.SETTING_DENY);
						else
							permissionToggle = new PermissionToggle(PermissionToggle.SETTING_IMPLY);
						data.add(permissionToggle);
						
						if (permission.getWritePermission().equals("A"))
							permissionToggle = new PermissionToggle(PermissionToggle.SETTING_ALLOW);
						else if (permission.getWritePermission().equals("D"))
							permissionToggle = new PermissionToggle(PermissionToggle.SETTING_DENY);
						else
							permissionToggle = new PermissionToggle(PermissionToggle.SETTING_IMPLY);
						data.add(permissionToggle);
						foundPermission = true;
					}
				}
			}
			
			// If this item inherits allow due to an exception listed above,
			// show 'Allow' in locked cells.  If this user/group was not found
			// in the list of permissions, show editable 'Imply' cells.
			RBTableModel model = (RBTableModel) permissionsTable.getModel();
			// The current row count is the index the row will receive from addRow.
			int row = permissionsTable.getRowCount();
			if (inheritAllow) {
				// Inherited rows show Allow in both cells and are locked, so neither the click
				// toggle nor bulk menu actions change them.
				permissionToggle = new PermissionToggle(PermissionToggle.SETTING_ALLOW);
				data.add(permissionToggle);
				data.add(permissionToggle);
				model.setCellEnabled(row, 2, false);
				model.setCellEnabled(row, 3, false);
			}
			else if (!foundPermission) {
				permissionToggle = new PermissionToggle(PermissionToggle.SETTING_IMPLY);
				data.add(permissionToggle);
				data.add(permissionToggle);
				model.setCellEnabled(row, 2, true);
				model.setCellEnabled(row, 3, true);
			}
		}
		
		/**
		 * Loads the table with default values for users and groups.
		 */
		void loadDefaults() throws AuthorizationException, ExpiredSessionException, UnexpectedException
		{
			
			// Put all our items into maps
			Set<Permission> permissions = object.getPermissions();
			Map<Integer, User> users = null;
			Map<Integer, Group> groups = null;
			
			users = tcon.getUsers();
			groups = tcon.getUserGroups();
			
			loadTable(permissions, users, groups);
			
		}
		
		/**
		 * Processes this panel's input (i.e. apply the permissions).
		 */
		void processInput() {
			
			RBTableModel model = (RBTableModel) permissionsTable.getModel();
			
			// Create a set for our new permissions created from table data
			Set<Permission> permissions = new HashSet<Permission>();
			
			// Every row is read again. The set built here replaces the object's previous
			// permissions entirely.
			for (int i = 0; i < model.getRowCount(); i++) {
				
				RBLabel label = (RBLabel) model.getValueAt(i, 0);
				Assignee assignee = (Assignee) label.getValue();
				Permission permission = new Permission();
				permission.setAssignee(assignee);
				
				PermissionToggle toggleRead  = (PermissionToggle) model.getValueAt(i, 2);
				PermissionToggle toggleWrite = (PermissionToggle) model.getValueAt(i, 3);
				
				// A row whose Read and Write are both Imply yields no Permission. Locked inherited
				// rows show Allow, so they are sent as "A"/"A".
				boolean addingPermissions = false;
				if (toggleRead.isAllow()) {
					permission.setReadPermission("A");
					addingPermissions = true;
				}
				else if (toggleRead.isDeny()) {
					permission.setReadPermission("D");
					addingPermissions = true;
				}
				else
					permission.setReadPermission("I");
				
				if (toggleWrite.isAllow()) {
					permission.setWritePermission("A");
					addingPermissions = true;
				}
				else if (toggleWrite.isDeny()) {
					permission.setWritePermission("D");
					addingPermissions = true;
				}
				else
					permission.setWritePermission("I");
				
				if (addingPermissions)
					permissions.add(permission);
			}
			
			object.setPermissions(permissions);
		}
		
		/**
		 * Validates the panel's input.
		 * @return boolean indicating whether the input is valid.
		 */
		boolean validateInput() {

			// No check is made; input is always valid.
			return true;
		}
	}
}
