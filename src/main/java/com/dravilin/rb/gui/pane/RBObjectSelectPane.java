/*
 * A Swing panel that lists datasources, database tables or rule templates as rows in a checkbox
 * table, with the kind fixed by which static factory built it. Every row keeps a Boolean check in
 * column 0 and an RBLabel in column 1 whose getValue() carries the domain object; the other
 * columns show the datasource type or the table owner. refreshTable rebuilds the rows from the
 * connection or the stored rule templates, and the select and get methods write and read the
 * checks. The inner listener selects the clicked row before it opens popups or property dialogs.
 * Each committed checkbox edit notifies registered change and property-change listeners.
 */
package com.dravilin.rb.gui.pane;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBHeaderListener;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.RBSortButtonRenderer;
import com.dravilin.rb.gui.RBTableCellRenderer;
import com.dravilin.rb.gui.RBTableModel;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBPanel;
import com.dravilin.rb.gui.menu.menuaction.RBActionFactory;
import com.dravilin.rb.gui.menu.menuaction.datasource.DatasourceMapKeysAction;
import com.dravilin.rb.gui.menu.menuaction.datasource.DatasourcePropertiesAction;
import com.dravilin.rb.gui.menu.menuaction.datasource.DatasourceRefreshAction;
import com.dravilin.rb.gui.menu.menuaction.table.TablePropertiesAction;
import com.dravilin.rb.gui.table.TableListDialog;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.Table;
import com.dravilin.rbservice.model.template.RuleTemplate;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EventListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class RBObjectSelectPane extends RBPanel
		implements ActionListener, CellEditorListener {

	/**
	 * Connection used to fetch datasources and tables, and passed on to every mediator call and
	 * menu action.
	 */
	private TsunamiConn tcon;
	private JTable table;
	private RBTableModel model;
	private JButton btSelectAll;
	private JButton btClear;
	private JButton btNew;
	private JButton btSetKeys;
	/**
	 * Set once by the constructor; it decides the column layout, which extra buttons exist, and
	 * where refreshTable gets its rows.
	 */
	private ObjectSelectPaneMode mode;
	private Datasource datasource;
	/**
	 * Only read in RULE_TEMPLATE mode, where it must be set through setRuleTemplates before
	 * refreshTable runs, because refreshTable iterates it without a null check.
	 */
	private Set<RuleTemplate> ruleTemplates;
	/**
	 * When false, tables with no primary key are shown unchecked and disabled; bIgnoreKeys
	 * overrides this and treats keyless tables like keyed ones.
	 */
	private boolean bAllowNoKeys;
	private boolean bIgnoreKeys;
	private JScrollPane scroll;
	private JPopupMenu popup;
	private JMenuItem propertiesItem;
	private JMenuItem deleteItem;
	private JMenuItem tablesItem;
	private JMenuItem setKeysItem;
	private JMenuItem refreshSchemaItem;
	/**
	 * One instance serves both the table's mouse events and the popup menu items; it is created
	 * before init because initTable registers it on the table.
	 */
	private ObjectSelectListener listener;

	private enum ObjectSelectPaneMode {
		DATASOURCE,
		TABLE,
		RULE_TEMPLATE
	};

	/**
	 * The listener must exist before init, and the popup before any mouse event can show it, which
	 * is why this order is used.
	 */
	private RBObjectSelectPane(
			TsunamiConn tcon, ObjectSelectPaneMode mode, Datasource datasource) {
		this.tcon = tcon;
		this.mode = mode;
		this.datasource = datasource;
		this.bAllowNoKeys = false;
		listener = new ObjectSelectListener();
		initPopup();
		init();
	}

	/**
	 * Holds ChangeListener and PropertyChangeListener registrations side by side, keyed by their
	 * class.
	 */
	private EventListenerList listenerList = new EventListenerList();

	public void addChangeListener(ChangeListener l) {
		listenerList.add(ChangeListener.class, l);
	}

	public void removeChangeListener(ChangeListener l) {
		listenerList.remove(ChangeListener.class, l);
	}

	/**
	 * Notifies from last to first and reuses one lazily created ChangeEvent whose source is this
	 * pane.
	 */
	protected void fireStateChanged() {
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListeners(ChangeListener.class);

		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length-1; i>=0; i--) {
			if (changeEvent == null) {
				changeEvent = new ChangeEvent(this);
			}
			((ChangeListener)listeners[i]).stateChanged(changeEvent);
		}
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
		listenerList.add(PropertyChangeListener.class, l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		listenerList.remove(PropertyChangeListener.class, l);
	}

	/**
	 * The event source is the row's domain object and the property name is null; the old value is
	 * the opposite of the new one, so TRUE gives an old value of FALSE. newValue is unboxed, so it
	 * must not be null.
	 */
	protected void firePropertyChange(Object item, Boolean newValue) {
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListeners(PropertyChangeListener.class);

		// Notify every listener interested in this event
		for (int i = 0; i < listeners.length; i++) {
			Boolean oldValue;
			if (newValue.booleanValue()) oldValue = Boolean.FALSE;
			else oldValue = Boolean.TRUE;
			PropertyChangeEvent changeEvent = new PropertyChangeEvent(
					item, null, oldValue, newValue);
			((PropertyChangeListener)listeners[i]).propertyChange(changeEvent);
		}
	}

	/**
	 * Delegates to the selection model that initTable installed, so listeners see single-selection
	 * changes only.
	 */
	public void addListSelectionListener(ListSelectionListener l) {
		table.getSelectionModel().addListSelectionListener(l);
	}

	public void removeListSelectionListener(ListSelectionListener l) {
		table.getSelectionModel().removeListSelectionListener(l);
	}

	public static RBObjectSelectPane createDatasourceSelectPane(TsunamiConn tcon) {
		return new RBObjectSelectPane(tcon, ObjectSelectPaneMode.DATASOURCE, null);
	}

	/**
	 * The table pane starts empty; callers set the key flags and then call refreshTable to load
	 * rows from the datasource.
	 */
	public static RBObjectSelectPane createTableSelectPane(
			TsunamiConn tcon, Datasource datasource) {
		return new RBObjectSelectPane(tcon, ObjectSelectPaneMode.TABLE, datasource);
	}

	public static RBObjectSelectPane createRuleSelectPane(TsunamiConn tcon) {
		return new RBObjectSelectPane(tcon, ObjectSelectPaneMode.RULE_TEMPLATE, null);
	}

	/**
	 * Only stores the datasource; rows change on the next refreshTable.
	 */
	public void setDatasource(Datasource datasource) {
		this.datasource = datasource;
	}

	public void setScrollPaneSize(Dimension size) {
		scroll.setPreferredSize(size);
	}

	/**
	 * tablePanel and buttonPanel are null until init runs, so calls made before then color only
	 * the pane itself.
	 */
	public void setBackground(Color background) {
		super.setBackground(background);
		if (tablePanel != null) {
			tablePanel.setBackground(background);
			buttonPanel.setBackground(background);
		}
	}

	private void init() {
		setLayout(new BorderLayout());

		initTable();
		scroll = new JScrollPane(table);
		scroll.setColumnHeaderView(table.getTableHeader());
		scroll.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		scroll.getViewport().setBackground(Color.white);

		tablePanel = new RBPanel(new java.awt.BorderLayout());
		tablePanel.add(scroll, java.awt.BorderLayout.CENTER);
		tablePanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(
				10, 10, 4, 10));

		buttonPanel = new RBPanel();
		btSelectAll = new JButton("Select All");
		btSelectAll.addActionListener(this);
		btSelectAll.setToolTipText("Select all items");
		buttonPanel.add(btSelectAll);
		btClear = new JButton("Clear");
		btClear.addActionListener(this);
		btClear.setToolTipText("Clear item selection");
		buttonPanel.add(btClear);
		// The New and Set Keys buttons exist only in DATASOURCE mode; in other modes they stay
		// null and actionPerformed simply never matches them.
		if (mode == ObjectSelectPaneMode.DATASOURCE) {
			btNew = new JButton(RBResourceManager.getImageResource("datasource_db_new.gif"));
			btNew.addActionListener(this);
			btNew.setToolTipText("Register new Datasource");
			btNew.setMargin(new Insets(1, 1, 1, 1));

			btSetKeys = new JButton(RBResourceManager.getImageResource("key.gif"));
			btSetKeys.addActionListener(this);
			btSetKeys.setToolTipText("Set Tsunami Keys");
			btSetKeys.setMargin(new Insets(1, 1, 1, 1));
			// Starts disabled; mouseClicked enables it only while exactly one row is selected.
			btSetKeys.setEnabled(false);
			buttonPanel.add(btNew);
			buttonPanel.add(btSetKeys);
		}

		add(tablePanel, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
	}

	private void initTable() {
		String[] columns = null;
		if (mode == ObjectSelectPaneMode.DATASOURCE) {
			columns = new String[] {"", "Datasource", "Type"};
			model = new RBTableModel(new Class[] {Boolean.class, RBLabel.class, String.class});
		} else if (mode == ObjectSelectPaneMode.TABLE) {
			columns = new String[] {"", "Table", "Owner"};
			model = new RBTableModel(new Class[] {Boolean.class, RBLabel.class, String.class});
		} else if (mode == ObjectSelectPaneMode.RULE_TEMPLATE) {
			columns = new String[] {"", "Rule"};
			model = new RBTableModel(new Class[] {Boolean.class, RBLabel.class});
		}
		model.setColumnIdentifiers(columns);
		// Only the checkbox column is editable; names and owners are display only.
		model.setColumnEditable(0, true);
		table = new JTable(model);
		table.addMouseListener(listener);
		// Hooks the shared Boolean editor so editingStopped runs after every committed checkbox
		// toggle.
		table.getDefaultEditor(Boolean.class).addCellEditorListener(this);
		table.setRowHeight(table.getRowHeight() + 1);
		table.getTableHeader().setReorderingAllowed(false);
		RBSortButtonRenderer renderer = new RBSortButtonRenderer();
		TableColumnModel columnModel = table.getColumnModel();
		TableColumn tableColumn = columnModel.getColumn(0);
		tableColumn.setMaxWidth(30);
		tableColumn.setMinWidth(30);
		tableColumn.setPreferredWidth(30);
		// Every header gets the sort renderer, and in TABLE mode the name column is widened to
		// 300.
		for (int index =0; index < table.getColumnCount(); index++) {
			tableColumn = columnModel.getColumn(index);
			tableColumn.setHeaderRenderer(renderer);
			if (index == 1 && mode == ObjectSelectPaneMode.TABLE) {
				tableColumn.setPreferredWidth(300);
			}
		}
		// After the loop tableColumn points at the last column, the Owner column in TABLE mode, so
		// this narrows that column to 70.
		if (mode == ObjectSelectPaneMode.TABLE) {
			tableColumn.setPreferredWidth(70);
		}
		// Single selection matters because getSelection, the Set Keys button and editingStopped
		// each read one selected row.
		DefaultListSelectionModel lsm = new DefaultListSelectionModel();
		lsm.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
		table.setSelectionModel(lsm);
		RBTableCellRenderer tcr = new RBTableCellRenderer(true);
		table.setDefaultRenderer(JLabel.class, tcr);
		table.setDefaultRenderer(String.class, tcr);
		table.setShowGrid(false);
		table.getTableHeader().addMouseListener(new RBHeaderListener(table.getTableHeader(),
				renderer));
		// Only datasources can be loaded at construction; tables need a datasource and rules need
		// a template set first.
		if (mode == ObjectSelectPaneMode.DATASOURCE) {
			refreshTable();
		}
	}

	/**
	 * Clears every row and rebuilds from scratch, so all checks return to their defaults:
	 * unchecked for datasources, checked for rules and keyed tables.
	 */
	public void refreshTable() {
		RBLabel nameLabel = null;
		RBTableModel model = (RBTableModel)table.getModel();
		model.setNumRows(0);
		if (mode == ObjectSelectPaneMode.DATASOURCE) {
			// setNumRows(0) leaves no row selected, so Set Keys is disabled again until a single
			// row is clicked.
			if (btSetKeys != null && table.getSelectedRowCount() != 1) {
				btSetKeys.setEnabled(false);
			}
			try {
				for (Datasource ds : tcon.getDatasources(0).values()) {
					Vector data = new Vector();
					data.add(Boolean.FALSE);
					nameLabel = new RBLabel(ds.getName(),
							RBResourceManager.getImageResource("datasource_db_plain.gif"),
							ds);
					data.add(nameLabel);
					data.add(ds.getDatasourceType().getName());
					model.addRow(data);
				}
			} catch (AuthorizationException e) {
				RBException.handleAuthorizationException(e);
			} catch (ExpiredSessionException esx) {
				// If the handler reports the session was restored, the whole refresh is retried by
				// recursion.
				if (RBException.handleExpiredSessionException(esx, tcon)) {
					refreshTable();
				}
			} catch (UnexpectedException rbsx) {
				RBException.handleGlobalError(rbsx);
			}
		} else if (mode == ObjectSelectPaneMode.RULE_TEMPLATE) {
			// Each rule row gets an HTML tooltip with its name and description; a blank or
			// whitespace-only description shows as "No Description".
			Iterator i = ruleTemplates.iterator();
			while (i.hasNext()) {
				RuleTemplate ruleTemplate = (RuleTemplate)i.next();
				Vector data = new Vector();
				data.add(Boolean.TRUE);
				nameLabel = new RBLabel(ruleTemplate.getName(),
						RBResourceManager.getImageResource("rule.gif"), ruleTemplate);
				StringBuffer sb = new StringBuffer();
				sb.append("<html><body><table border=0 cellspacing=0 cellpadding=2 ");
				sb.append("width=300 align=left><tr><td>&nbsp;</td>");
				sb.append("<td align=left width=\"100%\">");
				sb.append("<b>Rule Name</b>: " + ruleTemplate.getName() + "<br>");
				String description = ruleTemplate.getDescription();
				if (description.trim().length() == 0) {
					description = "No Description";
				}
				sb.append("<b>Rule Description</b>: " + description + "<br>");
				sb.append("</td></tr></table></body></html>");
				nameLabel.setToolTipText(sb.toString());
				data.add(nameLabel);
				model.addRow(data);
			}
		} else if (mode == ObjectSelectPaneMode.TABLE) {
			// With no datasource set, TABLE mode leaves the table empty.
			if (datasource != null) {
				int index = 0;
				try {
					for (Table table : tcon.getTablesByDatabase(datasource).values()) {
						// Unloaded tables are loaded first so that getSchema and getPrimaryKeys
						// have data.
						if (!table.isLoaded()) {
							tcon.loadTable(table);
						}
						String name = table.getName();
						Vector data = new Vector();
						data.add(Boolean.TRUE);
						nameLabel = new RBLabel(name,
								RBResourceManager.getImageResource("table.gif"), table);
						data.add(nameLabel);
						data.add(table.getSchema());
						// Keyless tables take one of three forms. For a keyless table ORDERS with
						// both flags false it reads "ORDERS (No PK - Disabled)" and is unchecked.
						// With bAllowNoKeys true it reads "ORDERS (No PK - Insert Only)" and stays
						// checked. With bIgnoreKeys true it is plain "ORDERS".
						if (table.getPrimaryKeys().size() == 0) {
							if (bIgnoreKeys) {
								nameLabel.setText(name);
							} else if (!bAllowNoKeys) {
								nameLabel.setText(name + " (No PK - Disabled)");
								data.set(0, Boolean.FALSE);
							} else {
								nameLabel.setText(name + " (No PK - Insert Only)");
							}
						}
						model.addRow(data);
						// index matches the row just added, so the enabled flag lands on it;
						// setChecks later uses that flag to skip disabled rows.
						if (!bAllowNoKeys && table.getPrimaryKeys().size() == 0 && !bIgnoreKeys) {
							model.setRowEnabled(index, false);
						} else {
							model.setRowEnabled(index, true);
						}
						index++;
					}
				} catch (AuthorizationException e) {
					RBException.handleAuthorizationException(e);
				} catch (ExpiredSessionException esx) {
					if (RBException.handleExpiredSessionException(esx, tcon)) {
						refreshTable();
					}
				} catch (UnexpectedException rbsx) {
					RBException.handleGlobalError(rbsx);
				} catch (Exception x) {
					RBException.handleGlobalError(x);
				}
			}
		}
	}

	/**
	 * Only stores the flag; it takes effect in the next refreshTable, selectTables or
	 * setAllowNoKeys call.
	 */
	public void setIgnoreKeys(boolean bIgnoreKeys) {
		this.bIgnoreKeys = bIgnoreKeys;
	}

	/**
	 * Assumes TABLE mode rows, since it casts each label value to Table. It edits the row vectors
	 * from getDataVector in place. Tables in the set are checked unless they are keyless while
	 * both flags are false, and a null set unchecks every row.
	 */
	public void selectTables(Set<Table> tablesToSelect) {
		this.tablesToSelect = tablesToSelect;
		Vector rowData = model.getDataVector();
		Iterator i = rowData.iterator();
		while (i.hasNext()) {
			Vector columnData = (Vector)i.next();
			RBLabel label = (RBLabel)columnData.get(1);
			Table table = (Table)label.getValue();
			if (tablesToSelect != null) {
				if (tablesToSelect.contains(table)) {
					if (bIgnoreKeys) {
						columnData.set(0, Boolean.TRUE);
					} else if (bAllowNoKeys || table.getPrimaryKeys().size() > 0) {
						columnData.set(0, Boolean.TRUE);
					} else {
						columnData.set(0, Boolean.FALSE);
					}
				} else {
					columnData.set(0, Boolean.FALSE);
				}
			} else {
				columnData.set(0, Boolean.FALSE);
			}
		}
	}

	/**
	 * A datasource's row is checked when the set contains it, which depends on Datasource
	 * equality; a null set unchecks all rows.
	 */
	public void selectDatasources(Set<Datasource> datasourcesToSelect) {
		Vector rowData = model.getDataVector();
		Iterator i = rowData.iterator();
		while (i.hasNext()) {
			Vector columnData = (Vector)i.next();
			RBLabel label = (RBLabel)columnData.get(1);
			Datasource datasource = (Datasource)label.getValue();
			if (datasourcesToSelect != null) {
				if (datasourcesToSelect.contains(datasource)) {
					columnData.set(0, Boolean.TRUE);
				} else {
					columnData.set(0, Boolean.FALSE);
				}
			} else {
				columnData.set(0, Boolean.FALSE);
			}
		}
	}

	/**
	 * Rows are matched by id. The matching row is disabled and unchecked and every other
	 * datasource row is re-enabled, so only the most recent call's datasource stays disabled.
	 */
	public void disableDatasource(Datasource ds) {
		for (int i = 0; i < model.getRowCount(); i++) {
			RBLabel label = (RBLabel)model.getValueAt(i, 1);
			if (label.getValue() instanceof Datasource) {
				Datasource datasource = (Datasource)label.getValue();
				if (ds.getId() == datasource.getId()) {
					model.setRowEnabled(i, false);
					model.setValueAt(Boolean.FALSE, i, 0);
				} else {
					model.setRowEnabled(i, true);
				}
			}
		}
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btSelectAll) {
			this.setChecks(true);
		} else if (e.getSource() == btClear) {
			this.setChecks(false);
		} else if (e.getSource() == btNew) {
			// Registers a datasource through the mediator, which may return null when nothing was
			// created.
			com.dravilin.rbservice.model.Datasource ds = RBMediator.getInstance().newDatasource(
					tcon, 0);
			if (ds != null) {
				Vector data = new Vector();
				data.add(Boolean.TRUE);
				RBLabel nameLabel = new RBLabel(ds.getName(),
						RBResourceManager.getImageResource("datasource_db_plain.gif"),
						ds);
				data.add(nameLabel);
				data.add(ds.getDatasourceType().getName());
				model.addRow(data);
				// Checks are captured before refreshTable because the refresh reloads every
				// datasource unchecked. The new datasource is added to that set, its row is found
				// by id to select it, and the saved checks are applied again.
				Set<Datasource> selected = getDatasources();
				selected.add(ds);
				refreshTable();
				for (int i = 0; i < model.getRowCount(); i++) {
					RBLabel label = (RBLabel)model.getValueAt(i, 1);
					Datasource tempDS = (Datasource)label.getValue();
					if (ds.getId() == tempDS.getId()) {
						table.getSelectionModel().setSelectionInterval(i, i);
						break;
					}
				}
				selectDatasources(selected);
			}
		} else if (e.getSource() == btSetKeys) {
			if (table.getSelectedRowCount() == 1) {
				RBLabel label = (RBLabel)table.getValueAt(table.getSelectedRow(), 1);
				Datasource ds = (Datasource)label.getValue();
				// connectDatasource may return null, and the status is tested again below before
				// the key mapping action runs.
				if (ds.getStatus() != 1) { // must be able to connect
					ds = RBMediator.getInstance().connectDatasource(tcon, ds);
				}
				if (ds != null && ds.getStatus() == 1) { // must have succeeded
					DatasourceMapKeysAction action = (DatasourceMapKeysAction)RBActionFactory.getInstance(
							).getAction(DatasourceMapKeysAction.class);
					action.simulateActionPerformed(tcon, ds);
				}
			}
		}
	}

	/**
	 * Select All checks enabled rows only and forces disabled rows to unchecked; Clear unchecks
	 * every row.
	 */
	private void setChecks(boolean bCheck) {
		RBTableModel model = (RBTableModel)table.getModel();
		for (int i = 0; i < model.getRowCount(); i++) {
			if (bCheck) {
				if (model.isRowEnabled(i)) {
					model.setValueAt(Boolean.TRUE, i, 0);
				} else {
					model.setValueAt(Boolean.FALSE, i, 0);
				}
			} else {
				model.setValueAt(Boolean.FALSE, i, 0);
			}
		}
		table.repaint();
	}

	/**
	 * Replacing the templates rebuilds the rows at once, with every rule checked.
	 */
	public void setRuleTemplates(Set<RuleTemplate> ruleTemplates) {
		this.ruleTemplates = ruleTemplates;
		refreshTable();
	}

	/**
	 * Rows are reworked only when the flag actually changes, using the same label and enable rules
	 * as refreshTable and assuming TABLE mode rows. For example, turning it on turns "ORDERS (No
	 * PK - Disabled)" into "ORDERS (No PK - Insert Only)" and enables the row, but its check stays
	 * false.
	 */
	public void setAllowNoKeys(boolean bAllowNoKeys) {
		boolean bRefresh = false;
		if (this.bAllowNoKeys != bAllowNoKeys) {
			bRefresh = true;
			this.bAllowNoKeys = bAllowNoKeys;
		}
		if (bRefresh) {
			Vector rowData = model.getDataVector();
			int index = 0;
			Iterator i = rowData.iterator();
			while (i.hasNext()) {
				Vector columnData = (Vector)i.next();
				RBLabel label = (RBLabel)columnData.get(1);
				Table table = (Table)label.getValue();
				String name = table.getName();
				if (table.getPrimaryKeys().size() == 0) {
					if (bIgnoreKeys) {
						label.setText(name);
					} else if (!bAllowNoKeys) {
						label.setText(name + " (No PK - Disabled)");
						columnData.set(0, Boolean.FALSE);
					} else {
						label.setText(name + " (No PK - Insert Only)");
					}
				}
				if (!bAllowNoKeys && table.getPrimaryKeys().size() == 0 && !bIgnoreKeys) {
					model.setRowEnabled(index, false);
				} else {
					model.setRowEnabled(index, true);
				}
				columnData.set(1, label);
				index ++;
			}
		}
	}

	/**
	 * Returns the checked datasources in display order, because of the LinkedHashSet; the result
	 * is a new set the caller may change.
	 */
	public Set<Datasource> getDatasources() {
		Datasource ds = null;
		RBLabel label = null;
		Set<Datasource> list = new LinkedHashSet<Datasource>();
		RBTableModel model = (RBTableModel)table.getModel();
		for (int i = 0; i < model.getRowCount(); i++) {
			if (model.getValueAt(i, 0) == Boolean.TRUE) {
				label = (RBLabel)model.getValueAt(i, 1);
				ds = (Datasource)label.getValue();
				list.add(ds);
			}
		}
		return list;
	}

	/**
	 * Returns the checked tables in display order; launchProperties copies this before a refresh
	 * so it can restore the checks.
	 */
	public Set<Table> getTables() {
		RBLabel label = null;
		Set<Table> list = new LinkedHashSet<Table>();
		RBTableModel model = (RBTableModel)table.getModel();
		for (int i = 0; i < model.getRowCount(); i++) {
			if (model.getValueAt(i, 0) == Boolean.TRUE) {
				label = (RBLabel)model.getValueAt(i, 1);
				Table table = (Table)label.getValue();
				list.add(table);
			}
		}
		return list;
	}

	/**
	 * Unlike the other getters this uses a HashSet, so the rule order is not kept.
	 */
	public Set<RuleTemplate> getRuleTemplates() {
		Set<RuleTemplate> list = new HashSet<RuleTemplate>();
		RBTableModel model = (RBTableModel)table.getModel();
		for (int i = 0; i < model.getRowCount(); i++) {
			if (model.getValueAt(i, 0) == Boolean.TRUE) {
				list.add(this.getRuleTemplate(i));
			}
		}
		return list;
	}

	/**
	 * row is a model index and is not range-checked.
	 */
	public RuleTemplate getRuleTemplate(int row) {
		RBTableModel model = (RBTableModel)table.getModel();
		RBLabel label = (RBLabel)model.getValueAt(row, 1);
		return (RuleTemplate)label.getValue();
	}

	/**
	 * Created on the first fireStateChanged and reused by every call after it.
	 */
	private ChangeEvent changeEvent = null;
	private Set<Table> tablesToSelect;

	public void selectFirstRow() {
		table.getSelectionModel().setSelectionInterval(0, 0);
	}

	/**
	 * Starts empty; the items are rebuilt whenever a popup opens, to match the kind of object
	 * selected.
	 */
	private void initPopup() {
		popup = new JPopupMenu();
	}

	/**
	 * The item fields are reassigned on each rebuild, so the listener's source comparisons always
	 * refer to the items now shown.
	 */
	private void refreshDatasourcePopup() {
		popup.removeAll();
		tablesItem = new JMenuItem("Show Tables");
		tablesItem.addActionListener(listener);
		popup.add(tablesItem);
		setKeysItem = new JMenuItem("Set Tsunami Keys");
		setKeysItem.addActionListener(listener);
		popup.add(setKeysItem);
		refreshSchemaItem = new JMenuItem("Refresh Schema");
		refreshSchemaItem.addActionListener(listener);
		popup.add(refreshSchemaItem);
		popup.addSeparator();
		propertiesItem = new JMenuItem("Properties");
		propertiesItem.addActionListener(listener);
		popup.add(propertiesItem);
	}

	private void refreshTablePopup() {
		popup.removeAll();
		propertiesItem = new JMenuItem("Properties");
		propertiesItem.addActionListener(listener);
		popup.add(propertiesItem);
	}

	private RBPanel tablePanel;
	private RBPanel buttonPanel;

	/**
	 * Turns clicks on the table into row selection, popup menus and property dialogs, and
	 * dispatches the popup items.
	 */
	class ObjectSelectListener implements ActionListener, MouseListener {

		/**
		 * Makes the row under the pointer the selected one so that getSelection reads it; clicks
		 * below the last row give -1 and are ignored.
		 */
		private void selectClickedRow(MouseEvent e) {
			int row = table.rowAtPoint(e.getPoint());
			if (row >= 0) {
				DefaultListSelectionModel lsm = (DefaultListSelectionModel)table.getSelectionModel();
				if (table.isRowSelected(row)) {
					lsm.addSelectionInterval(row, row);
				} else {
					table.setRowSelectionInterval(row, row);
				}
			}
		}

		/**
		 * Popup triggers come on press on some platforms and on release on others, so both
		 * handlers call this. Rule template rows get no menu.
		 */
		private void checkPopup(MouseEvent e) {
			if (e.isPopupTrigger()) {
				Object selection = getSelection();
				if (selection instanceof Datasource) {
					refreshDatasourcePopup();
					popup.show(table, e.getX(), e.getY());
				} else if (selection instanceof Table) {
					refreshTablePopup();
					popup.show(table, e.getX(), e.getY());
				}
			}
		}

		/**
		 * After editing a table's properties its rows may change, so the checked tables are saved,
		 * the rows rebuilt, and the checks restored.
		 */
		private void launchProperties() {
			Object selection = getSelection();
			if (selection instanceof Datasource) {
				Datasource ds = (Datasource)getSelection();
				DatasourcePropertiesAction action = new DatasourcePropertiesAction();
				action.simulateActionPerformed(tcon, ds);
			} else if (selection instanceof Table) {
				Table selectedTable = (Table)getSelection();
				TablePropertiesAction action = new TablePropertiesAction();
				action.simulateActionPerformed(tcon, selectedTable);
				Set<Table> selectedTables = new LinkedHashSet<Table>(getTables());
				refreshTable();
				selectTables(selectedTables);
			}
		}

		/**
		 * Expects a selected row; getSelectedRow returns -1 when there is none, and the handlers
		 * select the clicked row first.
		 */
		private Object getSelection() {
			RBLabel label = (RBLabel)model.getValueAt(table.getSelectedRow(), 1);
			return label.getValue();
		}

		public void actionPerformed(ActionEvent e) {
			e.getActionCommand();
			if (e.getSource() == propertiesItem) {
				launchProperties();
			} else if (e.getSource() == tablesItem) {
				Datasource ds = (Datasource)this.getSelection();
				new TableListDialog(
						RBMediator.getInstance().getRB(), tcon, ds);
			} else if (e.getSource() == setKeysItem) {
				Datasource ds = (Datasource)this.getSelection();
				DatasourceMapKeysAction action = new DatasourceMapKeysAction();
				action.simulateActionPerformed(tcon, ds);
			} else if (e.getSource() == refreshSchemaItem) {
				Datasource ds = (Datasource)this.getSelection();
				DatasourceRefreshAction action = new DatasourceRefreshAction();
				action.simulateActionPerformed(tcon, ds);
			}
		}

		/**
		 * A double-click opens properties unless the modifiers are exactly the right-button mask.
		 * In DATASOURCE mode the Set Keys button follows whether exactly one row is selected.
		 */
		public void mouseClicked(MouseEvent e) {
			selectClickedRow(e);
			if (e.getModifiers() != InputEvent.BUTTON3_MASK) {
				if (e.getClickCount() == 2) {
					launchProperties();
				}
			}
			if (mode == ObjectSelectPaneMode.DATASOURCE) {
				if (table.getSelectedRowCount() != 1) {
					btSetKeys.setEnabled(false);
				} else {
					btSetKeys.setEnabled(true);
				}
			}
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e) {
		}

		/**
		 * Selection is updated on press as well as release, so the popup's selected row matches
		 * the one under the pointer.
		 */
		public void mousePressed(MouseEvent e) {
			selectClickedRow(e);
			checkPopup(e);
		}

		public void mouseReleased(MouseEvent e) {
			selectClickedRow(e);
			checkPopup(e);
		}
	}

	public void editingCanceled(ChangeEvent e) {
	}

	/**
	 * Treats the selected row as the one just edited, and sends its object and new check value to
	 * the property-change listeners after the plain change event.
	 */
	public void editingStopped(ChangeEvent e) {
		fireStateChanged();
		RBLabel label = (RBLabel)model.getValueAt(table.getSelectedRow(), 1);
		Boolean newValue = (Boolean)model.getValueAt(table.getSelectedRow(), 0);
		firePropertyChange(label.getValue(), newValue);
	}
}
