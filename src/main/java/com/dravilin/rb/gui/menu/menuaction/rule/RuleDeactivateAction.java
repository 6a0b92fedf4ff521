/*
 * Asks the user to confirm deactivating the selected rules, drops rules that are already inactive
 * or open in a rule frame, and sends the rest to the server in one changeRulesMode call. That call
 * returns a map from each rule to a RuleException or null, and the non-null entries are shown in
 * an RBErrorInfo dialog. Failures of the call as a whole, such as lock or integrity conflicts, get
 * their own dialogs and end the action. getDetailTable builds a sized two-column table of rule
 * names and error messages from ID-keyed maps.
 */
package com.dravilin.rb.gui.menu.menuaction.rule;

import com.dravilin.rb.RBException;
import com.dravilin.rb.gui.RBErrorInfo;
import com.dravilin.rb.gui.RBHeaderListener;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.RBSortButtonRenderer;
import com.dravilin.rb.gui.RBTableCellRenderer;
import com.dravilin.rb.gui.RBTableModel;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.IntegrityException;
import com.dravilin.rbservice.exception.LicenseException;
import com.dravilin.rbservice.exception.LockException;
import com.dravilin.rbservice.exception.RuleException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Rule;
import com.dravilin.util.Helper;
import com.dravilin.util.Trace;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * RuleDeactivateAction is the concrete RBAction to handle deactivation of
 * rules in the RuleBase/GUI
 */
public class RuleDeactivateAction extends RBAction<Rule> {

	public RuleDeactivateAction() {
		super("Inactive", RBResourceManager.getImageResource("status_red.gif"));
		putValue(SHORT_DESCRIPTION, "Deactivate selected rule(s)");
		putValue(MNEMONIC_KEY, KeyEvent.VK_I);
		setLargeIcon(RBResourceManager.getImageResource("rule_deactivate_l.gif"));
	}
	
	public void actionPerformed(ActionEvent e) {
		// The name comes from the selection before filtering. It is used in the single-rule prompt.
		String name = Helper.HTMLEncode(getSelectedItem().getName());
		String msg;
		
		// One selected rule is named in the prompt; otherwise the count is shown, so five selected
		// rules give "deactivate these 5 rules?".
		if (getSelectedItems().size() == 1)
			msg = "Are you sure you want to deactivate \'" + name + "\'?";
		else
			msg = "Are you sure you want to deactivate these " + getSelectedItems().size() + " rules?";
		int response = RBOptionPane.showConfirmDialog(
				getRB(), 
				msg, 
				"Confirm Rule Deactivation", 
				JOptionPane.YES_NO_OPTION, 
				JOptionPane.WARNING_MESSAGE);
		
		if (response != JOptionPane.YES_OPTION)
			return;

		/*
		 * Filter rule selections for inactive rules and open rules
		 */
		// a temporary rule set to track rules we will be deactivating
		Map<Integer, Rule> rules = new HashMap<Integer, Rule>();
		
		// Keying by rule ID keeps one entry per ID. Inactive rules are skipped without a message,
		// while each open rule gets its own warning and stays out of the request.
		for (Rule rule : getSelectedItems()) {
			if (!rule.isActive())
				continue;
			
			if (RBMediator.getInstance().isRuleFrameOpen(rule)) {
				RBOptionPane.showMessageDialog(
						getRB(), 
						"Rule '" + Helper.HTMLEncode(rule.getName()) + "' cannot be deactivated because it is currently open.", 
						"Rule Open", 
						JOptionPane.WARNING_MESSAGE);
			} else {
				rules.put(rule.getId(), rule);
			}
		}		
		
		// Nothing left after filtering means no server call and no listener notification.
		if (rules.size() == 0)
			return;
		
		// The selection is replaced by the filtered set, so the request, the lock message and any
		// session retry all work on the rules that passed the filter.
		setSelectedItems(new HashSet<Rule>(rules.values()));
		
		/*
		 * Attempt to set the rules mode to inactive
		 */
		Map<Rule, RuleException> updatedRulesMap = null;
		
		try {
			
			// Listeners are notified only when the call returns; any exception skips this line and
			// leaves updatedRulesMap null.
			updatedRulesMap = getTCon().changeRulesMode(getSelectedItems(), false, true);
			notifyActionListeners(RBActionEvent.Command.RULE_CHANGE_MODE);
			
		} catch (AuthorizationException ae) {
			RBException.handleAuthorizationException(ae);
		} catch (ExpiredSessionException ese) {
			// After a reestablished session the action starts over from the confirmation prompt
			// with the filtered selection; this frame then reaches the null check below and
			// returns.
			if (RBException.handleExpiredSessionException(ese, getTCon()))
				actionPerformed(e);
		} catch (LockException le) {
		
			String message = null;
			// This counts the filtered selection, not the original one.
			if (getSelectedItems().size() > 1)
				message = "Could not deactivate rule(s) because of exclusive locks held by someone else!";
			else
				message = "Could not deactivate rule \'" + Helper.HTMLEncode(getSelectedItem().getName()) + "\' because someone else holds an exclusive lock on it!";
			RBOptionPane.showMessageDialog(
					getRB(),
					message,
					"Object locked",
					JOptionPane.ERROR_MESSAGE);
			
		} catch (IntegrityException ie) {
		
			RBOptionPane.showMessageDialog(
					getRB(),
					"Could not deactivate rule(s) because one or more have been modified! Please refresh your rules.",
					"Object Integrity Failure",
					JOptionPane.ERROR_MESSAGE);

		} catch (LicenseException le) {
			RBException.handleGlobalError(le);
		} catch (UnexpectedException ue) {
			RBException.handleGlobalError(ue);
		}
		
		// the mode change failed and was already reported
		if (updatedRulesMap == null)
			return;
		
		/*
		 * Evaluate rules for errors encountered during mode change
		 */
		HashMap<Rule, RuleException> errors = new HashMap<Rule, RuleException>();
		// Only entries with a non-null exception are errors; a null value marks a rule whose mode
		// change went through.
		for (Rule updatedRule : updatedRulesMap.keySet()) {
			RuleException error = updatedRulesMap.get(updatedRule);
			if (error != null)
				errors.put(updatedRule, error);
		}
		
		/*
		 * If errors were encountered, display the error detail dialog
		 */
		if (errors != null && errors.size() > 0) {
			
			Trace.warn("Errors encountered during deactivation: " + errors);
			
			RBErrorInfo errorInfo = new RBErrorInfo(
					"Rule Deactivation Errors",
					"Rule",
					"Errors were encountered during rule deactivation.");
			
			// Each failed rule becomes one detail row of its name and the exception message.
			for (Rule rule : errors.keySet()) {
				RuleException error = errors.get(rule);
				String ruleName = rule.getName();
				String errorMsg = error.getMessage();
				errorInfo.addDetail(ruleName, errorMsg);
			}
			
			errorInfo.showErrorDialog(getRB(), getTCon(), true, true, JOptionPane.ERROR_MESSAGE, null);
			
		}		
	}
	
