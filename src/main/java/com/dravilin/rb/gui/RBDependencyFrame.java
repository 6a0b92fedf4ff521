/*
 * A non-modal dialog that lists either the datasources and user functions a rule depends on, or
 * the rules that depend on a datasource. Which of the rule and datasource fields is non-null sets
 * the mode, and the columns, popup, selection rules and combo contents all follow it. The
 * constructor builds the popup, the table and the layout, where init fills a combo box of every
 * rule or datasource from the connection. Choosing a combo item fires the inner listener, which
 * switches the current object, retitles the dialog and calls refreshTable. The same listener turns
 * table clicks and popup commands into property, delete or dependency actions through its action
 * fields.
 */
package com.dravilin.rb.gui;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.RBDialog;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.menu.menuaction.datasource.DatasourcePropertiesAction;
import com.dravilin.rb.gui.menu.menuaction.function.FunctionPropertiesAction;
import com.dravilin.rb.gui.menu.menuaction.rule.RuleDeleteAction;
import com.dravilin.rb.gui.menu.menuaction.rule.RulePropertiesAction;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.ObjectDependency;
import com.dravilin.rbservice.model.Rule;
import com.dravilin.rbservice.model.SupportedDBS;
import com.dravilin.rbservice.model.UserFunction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Displays the datasources and functions a rule depends on, or the rules
 * that depend on a datasource.
 */
public class RBDependencyFrame extends RBDialog {

	private RelationshipBuilder parent;
	private TsunamiConn tcon;
	/**
	 * The constructor sets exactly one of rule and datasource, and code throughout branches on
	 * which one is non-null.
	 */
	private Rule rule = null;
	private Datasource datasource = null;
	private JTable table;
	/**
	 * Column 0 holds an RBLabel whose value is the row's ObjectDependency; refreshTable,
	 * selectionIsVirtual and getSelection read it back from there.
	 */
	private RBTableModel model;
	private JComboBox objectBox;
	private DefaultComboBoxModel objectBoxModel;
	private JScrollPane scroll;
	private JPopupMenu popup;
	private JMenuItem propertiesItem;
	private JMenuItem deleteItem;
	private JMenuItem depItem;
	private JButton btOk;
	private JButton btDesignate;

    /**
     * One handler instance is registered on the combo box, the table, every popup item and the
     * window.
     */
    private RBDependencyEventListener listener;

    /**
     * Initializes and displays this panel.
     * @param parent
     * @param title
     * @param tcon
     * @param source
     */
    private RBDependencyFrame(RelationshipBuilder parent, String title,
    		TsunamiConn tcon, Object source) {
    	super(parent, title, false);
    	this.tcon = tcon;
    	// The mode field must be set before initPopup and initTable, because both branch on
    	// datasource being non-null.
    	if (source instanceof Rule)
    		rule = (Rule)source;
    	else
    		datasource = (Datasource)source;

    	setSize(650, 350);
		setLocationRelativeTo(parent);

		scroll = new JScrollPane();
		scroll.setBackground(Color.white);

		// Created before initPopup, initTable and init because each of them registers it.
		listener = new RBDependencyEventListener();

		initPopup();
		// initTable must run before init: init fills and selects the combo box, and the resulting
		// action events call refreshTable on the table and model.
		initTable();
		init();
		// When initObjectBox adds the first item, that item is auto-selected and its action event
		// overwrites rule or datasource, so the source is assigned and selected again here.
		if (source instanceof Rule)
		{
			rule = (Rule)source;
			updateSelectedSourceObject(rule);
		}
		else
		{
			datasource = (Datasource)source;
			updateSelectedSourceObject((Datasource)source);
		}

		addWindowListener(listener);
		setVisible(true);
	}

	/**
	 * Initializes and displays this panel.
	 * @param parent
	 * @param tcon
	 * @param rule
	 */
	public RBDependencyFrame(RelationshipBuilder parent, TsunamiConn tcon,
				Rule rule) {
		// The title prefix matches the one actionPerformed sets when another rule is picked in the
		// combo.
		this(parent, "Rule Dependencies - " + rule.getName(), tcon, rule);
	}

