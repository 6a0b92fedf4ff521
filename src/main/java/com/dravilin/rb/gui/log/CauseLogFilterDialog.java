/*
 * A modal dialog for editing a CauseLogFilter in place. The constructor stores the filter, builds
 * every control from its current values in init, and then shows itself. Because the dialog is
 * modal, the constructor returns only after the dialog closes. The time filter has three exclusive
 * modes, chosen by radio buttons: the last N entries, the last N days, or a start-to-end range.
 * actionPerformed enables only the spinners of the chosen mode. OK writes the statuses, the time
 * mode and the rule IDs back into the same filter object and marks it changed, while Cancel closes
 * without writing, so callers check isChanged and then getLogFilter.
 */
package com.dravilin.rb.gui.log;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBRuleAdditionPanel;
import com.dravilin.rb.gui.control.RBCheckBox;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBRadioButton;
import com.dravilin.rbservice.model.log.CauseLogFilter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

public class CauseLogFilterDialog extends JDialog implements ActionListener {
	
	private JInternalFrame 	parent;
	private JPanel 			nav;
	/**
	 * Set to true only in the OK branch, so it stays false when the user cancels or closes the
	 * window.
	 */
	private boolean 		bChanged;
	
	private CauseLogFilter 	logFilter;
	
	private JButton 		btOk, btCancel, btDefault;
	private JButton 		btNew, btRemove;

	private RBCheckBox		cbOk, cbWarn, cbQueued, cbError;
	private RBRadioButton	rbDays, rbEntries, rbTime;
	private JSpinner		spStart, spEnd, spDays, spEntries;
	private RBRuleAdditionPanel ruleAddPanel;
	private JList list;
	
	/**
	 * Read from the filter before init, so the rule panel starts with the rules the filter already
	 * shows.
	 */
	private Set<Integer>	ruleIDs;
	private TsunamiConn 	tcon;

	public CauseLogFilterDialog(CauseLogFilter logFilter,
			TsunamiConn tcon,
			JInternalFrame parent) {
		// The owner frame is found from the internal frame, and the last argument makes the dialog
		// modal.
		super(JOptionPane.getFrameForComponent(parent), 
				"Edit Activity Log Filter", 
				true);
		
		this.parent = parent;
		this.logFilter = logFilter;
		this.tcon = tcon;
		bChanged = false;
		
		setSize(550, 530);
		setResizable(false);
		setLocationRelativeTo(parent);
		
		ruleIDs = logFilter.getShownRuleIDs();
		
		// init must run before setVisible, because the modal setVisible call blocks until the
		// dialog is disposed.
		init();
		
		setVisible(true);
	}
	
	public void init() {
		// Primary Buttons
		btNew = new JButton("Add Rules...");
		btRemove = new JButton("Remove");
		
		nav = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		
		btDefault = new JButton("Reset Defaults");
		btDefault.addActionListener(this);
		nav.add(btDefault);
		nav.add(new JLabel(" "));
		
		btOk = new JButton("OK");
		btOk.addActionListener(this);
		nav.add(btOk);
		
		btCancel = new JButton("Cancel");
		btCancel.addActionListener(this);
		nav.add(btCancel);
		
		JPanel mainPane = new JPanel();
		mainPane.setLayout(new BoxLayout(mainPane, BoxLayout.Y_AXIS));
		
		rbEntries = new RBRadioButton();
		rbEntries.addActionListener(this);
		rbDays = new RBRadioButton();
		rbDays.addActionListener(this);
		rbTime = new RBRadioButton();
		rbTime.addActionListener(this);
		// The group keeps the three mode buttons mutually exclusive, so at most one time mode is
		// selected.
		ButtonGroup group = new ButtonGroup();
		group.add(rbEntries);
		group.add(rbDays);
		group.add(rbTime);

		// Time Filter
		JPanel panel1 = new JPanel();
		panel1.setLayout(new BoxLayout(panel1, BoxLayout.Y_AXIS));
		
		JPanel entriesPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		entriesPanel.add(rbEntries);
		JPanel rEntriesPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		rEntriesPanel.add(new RBLabel("Only view the last"));
		// The default is 100 entries, allowed from 1 to 5000 in steps of 1; the days spinner below
		// defaults to 2, allowed from 1 to 1000.
		SpinnerNumberModel numModel = new SpinnerNumberModel(100, 1, 5000, 1);
		spEntries = new JSpinner(numModel);
		rEntriesPanel.add(spEntries);
		rEntriesPanel.add(new RBLabel("entries"));
		entriesPanel.add(rEntriesPanel);
		
		JPanel daysPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		daysPanel.add(rbDays);
		JPanel rDaysPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		rDaysPanel.add(new RBLabel("Only view the last"));
		numModel = new SpinnerNumberModel(2, 1, 1000, 1);
		spDays = new JSpinner(numModel);
		rDaysPanel.add(spDays);
		rDaysPanel.add(new RBLabel("day(s)"));
		daysPanel.add(rDaysPanel);
		
		JPanel timePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		timePanel.add(rbTime);
		JPanel rTimePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		rTimePanel.add(new RBLabel("Only view entries from"));
		SpinnerDateModel dateModel = new SpinnerDateModel();
		Calendar calendar = Calendar.getInstance();
		// Calendar is lenient, so subtracting a day rolls over month boundaries; on the 1st of
		// March this gives the last day of February. The start defaults to 24 hours ago, and the
		// end (a no-argument date model) defaults to now.
		calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 1);
		dateModel.setValue(calendar.getTime());
		spStart = new JSpinner(dateModel);
		rTimePanel.add(spStart);
		rTimePanel.add(new RBLabel("to"));
		dateModel = new SpinnerDateModel();
		spEnd = new JSpinner(dateModel);
		rTimePanel.add(spEnd);
		timePanel.add(rTimePanel);
		
