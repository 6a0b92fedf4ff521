package com.dravilin.rb.gui;

import com.dravilin.rbservice.model.Rule;

import java.util.LinkedList;

/**
 * Table model of the ordered rule list of an RBRuleAdditionPanel. Column 0 shows the rule's
 * name, column 1 the name of its project.
 */
class LinkedRuleTableModel extends LinkedTableModel<Rule> {

	/**
	 * @param initialRules the rules to list, in order; null for none
	 * @param panel the panel showing the table
	 */
	public LinkedRuleTableModel(LinkedList<Rule> initialRules, RBRuleAdditionPanel panel) {
		super(new String[] { "Rule", "Project" }, Rule.class, initialRules, panel::showTable);
	}

	protected Object value(Rule rule, int column) {
		return (column == 0) ? rule.getName() : rule.getProject().getName();
	}

	public Rule getRuleAt(int row) {
		return getItemAt(row);
	}

	public LinkedList<Rule> getRules() {
		return getItems();
	}

	public void swapRules(int row) {
		swap(row);
	}

	public void resetRules(LinkedList<Rule> newRules) {
		reset(newRules);
	}

	public void removeRule(Rule rule) {
		remove(rule);
	}
}