	/**
	 * Initializes and displays this panel.
	 * @param parent
	 * @param tcon
	 * @param datasource
	 */
	public RBDependencyFrame(RelationshipBuilder parent, TsunamiConn tcon,
				Datasource datasource) {
		this(parent, "Datasource Dependents - " + datasource.getName(), tcon, datasource);
	}

	/**
	 * Refreshes this panel with the given rule.
	 * @param rule
	 */
	public void setRule(Rule rule) {
		// Refills the combo from the connection before selecting, so the list matches the
		// connection's current rules; selecting then refreshes the table through the listener.
		this.rule = rule;
		initObjectBox();
		updateSelectedSourceObject(rule);
	}

	/**
	 * Refreshes this panel with the given datasource.
	 * @param datasource
	 */
	public void setDatasource(Datasource datasource) {
		this.datasource = datasource;
		initObjectBox();
		updateSelectedSourceObject(datasource);
	}

	/**
	 * Sets a tsunami connection for this panel.
	 * @param tcon
	 */
	public void setTCon(TsunamiConn tcon) {
		// Takes effect on the next combo refill or table refresh; nothing is reloaded here.
		this.tcon = tcon;
	}

	/**
	 * Initializes the table that shows dependencies/dependents.
	 */
	private void initTable() {
		String cols[];

		// In datasource mode the second column shows the dependent rule's project; in rule mode it
		// shows the object's kind, such as LDAP or Function.
		if (datasource != null)
			cols = new String[] {"Name", "Project", "Read", "Write", "Cause"};
		else
			cols = new String[] {"Name", "Type", "Read", "Write", "Cause"};

		// The column classes pick the renderer: all three classes map to the same cell renderer
		// below, and columns 2 to 4 hold icon labels.
		model = new RBTableModel(new Class[]{RBLabel.class, String.class,
							JLabel.class, JLabel.class, JLabel.class});
		model.setColumnIdentifiers(cols);
		table = new JTable(model);

		table.setRowHeight(table.getRowHeight()+1);
		table.getTableHeader().setReorderingAllowed(false);
		table.addMouseListener(listener);

		// One renderer instance serves every header and is also handed to the header listener, so
		// both work on the same object.
		RBSortButtonRenderer renderer = new RBSortButtonRenderer();
		TableColumn tableColumn;
		TableColumnModel columnModel = table.getColumnModel();
		for (int i = 0; i < table.getColumnCount(); i++) {
			tableColumn = columnModel.getColumn(i);
			tableColumn.setHeaderRenderer(renderer);

			tableColumn = columnModel.getColumn(i);
			// The Read, Write and Cause columns are pinned at 60 pixels because they only show a
			// check icon; Type or Project gets 120 and Name 180.
			if (i == 2 || i == 3 || i == 4)
			{
				tableColumn.setMaxWidth(60);
				tableColumn.setMinWidth(60);
				tableColumn.setPreferredWidth(60);
			}
			else if (i == 1)
				tableColumn.setPreferredWidth(120);
			else
				tableColumn.setPreferredWidth(180);
		}

		DefaultListSelectionModel lsm = new DefaultListSelectionModel();
		RBTableCellRenderer tcr = new RBTableCellRenderer(true, tcon);
		
		//If this is a datasource dependents frame, allow for multiple 
		//selection; otherwise, don't allow it.
		if (datasource != null) 
			lsm.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		else 
			lsm.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		table.setSelectionModel(lsm);
		table.setDefaultRenderer(JLabel.class, tcr);
		table.setDefaultRenderer(RBLabel.class, tcr);
		table.setDefaultRenderer(String.class, tcr);

		table.setShowGrid(false);
		table.getTableHeader().addMouseListener(new RBHeaderListener(table.getTableHeader(), renderer));

		scroll.setViewportView(table);
		scroll.setColumnHeaderView(table.getTableHeader());
		scroll.setBorder(new BevelBorder(BevelBorder.LOWERED));
		scroll.getViewport().setBackground(Color.white);
	}

