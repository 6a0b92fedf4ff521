/*
 * Modal dialog that edits a ScheduledEvent as a one-time run, a fixed interval ("Every N unit") or
 * a custom pick of months, calendar days, weekdays, hours and minutes. The schedule is held as
 * five field strings, each "*", a comma list or "start/step"; loadSchedule parses them into toggle
 * selections, updateSchedule regenerates both toggles and strings from start time, unit and step,
 * and process rebuilds them from the toggles in custom mode before writing the event. Touching any
 * detail toggle switches to custom mode through customListener, which blanks the interval spinner.
 * Because the dialog is modal and init calls setVisible(true), the constructor returns only after
 * the dialog closes, so callers then read isChanged and getScheduledEvent.
 */
package com.dravilin.rb.gui;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.RBCheckBox;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.control.RBRadioButton;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.ScheduledEvent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerListModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Frame to manage a schedule.
 */
public class RBScheduleFrame extends JDialog implements ActionListener
{
	/**
	 * Set only when OK succeeds in process; Cancel leaves it false.
	 */
	private boolean bChanged;
	private JSpinner spStartTime;
	private JSpinner spEvery;
	private RBRadioButton rbOnce,rbEvery,rbCustom;
	private JComboBox cbUnit;		// minutes, hours, days, months
	private JPanel detailPanel;		// custom panel which shows detailed options
	private JToggleButton[] btCal;	// buttons to show calendar days (1-31)
	private JToggleButton[] btHours;// AM/PM hours
	private JToggleButton[] btMin;	// minutes in 5 mins interval
	/**
	 * Null for a new event until process creates one; for an existing event the same object is
	 * updated in place.
	 */
	private ScheduledEvent schedEvent;
	private JButton btOk,btCancel;
	/**
	 * True when the constructor got a null event; it selects the server-time fetch, the name
	 * prompt and factory creation instead of setters.
	 */
	private boolean bNew;
	private String name;
	private RBCheckBox[] cbDays;		// day of week
	private RBCheckBox[] cbMonths;	// months
	/**
	 * Lets checkStatus expand and seed the detail panel only on the first custom selection, so
	 * later selections keep the user's toggles.
	 */
	private boolean bNeverExpanded;	// if the dialog has never expanded
	/**
	 * Step values offered by spEvery for each unit, in the same order as cbUnit's items.
	 */
	private String[] minList,hourList,dayList,monthList;
	/**
	 * Shared by every detail toggle; switches the dialog into custom mode on the first touch.
	 */
	private ActionListener customListener;
	/**
	 * While true the spinner holds a blank model, start-time changes do not regenerate the
	 * details, and process builds the field strings from the toggles.
	 */
	private boolean bCustomized;
	/**
	 * Spinner value saved on entering custom mode and restored when "Every" is picked again; stays
	 * null when custom mode came from loadSchedule.
	 */
	private String oldValue;
	/**
	 * Months are 0-based (0=Jan), calendar days 1-based, weekdays 0=Sun, hours 0-23, minutes 0-59;
	 * an empty day-of-week string means none.
	 */
	private String minValue,hourValue,dayValue,calValue,monthValue;
	/**
	 * Used here only to read the server clock for a new event's start time.
	 */
	private TsunamiConn tcon;
	
	public RBScheduleFrame(ScheduledEvent schedEvent, TsunamiConn tcon, JFrame parent)
	{
		// Modal, so the setVisible(true) at the end of init blocks until dispose.
		super(parent, "", true);
		this.setSize(450, 245);
		this.setLocationRelativeTo(parent);
		putMeTogether(schedEvent,tcon);
	}
	
	private void putMeTogether(ScheduledEvent schedEvent, TsunamiConn tcon)
	{
		this.setResizable(false);
		this.schedEvent = schedEvent;
		this.tcon = tcon;
		if (schedEvent == null)
		{
			bNew = true;
			this.setTitle("New Scheduled Event");
		}
		else
		{
			bNew = false;
			this.setTitle("Scheduled Event Properties - " + schedEvent.getName());
		}
		// These flags are read during init, so they are reset before it runs.
		oldValue = null;
		bNeverExpanded=true;
		bChanged = false;
		init();
	}
	
