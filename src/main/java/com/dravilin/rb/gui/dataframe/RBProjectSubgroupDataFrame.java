/*
 * Shows the rules of one project in a table and keeps that table in step with rule and project
 * events for a single connection. Each row is built by addItem from a Rule, and column 1 holds an
 * RBLabel whose value is that Rule; removal, update, selection restore and cut-state checks all
 * find rows by reading it back and comparing ids. When the project is not readable, the frame
 * swaps in a one-column model holding a message, and most row operations return early until the
 * rule model is back. The constructor calls initActions, which registers mediator listeners that
 * reload, add, remove or patch rows. Double-clicks, the popup menu, the toolbar and the delete key
 * hand the current selection to rule or project actions from the action factory.
 */
package com.dravilin.rb.gui.dataframe;

import com.dravilin.rb.Global;
import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.ConsoleFrame;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.RBTableModel;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBPopupMenu;
import com.dravilin.rb.gui.menu.RBRuleActionMenu;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rb.gui.menu.menuaction.RBActionFactory;
import com.dravilin.rb.gui.menu.menuaction.RBActionListener;
import com.dravilin.rb.gui.menu.menuaction.project.ProjectPropertiesAction;
import com.dravilin.rb.gui.menu.menuaction.rule.RuleDeleteAction;
import com.dravilin.rb.gui.menu.menuaction.rule.RulePropertiesAction;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Lock;
import com.dravilin.rbservice.model.Project;
import com.dravilin.rbservice.model.Rule;
import com.dravilin.rbservice.model.cause.TriggeredCause;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;

public class RBProjectSubgroupDataFrame extends RBTabledDataFrame {
	
	/**
	 * The project whose rules are shown; show and the project-refresh listener set it, and refresh
	 * reads it without a null check, so one of them must run before any other refresh.
	 */
	private Project project;
	private int defaultRuleDeleteResponse = -999;
	private boolean useDefaultRuleDeleteResponse = false;
	/**
	 * Ten-column rule model; the test tableModel == model tells whether rules, rather than the
	 * not-authorized message, are on screen.
	 */
	private RBTableModel model;
	/**
	 * Single-column model that holds only the not-authorized message row.
	 */
	private RBTableModel modelNotAuthorized;
	private Color COLOR_NOT_AUTHORIZED = new Color(220, 220, 220);
	
	/**
	 * Constructor for RBProjectSubgroupDataFrame.
	 */
	public RBProjectSubgroupDataFrame(ConsoleFrame parent, TsunamiConn tcon) {
		super(parent, tcon);
		
		setTitle("Rules " + 0 + " item(s)");
		
		// Column classes match the names below by index: lock, rule icon, name, owner,
		// description, status, source, action, create date, flags; addItem and updateItem write
		// cells in this same order.
		model = new RBTableModel(new Class<?>[] {Lock.class, RBLabel.class, String.class, String.class, String.class, JLabel.class, String.class, String.class, String.class, String.class});
		String[] columns = {"", "","Name", "Owner", "Description", "Status", "Source", "Action", "Create Date", "Flags"};
		model.setColumnIdentifiers(columns);
		
		modelNotAuthorized = new RBTableModel(new Class<?>[] {String.class});
		String[] columnsNotAuthorized = {""};
		modelNotAuthorized.setColumnIdentifiers(columnsNotAuthorized);

		// The rule model is installed before widths are set so the widths apply to its ten
		// columns.
		setTableModel(model);		
		
		setFixedColumnWidth(0, 18);	// lock icon
		setFixedColumnWidth(1, 18);	// rule icon
		setColumnWidth(2, 220);
		setColumnWidth(3, 120);
		setColumnWidth(4, 160);
		setColumnWidth(5, 60);
		setColumnWidth(6, 200);
		setColumnWidth(7, 60);
		setColumnWidth(8, 140);
		setColumnWidth(9, 55);
		
		initActions();
	}
	