	/**
	 * Initializes the top dropdown box that set the selected rule/ds.
	 */
	private void initObjectBox()
	{
		RBLabel label = null;
		// Emptying the model clears the combo selection, which can fire the action event with no
		// selected item; actionPerformed skips that null case.
		objectBoxModel.removeAllElements();

		try
		{
			if (rule != null)
			{
				// Each object is wrapped in an RBLabel whose value is the object itself, and
				// updateSelectedSourceObject and actionPerformed cast it back.
				for (Rule rule : tcon.getRules(true).values())
				{
					label = (RBLabel)RendererHelper.getRBObjectTooltipLabel(rule, true);
					objectBoxModel.addElement(label);
				}
			}
			else
			{
				for (Datasource ds : tcon.getDatasources(false).values())
				{
					label = (RBLabel)RendererHelper.getRBObjectTooltipLabel(ds, true);
					objectBoxModel.addElement(label);
				}
			}
		}
		catch (AuthorizationException e)
		{
			RBException.handleAuthorizationException(e);
		}
		catch (ExpiredSessionException e)
		{
			// When the handler reports the session as restored, the whole fill is retried; the
			// retry empties the model first, so items are not added twice.
			if (RBException.handleExpiredSessionException(e, tcon))
				initObjectBox();
		}
		catch (UnexpectedException e)
		{
			RBException.handleGlobalError(e);
		}
	}

	/**
	 * Selects the given rule/ds in the dropdown box, which refreshes the table.
	 * @param object
	 */
	public void updateSelectedSourceObject(Object object)
	{
		// Matches by id, so a different instance with the same id is found too. setSelectedIndex
		// fires the combo's action event, which refreshes the table. If no id matches, the
		// selection and the table are left unchanged.
		if (object instanceof Rule)
		{
			Rule targetRule = (Rule)object;
			for (int i=0; i < objectBoxModel.getSize(); i++)
			{
				RBLabel localLabel = (RBLabel)objectBoxModel.getElementAt(i);
				Rule localRule = (Rule)localLabel.getValue();
				if (targetRule.getId() == localRule.getId())
				{
					objectBox.setSelectedIndex(i);
					break;
				}
			}
		}
		else
		{
			Datasource targetDS = (Datasource)object;
			for (int i=0; i < objectBoxModel.getSize(); i++)
			{
				RBLabel localLabel = (RBLabel)objectBoxModel.getElementAt(i);
				Datasource localDS = (Datasource)localLabel.getValue();
				if (targetDS.getId() == localDS.getId())
				{
					objectBox.setSelectedIndex(i);
					break;
				}
			}
		}
	}

	/**
	 * Initializes this panel.
	 */
	private void init()
	{
		//Build the table panel and add a header label
		JPanel tablePanel = new JPanel(new BorderLayout());
		tablePanel.add(scroll, BorderLayout.CENTER);
		JPanel textPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		if (rule != null)
			textPanel.add(new RBLabel("This rule is using the following datasources and/or functions:"));
		else
			textPanel.add(new RBLabel("This datasource is being used by the following rules:"));
		tablePanel.add(textPanel, BorderLayout.NORTH);
		tablePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		//Build a panel with a rule/ds dropdown box
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
		JPanel objectPanel = new JPanel();
		objectBoxModel = new DefaultComboBoxModel();
		objectBox = new JComboBox(objectBoxModel);
		objectBox.setMaximumRowCount(10);
		objectBox.setMinimumSize(new Dimension(4000, 25));
		objectBox.setPreferredSize(new Dimension(400, 25));
		objectBox.setEditable(false);
		objectBox.setRenderer(new RBListCellRenderer());
		objectBox.addActionListener(listener);
		// Filling the box auto-selects its first item and refreshes the table for it; the call
		// below then moves to the current object.
		initObjectBox();
		if (rule != null)
		{
			objectPanel.add(new JLabel("Rule:   ", RBResourceManager.getImageResource("dependencies_link.gif"),
								JLabel.LEFT));
			updateSelectedSourceObject(rule);
		}
		else
		{
			objectPanel.add(new JLabel("Datasource:   ", RBResourceManager.getImageResource("dependents_link.gif"),
								JLabel.LEFT));
			updateSelectedSourceObject(datasource);
		}
		objectPanel.add(objectBox);
		objectPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		//Put the object panel in a border layout to force the horizontal
		//size of the panel to always be as small as possible
		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.add(objectPanel, BorderLayout.WEST);

		//Put all of the panels into the main one
		JPanel sepPanel = new JPanel();
		sepPanel.setLayout(new BoxLayout(sepPanel, BoxLayout.X_AXIS));
		sepPanel.add(new JSeparator());
		sepPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
		mainPanel.add(topPanel);
		mainPanel.add(sepPanel);
		mainPanel.add(tablePanel);

		//Add an ok button
		JPanel buttonPanel = new JPanel();
		btOk = new JButton("OK");
		// OK is the default button, so pressing Enter disposes the dialog.
		getRootPane().setDefaultButton(btOk);
		btOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		buttonPanel.add(btOk);

		//Put it all together
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	}

