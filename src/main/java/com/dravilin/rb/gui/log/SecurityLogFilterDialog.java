/*
 * Lets the user edit a SecurityLogFilter in one of three time modes (last N entries, last N days,
 * or a start/end range), plus a set of event-type codes, and writes the choices back into the
 * filter it was given. The constructor stores the filter and connection, builds every control from
 * the filter's current values in init, and then shows the dialog. Every button and radio click
 * goes through actionPerformed. OK copies the checkbox states and the active mode's spinner value
 * into the filter, sets bChanged and disposes. Cancel disposes without touching the filter, after
 * which isChanged and getLogFilter report the outcome.
 */
package com.dravilin.rb.gui.log;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.RBCheckBox;
import com.dravilin.rb.gui.control.RBDialog;
import com.dravilin.rb.gui.control.RBIPList;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBRadioButton;
import com.dravilin.rb.gui.control.RBUserList;
import com.dravilin.rbservice.model.log.SecurityLogFilter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

/**
 * This class allows a user to provide custom filters for the security log.
 */
public class SecurityLogFilterDialog extends RBDialog implements ActionListener
{
	private JInternalFrame parent;
	private JPanel nav;
	/**
	 * Set to true only by the OK branch, so it stays false after Cancel or after closing the
	 * window.
	 */
	private boolean bChanged;
	
	/**
	 * The caller's own object, which OK mutates directly, so the caller sees the edits through its
	 * own reference as well as through getLogFilter.
	 */
	private SecurityLogFilter logFilter;
	
	private JButton 
		btOk,
		btCancel,
		btDefault;
	
	private RBCheckBox 
		cbLogin,
		cbLogout,
		cbLoginFail,
		cbPassChange;
	
	private RBRadioButton 
		rbDays,
		rbEntries,
		rbTime;
	
	/**
	 * Only the spinner that belongs to the selected radio button is enabled, and init, Reset and
	 * each radio click all keep this so.
	 */
	private JSpinner
		spStart,
		spEnd,
		spDays,
		spEntries;
	
	private TsunamiConn tcon;
	
	/**
	 * Constructor
	 * 
	 * @param logFilter The log filter to modify.
	 * @param tcon The connection to the Tsunami server.
	 * @param parent The parent frame.
	 */
	public SecurityLogFilterDialog(SecurityLogFilter logFilter, TsunamiConn tcon, JInternalFrame parent)
	{
		// Looks up the Frame that encloses the internal frame, so the dialog is owned by a real
		// window.
		super(JOptionPane.getFrameForComponent(parent), "Edit Security Log Filter", true);
		this.parent = parent;
		this.logFilter = logFilter;
		this.tcon = tcon;
		bChanged = false;
		setSize(600, 365);
		setResizable(false);
		setLocationRelativeTo(parent);
		// init must run before setVisible, because the dialog shows the controls it builds, and
		// showing comes last once the values are loaded.
		init();
		setVisible(true);
	}

	/**
	 * Set up the main UI.
	 */
	public void init()
	{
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
		
		
		// The ButtonGroup makes the three choices mutually exclusive, and each one reports to
		// actionPerformed, which switches which spinners are enabled.
		rbEntries = new RBRadioButton();
		rbEntries.addActionListener(this);
		rbDays = new RBRadioButton();
		rbDays.addActionListener(this);
		rbTime = new RBRadioButton();
		rbTime.addActionListener(this);
		ButtonGroup group = new ButtonGroup();
		group.add(rbEntries);
		group.add(rbDays);
		group.add(rbTime);
		
		JPanel panel1 = new JPanel();
		panel1.setLayout(new BoxLayout(panel1, BoxLayout.Y_AXIS));
		
		JPanel entriesPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		entriesPanel.add(rbEntries);
		JPanel rEntriesPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		rEntriesPanel.add(new RBLabel("Only view the last"));
		// The entry count starts at 100, is limited to 1 through 5000, and steps by 1.
		SpinnerNumberModel numModel = new SpinnerNumberModel(100, 1, 5000, 1);
		spEntries = new JSpinner(numModel);
		rEntriesPanel.add(spEntries);
		rEntriesPanel.add(new RBLabel("entries"));
		entriesPanel.add(rEntriesPanel);
		
		JPanel daysPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		daysPanel.add(rbDays);
		JPanel rDaysPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		rDaysPanel.add(new RBLabel("Only view the last"));
		// The day count starts at 2, is limited to 1 through 1000, and steps by 1.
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
		// Moves the start default back one day, and Calendar's lenient mode rolls a day of 0 into
		// the previous month, so March 1 becomes the last day of February.
		calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 1);
		dateModel.setValue(calendar.getTime());
		spStart = new JSpinner(dateModel);
		rTimePanel.add(spStart);
		rTimePanel.add(new RBLabel("to"));
		// A no-argument SpinnerDateModel starts at the current time, so the default range runs
		// from a day ago to now.
		dateModel = new SpinnerDateModel();
		spEnd = new JSpinner(dateModel);
		rTimePanel.add(spEnd);
		timePanel.add(rTimePanel);
		
