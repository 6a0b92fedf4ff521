package com.dravilin.rb.gui;

import com.dravilin.rbservice.model.Rule;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.swing.table.AbstractTableModel;

/**
 * Table model over the rules picked in RBRuleAdder. The rows are the values of the adder's map of
 * rules by id, in its order: the model reads and changes that map itself, so removing a row also
 * takes the rule out of the adder's result. Column 0 shows the rule's name, column 1 the name of
 * its project.
 */
class RuleTableModel extends AbstractTableModel {
	private static final String[] columnNames = { "Rule", "Project" };
	private LinkedHashMap<Integer, Rule> rules;

	public RuleTableModel(LinkedHashMap<Integer, Rule> rules) {
		this.rules = rules;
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
		Rule rule = getRuleAt(row);
		if (column == 0) {
			return rule.getName();
		}
		return rule.getProject().getName();
	}

	public Rule getRuleAt(int row) {
		return new ArrayList<Rule>(rules.values()).get(row);
	}

	public void addRule(Rule rule) {
		rules.put(rule.getId(), rule);
		fireTableDataChanged();
	}

	public void removeRule(Rule rule) {
		rules.remove(rule.getId());
		fireTableDataChanged();
	}

	public void clear() {
		rules.clear();
		fireTableDataChanged();
	}
}
