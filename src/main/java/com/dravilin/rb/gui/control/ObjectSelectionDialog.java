/*
 * Modal list picker for users, groups, datasources, tables of a datasource or columns of a table,
 * chosen by mode. The constructor builds the panel, wires the mode's new and properties actions,
 * and fills the list from the connection. It then shows the dialog, or disposes it if loading
 * failed. Because the dialog is modal, setVisible blocks until it closes, after which callers read
 * the choice through the getters. The inner Listener passes each selection change to the actions
 * and turns a double click into process.
 */
package com.dravilin.rb.gui.control;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBListCellRenderer;
import com.dravilin.rb.gui.RelationshipBuilder;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rb.gui.menu.menuaction.RBActionFactory;
import com.dravilin.rb.gui.menu.menuaction.RBActionListener;
import com.dravilin.rb.gui.menu.menuaction.datasource.DatasourceNewAction;
import com.dravilin.rb.gui.menu.menuaction.datasource.DatasourcePropertiesAction;
import com.dravilin.rb.gui.menu.menuaction.security.GroupNewAction;
import com.dravilin.rb.gui.menu.menuaction.security.GroupPropertiesAction;
import com.dravilin.rb.gui.menu.menuaction.security.UserNewAction;
import com.dravilin.rb.gui.menu.menuaction.security.UserPropertiesAction;
import com.dravilin.rb.gui.menu.menuaction.table.TablePropertiesAction;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ConnectException;
import com.dravilin.rbservice.exception.DependencyException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.RemoteSQLException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Column;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.Group;
import com.dravilin.rbservice.model.RBObject;
import com.dravilin.rbservice.model.Table;
import com.dravilin.rbservice.model.User;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ObjectSelectionDialog<E extends RBObject> extends RBDialogNew {
	/**
	 * Mode constants select the list source, actions, label and title in init and loadList.
	 */
	public static final int MODE_USER = 1;
	public static final int MODE_GROUP = 2;
	public static final int MODE_DATASOURCE = 3;
	public static final int MODE_TABLE = 4;
	public static final int MODE_COLUMN = 5;

	private int mode;
	/**
	 * The datasource in table mode and the table in column mode. It must be non-null there, since
	 * init reads its name and loadList casts it.
	 */
	private RBObject parentObject;
	
	/**
	 * Preselected when a loaded item has the same id; never set in group mode.
	 */
	private E currentObject;
	/**
	 * Set only by the group constructor: ids of groups to leave out of the list.
	 */
	private Set<Integer> currentObjectIDs;
	private Listener listener;
	
	private JButton objectNew, objectProperties;
	private DefaultListModel listModel;
	private JList list;
	private RBAction newAction, propertiesAction;


	public ObjectSelectionDialog (JFrame parent, TsunamiConn tcon, E currentObject, int mode, RBObject parentObject) {
		super(parent, "", tcon, true, false);
		this.mode = mode;
		this.currentObject = currentObject;
		this.parentObject = parentObject;
		// Listener must exist before init, which registers it on the list.
		listener = new Listener();
		setSize(300, 350);
		setLocationRelativeTo(parent);
		init();
	}
	
	public ObjectSelectionDialog (JFrame parent, TsunamiConn tcon, E currentObject, int mode) {
		this(parent, tcon, currentObject, mode, null);		
	}
	
	/**
	 * Group mode. Groups whose ids are in currentObjectIDs are left out, so that
	 * set must not be null.
	 */
	public ObjectSelectionDialog (JDialog parent, TsunamiConn tcon, Set<Integer> currentObjectIDs) {
		super(parent, "", tcon, true, false);
		this.currentObjectIDs = currentObjectIDs;
		this.mode = MODE_GROUP;
		listener = new Listener();
		setSize(300, 350);
		setLocationRelativeTo(parent);
		init();
	}
	
	private void init () {
		listModel = new DefaultListModel();
		list = new JList(listModel);
		// Single selection by default; group mode switches to multiple selection below.
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		list.addListSelectionListener(listener);
		list.addMouseListener(listener);
		
		JLabel label = null;
		
		if (mode == MODE_GROUP) {
			list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			// The new action comes from RBActionFactory while the properties action is a fresh
			// instance; initActions later gives both an override listener and the connection.
			newAction = (GroupNewAction) RBActionFactory.getInstance().getAction(GroupNewAction.class);
			propertiesAction = new GroupPropertiesAction();
			label = new JLabel("Available Groups:");
			setTitle("Select Groups");
		} else if (mode == MODE_USER) {
			newAction = (UserNewAction) RBActionFactory.getInstance().getAction(UserNewAction.class);
			propertiesAction = new UserPropertiesAction();
			label = new JLabel("Available Users:");
			setTitle("Select User");
		} else if (mode == MODE_DATASOURCE) {
			newAction = (DatasourceNewAction) RBActionFactory.getInstance().getAction(DatasourceNewAction.class);
			propertiesAction = new DatasourcePropertiesAction();
			label = new JLabel("Available Datasources:");
			setTitle("Select Datasource");
			setSize(350, 350);
		} else if (mode == MODE_TABLE) {
			// Table mode has a properties action but no new action; column mode has neither, and
			// its button pane stays empty.
			propertiesAction = new TablePropertiesAction();
			label = new JLabel("Available Tables:");
			setTitle("Select Table from Datasource: " + parentObject.getName());
		} else if (mode == MODE_COLUMN) {
			label = new JLabel("Available Columns:");
			setTitle("Select Column from Table: " + parentObject.getName());
		}
		
		list.setCellRenderer(new RBListCellRenderer());
		JScrollPane sp = new JScrollPane(list);
		
		// A button built on a null action is still created here but is only added in the modes
		// checked below.
		objectNew = new JButton(newAction);
		objectProperties = new JButton(propertiesAction);
		// Stays disabled until Listener sees exactly one row selected.
		objectProperties.setEnabled(false);
		
		JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		if (mode != MODE_COLUMN) {
			buttonPane.setBackground(RelationshipBuilder.dialogPanelColor);
			buttonPane.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
			// Only these three modes offer creating a new object.
			if (mode == MODE_DATASOURCE || mode == MODE_USER || mode == MODE_GROUP) {
				buttonPane.add(objectNew);
				buttonPane.add(Box.createRigidArea(new Dimension(5, 5)));
			}
			buttonPane.add(objectProperties);
		}

		JPanel mainPane = new JPanel(new BorderLayout());
		
		mainPane.add(label, BorderLayout.NORTH);
		mainPane.add(sp, BorderLayout.CENTER);
		mainPane.add(buttonPane, BorderLayout.SOUTH);
		
		setMainComponent(mainPane);
		
		initActions();

		// Loading runs after the actions are wired because preselecting a row fires valueChanged,
		// which hands the item to them. For this modal dialog setVisible blocks, so the
		// constructor returns only after the user closes it.
		if (loadList())
			setVisible(true);
		else dispose();
	}
	
	private void initActions () {
		if (newAction != null) {
			newAction.setTCon(tcon);
			// With this override listener, the object reported by the new action is appended to
			// the list and selected, which updates the actions again through Listener.
			newAction.setOverrideListener(new RBActionListener() {
				public void actionPerformed (RBActionEvent event) {
					Object object = event.getSelectedItem();
					listModel.addElement(object);
					list.setSelectedValue(object, true);
				}
			});
		}
		
		if (propertiesAction != null) {
			propertiesAction.setTCon(tcon);
			propertiesAction.setOverrideListener(new RBActionListener() {
				// Swaps the edited object into the row at the selected index. This relies on a row
				// being selected, which holds whenever the properties button is enabled.
				public void actionPerformed (RBActionEvent event) {
					Object object = event.getSelectedItem();
					int index = list.getSelectedIndex();
					listModel.removeElementAt(index);
					listModel.insertElementAt(object, index);
					list.setSelectedValue(object, true);
				}
			});
		}
	}
	
	
	/**
	 * Fills listModel for the current mode and reports whether it succeeded. Each service failure
	 * is handled here and returns false, so init disposes the dialog.
	 */
	@SuppressWarnings("unchecked")
	private boolean loadList () {
	
		try {
			if (mode == MODE_GROUP) {
				for (Group group : tcon.getUserGroups().values()) {			
					// Groups whose ids are already held are skipped; group mode preselects
					// nothing.
					if (!currentObjectIDs.contains(group.getId()))
						listModel.addElement(group);
				}
			} else if (mode == MODE_USER) {
				for (User user : tcon.getUsers().values()) {
					listModel.addElement(user);
					// The row whose id matches currentObject is selected as it is added; a null
					// currentObject selects nothing.
					if (currentObject != null && currentObject.getId() == user.getId())
						list.setSelectedValue(user, true);
				}
			} else if (mode == MODE_DATASOURCE) {
				//only datasources whose type has causes enabled are offered
				for (Datasource ds : tcon.getDatasources(true).values()) {
					// A datasource whose type is not cause-enabled is neither listed nor
					// preselected, even if it matches currentObject.
					if (ds.getDatasourceType().isCauseEnabled()) {
						listModel.addElement(ds);
						if (currentObject != null && currentObject.getId() == ds.getId())
							list.setSelectedValue(ds, true);
					}
				}
			} else if (mode == MODE_TABLE) {
				for (Table table : tcon.getTablesByDatabase((Datasource) parentObject).values()) {			
					listModel.addElement(table);
					if (currentObject != null && currentObject.getId() == table.getId())
						list.setSelectedValue(table, true);
				}
			} else if (mode == MODE_COLUMN) {
				for (Column column : tcon.getColumnsByTable((Table) parentObject).values()) {
					listModel.addElement(column);
					if (currentObject != null && currentObject.getId() == column.getId())
						list.setSelectedValue(column, true);
				}
			}
		} catch (AuthorizationException e) {
			RBException.handleAuthorizationException(e);
			return false;
		} catch (ExpiredSessionException e) {
			// A renewed session retries the whole load; otherwise the dialog is disposed.
			if (RBException.handleExpiredSessionException(e, tcon))
				return loadList();
			else return false;
		} catch (DependencyException e) {
			RBException.handleGlobalError(e);
			return false;
		} catch (RemoteSQLException e) {
			RBException.handleGlobalError(e);
			return false;
		} catch (ConnectException e) {
			RBException.handleGlobalError(e);
			return false;
		} catch (UnexpectedException e) {
			RBException.handleGlobalError(e);
			return false;
		}	
		return true;
	}

	public Set<Integer> getSelectedObjectIDs () {
		Set<Integer> selectedObjectIDs = new LinkedHashSet<Integer>();
		// Valid only in group mode, since each selected item is cast to Group. The LinkedHashSet
		// keeps list order and is empty when nothing is selected.
		for (int i=0; i<list.getSelectedValues().length; i++) {
			selectedObjectIDs.add(((Group) list.getSelectedValues()[i]).getId());
		}
		return selectedObjectIDs;
	}
	
	public Set<E> getSelectedObjects () {
		Set<E> selectedObjects = new LinkedHashSet<E>();
		// Selected items in list order, cast unchecked to E.
		for (int i=0; i<list.getSelectedValues().length; i++) {
			selectedObjects.add((E) list.getSelectedValues()[i]);
		}
		return selectedObjects;
	}
	
	public E getSelectedObject () {
		// Null when no row is selected; with several rows selected in group mode, only the first
		// is returned.
		return (E) list.getSelectedValue();
	}
	
	class Listener implements ListSelectionListener, MouseListener {

		/**
		 * Each selection change hands the first selected item, or null, to both actions. The
		 * properties button is enabled only when exactly one row is selected, so a multi-row group
		 * selection disables it.
		 */
		public void valueChanged (ListSelectionEvent event) {
			if (newAction != null)
				newAction.setSelectedItem(getSelectedObject());
			if (propertiesAction != null)
				propertiesAction.setSelectedItem(getSelectedObject());
			
			if (list.getSelectedIndices().length == 1)
				objectProperties.setEnabled(true);
			else objectProperties.setEnabled(false);
		}

		public void mouseClicked (MouseEvent e) {
			// A double click anywhere on the list calls process with whatever is selected at that
			// moment.
			if (e.getClickCount() == 2)
				process();
		}

		/**
		 * The remaining mouse events are not used.
		 */
		public void mouseEntered (MouseEvent e) {
		}

		public void mouseExited (MouseEvent e) {
		}

		public void mousePressed (MouseEvent e) {
		}

		public void mouseReleased (MouseEvent e) {
		}
	}
}