		panel1.add(entriesPanel);
		panel1.add(daysPanel);
		panel1.add(timePanel);
		
		// The mode is picked by priority, so a filter with 50 previous entries and 3 previous days
		// opens in entries mode, and only a filter with neither above zero opens in time-range
		// mode.
		if(logFilter.getPreviousEntries() > 0)
		{
			rbEntries.setSelected(true);
			spDays.setEnabled(false);
			spStart.setEnabled(false);
			spEnd.setEnabled(false);
			spEntries.setValue(new Integer(logFilter.getPreviousEntries()));
		}
		else if(logFilter.getPreviousDays() > 0)
		{
			rbDays.setSelected(true);
			spEntries.setEnabled(false);
			spStart.setEnabled(false);
			spEnd.setEnabled(false);
			spDays.setValue(new Integer(logFilter.getPreviousDays()));
		}
		else
		{
			rbTime.setSelected(true);
			spEntries.setEnabled(false);
			spDays.setEnabled(false);
			// The filter's stored range replaces the default dates built above.
			spStart.setValue(logFilter.getStartTime());
			spEnd.setValue(logFilter.getEndTime());
		}
		
		panel1.setBorder(new TitledBorder("Time Filter"));
		
		mainPane.add(Box.createRigidArea(new Dimension(0, 10)));
		mainPane.add(panel1);
		
		
		JPanel panel2 = new JPanel();
		panel2.setLayout(new BorderLayout());
		
		JPanel midPanel = new JPanel();
		midPanel.setLayout(new GridLayout(2, 2));
	
		cbLogin = new RBCheckBox("Login");
		cbLogout = new RBCheckBox("Logout");
		cbLoginFail = new RBCheckBox("Login Failed");
		cbPassChange = new RBCheckBox("Password Changed");
		
		// Each checkbox shows whether its type code is present in the filter's type collection.
		cbLogin.setSelected(logFilter.getTypes().contains("LOGIN"));
		cbLogout.setSelected(logFilter.getTypes().contains("LOGOUT"));
		cbLoginFail.setSelected(logFilter.getTypes().contains("LOGINFAIL"));
		cbPassChange.setSelected(logFilter.getTypes().contains("PASSCHANGE"));
		
		
		// A 2x2 GridLayout fills row by row, so Login and Login Failed share the first row and
		// Logout and Password Changed share the second.
		midPanel.add(cbLogin);
		midPanel.add(cbLoginFail);
		midPanel.add(cbLogout);
		midPanel.add(cbPassChange);
	
		panel2.add(midPanel, BorderLayout.CENTER);
		panel2.setBorder(new TitledBorder("Type Filter (Only show entries of the following types)"));
		mainPane.add(Box.createRigidArea(new Dimension(0, 10)));
		mainPane.add(panel2);	
		mainPane.add(Box.createRigidArea(new Dimension(0, 10)));

		JPanel panel3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel3.setBorder(new TitledBorder("User Filter"));
		panel3.add(new RBUserList(this, tcon, true));
		panel3.setEnabled(false);
		JPanel panel4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel4.setBorder(new TitledBorder("IP Filter"));
		panel4.add(new RBIPList(this, tcon, true));
		panel4.setEnabled(false);
		
		JPanel bottomWrapper = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		bottomWrapper.add(panel3);
		bottomWrapper.add(Box.createRigidArea(new Dimension(10, 0)));
		bottomWrapper.add(panel4);
	
		// Border for the main contents
		mainPane.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

		// Build the tabbed pane.
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.add("Filter", mainPane);
		
		tabbedPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		getContentPane().add(tabbedPane, BorderLayout.CENTER);
		getContentPane().add(nav, BorderLayout.SOUTH);
	}

	/**
	 * Handle various UI events from actions performed on the dialog.
	 * 
	 *  @param event The triggering event.
	 */
	public void actionPerformed(ActionEvent event)
	{
		// Dispatches on the identity of the event source, so each control registered with this
		// listener needs its own branch.
		if(event.getSource() == btCancel)
		{
			dispose();
		}
		else if(event.getSource() == btOk)
		{
			// For each type, a checked box adds the code only when it is absent, so it is never
			// added twice, and an unchecked box removes it.
			if(cbLogin.isSelected())
			{
				if(!logFilter.getTypes().contains("LOGIN"))
				{
					logFilter.getTypes().add("LOGIN");
				}
			}
			else
			{
				logFilter.getTypes().remove("LOGIN");
			}
			if(cbLogout.isSelected())
			{
				if(!logFilter.getTypes().contains("LOGOUT"))
				{
					logFilter.getTypes().add("LOGOUT");
				}
			}
			else
			{
				logFilter.getTypes().remove("LOGOUT");
			}
			if(cbLoginFail.isSelected())
			{
				if(!logFilter.getTypes().contains("LOGINFAIL"))
				{
					logFilter.getTypes().add("LOGINFAIL");
				}
			}
			else
			{
				logFilter.getTypes().remove("LOGINFAIL");
			}
			if(cbPassChange.isSelected())
			{
				if(!logFilter.getTypes().contains("PASSCHANGE"))
				{
					logFilter.getTypes().add("PASSCHANGE");
				}	
			}
			else
			{
				logFilter.getTypes().remove("PASSCHANGE");
			}
		
			// Only the setter for the selected mode is called, and the filter's fields for the
			// other two modes are not touched here.
			if(rbEntries.isSelected())
			{
				logFilter.setPreviousEntries(((Integer)spEntries.getValue()).intValue());
			}
			else if(rbDays.isSelected())
			{
				logFilter.setPreviousDays(((Integer)spDays.getValue()).intValue());
			}
			else
			{
				// Converts each spinner Date to a Timestamp through its millisecond value.
				Timestamp ts = new Timestamp(((Date)spStart.getValue()).getTime());
				logFilter.setStartTime(ts);
				ts = new Timestamp(((Date)spEnd.getValue()).getTime());
				logFilter.setEndTime(ts);
			}
			
			// Set before dispose, so the caller reads true once the dialog has closed.
			bChanged = true;
			dispose();
		}
		else if(event.getSource() == btDefault)
		{
			// Reset all of the spinners.
			SpinnerNumberModel numModel = new SpinnerNumberModel(100, 1, 5000, 1);
			// Swapping in fresh models restores the same defaults and ranges that init used,
			// without checking the current values against the old models.
			spEntries.setModel(numModel);
			numModel = new SpinnerNumberModel(2, 1, 1000, 1);
			spDays.setModel(numModel);
			SpinnerDateModel dateModel = new SpinnerDateModel();
			// The end defaults to now and the start to one day earlier, just as in init.
			spEnd.setModel(dateModel);
			dateModel = new SpinnerDateModel();
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 1);
			dateModel.setValue(calendar.getTime());
			spStart.setModel(dateModel);
			
			// Calling setSelected in code does not fire an ActionEvent, so the enabled states that
			// the rbEntries branch would set are set here directly.
			rbEntries.setSelected(true);
			spEntries.setEnabled(true);
			spDays.setEnabled(false);
			spStart.setEnabled(false);
			spEnd.setEnabled(false);
			// Reset checks all four types but leaves the filter alone until OK is pressed.
			cbLogin.setSelected(true);
			cbLogout.setSelected(true);
			cbLoginFail.setSelected(true);
			cbPassChange.setSelected(true);
		}
		else if(event.getSource() == rbEntries)
		{
			spEntries.setEnabled(true);
			spDays.setEnabled(false);
			spStart.setEnabled(false);
			spEnd.setEnabled(false);
		}
		else if(event.getSource() == rbDays)
		{
			spEntries.setEnabled(false);
			spDays.setEnabled(true);
			spStart.setEnabled(false);
			spEnd.setEnabled(false);
		}
		else if(event.getSource() == rbTime)
		{
			spEntries.setEnabled(false);
			spDays.setEnabled(false);
			spStart.setEnabled(true);
			spEnd.setEnabled(true);
		}
	}
	
	/**
	 * Determine if the filter was changed by the user.
	 * 
	 * @return True if the filter was changed
	 */
	public boolean isChanged()
	{
		if(bChanged)return true;
		return false;
	}

	/**
	 * Get the log filter.
	 * 
	 * @return The new SecurityLogFilter
	 */
	public SecurityLogFilter getLogFilter()
	{
		// Returns the same instance that was passed to the constructor, whether it was edited or
		// not.
		return logFilter;
	}

}