	/**
	 * Builds one row per entry in errors, reading each rule name from ruleMap under the same ID,
	 * so every error ID must also be a key of ruleMap.
	 */
	private JTable getDetailTable(Map<Integer, RuleException> errors,
			Map<Integer, Rule> ruleMap) {
		String[] columns = { "Rule", "Error" };
				
		RBTableModel model = new RBTableModel(
				new Class[] { 
					String.class,
					String.class
				});
		
		model.setColumnIdentifiers(columns);
		JTable table = new JTable(model);
		table.setBackground(Color.WHITE);
		table.setRowHeight(table.getRowHeight() + 1);
		table.getTableHeader().setReorderingAllowed(false);
		RBSortButtonRenderer renderer = new RBSortButtonRenderer();
		TableColumnModel columnModel = table.getColumnModel();
		
		FontMetrics fm = table.getFontMetrics(table.getFont());		
		
		// Each column starts at its header text width plus 30 pixels of padding.
		for (int index = 0; index < table.getColumnCount(); index++) {
			TableColumn tableColumn = columnModel.getColumn(index);
			tableColumn.setHeaderRenderer(renderer);
			tableColumn.setPreferredWidth(fm.stringWidth(columns[index]) + 30);	
		}
		
		DefaultListSelectionModel lsm = new DefaultListSelectionModel();
		lsm.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
		table.setSelectionModel(lsm);
		RBTableCellRenderer tcr = new RBTableCellRenderer();
		table.setDefaultRenderer(JLabel.class, tcr);
		table.setShowGrid(false);
		table.getTableHeader().addMouseListener(new RBHeaderListener(table.getTableHeader(), renderer));
		
		TableColumn ruleNameCol = columnModel.getColumn(0);
		TableColumn errorCol = columnModel.getColumn(1);
		
		for (Integer ruleID : errors.keySet()) {
			Vector data = new Vector();
			RuleException error = errors.get(ruleID);
			String ruleName = ruleMap.get(ruleID).getName();
			String msg = error.getMessage();
			
			// if this rule name is longer than currently displayed, fix this up
			if ((fm.stringWidth(ruleName) + 30) > ruleNameCol.getPreferredWidth()) {
				ruleNameCol.setPreferredWidth(fm.stringWidth(ruleName) + 30);
			}
			data.add(ruleName);

			if ((fm.stringWidth(msg) + 30) > errorCol.getPreferredWidth()) {
				errorCol.setPreferredWidth(fm.stringWidth(msg) + 30);
			}
			data.add(msg);			
			model.addRow(data);
		}
		
		// The total width has a floor of 492 pixels and the height is at least three rows, so a
		// single 17-pixel row still gives a 51-pixel-tall table.
		int preferredWidth = ruleNameCol.getPreferredWidth() + errorCol.getPreferredWidth();
		if (preferredWidth < 492)
			preferredWidth = 492;
		int preferredHeight;
		if (table.getRowCount() < 3)
			preferredHeight = table.getRowHeight() * 3;
		else
			preferredHeight = table.getRowHeight() * table.getRowCount();
		table.setPreferredSize(new Dimension(preferredWidth, preferredHeight));
		// With auto-resize off the computed column widths hold instead of being fitted to the
		// viewport.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setPreferredScrollableViewportSize(new Dimension(table.getPreferredSize().width, table.getPreferredSize().height + 18));

		table.doLayout();
		table.revalidate();
		
		return table;
	}

}
