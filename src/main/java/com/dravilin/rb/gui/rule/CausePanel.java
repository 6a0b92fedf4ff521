/*
 * Builds the panel for a rule's cause: one of three trigger operations and a cause table picked
 * through a source-selection dialog. loadDefaults fills the controls from an existing
 * TriggeredCause, and getCause turns the current selection back into one, reusing the loaded cause
 * object when there is one. A single listener serves the radio buttons and the Select button. When
 * the owning dialog is a CausePropertiesDialog whose rule is active, the listener first asks for
 * two confirmations and deactivates the rule through its rule frame. If the user declines or
 * deactivation fails, it restores the original values instead.
 */
package com.dravilin.rb.gui.rule;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBSourceSelection;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.control.RBTextField;
import com.dravilin.rb.gui.layout.TableLayout;
import com.dravilin.rbservice.model.Rule;
import com.dravilin.rbservice.model.Table;
import com.dravilin.rbservice.model.cause.TriggeredCause;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * A panel containing the input fields for the cause part of a rule.
 *
 */
public class CausePanel extends JPanel {

	private JDialog parent;
	private TsunamiConn tcon;

	private JRadioButton insert;
	private JRadioButton update;
	private JRadioButton delete;

	private JLabel eventDescription;

	private RBTextField causeTableField;
	private JButton btBrowse;

	/**
	 * One shared instance handles all three radio buttons and the Select button; actionPerformed
	 * checks the event source only to detect the button.
	 */
	private Listener listener = new Listener();

	// the cause (if set from outside)
	private TriggeredCause cause;

	// the selected cause table
	private Table causeTable;

	// whether this panel is used in offline modus
	private boolean bOffline;


	/**
	 * Construct a cause panel.
	 * 
	 * @param parent the parent dialog
	 * @param tcon the connection object
	 */
	public CausePanel(JDialog parent, TsunamiConn tcon){
		this.parent = parent;
		this.tcon = tcon;
		init();
	}


	/** construct the panel */
	private void init(){

		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(20,20,20,20));

		// the trigger event
		insert = new JRadioButton("Insert");
		insert.addActionListener(listener);
		update = new JRadioButton("Update");
		update.addActionListener(listener);
		delete = new JRadioButton("Delete");
		delete.addActionListener(listener);
		// The group makes the operations mutually exclusive, but none is selected until
		// loadDefaults or a click, which is why getOp can return null.
		ButtonGroup bg = new ButtonGroup();
		bg.add(insert);
		bg.add(update);
		bg.add(delete);
		JPanel eventPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		eventPanel.setBorder(BorderFactory.createTitledBorder("Cause Event"));
		eventPanel.add(insert);
		eventPanel.add(Box.createRigidArea(new Dimension(15,15)));
		eventPanel.add(update);
		eventPanel.add(Box.createRigidArea(new Dimension(15,15)));
		eventPanel.add(delete);

		// the cause table
		JPanel tablePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		tablePanel.setBorder(BorderFactory.createTitledBorder("Cause Table"));
		causeTableField = new RBTextField(22);
		causeTableField.setText("[Click Select button to select cause table]");
		causeTableField.setToolTipText("[Click Select button to select cause table]");
		causeTableField.setEditable(false);
		btBrowse = new JButton("Select...");
		btBrowse.setToolTipText("Click to select cause table");
		btBrowse.setMargin(new Insets(0,6,1,6));
		btBrowse.addActionListener(listener);

		// Columns are a 10-pixel margin, the stretching text field, a 5-pixel gap, the 80-pixel
		// button and a 10-pixel margin, in one 25-pixel row; "1,0" and "3,0" put the field and the
		// button in columns 1 and 3.
		double[][] size = {{10, TableLayout.FILL, 5, 80, 10},{25}};
		tablePanel.setLayout(new TableLayout(size));
		tablePanel.add(causeTableField, "1,0");
		tablePanel.add(btBrowse, "3,0");

        JPanel wrapperPanel = new JPanel();
        wrapperPanel.setLayout(new BoxLayout(wrapperPanel, BoxLayout.Y_AXIS));
        wrapperPanel.add(Box.createRigidArea(new Dimension(25,25)));
        wrapperPanel.add(eventPanel);
            wrapperPanel.add(Box.createRigidArea(new Dimension(20,20)));
            wrapperPanel.add(tablePanel);
        wrapperPanel.add(Box.createRigidArea(new Dimension(25,25)));
		