		panel1.add(entriesPanel);
		panel1.add(daysPanel);
		panel1.add(timePanel);
		
		// The mode is chosen by precedence: a positive entry count wins over a positive day count,
		// and when both are zero or less the stored time range is used. For example, entries 0 and
		// days 3 selects the days mode with the spinner set to 3.
		if (logFilter.getPreviousEntries() > 0) {
			rbEntries.setSelected(true);
			spDays.setEnabled(false);
			spStart.setEnabled(false);
			spEnd.setEnabled(false);
			spEntries.setValue(new Integer(logFilter.getPreviousEntries()));
		} else if (logFilter.getPreviousDays() > 0) {
			rbDays.setSelected(true);
			spEntries.setEnabled(false);
			spStart.setEnabled(false);
			spEnd.setEnabled(false);
			spDays.setValue(new Integer(logFilter.getPreviousDays()));
		} else {
			rbTime.setSelected(true);
			spEntries.setEnabled(false);
			spDays.setEnabled(false);
			// Only in the range mode are the stored times copied in; in the other modes the range
			// spinners keep their defaults.
			spStart.setValue(logFilter.getStartTime());
			spEnd.setValue(logFilter.getEndTime());
		}
		
		panel1.setBorder(new TitledBorder("Time Filter"));
		mainPane.add(Box.createRigidArea(new Dimension(0,10)));
		mainPane.add(panel1);

		JPanel panel2 = new JPanel();
		panel2.setLayout(new BorderLayout());
		
		JPanel midPanel = new JPanel();
		midPanel.setLayout(new GridLayout(2,2));
		cbOk = new RBCheckBox("OK");
		cbQueued = new RBCheckBox("Queued");
		cbWarn = new RBCheckBox("Warning");
		cbError = new RBCheckBox("Error");
		
		// The status codes are 0 for OK, 4 for queued, 3 for warning and 1 for error; the same
		// mapping must be used when writing back under OK.
		cbOk.setSelected(logFilter.isShownStatus(0));
		cbQueued.setSelected(logFilter.isShownStatus(4));
		cbWarn.setSelected(logFilter.isShownStatus(3));
		cbError.setSelected(logFilter.isShownStatus(1));
		
		midPanel.add(cbOk);
		midPanel.add(cbQueued);
		midPanel.add(cbWarn);
		midPanel.add(cbError);
		
		panel2.add(midPanel, BorderLayout.CENTER);
		panel2.setBorder(new TitledBorder("Status Filter (Only show entries with the following statuses)"));

		mainPane.add(Box.createRigidArea(new Dimension(0,10)));
		mainPane.add(panel2);

