package com.dravilin.rb.gui;

import com.dravilin.rbservice.model.Rule;

import java.util.Collections;
import java.util.LinkedList;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of the ordered rule list of an RBRuleAdditionPanel. Column 0 shows the rule's
 * name, column 1 the name of its project. A row may hold null, for a rule id the appliance no
 * longer knows. After each change the panel shows the table, or its "(All Rules)" text when the
 * list is empty.
 */
class LinkedRuleTableModel extends AbstractTableModel {
	private static final String[] columnNames = { "Rule", "Project" };
	private LinkedList<Rule> rules = new LinkedList<Rule>();
	private RBRuleAdditionPanel panel;

	/**
	 * @param initialRules the rules to list, in order; null for none
	 * @param panel the panel showing the table
	 */
	public LinkedRuleTableModel(LinkedList<Rule> initialRules, RBRuleAdditionPanel panel) {
		this.panel = panel;
		if (initialRules != null) {
			rules.addAll(initialRules);
		}
	}

	public int getRowCount() {
		return rules.size();
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}

	@Override
	public Class getColumnClass(int column) {
		return (column == 0) ? Rule.class : String.class;
	}

	public Object getValueAt(int row, int column) {
		Rule rule = rules.get(row);
		if (rule == null) {
			return null;
		}
		if (column == 0) {
			return rule.getName();
		}
		return rule.getProject().getName();
	}

	public Rule getRuleAt(int row) {
		return rules.get(row);
	}

	public LinkedList<Rule> getRules() {
		return rules;
	}

	public boolean isEmpty() {
		return rules.isEmpty();
	}

	/**
	 * Swaps the rule at the given row with the one below it.
	 */
	public void swapRules(int row) {
		Collections.swap(rules, row, row + 1);
		fireTableRowsUpdated(row, row + 1);
	}

	/**
	 * Replaces the list with a copy of the given rules.
	 */
	public void resetRules(LinkedList<Rule> newRules) {
		rules = new LinkedList<Rule>(newRules);
		changed();
	}

	public void removeRule(Rule rule) {
		rules.remove(rule);
		changed();
	}

	public void clear() {
		rules.clear();
		changed();
	}

	private void changed() {
		fireTableDataChanged();
		panel.showTable(!rules.isEmpty());
	}
}