	/**
	 * Refreshes the table.
	 * Specifying true will attempt to keep a set selection after refresh.
	 * @param bRememberSelections
	 */
	public void refreshTable(boolean bRememberSelections)
	{
		RBLabel label = null;
		Icon icon = null;
		String text=null, project=null;
		boolean read = false, write = false, cause = false;
		HashMap<Integer, ObjectDependency> dependencies = new HashMap<Integer, ObjectDependency>();
		LinkedList selectedList = new LinkedList();

        //If @bRememberSelections is true, save the currently selected objects
		if (bRememberSelections)
		{
			// Rows are remembered by object type and id, for example "DS:12", because the rows are
			// rebuilt and old row indexes may not match the new ones.
			int rows[] = table.getSelectedRows();
			for (int i=0; i < table.getSelectedRowCount(); i++)
			{
				label = (RBLabel)table.getValueAt(rows[i], 0);
				ObjectDependency dep = (ObjectDependency)label.getValue();
				String key = dep.getObjectType() + ":" + dep.getObjectID();
				selectedList.add(key);
			}
		}

		//Get dependency information
		model.setNumRows(0);
		scroll.repaint();

		try
		{
			if (rule != null)
			{
				// A deleted rule gets an empty map without a server call, so no rows are shown.
				if (!rule.isDeleted())
					dependencies = tcon.getRuleDependents(rule);
				else
					dependencies = new HashMap<Integer, ObjectDependency>();
			}
			else
				dependencies = tcon.getDatasourceDependencies(datasource);
		}
		catch (AuthorizationException e)
		{
			RBException.handleAuthorizationException(e);
		}
		catch (ExpiredSessionException e)
		{
			// After a restored session the call repeats itself; this outer call then loops over
			// its still-empty map and adds nothing.
			if (RBException.handleExpiredSessionException(e, tcon))
				refreshTable(bRememberSelections);
		}
		catch (UnexpectedException e)
		{
			RBException.handleGlobalError(e);
		}

		for (ObjectDependency dep : dependencies.values())
		{
			if (rule != null)
			{
				if (dep.getObjectType().equals("DS"))
				{
					read = dep.isRead();
					write = dep.isWrite();
					cause = dep.isCause();
					Datasource ds = (Datasource)dep.getDependencyObject();
					SupportedDBS dbs = ds.getDatasourceType();
					// The kind text comes from the datasource type: database types show "DB ("
					// plus the type name and ")", general type 1 shows LDAP, and general type 3
					// shows WebDAV.
					if (dbs.isDatabaseType())
					{
						icon = RBResourceManager.getImageResource("datasource_db_plain.gif");
						project = "DB (" + dbs.getName() + ")";
					}
					else if (dbs.getGeneralType() == 1)
					{
						icon = RBResourceManager.getImageResource("datasource_ldap_plain.gif");
						project = "LDAP";
					}
					else if (dbs.getGeneralType() == 3)
					{
						icon = RBResourceManager.getImageResource("datasource_webdav_plain.gif");
						project = "WebDAV";
					}
					// The enabled flag is keyed by the index this row is about to take: with 3
					// rows present, index 3 is flagged, and the addRow below creates row 3.
					text = ds.getName();

					//Disable this row if it isn't readable
					if (!ds.isReadable())
						model.setRowEnabled(model.getRowCount(), false);
					else
						model.setRowEnabled(model.getRowCount(), true);
				}
				else if (dep.getObjectType().equals("USERFUNC"))
				{
					UserFunction function = (UserFunction)dep.getDependencyObject();
					text = function.getLongName();
					project = "Function";
					icon = RBResourceManager.getImageResource("function.gif");
					// Functions have no access flags, so all three check columns are left blank.
					read=false;write=false;cause=false;

					//Disable this row if it isn't readable
					if (!function.isReadable())
						model.setRowEnabled(model.getRowCount(), false);
					else
						model.setRowEnabled(model.getRowCount(), true);
				}
			}
			else
			{
				read = dep.isRead();
				write = dep.isWrite();
				cause = dep.isCause();

				// In datasource mode each row is a dependent rule, which is enabled only when both
				// the rule and its project are readable.
				Rule depRule = dep.getDependentRule();

				icon = RBResourceManager.getImageResource("rule.gif");
				text = depRule.getName();
				project = depRule.getProject().getName();

				//Disable this row if it isn't readable
				if (depRule.isReadable() && depRule.getProject().isReadable())
					model.setRowEnabled(model.getRowCount(), true);
				else
					model.setRowEnabled(model.getRowCount(), false);
			}

			if (rule != null)
			{
				// The label is built from the dependency object for display, but its value is
				// replaced with the ObjectDependency, so the selection code can recover the type,
				// id and object.
				label = (RBLabel)RendererHelper.getRBObjectTooltipLabel(dep.getDependencyObject(), true);
				label.setValue(dep);

				if (dep.getObjectType().equals("DS"))
				{
					Datasource ds = (Datasource)dep.getDependencyObject();
					// Unmapped (virtual) datasources are grayed in both the Name and Type columns,
					// with an "[unmapped]" prefix; checkPopup also shows no popup for them.
					if (ds.isVirtual())
					{
						String temp = "<html><font color='808080'>[unmapped] " +
										label.getText() + "</font></html>";
						temp = temp.replaceAll(" ", "&nbsp;");
						label.setText(temp);

						project = "<html><font color='808080'>" + project + "</font></html>";
						project = project.replaceAll(" ", "&nbsp;");
					}
				}
			}
			else
			{
				label = (RBLabel)RendererHelper.getRBObjectTooltipLabel(dep.getDependentRule(), true);
				label.setValue(dep);
			}

			JLabel blankIcon = new JLabel();
			// One check label is shared by every checked column of this row, and one blank label
			// by every unchecked one.
			JLabel checkIcon = new JLabel(RBResourceManager.getImageResource("check.gif"));

			Vector data = new Vector();
			data.add(label);
			data.add(project);

			if (read)
                data.add(checkIcon);
			else
                data.add(blankIcon);
			if (write)
                data.add(checkIcon);
			else
                data.add(blankIcon);
			if (cause)
                data.add(checkIcon);
			else
                data.add(blankIcon);

			// This row's index equals the one given to setRowEnabled above.
			model.addRow(data);

			//If @selectedList contains the current individual, set it to selected
			String key = dep.getObjectType() + ":" + dep.getObjectID();
			// Restores the selection by key, so an object that moved is still reselected and
			// objects that are gone drop out.
			if (selectedList.contains(key))
				table.addRowSelectionInterval(model.getRowCount()-1, model.getRowCount()-1);
		}
	}