		add(wrapperPanel, BorderLayout.CENTER);

	}

	/**
	 * load the defaults for the given cause
	 * 
	 * @param cause the cause
	 */
	public void loadDefaults(TriggeredCause cause){
		this.cause = cause;
		// Any operation code other than INS or UPD selects Delete.
		if(cause.getOperationType().equals("INS"))insert.setSelected(true);
		else if(cause.getOperationType().equals("UPD"))update.setSelected(true);
		else delete.setSelected(true);
		
		causeTable = cause.getTable();
        // The shown name is the database name, a dot, then the table's full name, prefixed with
        // [unmapped] for a virtual database; the Select handler builds it the same way.
        String tableName = (causeTable.getDatabase().getName() + "."+ causeTable.getFullName());
        if(causeTable.getDatabase().isVirtual()) tableName = "[unmapped] " +tableName;
        causeTableField.setText(tableName);
        causeTableField.setToolTipText(tableName);

	}


    /**
     * return the configured cause
     *
     * @return the cause
     */
	TriggeredCause getCause(){
		// Returns null until both an operation is selected and a table is known, so callers must
		// handle an incomplete panel.
		if(getOp() == null || causeTable == null) return null;
		// A cause given to loadDefaults is modified in place, so the caller's object changes too;
		// in CausePropertiesDialog that is the same object getOriginalCause returns.
		if(cause == null)cause = new TriggeredCause(getOp(), causeTable);
		else{
		cause.setTable(causeTable);
		cause.setOperationType(getOp());	
		}
		return cause;
	}

	/**
	 * return the configured operation type for the cause
	 * 
	 * @return <code>INS</code> for insert, <code>UPD</code> for update
     *         and <code>DEL</code> for delete
	 */
	String getOp(){
		if(insert.isSelected()) return "INS";
		if(update.isSelected()) return "UPD";
		if(delete.isSelected()) return "DEL";
		return null;	
	}

	/** the listener for all actions in this gui */
	class Listener implements ActionListener {

		public void actionPerformed(ActionEvent event) {
			// The active-rule check applies only inside a CausePropertiesDialog and runs on every
			// action, radio clicks included, before the Select button is handled.
			if(parent instanceof CausePropertiesDialog){
				//check whether the rule is active
				Rule rule = ((CausePropertiesDialog)parent).getOriginalCause().getRule();
				if(rule != null && rule.isActive()){
					// The || short-circuits, so a No on the first question skips the second; a No
					// on either restores the panel from the original cause and stops.
					if(RBOptionPane.showConfirmDialog(RBMediator.getInstance().getRB(),
					"This rule is currently active. The cause properties of an active rule<br>"+
					"may not be modified. Would you like to deactivate '" + rule.getName()+"'?",
					"Deactivate Rule?", RBOptionPane.YES_NO_OPTION) != RBOptionPane.YES_OPTION ||
					RBOptionPane.showConfirmDialog(RBMediator.getInstance().getRB(),
					"Are you sure you want to deactivate '" + rule.getName()+"'?",
					"Confirm Rule Deactivation", RBOptionPane.YES_NO_OPTION, RBOptionPane.WARNING_MESSAGE) != RBOptionPane.YES_OPTION){
						//restore original values of this panel
						loadDefaults(((CausePropertiesDialog)parent).getOriginalCause());
						return;
					}
					// deactivate the rule through its rule frame
					boolean failed;
					// Having no open rule frame for the rule counts as a failed deactivation.
					if(RBMediator.getInstance().getRuleFrame(rule) == null)failed = true;
					else failed = !RBMediator.getInstance().getRuleFrame(rule).setRuleActive(false);
					
					if(failed){
						RBOptionPane.showMessageDialog(RBMediator.getInstance().getRB(),
						"Rule deactivation failed. The rule will remain active.", "Deactivation Failed", RBOptionPane.OK_OPTION);
						//restore original values of this panel
						loadDefaults(((CausePropertiesDialog)parent).getOriginalCause());
						return;
					}
				}
			}
			if(event.getSource() == btBrowse){
				// The new table is taken only if the selection dialog reports a change; otherwise
				// the previous table and text stay.
				RBSourceSelection ss = new RBSourceSelection(tcon, true, parent);
				if(ss.isChanged()){
	                causeTable = ss.getTable();
	                String tableName = (causeTable.getDatabase().getName() + "."+ causeTable.getFullName());
	                if(causeTable.getDatabase().isVirtual()) tableName = "[unmapped] " +tableName;
	                causeTableField.setText(tableName);
	                causeTableField.setToolTipText(tableName);
				}
			}
		}
	}
}