		JPanel panel3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel3.setBorder(new TitledBorder("Rule Filter (Only show the following rules)"));
		// The panel receives this dialog as its owner and the filter's current rule ID set; its
		// getRuleIDs result is what OK stores.
		ruleAddPanel = new RBRuleAdditionPanel(this, ruleIDs, tcon, RBRuleAdditionPanel.LOG_FILTER_STYLE);
		panel3.add(ruleAddPanel);
		mainPane.add(Box.createRigidArea(new Dimension(0, 10)));
		mainPane.add(panel3);
		mainPane.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.add("Filter", mainPane);
		tabbedPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		getContentPane().add(tabbedPane, BorderLayout.CENTER);
		getContentPane().add(nav, BorderLayout.SOUTH);
	}

	public void actionPerformed(ActionEvent event) {
		if(event.getSource() == btCancel) {
			dispose();
		} else if (event.getSource() == btOk) {
			// The filter is changed only here, so neither Cancel nor Reset Defaults alters it.
			logFilter.setShownStatus(0, cbOk.isSelected());
			logFilter.setShownStatus(4, cbQueued.isSelected());
			logFilter.setShownStatus(3, cbWarn.isSelected());
			logFilter.setShownStatus(1, cbError.isSelected());
			
			// Only the setter of the selected mode is called; the spinner values are Integers
			// because of their number models.
			if (rbEntries.isSelected()) {
				logFilter.setPreviousEntries(((Integer)spEntries.getValue()).intValue());
			} else if (rbDays.isSelected()) {
				logFilter.setPreviousDays(((Integer)spDays.getValue()).intValue());
			} else {
				// The date spinners hold java.util.Date, which is converted to Timestamp through
				// its millisecond value.
				Timestamp ts = new Timestamp(((Date)spStart.getValue()).getTime());
				logFilter.setStartTime(ts);
				ts = new Timestamp(((Date)spEnd.getValue()).getTime());
				logFilter.setEndTime(ts);
			}
			
			logFilter.setShownRuleIDs(ruleAddPanel.getRuleIDs());
			
			bChanged = true;
			dispose();			
		} else if (event.getSource() == btDefault) {
			// Reset GUI entries
			SpinnerNumberModel numModel = new SpinnerNumberModel(100, 1, 5000, 1);
			// Installing fresh models restores both the default values and the allowed ranges, and
			// the range times are recomputed from the current clock.
			spEntries.setModel(numModel);
			numModel = new SpinnerNumberModel(2, 1, 1000, 1);
			spDays.setModel(numModel);
			SpinnerDateModel dateModel = new SpinnerDateModel();
			spEnd.setModel(dateModel);
			dateModel = new SpinnerDateModel();
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 1);
			dateModel.setValue(calendar.getTime());
			spStart.setModel(dateModel);
			
			// The reset always returns to the entries mode, so the spinners are enabled here
			// directly to match that mode.
			rbEntries.setSelected(true);
			spEntries.setEnabled(true);
			spDays.setEnabled(false);
			spStart.setEnabled(false);
			spEnd.setEnabled(false);
			
			// Only the dialog controls are reset; the filter itself changes only if OK is pressed
			// afterwards.
			cbOk.setSelected(true);
			cbQueued.setSelected(true);
			cbWarn.setSelected(true);
			cbError.setSelected(true);
			
			// Reset Rule List
			ruleAddPanel.clear();
			
		} else if (event.getSource() == rbEntries){
			spEntries.setEnabled(true);
			spDays.setEnabled(false);
			spStart.setEnabled(false);
			spEnd.setEnabled(false);
		} else if (event.getSource() == rbDays){
			spEntries.setEnabled(false);
			spDays.setEnabled(true);
			spStart.setEnabled(false);
			spEnd.setEnabled(false);
		} else if (event.getSource() == rbTime){
			spEntries.setEnabled(false);
			spDays.setEnabled(false);
			spStart.setEnabled(true);
			spEnd.setEnabled(true);
		}
	}

	/**
	 * True only after OK has written the controls into the filter.
	 */
	public boolean isChanged() {
		if(bChanged) return true;
		return false;
	}

	/**
	 * Returns the same object passed to the constructor, which OK edits in place.
	 */
	public CauseLogFilter getLogFilter() {
		return logFilter;
	}
}