	/**
	 * Defines/initializes the popup menu.  If there already is a popup menu,
	 * this will wipe it and reinitialize it again.
	 */
	private void initPopup() {
		// Menu item texts double as the action commands matched in actionPerformed, so a rename
		// must change both. Datasource mode gets Delete, a separator, Dependencies and Properties;
		// rule mode gets Dependents and Properties.
		popup = new JPopupMenu();

		if (datasource != null)
		{
			deleteItem = new JMenuItem("Delete");
			deleteItem.addActionListener(listener);
			popup.add(deleteItem);

			// In datasource mode the rows are rules, so this item opens the selected rule's
			// dependencies.
			depItem = new JMenuItem("Dependencies...");

			popup.addSeparator();
		}
		else
			depItem = new JMenuItem("Dependents...");

		depItem.addActionListener(listener);
		popup.add(depItem);

		propertiesItem = new JMenuItem("Properties");
		propertiesItem.addActionListener(listener);
		popup.add(propertiesItem);
	}

    /**
     * Handles all events initiated from this class.
     */
    private class RBDependencyEventListener implements MouseListener, ActionListener, WindowListener {
        /**
         * Filled by getSelection from every selected row in datasource mode; the linked set keeps
         * row order and holds each rule only once.
         */
        private Set<Rule>			actionRules = new LinkedHashSet<Rule>();
		/**
		 * actionRule is filled only in datasource mode, and actionDatasource and actionFunction
		 * only in rule mode; launchProperties tries datasource, then function, then rule.
		 */
		private Rule 				actionRule = null;
		private Datasource 			actionDatasource = null;
		private UserFunction	    actionFunction = null;

        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == objectBox)
			{
				RBLabel label = (RBLabel)objectBox.getSelectedItem();
				if (label != null)
				{
					if (rule != null)
					{
						Rule selectedRule = (Rule)label.getValue();
						rule = selectedRule;
						setTitle("Rule Dependencies - " + selectedRule.getName());
					}
					else if (datasource != null)
					{
						Datasource selectedDatasource = (Datasource)label.getValue();
						datasource = selectedDatasource;
						setTitle("Datasource Dependents - " + selectedDatasource.getName());
					}

					// The selection is not kept, because the rows of the new object are unrelated
					// to the old ones.
					refreshTable(false);
				}
			}
			else
			{
				// Popup command: the current selection is read into the action fields first, since
				// each command acts on them.
				getSelection();
				String command = e.getActionCommand();
				if (command.equals("Properties")) {
					launchProperties();
				} else if (command.equals("Delete")) {
					RuleDeleteAction action = new RuleDeleteAction();
					action.simulateActionPerformed(tcon, actionRules);
				} else if (command.equals("Dependencies...")) {
					RBMediator.getInstance().launchRuleDepFrame(tcon, actionRule);
				} else if (command.equals("Dependents...")) {
					RBMediator.getInstance().launchDatasourceDepFrame(tcon, actionDatasource);
				}

				//Refresh if there might be a change
				refreshTable(true);
			}
		}

        /**
         * Both press and release select the row under the mouse and then check for the popup,
         * because the popup trigger can arrive on either one.
         */
        public void mousePressed(MouseEvent e)  { selectClickedRow(e); checkPopup(e); }
		public void mouseReleased(MouseEvent e) { selectClickedRow(e); checkPopup(e); }
		public void mouseClicked(MouseEvent e)
		{
			selectClickedRow(e);

			// Compares the whole modifier mask, so a plain right-click is ignored here; its popup
			// is handled by press and release.
			if (e.getModifiers() == InputEvent.BUTTON3_MASK) return;
			if (e.getClickCount() == 2)
			{
				// A double-click on a disabled (unreadable) row does nothing.
				if (model.isRowEnabled(table.getSelectedRow()))
				{
					getSelection();
					launchProperties();
				}
			}
		}
		public void mouseEntered(MouseEvent e) {}
		public void mouseExited(MouseEvent e) {}

		public boolean selectionIsVirtual()
		{
			// Only the first selected row is checked; with no selection the result is false.
			if (table.getSelectedRow() == -1)
				return false;

			RBLabel label = (RBLabel)model.getValueAt(table.getSelectedRow(), 0);
			ObjectDependency dep = (ObjectDependency)label.getValue();
			if (dep.getObjectType().equals("DS"))
			{
				Datasource ds = (Datasource)dep.getDependencyObject();
				if (ds.isVirtual())
					return true;
			}

			return false;
		}

        /**
         * Rebuilds and shows the popup menu.
         * @param e	The InputEvent to use for positioning the popup menu.
         */
		private void checkPopup(MouseEvent e) {
			// No popup is shown for disabled rows or unmapped datasources.
			if (!model.isRowEnabled(table.getSelectedRow()) ||
					selectionIsVirtual())
				return;

			// With several rows selected in datasource mode, only Delete stays enabled; rule mode
			// uses single selection, so its early return covers a state its table does not allow.
			if (table.getSelectedRowCount() > 1)
			{
				//If this is a dependencies frame then don't allow multiple selections
				if (rule != null)
					return;

				propertiesItem.setEnabled(false);
				depItem.setEnabled(false);
			}
			else
			{
				propertiesItem.setEnabled(true);
				depItem.setEnabled(true);
			}

			if (e.isPopupTrigger())
				popup.show(table, e.getX(), e.getY());
		}

		/**
		 * Selects the row under the mouse event.
		 * @param e	The mouse event that was used for selection.
		 */
		private void selectClickedRow(MouseEvent e)
		{
			int row = table.rowAtPoint(e.getPoint());
			if (row >= 0)
			{
				DefaultListSelectionModel lsm = (DefaultListSelectionModel)table.getSelectionModel();
				// Right-clicking a row that is already selected keeps the whole multi-selection
				// for Delete, while clicking an unselected row replaces the selection with it; a
				// point below the last row gives -1 and changes nothing.
				if (table.isRowSelected(row))
					lsm.addSelectionInterval(row, row);
				else
					table.setRowSelectionInterval(row, row);
			}
		}

		/**
		 * Extracts the relevant object information from the selected row.
		 */
		private void getSelection()
		{
			actionRules.clear();

			// In rule mode this reads index 0 of the selected rows, so at least one row must be
			// selected.
			if (datasource != null)
			{
				//Multiple selections are allowed here.  For each selection,
				//add the rule to a list.  Since multiple selections are allowed
				//here, actionRule will be used to refresh the properties code below.
				for (int i = 0; i < table.getSelectedRowCount(); i++)
				{
					RBLabel label = (RBLabel)model.getValueAt(table.getSelectedRows()[i], 0);
					ObjectDependency dep = (ObjectDependency)label.getValue();
					actionRules.add(dep.getDependentRule());
				}
				// When nothing is selected, actionRule keeps its previous value.
				if (table.getSelectedRowCount() > 0)
					actionRule = actionRules.iterator().next();
			}
			else if (rule != null)
			{
				//Only one selection at a time is allowed on dependencies, so just grab
				//the first object
				RBLabel label = (RBLabel)model.getValueAt(table.getSelectedRows()[0], 0);
				ObjectDependency dep = (ObjectDependency)label.getValue();
				// Any type other than DS is treated as a user function; exactly one of the two
				// fields is left set, and that choice decides the branch in launchProperties.
				if (dep.getObjectType().equals("DS"))
				{
					actionDatasource = (Datasource)dep.getDependencyObject();
					actionFunction = null;
				}
				else
				{
					actionFunction = (UserFunction)dep.getDependencyObject();
					actionDatasource = null;
				}
			}
		}

        /**
         * Launches the properties screen for the selected row.
         */
		private void launchProperties()
		{
			if (actionDatasource != null) {
				DatasourcePropertiesAction action = new DatasourcePropertiesAction();
				action.simulateActionPerformed(tcon, actionDatasource);
			} else if (actionFunction != null) {
				FunctionPropertiesAction action = new FunctionPropertiesAction();
				action.simulateActionPerformed(tcon, actionFunction);
			} else if (actionRule != null) {
				RulePropertiesAction action = new RulePropertiesAction();
				action.simulateActionPerformed(tcon, actionRule);
			}
			// Reloads afterwards, keeping the selection, so any change made on the properties
			// screen is shown.
			refreshTable(true);
		}

		public void windowActivated(WindowEvent e) {}
		public void windowClosed(WindowEvent e) {}
		/**
		 * Tells the mediator, according to the mode, which dependency frame the user is closing.
		 */
		public void windowClosing(WindowEvent e) {
			if (rule != null)
				RBMediator.getInstance().cleanupDepFrameRule();
			else
				RBMediator.getInstance().cleanupDepFrameDS();
		}
		public void windowDeactivated(WindowEvent e) {}
		public void windowDeiconified(WindowEvent e) {}
		public void windowIconified(WindowEvent e) {}
		public void windowOpened(WindowEvent e) {}
	}
}