	public void init()
	{
		// lists used by the spinners
		initLists();
		
		// navigation panel
		JPanel nav = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		btOk = new JButton("OK");
		btOk.addActionListener(this);
		btCancel = new JButton("Cancel");
		btCancel.addActionListener(this);
		nav.add(btOk);
		nav.add(btCancel);
		
		JPanel totalPane = new JPanel(new BorderLayout());
		
		JPanel startPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		startPanel.add(Box.createRigidArea(new Dimension(2,0)));
		startPanel.add(new JLabel("Start Time:"));
		startPanel.add(Box.createRigidArea(new Dimension(2,0)));
		SpinnerDateModel dateModel = new SpinnerDateModel();
		spStartTime = new JSpinner(dateModel);
		
		// A new event starts at the server's current time. On an authorization or unexpected error
		// init returns before anything is added to the content pane, so the dialog is never shown;
		// on an expired session that the handler renews, init reruns from the top, which is safe
		// because no component has been added yet.
		if (bNew)
		{
			try
			{
				spStartTime.setValue(tcon.getServerTime());
			}
			catch (AuthorizationException x)
			{
				RBException.handleAuthorizationException(x);
				return;
			}
			catch (ExpiredSessionException x)
			{
				if (!RBException.handleExpiredSessionException(x, tcon))
					return;
				init();
				return;
			}
			catch (UnexpectedException x)
			{
				RBException.handleGlobalError(x);
				return;
			}
		}
		else
		{
			spStartTime.setValue(schedEvent.getScheduledTime());
		}
		
		// Outside custom mode a new start time re-derives the detail toggles; in custom mode the
		// user's manual picks are kept.
		spStartTime.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e) 
			{
				if (!bCustomized)
					updateSchedule();
			}
		});
		spStartTime.setPreferredSize(new Dimension(200,25));
		startPanel.add(spStartTime);
		
		totalPane.add(startPanel, BorderLayout.NORTH);
		
		JPanel mainPane = new JPanel();
		mainPane.setLayout(new BoxLayout(mainPane, BoxLayout.Y_AXIS));
		
		JPanel oncePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4,0));
		rbOnce = new RBRadioButton("Once");
		rbOnce.addActionListener(this);
		oncePanel.add(rbOnce);
		mainPane.add(oncePanel);
		
		JPanel freqPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4,0));
		rbEvery = new RBRadioButton("Every");
		rbEvery.addActionListener(this);
		freqPanel.add(rbEvery);
		freqPanel.add(Box.createRigidArea(new Dimension(5,0)));
		SpinnerListModel listModel = new SpinnerListModel();
		spEvery = new JSpinner(listModel);
		// Any step change rebuilds the details and field strings for the current unit.
		spEvery.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) 
			{
				updateSchedule();
			}
		});
		spEvery.setPreferredSize(new Dimension(50,25));
		freqPanel.add(spEvery);
		freqPanel.add(Box.createRigidArea(new Dimension(10,0)));
		
		cbUnit = new JComboBox();
		// Reloads the unit's step list into the spinner, then regenerates. Adding the first item
		// makes the combo select it and fire this listener before the detail controls exist; that
		// is how spEvery first gets the minute list, and updateSchedule's null check on cbMonths
		// stops it there.
		cbUnit.addActionListener(new ActionListener(){
			@SuppressWarnings({ "unchecked", "rawtypes" })
			public void actionPerformed(ActionEvent e) 
			{
				updateSpinner();
				updateSchedule();
			}
		});
		
		cbUnit.addItem("minute(s)");
		cbUnit.addItem("hour(s)");
		cbUnit.addItem("day(s)");
		cbUnit.addItem("month(s)");
 		freqPanel.add(cbUnit);
 		freqPanel.add(Box.createRigidArea(new Dimension(120,0)));
		
 		mainPane.add(freqPanel);
		
		JPanel customPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4,0));
		rbCustom = new RBRadioButton("Custom (Show advanced options)");
		rbCustom.addActionListener(this);
		customPanel.add(rbCustom);
		mainPane.add(customPanel);
		
		// panel which will be expanded when clicking the button
		detailPanel = new JPanel(new BorderLayout());
		detailPanel.setBorder(BorderFactory.createEmptyBorder(10, 20, 5, 10));
		detailPanel.setVisible(false); // hide initially
		
		JPanel lowerPanel = new JPanel(new BorderLayout());
		
		/**
		 * Listener applied to those components of custom schedule. It is used to de-associate itself with the "Run every" spinner
		 */
		customListener = new ActionListener(){
			public void actionPerformed(ActionEvent e) 
			{
				if (!bCustomized)
				{
					oldValue = (String)spEvery.getValue();
					LinkedList emptyList = new LinkedList();
					emptyList.add("");
					SpinnerListModel emptyModel = new SpinnerListModel(emptyList);
					spEvery.setModel(emptyModel);
					bCustomized = true;
				}
			}
		};
		
		JPanel monthPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		
		// 12 months (Jan to Dec)
		cbMonths = new RBCheckBox[12];
		cbMonths[0] = new RBCheckBox("Jan");
		cbMonths[1] = new RBCheckBox("Feb");
		cbMonths[2] = new RBCheckBox("Mar");
		cbMonths[3] = new RBCheckBox("Apr");
		cbMonths[4] = new RBCheckBox("May");
		cbMonths[5] = new RBCheckBox("Jun");
		cbMonths[6] = new RBCheckBox("Jul");
		cbMonths[7] = new RBCheckBox("Aug");
		cbMonths[8] = new RBCheckBox("Sep");
		cbMonths[9] = new RBCheckBox("Oct");
		cbMonths[10] = new RBCheckBox("Nov");
		cbMonths[11] = new RBCheckBox("Dec");
		for (int n=0;n<12;n++)
		{
			monthPanel.add(cbMonths[n]);
			cbMonths[n].addActionListener(customListener);
		}
		TitledBorder tbMonth = new TitledBorder("Months"); 
		monthPanel.setBorder(tbMonth);
		detailPanel.add(monthPanel, BorderLayout.NORTH);
		
		JPanel calPanel = new JPanel();
		calPanel.setLayout(new BoxLayout(calPanel, BoxLayout.Y_AXIS));
		TitledBorder tbCal = new TitledBorder("Calendar Days"); 
		calPanel.setBorder(tbCal);
		// Index n stands for calendar day n+1, laid out in rows of seven.
		btCal = new JToggleButton[31];
		for (int n=0;n<31;n++)
		{
			btCal[n] = new JToggleButton((n+1)+"");
			btCal[n].setMargin(new Insets(1,1,1,1));
			btCal[n].setPreferredSize(new Dimension(25,20));
			btCal[n].setMaximumSize(new Dimension(25,20));
			btCal[n].setMinimumSize(new Dimension(25,20));
			btCal[n].addActionListener(customListener);
		}
		JPanel dayPanel1 = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
		for (int n=0;n<7;n++)
		{
			dayPanel1.add(btCal[n]);
			dayPanel1.add(Box.createRigidArea(new Dimension(2,0)));
		}
		JPanel dayPanel2 = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
		for (int n=7;n<14;n++)
		{
			dayPanel2.add(btCal[n]);
			dayPanel2.add(Box.createRigidArea(new Dimension(2,0)));
		}
		JPanel dayPanel3 = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
		for (int n=14;n<21;n++)
		{
			dayPanel3.add(btCal[n]);
			dayPanel3.add(Box.createRigidArea(new Dimension(2,0)));
		}
		JPanel dayPanel4 = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
		for (int n=21;n<28;n++)
		{
			dayPanel4.add(btCal[n]);
			dayPanel4.add(Box.createRigidArea(new Dimension(2,0)));
		}
		JPanel dayPanel5 = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
		for (int n=28;n<31;n++)
		{
			dayPanel5.add(btCal[n]);
			dayPanel5.add(Box.createRigidArea(new Dimension(2,0)));
		}
		calPanel.add(dayPanel1);
		calPanel.add(dayPanel2);
		calPanel.add(dayPanel3);
		calPanel.add(dayPanel4);
		calPanel.add(dayPanel5);
		lowerPanel.add(calPanel, BorderLayout.WEST);
		
		JPanel rightPanel = new JPanel();
		rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
		
		// day panel
		JPanel dayPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		dayPanel.add(Box.createRigidArea(new Dimension(30,0)));
		TitledBorder tbDay = new TitledBorder("Days of Week"); 
		dayPanel.setBorder(tbDay);
		cbDays = new RBCheckBox[7];
		cbDays[0] = new RBCheckBox("Sun");
		cbDays[1] = new RBCheckBox("Mon");
		cbDays[2] = new RBCheckBox("Tue");
		cbDays[3] = new RBCheckBox("Wed");
		cbDays[4] = new RBCheckBox("Thu");
		cbDays[5] = new RBCheckBox("Fri");
		cbDays[6] = new RBCheckBox("Sat");
		for (int n=0;n<7;n++)
		{
			dayPanel.add(cbDays[n]);
			cbDays[n].addActionListener(customListener);
		}
		rightPanel.add(dayPanel);
		
		JPanel hourPanel = new JPanel();
		hourPanel.setLayout(new BoxLayout(hourPanel, BoxLayout.Y_AXIS));
		TitledBorder tbHour = new TitledBorder("Hours"); 
		hourPanel.setBorder(tbHour);
		
		// Index n is the hour of day; indexes 0-11 sit on the AM row, 12-23 on the PM row.
		btHours = new JToggleButton[24];
		for (int n=0;n<24;n++)
		{
			btHours[n] = new JToggleButton(n+"");
			btHours[n].setMargin(new Insets(1,1,1,1));
			btHours[n].setPreferredSize(new Dimension(25,20));
			btHours[n].setMaximumSize(new Dimension(25,20));
			btHours[n].setMinimumSize(new Dimension(25,20));
			btHours[n].addActionListener(customListener);
		}
		
		JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		topPanel.add(new JLabel("AM"));
		topPanel.add(Box.createRigidArea(new Dimension(5,0)));
		for (int n=0;n<12;n++)
		{
			topPanel.add(btHours[n]);
		}
		JPanel bottomPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		bottomPanel.add(new JLabel("PM"));
		bottomPanel.add(Box.createRigidArea(new Dimension(7,0)));
		for (int n=12;n<24;n++)
		{
			bottomPanel.add(btHours[n]);
		}
		hourPanel.add(topPanel);
		hourPanel.add(bottomPanel);
		rightPanel.add(hourPanel);
		
		// min panel
		JPanel minPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		TitledBorder tbMin = new TitledBorder("Minutes"); 
		minPanel.setBorder(tbMin);
		minPanel.add(Box.createRigidArea(new Dimension(30,0)));
		// Button n stands for minute 5*n, so only multiples of five can be picked.
		btMin = new JToggleButton[12];
		for (int n=0;n<12;n++)
		{
			btMin[n] = new JToggleButton(5*n+"");
			btMin[n].setMargin(new Insets(1,1,1,1));
			btMin[n].setPreferredSize(new Dimension(25,20));
			btMin[n].setMaximumSize(new Dimension(25,20));
			btMin[n].setMinimumSize(new Dimension(25,20));
			btMin[n].addActionListener(customListener);
			minPanel.add(btMin[n]);
		}
		rightPanel.add(minPanel);
		
		lowerPanel.add(rightPanel, BorderLayout.CENTER);
		
		detailPanel.add(lowerPanel, BorderLayout.CENTER);
		
		mainPane.add(detailPanel);
		mainPane.add(Box.createRigidArea(new Dimension(0,4)));
		
		// Makes Once, Every and Custom mutually exclusive.
		ButtonGroup group = new ButtonGroup();
		group.add(rbOnce);
		group.add(rbEvery);
		group.add(rbCustom);
		
		totalPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		totalPane.add(mainPane, BorderLayout.CENTER);
		
		JTabbedPane tabbedPane = new JTabbedPane();
		
		tabbedPane.addTab("Schedule", totalPane);
		
		tabbedPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		this.getContentPane().add(tabbedPane, BorderLayout.CENTER);
		
		this.getContentPane().add(nav, BorderLayout.SOUTH);
		
		if (bNew)
		{
			rbOnce.setSelected(true);
			// Selecting hours fires the cbUnit listener, which loads hourList with "1" first and
			// fills the details as an every-hour schedule.
			cbUnit.setSelectedIndex(1); // default to hour
		}
		else 
		{
			loadSchedule();
		}
		
		// Sets which controls are enabled for the chosen mode before the dialog is shown.
		checkStatus();
		
		// Blocks here until OK or Cancel disposes the dialog.
		this.setVisible(true);
	}
	
	private void initLists()
	{
		// Minute steps are all divisors of 60, so the minute pattern repeats evenly across the
		// hour.
		minList = new String[]{"5","10","15","20","30"};
		hourList = new String[]{"1","2","3","4","6","8","12"};
		dayList = new String[]{"1","2","3","4","5","6","7","8","9","10"};
		monthList = new String[]{"1","2","3","4","6"};
	}
	
	private void loadSchedule()
	{
		int div = 0;
		// An empty minute list marks a one-time event; all detail toggles stay clear.
		if (schedEvent.getMinList()==null || schedEvent.getMinList().length()==0)
		{
			// only one-time event
			rbOnce.setSelected(true);
		}
		else 
		{
			// Assume custom until a field in "start/step" form is found; each such field switches
			// to Every mode with that unit and step. Fields are read month, calendar day, hour,
			// minute, so the last step field read decides the unit.
			bCustomized = true;
			
			// ready the lists
			monthValue = schedEvent.getMonthList();
			calValue = schedEvent.getCalList();
			dayValue = schedEvent.getWeekdayList();
			hourValue = schedEvent.getHourList();
			minValue = schedEvent.getMinList();
			
			int start = 0;
			int n = 0;
			int step = 1;
			
			// check if schedule uses start/step
			if (monthValue != null && monthValue.length() > 0)
			{
				// For "start/step", e.g. "1/4", months 1, 5 and 9 (Feb, May, Oct) get selected and
				// the spinner shows "4".
				div = monthValue.indexOf("/");
				if (div >= 0)
				{
					start = Integer.parseInt(monthValue.substring(0, div));
					step = Integer.parseInt(monthValue.substring(div+1));
					n=start;
					
					bCustomized = false;
					// Selecting the unit fires its listener, which loads that unit's list so the
					// following setValue finds the step; it also reruns updateSchedule from the
					// start time before the loop below marks the parsed months.
					cbUnit.setSelectedIndex(3); // month
					spEvery.setValue(""+step);
					while (n<12)
					{
						cbMonths[n].setSelected(true);
						n += step;
					}
				}
				else
				{
					if (monthValue.equals("*"))
					{
						for (n=0;n<12;n++)
							cbMonths[n].setSelected(true);
					}
					else
					{
						StringTokenizer st = new StringTokenizer(monthValue, ",");
						while (st.hasMoreTokens())
						{
							// Month tokens are 0-based indexes, used directly.
							n = Integer.parseInt(st.nextToken());
							cbMonths[n].setSelected(true);
						}
					}
				}
			}
			if (calValue != null && calValue.length() > 0)
			{
				div = calValue.indexOf("/");
				if (div >= 0)
				{
					start = Integer.parseInt(calValue.substring(0, div));
					step = Integer.parseInt(calValue.substring(div+1));
					n=start;
					
					bCustomized = false;
					cbUnit.setSelectedIndex(2); // days
					spEvery.setValue(""+step);
					while (n<31)
					{
						btCal[n].setSelected(true);
						n += step;
					}
				}
				else
				{
					if (calValue.equals("*"))
					{
						for (n=0;n<31;n++)
							btCal[n].setSelected(true);
					}
					else
					{
						StringTokenizer st = new StringTokenizer(calValue, ",");
						while (st.hasMoreTokens())
						{
							n = Integer.parseInt(st.nextToken());
							// Calendar tokens are 1-based days, hence the shift to the 0-based
							// button index.
							btCal[n-1].setSelected(true);
						}
					}
				}
			}
			if (dayValue != null && dayValue.length() > 0)
			{
				if (dayValue.equals("*"))
				{
					for (n=0;n<7;n++)
						cbDays[n].setSelected(true);
				}
				else
				{
					StringTokenizer st = new StringTokenizer(dayValue, ",");
					while (st.hasMoreTokens())
					{
						n = Integer.parseInt(st.nextToken());
						// Weekday tokens index cbDays directly, 0 being Sunday; this field has no
						// step form.
						cbDays[n].setSelected(true);
					}
				}
			}
			if (hourValue != null && hourValue.length() > 0)
			{
				div = hourValue.indexOf("/");
				if (div >= 0)
				{
					start = Integer.parseInt(hourValue.substring(0, div));
					// For example "2/6" selects hours 2, 8, 14 and 20.
					step = Integer.parseInt(hourValue.substring(div+1));
					n=start;
					
					bCustomized = false;
					cbUnit.setSelectedIndex(1); // hours
					spEvery.setValue(""+step);
					while (n<24)
					{
						btHours[n].setSelected(true);
						n += step;
					}
				}
				else
				{
					if (hourValue.equals("*"))
					{
						for (n=0;n<24;n++)
							btHours[n].setSelected(true);
					}
					else
					{
						StringTokenizer st = new StringTokenizer(hourValue, ",");
						while (st.hasMoreTokens())
						{
							n = Integer.parseInt(st.nextToken());
							btHours[n].setSelected(true);
						}
					}
				}
			}
			if (minValue != null && minValue.length() > 0)
			{
				div = minValue.indexOf("/");
				if (div >= 0)
				{
					start = Integer.parseInt(minValue.substring(0, div));
					step = Integer.parseInt(minValue.substring(div+1));
					n=start;
					
					bCustomized = false;
					cbUnit.setSelectedIndex(0); // mins
					spEvery.setValue(""+step);
					// start and step are in minutes, buttons are 5 minutes apart
					while (n<60)
					{
						// Minute n maps to button n/5, so "0/15" selects buttons 0, 3, 6 and 9.
						btMin[n/5].setSelected(true);
						n += step;
					}
				}
				else
				{
					// Minutes have no "*" branch; they are always stored as a step or a comma
					// list.
					StringTokenizer st = new StringTokenizer(minValue, ",");
					while (st.hasMoreTokens())
					{
						n = Integer.parseInt(st.nextToken());
						btMin[n/5].setSelected(true);
					}
				}
			}
			
			// No field had a step, so the schedule can only be shown as custom; the spinner is
			// blanked exactly as customListener does.
			if (bCustomized)
			{
				rbCustom.setSelected(true);
				// disable the spinner
				LinkedList emptyList = new LinkedList();
				emptyList.add("");
				SpinnerListModel emptyModel = new SpinnerListModel(emptyList);
				spEvery.setModel(emptyModel);
				
				this.expandDialog();
			}
			else
				rbEvery.setSelected(true);
		}
	}
	
	public void actionPerformed(ActionEvent event) 
	{
		if (event.getSource() == btCancel)
			this.dispose();
		else if (event.getSource() == btOk)
		{
			// The dialog stays open when process refuses (name prompt cancelled or invalid
			// schedule).
			if (process())
			{
				bChanged = true;
				this.dispose();
			}
		}
		else if (event.getSource() instanceof RBRadioButton)
		{
			if (event.getSource() == rbEvery)
			{
				// initialize with old values
				// Reloads the unit's list into the spinner in place of the blank model and
				// restores the value saved when custom controls were first touched. It then
				// recomputes the details before leaving custom mode.
				if (bCustomized)
				{
					updateSpinner();
					if (oldValue != null)
						spEvery.setValue(oldValue);
					updateSchedule();
					bCustomized = false;
				}
			}
			// Runs on every radio click so enabled states and first-time expansion follow the new
			// mode.
			checkStatus();
		}
	}
	
	private boolean process()
	{
		// The start time is stored in every mode, including recurring ones.
		Timestamp startTime = new Timestamp(((Date)spStartTime.getValue()).getTime());
		if (bNew)
		{
			// ask for name
			if (rbOnce.isSelected())
				name = "Run once";
			else if (rbEvery.isSelected())
				name = "Run Every " + spEvery.getValue() + " " + cbUnit.getSelectedItem();
			else 
				name = "Run at Custom Schedule";
			// The suggested name reflects the mode, e.g. "Run Every 2 hour(s)"; cancelling returns
			// null and nothing is created or changed.
			name = (String)JOptionPane.showInputDialog(this, 
					"Enter a name to assign to this Event", //prompt 
					"Enter Name", //title
					JOptionPane.QUESTION_MESSAGE,
					null, //icon
					null, //list of stuff
					name); //initial content
			if (name == null)
				return false;
		}
		
		if (rbOnce.isSelected())
		{
			if (bNew)
				schedEvent = ScheduledEvent.createOneTimeEvent(name, startTime);
			else
			{
				// Clearing all five lists makes loadSchedule read the event back as one-time.
				schedEvent.setScheduledTime(startTime);
				schedEvent.setMonthList("");
				schedEvent.setCalList("");
				schedEvent.setWeekdayList("");
				schedEvent.setHourList("");
				schedEvent.setMinList("");
			}
		}
		else
		{
			// In Every mode the field strings left by the last updateSchedule are used unchanged;
			// only custom mode rebuilds them from the toggles.
			if (bCustomized)
			{
				boolean bAllSelected = true;
				StringBuffer buf = new StringBuffer();
				// Minutes are always written as an explicit list, e.g. buttons 0 and 6 give
				// "0,30".
				for (int n=0;n<12;n++)
				{
					if (btMin[n].isSelected())
					{
						if (buf.length() > 0)
							buf.append(","); // comma-separated
						buf.append(""+n*5);
					}
				}
				
				minValue = buf.toString();
				
				bAllSelected = true;
				buf = new StringBuffer();
				for (int n=0;n<24;n++)
				{
					if (btHours[n].isSelected())
					{
						if (buf.length() > 0)
							buf.append(","); // comma-separated
						buf.append(""+n);
					}
				else
					bAllSelected = false;
				}
				
				// All 24 hours collapse to "*"; otherwise a list such as "0,12".
				if (bAllSelected)
					hourValue = "*";
				else
					hourValue = buf.toString();
				
				bAllSelected = true;
				buf = new StringBuffer();
				for (int n=0;n<7;n++)
				{
					if (cbDays[n].isSelected())
					{
						if (buf.length() > 0)
							buf.append(","); // comma-separated
						buf.append(""+n);
					}
					else
						bAllSelected = false;
				}
				
				if (bAllSelected)
					dayValue = "*";
				else
					dayValue = buf.toString();
				
				bAllSelected = true;
				buf = new StringBuffer();
				for (int n=0;n<31;n++)
				{
					if (btCal[n].isSelected())
					{
						if (buf.length() > 0)
							buf.append(","); // comma-separated
						buf.append(""+(n+1));
					}
					else
						bAllSelected = false;
				}
				
				if (bAllSelected)
					calValue = "*";
				else
					calValue = buf.toString();
				
				bAllSelected = true;
				buf = new StringBuffer();
				// Months are written as 0-based indexes, matching what loadSchedule parses.
				for (int n=0;n<12;n++)
				{
					if (cbMonths[n].isSelected())
					{
						if (buf.length() > 0)
							buf.append(","); // comma-separated
						buf.append(""+n);
					}
					else
						bAllSelected = false;
				}
				
				if (bAllSelected)
					monthValue = "*";
				else
					monthValue = buf.toString();
			}
			
			// check validity
			if (minValue.length()==0 || hourValue.length()==0 || monthValue.length()==0 || (calValue.length()==0 && dayValue.length()==0))
			{
				RBOptionPane.showMessageDialog(this, 
						"A valid schedule must contain at least one month, day/week, hour and minute.", 
						"Invalid Schedule", 
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			// A new event comes from the factory with the prompted name; an existing one is
			// updated field by field.
			if (bNew)
				schedEvent = ScheduledEvent.createRecurringEvent(name, startTime, monthValue, dayValue, calValue, hourValue, minValue);
			else
			{
				schedEvent.setScheduledTime(startTime);
				schedEvent.setMonthList(monthValue);
				schedEvent.setCalList(calValue);
				schedEvent.setWeekdayList(dayValue);
				schedEvent.setHourList(hourValue);
				schedEvent.setMinList(minValue);
			}
		}
		return true;
	}
	
	/**
	 * Update the spinner list
	 */
	private void updateSpinner()
	{
		// Replaces the list inside whatever model the spinner holds, including the blank custom
		// model, so choosing Every again restores real steps; setList resets the value to the
		// list's first entry.
		SpinnerListModel model = (SpinnerListModel)spEvery.getModel();
		if (cbUnit.getSelectedIndex()==0)
		{
			// minutes
			model.setList(Arrays.asList(minList));
		}
		else if (cbUnit.getSelectedIndex()==1)
		{
			// hours
			model.setList(Arrays.asList(hourList));
		}
		else if (cbUnit.getSelectedIndex()==2)
		{
			// days
			model.setList(Arrays.asList(dayList));
		}
		else if (cbUnit.getSelectedIndex()==3)
		{
			// months
			model.setList(Arrays.asList(monthList));
		}
	}
	
	/**
	 * Update the advanced panel to reflect current schedule
	 */
	private void updateSchedule()
	{
		int startMonth = 0;
		int startDay = 0;
		int startHour = 0;
		int startMin = 0;
		
		// Null until init has built the detail controls; listeners fired earlier stop here.
		if (cbMonths==null)
			return;
		
		int num = Integer.parseInt((String)spEvery.getValue());
		Timestamp startTime = new Timestamp(((Date)spStartTime.getValue()).getTime());
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(startTime);
		startMonth = cal.get(Calendar.MONTH);
		// Calendar day becomes 0-based to index btCal directly.
		startDay = cal.get(Calendar.DAY_OF_MONTH)-1;
		// HOUR is 0-11, so adding 12 on PM yields 0-23.
		startHour = cal.get(Calendar.HOUR);
		if (cal.get(Calendar.AM_PM)==Calendar.PM)
			startHour+=12;
		startMin = cal.get(Calendar.MINUTE);
		
		if (cbUnit.getSelectedIndex()==0)
		{
			// minute is interval
			int count = 0, n =(startMin/5);
			for (int i=0;i<12;i++)
			{
				boolean result = count==0;
				btMin[n++].setSelected(result);
				count = (count+5)%num;
				if (n==12)
					n=0;
			}
			
			selectAllHours(true);
			selectAllDays(false);
			selectAllMonths(true);
			selectAllWeekDays(true);
			minValue = (startMin%num) + "/"+ num;
			hourValue = "*";
			calValue = "*";
			dayValue = "";
			monthValue = "*";
		}
		else if (cbUnit.getSelectedIndex()==1)
		{
			// hour is interval
			int count = 0, n = startHour;
			for (int i=0;i<24;i++)
			{
				boolean result = count==0;
				btHours[n++].setSelected(result);
				count = (count+1)%num;
				if (n==24)
					n=0;
			}
			
			selectAllDays(false);
			selectAllMonths(true);
			selectAllMinutes(false);
			selectAllWeekDays(true);
			// The minute is pinned to the start time's five-minute slot.
			btMin[startMin/5].setSelected(true);
			
			minValue = startMin+"";
			hourValue = (startHour%num) + "/"+ num;
			calValue = "*";
			dayValue = "";
			monthValue = "*";
		}
		else if (cbUnit.getSelectedIndex()==2)
		{
			// day is interval
			int count = 0, n = startDay;
			for (int i=0;i<31;i++)
			{
				boolean result = count==0;
				btCal[n++].setSelected(result);
				count = (count+1)%num;
				if (n==31)
				{
					n=0;
					count = (num - startDay%num)%num;
				}
			}
			
			selectAllMonths(true);
			selectAllHours(false);
			selectAllMinutes(false);
			selectAllWeekDays(false);
			btMin[startMin/5].setSelected(true);
			btHours[startHour].setSelected(true);
			minValue = startMin+"";
			hourValue = startHour+"";
			calValue = (startDay%num) + "/"+ num;
			dayValue = "";
			monthValue = "*";
		}
		else if (cbUnit.getSelectedIndex()==3)
		{
			// month is interval
			int count = 0, n = startMonth;
			for (int i=0;i<12;i++)
			{
				boolean result = count==0;
				cbMonths[n++].setSelected(result);
				count = (count+1)%num;
				if (n==12)
					n=0;
			}
			
			selectAllDays(false);
			selectAllHours(false);
			selectAllMinutes(false);
			selectAllWeekDays(false);
			btMin[startMin/5].setSelected(true);
			btHours[startHour].setSelected(true);
			btCal[startDay].setSelected(true);
			minValue = startMin+"";
			hourValue = startHour+"";
			// calendar day lists are 1-based
			calValue = (startDay+1)+"";
			dayValue = "";
			monthValue = (startMonth%num) + "/"+ num;
		}
	}
	
	private void selectAllMonths(boolean bSelect)
	{
		for (int n=0;n<12;n++)
			cbMonths[n].setSelected(bSelect);
	}
	
	private void selectAllDays(boolean bSelect)
	{
		for (int n=0;n<31;n++)
			btCal[n].setSelected(bSelect);
	}
	
	private void selectAllWeekDays(boolean bSelect)
	{
		for (int n=0;n<7;n++)
			cbDays[n].setSelected(bSelect);
	}
	
	private void selectAllHours(boolean bSelect)
	{
		for (int n=0;n<24;n++)
			btHours[n].setSelected(bSelect);
	}
	
	private void selectAllMinutes(boolean bSelect)
	{
		for (int n=0;n<12;n++)
			btMin[n].setSelected(bSelect);
	}
	
	/**
	 * Update the appearance to reflect current selection
	 */
	private void checkStatus()
	{
		// The spinner and unit apply only in Every mode; detail toggles are editable only in
		// Custom mode.
		spEvery.setEnabled(rbEvery.isSelected());
		cbUnit.setEnabled(rbEvery.isSelected());
		// One loop up to 31 covers the shorter arrays through the index guards.
		for (int n=0;n<31;n++)
		{
			if (n<24)
				btHours[n].setEnabled(rbCustom.isSelected());
			if (n<12)
			{
				cbMonths[n].setEnabled(rbCustom.isSelected());
				btMin[n].setEnabled(rbCustom.isSelected());
			}
			if (n<7)
			{
				cbDays[n].setEnabled(rbCustom.isSelected());
			}
			btCal[n].setEnabled(rbCustom.isSelected());
		}
		// On the first custom selection the details are seeded from the current unit and step,
		// which still hold real values because bCustomized is not yet set.
		if (bNeverExpanded && rbCustom.isSelected())
		{
			this.expandDialog();
			updateSchedule();
		}
	}
	
	/**
	 * Expand the dialog to show details
	 */
	private void expandDialog()
	{
		// Enlarges the dialog to fit the detail panel revealed below it.
		this.setSize(700, 540);
		bNeverExpanded=false;
		detailPanel.setVisible(true);
	}
	
	/**
	 * Check if the schedule has been changed
	 */
	public boolean isChanged()
	{
		// True only after OK passed validation and the event was written.
		return bChanged;
	}
	
	/**
	 * Return resulting schedule
	 */
	public ScheduledEvent getScheduledEvent()
	{
		// After a successful OK on a new event this is the created event; if that dialog was
		// cancelled it stays null.
		return schedEvent;
	}
}