	private void initActions() {
		// after a project has been refreshed
		RBActionListener<Project> refreshRulesListener = new RBActionListener<Project>() {
			public void actionPerformed(RBActionEvent<Project> event) {
				// The event's project replaces the shown one, and the reload drops the old
				// selection because it belongs to another project.
				project = event.getSelectedItem();
				refresh(false);
			}
		};
		RBMediator.getInstance().registerActionListener(tcon, RBActionEvent.Command.PROJECT_REFRESH_RULE_LIST, refreshRulesListener);
		
		// after a rule has changed its mode
		RBActionListener<Rule> changeModeListener = new RBActionListener<Rule>() {
			public void actionPerformed(RBActionEvent<Rule> event) {
				// just refresh the table
				refresh(true);
			}
		};
		RBMediator.getInstance().registerActionListener(tcon, RBActionEvent.Command.RULE_CHANGE_MODE, changeModeListener);
		
		// after a rule has been moved to another project
		RBActionListener<Rule> moveListener = new RBActionListener<Rule>() {
			public void actionPerformed(RBActionEvent<Rule> event) {
				for (Rule rule : event.getSelectedItems()) {
					removeItem(rule);
				}
				// removeItem clears the selection, so the toolbars are recomputed for the
				// now-empty selection.
				showDynamicToolBar();
			}
		};
		RBMediator.getInstance().registerActionListener(tcon, RBActionEvent.Command.RULE_MOVE, moveListener);
		
		// after a new rule has been created
		RBActionListener<Rule> newListener = new RBActionListener<Rule>() {
			public void actionPerformed(RBActionEvent<Rule> e) {
				Rule rule = e.getSelectedItem();
				
				// if we are looking at this rule's project then add to the list
				if (project != null && rule.getProject().getId() == project.getId()) {
					addItem(rule);
					showDynamicToolBar();
					int lastRow = table.getRowCount() - 1;
					table.setRowSelectionInterval(lastRow, lastRow);
				}
			}
		};
		RBMediator.getInstance().registerActionListener(tcon, RBActionEvent.Command.RULE_NEW, newListener);
		
		// after a rule's properties have been updated
		RBActionListener<Rule> rulePropertiesListener = new RBActionListener<Rule>() {
			public void actionPerformed(RBActionEvent<Rule> event) {
				Rule rule = event.getSelectedItem();
				updateItem(rule);
			}
		};
		RBMediator.getInstance().registerActionListener(tcon, RBActionEvent.Command.RULE_PROPERTIES, rulePropertiesListener);
		
		// after a rule has been deleted
		RBActionListener<Rule> deleteListener = new RBActionListener<Rule>() {
			public void actionPerformed(RBActionEvent<Rule> event) {
				// A deletion triggers a full reload from the server, without keeping the
				// selection.
				refresh(false);
			}
		};
		RBMediator.getInstance().registerActionListener(tcon, RBActionEvent.Command.RULE_DELETE, deleteListener);
		
		// after the cut/copy buffers have been refreshed
		RBActionListener<Rule> cutCopyListener = new RBActionListener<Rule>() {
			public void actionPerformed(RBActionEvent<Rule> event) {
				// Only the enabled state of rows changes when the cut buffer changes; the rows
				// themselves stay.
				refreshDisabledRows();
			}
		};
		RBMediator.getInstance().registerActionListener(tcon, RBActionEvent.Command.RULE_CUT_COPY, cutCopyListener);
		
		// after the properties of a rule have been updated
		RBActionListener<Rule> objectPropertiesListener = new RBActionListener<Rule>() {
			public void actionPerformed(RBActionEvent<Rule> event) {
				// Generic types are erased at run time, so this event can carry a non-Rule object;
				// the check keeps updateItem from casting it.
				if (event.getSelectedItem() instanceof Rule) {
					updateItem(event.getSelectedItem());
					showDynamicToolBar();
				}
			}
		};
		RBMediator.getInstance().registerActionListener(tcon, RBActionEvent.Command.OBJECT_PROPERTIES, objectPropertiesListener);		
		
	}
	
	/**
	 * @see com.dravilin.rb.gui.dataframe.RBTabledDataFrame#show(Object)
	 */
	public void show(Object item) {
		project = (Project)item;
		// Reloads without restoring the selection, then resets the headers.
		refresh(false);
		
		resetHeaders();
		// Enabled state is set per row index, so after a sort the disabled rows are worked out
		// again for the new order.
		headerListener.setSortListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						refreshDisabledRows();
					}
				}
		);
	}
	
	/**
	 * @see com.dravilin.rb.gui.dataframe.RBDataFrame#refresh()
	 */
	public void refresh() {
		refresh(false);
	}
	
	/**
	 * Rebuilds the table from the server; with rememberSelection true, rules selected before the
	 * reload are selected again by id.
	 */
	public void refresh(boolean rememberSelection) {
		// make a list of the selected element
		int[] selectedRows = (tableModel == model) ? table.getSelectedRows() : new int[0];
		int[] selectedRuleIDs = new int[selectedRows.length];
			
		for (int i = 0; i < selectedRows.length; i++) {
			// Column 1 of the rule model holds an RBLabel whose value is the row's Rule; every
			// row-to-rule lookup in this class relies on that.
			RBLabel label = (RBLabel)tableModel.getValueAt(selectedRows[i], 1);
			Rule tempRule = (Rule)label.getValue();
			selectedRuleIDs[i] = tempRule.getId();
		}
		// Sorted so binarySearch can be used below; for example, selected ids {42, 7} become {7,
		// 42}, and a reloaded rule with id 42 gives a non-negative result and is reselected.
		Arrays.sort(selectedRuleIDs);
		
		tableModel.removeAll();
		// The selection listener is detached while rows are cleared and reloaded, so the rebuild
		// does not notify it; it is attached again once loading ends.
		table.getSelectionModel().removeListSelectionListener(lsl);
		table.clearSelection();
		
		if (!project.isReadable()) {
			// if not authorized to read this project, show a special message
			setTableModel(modelNotAuthorized);
			// The single message column is widened to 500 so the text fits.
			setFixedColumnWidth(0, 500);

			Vector<Object> data = new Vector<Object>();
			data.add("You are not authorized to view the contents of this project.");
			tableModel.addRow(data);
			
			setTitle("Project '" + project.getName() + "' - You are not authorized to view the contents of this project.");
			
		} else {
			// else show our table
			setTableModel(model);
			// Widths are applied again after switching back to the rule model, using the same
			// values as the constructor.
			table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
			setFixedColumnWidth(0, 18);	// lock icon
			setFixedColumnWidth(1, 18);	// rule icon
			setColumnWidth(2, 220);
			setColumnWidth(3, 120);
			setColumnWidth(4, 160);
			setColumnWidth(5, 60);
			setColumnWidth(6, 200);
			setColumnWidth(7, 60);
			setColumnWidth(8, 140);
			setColumnWidth(9, 55);
			
			// Starts empty so that after an authorization or unexpected error the table stays
			// empty and the title reports 0 rule(s).
			Map<Integer, Rule> rules = new HashMap<Integer, Rule>();
			
			try {
				rules = tcon.getRulesByProject(project);
			} catch (AuthorizationException e) {
				RBException.handleAuthorizationException(e);
			} catch (ExpiredSessionException e) {
				// If the expired session is handled, the whole refresh is retried and this call
				// returns so no rows are added twice; otherwise loading goes on with the empty
				// map.
				if (RBException.handleExpiredSessionException(e, tcon)) {
					refresh(rememberSelection);
					return;
				}
			} catch (UnexpectedException e) {
				RBException.handleGlobalError(e);
			}
			
			// index tracks the row each rule is appended to and only advances when the selection
			// is being restored; for example, the third rule added is matched against row 2.
			int index = 0;
			for (Rule rule : rules.values()) {
				addItem(rule);
				// refresh and maintain selection if needed
				if (rememberSelection) {
					if (Arrays.binarySearch(selectedRuleIDs, rule.getId()) >= 0) {
						table.getSelectionModel().addSelectionInterval(index, index);
					}
					index++;
				}
			}
			table.getSelectionModel().addListSelectionListener(lsl);
			table.repaint();
			if (rememberSelection) {
				// The toolbars are updated only when a selection may have been restored.
				showDynamicToolBar();
			}
			setTitle("Project '" + project.getName() + "' - " + table.getRowCount() + " rule(s)");
		}
	}
	
	/**
	 * @see com.dravilin.rb.gui.dataframe.RBDataFrame#addItem()
	 */
	public void addItem(Object item) {	
		// Builds one row vector in model column order and appends it.
		Rule rule = (Rule)item;
		Vector<Object> data = new Vector<Object>();

		RBLabel label;
		if (rule.isIncomplete()) {
			// The label carries the Rule as its value, which every row lookup in this class reads
			// back; incomplete rules get a separate icon.
			label = new RBLabel(RBResourceManager.getImageResource("rule_incomplete.gif"), rule);
		} else {
			label = new RBLabel(RBResourceManager.getImageResource("rule.gif"), rule);
		}
		// add the lock icon
		data.add(rule.getExclusiveLock());

		// add the rule icon
		data.add(label);
		
		// add the name value
		String name = rule.getName();
		data.add(name);

		// add the owner
		data.add(rule.getOwner().getName());

		// add the description
		if (rule.getDescription() != null) {
			// Newlines become spaces so a multi-line description shows on one line in its cell.
			data.add(rule.getDescription().replace('\n', ' '));
		} else {
			data.add(null);
		}
		
		// add the status icon
		if (rule.isIncomplete()) {
			// Status label shows its icon only: gray with "0" for incomplete rules, green with "1"
			// for active ones and red with "2" for the rest.
			label = new RBLabel("0", RBResourceManager.getImageResource("status_gray.gif"));
			label.setShowIconOnly(true);
			data.add(label);
		} else if (rule.isActive()) {
			label = new RBLabel("1", RBResourceManager.getImageResource("status_green.gif"));
			label.setShowIconOnly(true);
			data.add(label);
		} else {
			label = new RBLabel("2", RBResourceManager.getImageResource("status_red.gif"));
			label.setShowIconOnly(true);
			data.add(label);
		}
		
		// add the source and action
		if (rule.getCause() != null) {
			// A "DB" cause fills Source with datasource:table and Action with the operation type;
			// an "SC" cause leaves Source empty and shows SCHED in Action.
			if (rule.getCause().getType() == "DB") {
				TriggeredCause triggeredCause = (TriggeredCause)rule.getCause();
				String dsName;
				String tableName;
				if (triggeredCause.getTable() != null) {
					dsName = triggeredCause.getTable().getDatabase().getName();
					tableName = triggeredCause.getTable().getName();
				} else {
					// With no table on the trigger, the source reads "unknown:unknown".
					dsName = "unknown";
					tableName = "unknown";
				}
				String causeName = dsName + ":" + tableName;
				if (rule.isIncomplete()) {
					// For example, database "sales" and table "orders" on an incomplete rule give
					// "[unmapped] sales:orders".
					causeName = "[unmapped] " + causeName;
				}
				data.add(causeName);
				data.add(triggeredCause.getOperationType());
			} else if (rule.getCause().getType() == "SC") {
				data.add("");
				data.add("SCHED");
			}
		} else {
			data.add("");
			data.add("");
		}
				
		// add the timeCreated
		data.add(formatDate(rule.getTimeCreated()));
		
		// add our permissions flags
		String attr = "";
		// r = read
		if (rule.isReadable()) {
			// Flags read "r", "w", "rw" or "" from the read and write permissions.
			attr = "r";
		}
		// w = write
		if (rule.isWritable()) {
			attr = attr + "w";
		}
		data.add(attr);
		
		// add the row
		tableModel.addRow(data);
		
		// Each newly added row is checked against the cut buffer at once.
		refreshDisabledRows();
		
		// The title uses the rule's own project name and the current row count.
		setTitle("Project '" + rule.getProject().getName() + "' - " + table.getRowCount() + " rule(s)");
	}

	public void removeItem(Object item) {	
		// remove the item specified
		Rule rule = (Rule)item;
		// Nothing to remove while the not-authorized message is shown.
		if (tableModel != model) {
			return;
		}
		for (int i = 0; i < tableModel.getRowCount(); i++) {
			RBLabel label = (RBLabel)tableModel.getValueAt(i, 1);
			Rule tempRule = (Rule)label.getValue();
			if (tempRule.getId() == rule.getId()) {
				// Only the first row with a matching id is removed.
				tableModel.removeRow(i);
				break;
			}
		}
		// deselect whatever was selected before
		table.clearSelection();
		setTitle("Project '" + project.getName() + "' - " + table.getRowCount() + " rule(s)");
	}
	
	/**
	 * @see com.dravilin.rb.gui.dataframe.RBDataFrame#updateItem()
	 */
	public void updateItem(Object item) {
		// Patches the row whose rule has the same id; if no row matches, or the message model is
		// shown, nothing changes.
		Rule rule = (Rule)item;
		int updatedRow = -1;
		if (tableModel != model) {
			return;
		}
		
		// find the row specified
		for (int i = 0; i < tableModel.getRowCount(); i++) {
			RBLabel label = (RBLabel)tableModel.getValueAt(i, 1);
			Rule tempRule = (Rule)label.getValue();
			if (tempRule.getId() == rule.getId()) {
				updatedRow = i;
				break;
			}
		}
		if (updatedRow == -1) {
			return;
		}
		
		// Cells are written straight into the stored row vector, so the explicit repaint at the
		// end is what makes the changes appear.
		Vector<Object> dataRow = (Vector<Object>)tableModel.getDataVector().elementAt(updatedRow);
		
		// update the rule object for this row
		RBLabel label = (RBLabel)dataRow.elementAt(1);
		// The label's value is replaced so later id lookups and actions use the updated Rule.
		label.setValue(rule);
		// Source, action and create-date cells keep the values set by addItem; only the cells
		// written here change.
		dataRow.setElementAt(rule.getExclusiveLock(), 0);
		
		// update the name value
		dataRow.setElementAt(rule.getName(), 2);
		
		// update the owner 
		dataRow.setElementAt(rule.getOwner().getName(), 3);
		
		// update the description
		if (rule.getDescription() != null) {
			dataRow.setElementAt(rule.getDescription().replace('\n', ' '), 4);
		} else {
			dataRow.setElementAt(null, 4);
		}
		
		// add the status icon
		if (rule.isActive()) {
			// Status is chosen only by isActive here, so the gray incomplete icon from addItem is
			// not used in this method.
			label = new RBLabel("1", RBResourceManager.getImageResource("status_green.gif"));
			label.setShowIconOnly(true);
		} else {
			label = new RBLabel("2", RBResourceManager.getImageResource("status_red.gif"));
			label.setShowIconOnly(true);
		}
		dataRow.setElementAt(label, 5);
		
		// add our permissions flags
		String attr = "";
		// r = read
		if (rule.isReadable()) {
			attr = "r";
		}
		// w = write
		if (rule.isWritable()) {
			attr = attr + "w";
		}
		dataRow.setElementAt(attr, 9);		
		
		refreshDisabledRows();
		table.repaint();		
	}
	
	public void forceUpdateItem(Object item) {
		
	}
	
	/**
	 * Disables each row whose rule id has an entry in Global.rulesToBeCut and enables all others;
	 * it does nothing while the message model is shown.
	 */
	private void refreshDisabledRows() {
		if (tableModel != model) {
			return;
		}
		for (int i = 0; i < tableModel.getRowCount(); i++) {
			RBLabel label = (RBLabel)tableModel.getValueAt(i, 1);			
			Rule tempRule = (Rule)label.getValue();
			if (Global.rulesToBeCut.get(tempRule.getId()) != null) {
				tableModel.setRowEnabled(i, false);
			} else {
				tableModel.setRowEnabled(i, true);
			}
		}
		table.repaint();
	}
	
	public int getRuleCount() {
		// Counts table rows, so it returns 1 while the not-authorized message is shown.
		return table.getRowCount();
	}
	
	protected void doubleClick(Object object) {
		if (object instanceof Rule) {
			// Opens the rule properties action for the double-clicked rule; other object types are
			// ignored.
			RulePropertiesAction action = (RulePropertiesAction)RBActionFactory.getInstance().getAction(RulePropertiesAction.class);
			action.simulateActionPerformed(tcon, (Rule)object);				
		}
	}

	public void showPopupMenu(Object source, int x, int y) {
		// The popup is built from the current selection each time it is shown.
		RBPopupMenu menu = RBRuleActionMenu.getInstance().getPopupMenu(tcon, getSelectedItems(), false);
		menu.show((Component)source, x, y);
	}

	public void showDynamicToolBar() {
		RBRuleActionMenu.getInstance().updateConsoleToolBars(tcon, getSelectedItems());
	}

	public void treeDoubleClick(Object object) {
		// a double-click has occurred on the tree
		ProjectPropertiesAction action = (ProjectPropertiesAction)RBActionFactory.getInstance().getAction(ProjectPropertiesAction.class);
		// Treats the tree object as a Project and opens its properties action.
		action.simulateActionPerformed(tcon, (Project)object);	
	}

	protected void deleteKeyUsed() {
		// LinkedHashSet keeps the selection order and drops duplicates before the rules go to the
		// delete action.
		Set<Rule> rules = new LinkedHashSet<Rule>();
		for (Object object : getSelectedItems()) {
			rules.add((Rule)object);
		}
		RuleDeleteAction action = (RuleDeleteAction)RBActionFactory.getInstance().getAction(RuleDeleteAction.class);
		action.simulateActionPerformed(tcon, rules);		
	}

	
	protected int getMinResizeWidth() {
		// Minimum width, in pixels, returned to the base frame for resizing.
		return 400;
	}

}
