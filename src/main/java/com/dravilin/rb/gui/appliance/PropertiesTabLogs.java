/*
 * Builds a settings tab that edits the audit-log display limits and the trimming policy of three
 * server logs (activity, system and security). Every value is a string ServerProperty in the map
 * passed to the PropertiesTab base. loadDefaults reads the map, turns each LimitDays/LimitRows
 * pair into one of three radio choices and fills the matching fields. processInput does the
 * reverse, writing the fields back into the same ServerProperty objects. The sign of LimitDays
 * carries the choice: a negative value picks the first choice, both values zero pick "Do not
 * trim", and anything else picks the second. A single Listener greys out the widgets of the
 * choices not selected, and loadDefaults calls it directly so the enabled state matches the loaded
 * choice.
 */
package com.dravilin.rb.gui.appliance;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RelationshipBuilder;
import com.dravilin.rb.gui.control.RBCheckBox;
import com.dravilin.rb.gui.control.RBDialog;
import com.dravilin.rb.gui.control.RBNumericTextField;
import com.dravilin.rb.gui.layout.TableLayout;
import com.dravilin.rbservice.model.ServerProperty;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;

/**
 * Each log kind owns one set of widgets: a radio button per choice, day and entry fields (suffix 1
 * for the first choice, 2 for the second), and JLabel fragments that, laid out inline, read as a
 * sentence around those fields. The three kinds are handled by copied blocks that differ only in
 * field names and property keys, so a change to one block usually needs the same change in the
 * other two.
 */
class PropertiesTabLogs
    extends PropertiesTab
{
	/**
	 * The first three fields map one-to-one onto AuditLog::LoopIterations, AuditLog::DataLength
	 * and AuditLog::ResultSetLength and are copied as text in both directions, with no parsing.
	 */
	private RBNumericTextField		maxLoopIterations;
	private RBNumericTextField		maxLogEntrySize;
	private RBNumericTextField		maxResultSetRows;
	/**
	 * Fields ending in 1 belong to the first trimming choice and those ending in 2 to the second.
	 * Each choice has its own pair, so switching choice keeps what was typed in the other pair,
	 * and only the selected pair is written back.
	 */
	private RBNumericTextField		maxActivityLogEntries1;
	private RBNumericTextField		maxActivityLogEntries2;
	private RBNumericTextField		activityLogArchiveDays1;
	private RBNumericTextField		activityLogArchiveDays2;
	private RBNumericTextField		maxSystemLogEntries1;
	private RBNumericTextField		maxSystemLogEntries2;
	private RBNumericTextField		systemLogArchiveDays1;
	private RBNumericTextField		systemLogArchiveDays2;
	private RBNumericTextField		maxSecurityLogEntries1;
	private RBNumericTextField		maxSecurityLogEntries2;
	private RBNumericTextField		securityLogArchiveDays1;
	private RBNumericTextField		securityLogArchiveDays2;
	/**
	 * A label named OptionN_M is the M-th text fragment of choice N. It sits between the radio
	 * button and the fields in one row and is disabled with the fields when its choice is not
	 * selected, which greys the text.
	 */
	private JLabel					activityLogArchiveOption1_1;
	private JLabel					activityLogArchiveOption1_2;
	private JLabel					activityLogArchiveOption1_3;
	private JLabel					activityLogArchiveOption2_1;
	private JLabel					activityLogArchiveOption2_2;
	private JLabel					activityLogArchiveOption2_3;
	private JLabel					activityLogArchiveOption3_1;
	private JLabel					systemLogArchiveOption1_1;
	private JLabel					systemLogArchiveOption1_2;
	private JLabel					systemLogArchiveOption1_3;
	private JLabel					systemLogArchiveOption2_1;
	private JLabel					systemLogArchiveOption2_2;
	private JLabel					systemLogArchiveOption2_3;
	private JLabel					systemLogArchiveOption3_1;
	private JLabel					securityLogArchiveOption1_1;
	private JLabel					securityLogArchiveOption1_2;
	private JLabel					securityLogArchiveOption1_3;
	private JLabel					securityLogArchiveOption2_1;
	private JLabel					securityLogArchiveOption2_2;
	private JLabel					securityLogArchiveOption2_3;
	private JLabel					securityLogArchiveOption3_1;
	/**
	 * Three radio buttons per log, one per choice. Each triple shares a ButtonGroup, so at most
	 * one is selected, and none is selected until loadDefaults picks one.
	 */
	private JRadioButton			activityLogArchiveOption1;
	private JRadioButton			activityLogArchiveOption2;
	private JRadioButton			activityLogArchiveOption3;
	private JRadioButton			systemLogArchiveOption1;
	private JRadioButton			systemLogArchiveOption2;
	private JRadioButton			systemLogArchiveOption3;
	private JRadioButton			securityLogArchiveOption1;
	private JRadioButton			securityLogArchiveOption2;
	private JRadioButton			securityLogArchiveOption3;
    private RBCheckBox              logAgent;
    
    /**
     * One listener is shared by all nine radio buttons; it tells them apart by comparing the event
     * source by reference.
     */
    private Listener                listener;
    
	public PropertiesTabLogs(RBDialog parent, TsunamiConn tcon, HashMap<String, ServerProperty> properties)
	{
		super(parent, tcon, properties);
		
		// tcon is not declared in this class, so this assigns the field it inherits.
		this.tcon = tcon;
		
		// Must exist before the radio buttons are built, because each one registers this instance
		// as it is created.
		listener = new Listener();
		
		setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(20, 10, 10, 10));
        setBackground(RelationshipBuilder.dialogPanelColor);

        // initialize the components 
        maxLoopIterations = new RBNumericTextField();
        maxLoopIterations.setMaxLength(10);
        
        maxLogEntrySize = new RBNumericTextField();
        maxLogEntrySize.setMaxLength(10);
        
        maxResultSetRows = new RBNumericTextField();
        maxResultSetRows.setMaxLength(10);

        
        maxActivityLogEntries1 = new RBNumericTextField();
        maxActivityLogEntries1.setMaxLength(10);
        // Entry fields get a preferred width of 50 px and day fields 30 px. FlowLayout places
        // components at their preferred size, so these widths decide how the inline sentence rows
        // look.
        maxActivityLogEntries1.setPreferredSize(new Dimension(50, 20));
        maxActivityLogEntries2 = new RBNumericTextField();
        maxActivityLogEntries2.setMaxLength(10);
        maxActivityLogEntries2.setPreferredSize(new Dimension(50, 20));
        activityLogArchiveDays1 = new RBNumericTextField();
        activityLogArchiveDays1.setMaxLength(10);
        activityLogArchiveDays1.setPreferredSize(new Dimension(30, 20));
        activityLogArchiveDays2 = new RBNumericTextField();
        activityLogArchiveDays2.setMaxLength(10);
        activityLogArchiveDays2.setPreferredSize(new Dimension(30, 20));
        
        maxSystemLogEntries1 = new RBNumericTextField();
        maxSystemLogEntries1.setMaxLength(10);
        maxSystemLogEntries1.setPreferredSize(new Dimension(50, 20));
        maxSystemLogEntries2 = new RBNumericTextField();
        maxSystemLogEntries2.setMaxLength(10);
        maxSystemLogEntries2.setPreferredSize(new Dimension(50, 20));
        systemLogArchiveDays1 = new RBNumericTextField();
        systemLogArchiveDays1.setMaxLength(10);
        systemLogArchiveDays1.setPreferredSize(new Dimension(30, 20));
        systemLogArchiveDays2 = new RBNumericTextField();
        systemLogArchiveDays2.setMaxLength(10);
        systemLogArchiveDays2.setPreferredSize(new Dimension(30, 20));
        
        maxSecurityLogEntries1 = new RBNumericTextField();
        maxSecurityLogEntries1.setMaxLength(10);
        maxSecurityLogEntries1.setPreferredSize(new Dimension(50, 20));
        maxSecurityLogEntries2 = new RBNumericTextField();
        maxSecurityLogEntries2.setMaxLength(10);
        maxSecurityLogEntries2.setPreferredSize(new Dimension(50, 20));
        securityLogArchiveDays1 = new RBNumericTextField();
        securityLogArchiveDays1.setMaxLength(10);
        securityLogArchiveDays1.setPreferredSize(new Dimension(30, 20));
        securityLogArchiveDays2 = new RBNumericTextField();
        securityLogArchiveDays2.setMaxLength(10);
        securityLogArchiveDays2.setPreferredSize(new Dimension(30, 20));

        // Each radio button takes the dialog panel colour so it blends with its row, and gets the
        // shared listener so a click updates which fields are enabled.
        activityLogArchiveOption1 = new JRadioButton();
        activityLogArchiveOption1.setBackground(RelationshipBuilder.dialogPanelColor);
        activityLogArchiveOption1.addActionListener(listener);
        activityLogArchiveOption2 = new JRadioButton();
        activityLogArchiveOption2.setBackground(RelationshipBuilder.dialogPanelColor);
        activityLogArchiveOption2.addActionListener(listener);
        activityLogArchiveOption3 = new JRadioButton();
        activityLogArchiveOption3.setBackground(RelationshipBuilder.dialogPanelColor);
        activityLogArchiveOption3.addActionListener(listener);
        // Grouping makes the three choices for this log mutually exclusive. A local variable
        // suffices because ButtonGroup.add stores the group in each button's model.
        ButtonGroup bg1 = new ButtonGroup();
        bg1.add(activityLogArchiveOption1);
        bg1.add(activityLogArchiveOption2);
        bg1.add(activityLogArchiveOption3);
        
        systemLogArchiveOption1 = new JRadioButton();
        systemLogArchiveOption1.setBackground(RelationshipBuilder.dialogPanelColor);
        systemLogArchiveOption1.addActionListener(listener);
        systemLogArchiveOption2 = new JRadioButton();
        systemLogArchiveOption2.setBackground(RelationshipBuilder.dialogPanelColor);
        systemLogArchiveOption2.addActionListener(listener);
        systemLogArchiveOption3 = new JRadioButton();
        systemLogArchiveOption3.setBackground(RelationshipBuilder.dialogPanelColor);
        systemLogArchiveOption3.addActionListener(listener);
        ButtonGroup bg2 = new ButtonGroup();
        bg2.add(systemLogArchiveOption1);
        bg2.add(systemLogArchiveOption2);
        bg2.add(systemLogArchiveOption3);
        
        securityLogArchiveOption1 = new JRadioButton();
        securityLogArchiveOption1.setBackground(RelationshipBuilder.dialogPanelColor);
        securityLogArchiveOption1.addActionListener(listener);
        securityLogArchiveOption2 = new JRadioButton();
        securityLogArchiveOption2.setBackground(RelationshipBuilder.dialogPanelColor);
        securityLogArchiveOption2.addActionListener(listener);
        securityLogArchiveOption3 = new JRadioButton();
        securityLogArchiveOption3.setBackground(RelationshipBuilder.dialogPanelColor);
        securityLogArchiveOption3.addActionListener(listener);
        ButtonGroup bg3 = new ButtonGroup();
        bg3.add(securityLogArchiveOption1);
        bg3.add(securityLogArchiveOption2);
        bg3.add(securityLogArchiveOption3);
        
        // One font is shared by all sentence fragments so the nine choice rows render alike;
        // headings and top-panel labels keep the default font.
        Font archiveFont = new Font("Verdana", Font.PLAIN, 12);
        
        // Once laid out, the first row reads "[radio] Keep [days] days, not more than [entries]
        // entries." The leading and trailing spaces inside the fragments supply the word gaps,
        // because the row's FlowLayout has zero gaps.
        activityLogArchiveOption1_1 = new JLabel("Keep ");
        activityLogArchiveOption1_1.setFont(archiveFont);
        activityLogArchiveOption1_2 = new JLabel(" days, not more than ");
        activityLogArchiveOption1_2.setFont(archiveFont);
        activityLogArchiveOption1_3 = new JLabel(" entries.");
        activityLogArchiveOption1_3.setFont(archiveFont);
        activityLogArchiveOption2_1 = new JLabel("Keep ");
        activityLogArchiveOption2_1.setFont(archiveFont);
        activityLogArchiveOption2_2 = new JLabel(" days, ");
        activityLogArchiveOption2_2.setFont(archiveFont);
        activityLogArchiveOption2_3 = new JLabel(" entries, whichever is reached first.");
        activityLogArchiveOption2_3.setFont(archiveFont);
        // The third choice has no fields, so a single label completes its row.
        activityLogArchiveOption3_1 = new JLabel("Do not trim.");
        activityLogArchiveOption3_1.setFont(archiveFont);

        systemLogArchiveOption1_1 = new JLabel("Keep ");
        systemLogArchiveOption1_1.setFont(archiveFont);
        systemLogArchiveOption1_2 = new JLabel(" days, not more than ");
        systemLogArchiveOption1_2.setFont(archiveFont);
        systemLogArchiveOption1_3 = new JLabel(" entries.");
        systemLogArchiveOption1_3.setFont(archiveFont);
        systemLogArchiveOption2_1 = new JLabel("Keep ");
        systemLogArchiveOption2_1.setFont(archiveFont);
        systemLogArchiveOption2_2 = new JLabel(" days, ");
        systemLogArchiveOption2_2.setFont(archiveFont);
        systemLogArchiveOption2_3 = new JLabel(" entries, whichever is reached first.");
        systemLogArchiveOption2_3.setFont(archiveFont);
        systemLogArchiveOption3_1 = new JLabel("Do not trim.");
        systemLogArchiveOption3_1.setFont(archiveFont);

        securityLogArchiveOption1_1 = new JLabel("Keep ");
        securityLogArchiveOption1_1.setFont(archiveFont);
        securityLogArchiveOption1_2 = new JLabel(" days, not more than ");
        securityLogArchiveOption1_2.setFont(archiveFont);
        securityLogArchiveOption1_3 = new JLabel(" entries.");
        securityLogArchiveOption1_3.setFont(archiveFont);
        securityLogArchiveOption2_1 = new JLabel("Keep ");
        securityLogArchiveOption2_1.setFont(archiveFont);
        securityLogArchiveOption2_2 = new JLabel(" days, ");
        securityLogArchiveOption2_2.setFont(archiveFont);
        securityLogArchiveOption2_3 = new JLabel(" entries, whichever is reached first.");
        securityLogArchiveOption2_3.setFont(archiveFont);
        securityLogArchiveOption3_1 = new JLabel("Do not trim.");
        securityLogArchiveOption3_1.setFont(archiveFont);

        
        logAgent = new RBCheckBox();
        
        JPanel topPanel = new JPanel();
        // -1 fills the remaining space
        double[][] size = {{250, TableLayout.FILL, }, 
        			{20, 5, 20, 5, 20, 10, 2, 10, }};
        // Columns are a 250 px label column and a filling field column. Rows 0, 2 and 4 hold the
        // three label/field pairs, rows 1, 3 and 5 are spacers, row 6 is a 2 px strip for the
        // separators and row 7 pads below them. Cells are addressed as "column,row".
        topPanel.setLayout(new TableLayout(size));
        topPanel.setBackground(RelationshipBuilder.dialogPanelColor);
        topPanel.add(new JLabel("Max number of loop iterations shown:"), "0,0");
        topPanel.add(maxLoopIterations, "1,0");
        topPanel.add(new JLabel("Max Log entry size (bytes):"), "0,2");
        topPanel.add(maxLogEntrySize, "1,2");
        topPanel.add(new JLabel("Max number of result set rows shown:"), "0,4");
        topPanel.add(maxResultSetRows, "1,4");
        // A separator goes into each column so the line spans the full width of both.
        topPanel.add(new JSeparator(), "0,6");
        topPanel.add(new JSeparator(), "1,6");
        
        // Left alignment with zero horizontal and vertical gaps packs the radio button, labels and
        // fields into one left-aligned line that reads as a sentence.
        JPanel activityLogArchivePanel1 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        activityLogArchivePanel1.setBackground(RelationshipBuilder.dialogPanelColor);
        activityLogArchivePanel1.add(activityLogArchiveOption1);
        activityLogArchivePanel1.add(activityLogArchiveOption1_1);
        activityLogArchivePanel1.add(activityLogArchiveDays1);
        activityLogArchivePanel1.add(activityLogArchiveOption1_2);
        activityLogArchivePanel1.add(maxActivityLogEntries1);
        activityLogArchivePanel1.add(activityLogArchiveOption1_3);
        
        JPanel activityLogArchivePanel2 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        activityLogArchivePanel2.setBackground(RelationshipBuilder.dialogPanelColor);
        activityLogArchivePanel2.add(activityLogArchiveOption2);
        activityLogArchivePanel2.add(activityLogArchiveOption2_1);
        activityLogArchivePanel2.add(activityLogArchiveDays2);
        activityLogArchivePanel2.add(activityLogArchiveOption2_2);
        activityLogArchivePanel2.add(maxActivityLogEntries2);
        activityLogArchivePanel2.add(activityLogArchiveOption2_3);
        
        // The third row holds only the radio button and its label.
        JPanel activityLogArchivePanel3 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        activityLogArchivePanel3.setBackground(RelationshipBuilder.dialogPanelColor);
        activityLogArchivePanel3.add(activityLogArchiveOption3);
        activityLogArchivePanel3.add(activityLogArchiveOption3_1);
        
        JPanel systemLogArchivePanel1 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        systemLogArchivePanel1.setBackground(RelationshipBuilder.dialogPanelColor);
        systemLogArchivePanel1.add(systemLogArchiveOption1);
        systemLogArchivePanel1.add(systemLogArchiveOption1_1);
        systemLogArchivePanel1.add(systemLogArchiveDays1);
        systemLogArchivePanel1.add(systemLogArchiveOption1_2);
        systemLogArchivePanel1.add(maxSystemLogEntries1);
        systemLogArchivePanel1.add(systemLogArchiveOption1_3);
        
        JPanel systemLogArchivePanel2 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        systemLogArchivePanel2.setBackground(RelationshipBuilder.dialogPanelColor);
        systemLogArchivePanel2.add(systemLogArchiveOption2);
        systemLogArchivePanel2.add(systemLogArchiveOption2_1);
        systemLogArchivePanel2.add(systemLogArchiveDays2);
        systemLogArchivePanel2.add(systemLogArchiveOption2_2);
        systemLogArchivePanel2.add(maxSystemLogEntries2);
        systemLogArchivePanel2.add(systemLogArchiveOption2_3);
        
        JPanel systemLogArchivePanel3 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        systemLogArchivePanel3.setBackground(RelationshipBuilder.dialogPanelColor);
        systemLogArchivePanel3.add(systemLogArchiveOption3);
        systemLogArchivePanel3.add(systemLogArchiveOption3_1);

        JPanel securityLogArchivePanel1 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        securityLogArchivePanel1.setBackground(RelationshipBuilder.dialogPanelColor);
        securityLogArchivePanel1.add(securityLogArchiveOption1);
        securityLogArchivePanel1.add(securityLogArchiveOption1_1);
        securityLogArchivePanel1.add(securityLogArchiveDays1);
        securityLogArchivePanel1.add(securityLogArchiveOption1_2);
        securityLogArchivePanel1.add(maxSecurityLogEntries1);
        securityLogArchivePanel1.add(securityLogArchiveOption1_3);
        
        JPanel securityLogArchivePanel2 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        securityLogArchivePanel2.setBackground(RelationshipBuilder.dialogPanelColor);
        securityLogArchivePanel2.add(securityLogArchiveOption2);
        securityLogArchivePanel2.add(securityLogArchiveOption2_1);
        securityLogArchivePanel2.add(securityLogArchiveDays2);
        securityLogArchivePanel2.add(securityLogArchiveOption2_2);
        securityLogArchivePanel2.add(maxSecurityLogEntries2);
        securityLogArchivePanel2.add(securityLogArchiveOption2_3);
        
        JPanel securityLogArchivePanel3 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        securityLogArchivePanel3.setBackground(RelationshipBuilder.dialogPanelColor);
        securityLogArchivePanel3.add(securityLogArchiveOption3);
        securityLogArchivePanel3.add(securityLogArchiveOption3_1);
        
        JPanel wrapperPanel = new JPanel();
        double[][] size2 = {{TableLayout.FILL}, 
       			{20, 10, 20, 5, 20, 5, 20, 10, 20, 10, 20, 5, 20, 5, 20, 10, 20, 10, 20, 5, 20, 5, 20}};
        // One filling column and 23 rows: content sits on the even rows 0 to 22 and the odd rows
        // are 5 or 10 px gaps. Each log takes a heading row plus three choice rows, so the
        // headings land on rows 0, 8 and 16 and the choices on the next three even rows. Adding a
        // row means extending size2 and shifting every later index.
        wrapperPanel.setLayout(new TableLayout(size2));
        wrapperPanel.setBackground(RelationshipBuilder.dialogPanelColor);
        
        // Headings use the default label font, unlike the Verdana sentence fragments below them.
        wrapperPanel.add(new JLabel("Activity Log Archival:"), "0,0");
        wrapperPanel.add(activityLogArchivePanel1, "0,2");
        wrapperPanel.add(activityLogArchivePanel2, "0,4");
        wrapperPanel.add(activityLogArchivePanel3, "0,6");
        
        wrapperPanel.add(new JLabel("System Log Archival:"), "0,8");
        wrapperPanel.add(systemLogArchivePanel1, "0,10");
        wrapperPanel.add(systemLogArchivePanel2, "0,12");
        wrapperPanel.add(systemLogArchivePanel3, "0,14");
        
        wrapperPanel.add(new JLabel("Security Log Archival:"), "0,16");
        wrapperPanel.add(securityLogArchivePanel1, "0,18");
        wrapperPanel.add(securityLogArchivePanel2, "0,20");
        wrapperPanel.add(securityLogArchivePanel3, "0,22");
        
        
        // The fixed audit-log fields go NORTH at their preferred height, and the archival block
        // takes the remaining CENTER space.
        add(topPanel, BorderLayout.NORTH);
        add(wrapperPanel, BorderLayout.CENTER);
        
	}

	/**
	 * Copies the current property values into the widgets. Every key read here must be present:
	 * HashMap.get returns null for a missing key, and the getValue call would then throw
	 * NullPointerException. LimitDays must be integer text, or Integer.parseInt throws
	 * NumberFormatException.
	 */
	@Override
	void loadDefaults()
	{
        ServerProperty      property = null;
        
        // Audit log values
        property = properties.get("AuditLog::LoopIterations");
        // The three audit-log fields take the stored strings unchanged.
        maxLoopIterations.setText(property.getValue());
            
        property = properties.get("AuditLog::DataLength");
        maxLogEntrySize.setText(property.getValue());
        
        property = properties.get("AuditLog::ResultSetLength");
        maxResultSetRows.setText(property.getValue());
            
        int intPropertyValue = 0;
        property = properties.get("AuditLog::LimitDays");
        intPropertyValue = Integer.parseInt(property.getValue()); 
        // LimitDays 0 with LimitRows 0 means no trimming. A negative LimitDays selects the first
        // choice, and any other value, including 0 with non-zero rows, selects the second.
        // Example: -30/5000 shows the first choice with 30 days and 5000 entries, 30/5000 shows
        // the second, and 0/500 shows the second with 0 days. LimitRows is parsed only when
        // LimitDays is 0, because && short-circuits.
        if ((intPropertyValue) == 0 && (Integer.parseInt(properties.get("AuditLog::LimitRows").getValue()) == 0))
        {
        	// The day and entry fields keep whatever text they had; they end up disabled, and
        	// processInput ignores them for this choice.
        	activityLogArchiveOption3.setSelected(true);
            // setSelected does not fire an ActionEvent. The listener is therefore called by hand
            // with a synthetic event whose source is the chosen button, so it enables that
            // choice's widgets and disables the others.
            ActionEvent e = new ActionEvent(activityLogArchiveOption3, 0, null);
        	listener.actionPerformed(e);
        }
        else if (intPropertyValue < 0)
        {
        	activityLogArchiveOption1.setSelected(true);
            activityLogArchiveOption2.setSelected(false);
            ActionEvent e = new ActionEvent(activityLogArchiveOption1, 0, null);
        	listener.actionPerformed(e);
        	// The stored value is negative on this branch, so negating it gives the positive day
        	// count shown to the user; for example, -30 shows as 30.
        	activityLogArchiveDays1.setText(Integer.toString(intPropertyValue*(-1)));
        	// LimitRows goes into the field as raw text; it is not parsed on this branch.
        	maxActivityLogEntries1.setText(properties.get("AuditLog::LimitRows").getValue());
        }
        else
        {
        	activityLogArchiveOption1.setSelected(false);
            activityLogArchiveOption2.setSelected(true);
            ActionEvent e = new ActionEvent(activityLogArchiveOption2, 0, null);
        	listener.actionPerformed(e);
        	// On this branch the value is zero or positive, so it is shown as stored.
        	activityLogArchiveDays2.setText(Integer.toString(intPropertyValue));
        	maxActivityLogEntries2.setText(properties.get("AuditLog::LimitRows").getValue());
        }
        
        // System log values
        property = properties.get("SystemLog::LimitDays");
        // Same decoding as the activity log, applied to the SystemLog keys and the system widgets.
        intPropertyValue = Integer.parseInt(property.getValue()); 
        if ((intPropertyValue) == 0 && (Integer.parseInt(properties.get("SystemLog::LimitRows").getValue()) == 0))
        {
        	systemLogArchiveOption3.setSelected(true);
            ActionEvent e = new ActionEvent(systemLogArchiveOption3, 0, null);
        	listener.actionPerformed(e);
        }
        else if (intPropertyValue < 0)
        {
            systemLogArchiveOption1.setSelected(true);
            systemLogArchiveOption2.setSelected(false);
            ActionEvent e = new ActionEvent(systemLogArchiveOption1, 0, null);
        	listener.actionPerformed(e);
        	systemLogArchiveDays1.setText(Integer.toString(intPropertyValue*(-1)));
        	maxSystemLogEntries1.setText(properties.get("SystemLog::LimitRows").getValue());
        }
        else
        {
            systemLogArchiveOption1.setSelected(false);
            systemLogArchiveOption2.setSelected(true);
            ActionEvent e = new ActionEvent(systemLogArchiveOption2, 0, null);
        	listener.actionPerformed(e);
        	systemLogArchiveDays2.setText(Integer.toString(intPropertyValue));
        	maxSystemLogEntries2.setText(properties.get("SystemLog::LimitRows").getValue());
        }
        
        // Security log values
        property = properties.get("SecurityLog::LimitDays");
        // Same decoding again, for the SecurityLog keys and the security widgets.
        intPropertyValue = Integer.parseInt(property.getValue()); 
        if ((intPropertyValue) == 0 && (Integer.parseInt(properties.get("SecurityLog::LimitRows").getValue()) == 0))
        {
        	securityLogArchiveOption3.setSelected(true);
            ActionEvent e = new ActionEvent(securityLogArchiveOption3, 0, null);
        	listener.actionPerformed(e);
        }
        else if (intPropertyValue < 0)
        {
            securityLogArchiveOption1.setSelected(true);
            securityLogArchiveOption2.setSelected(false);
            ActionEvent e = new ActionEvent(securityLogArchiveOption1, 0, null);
        	listener.actionPerformed(e);
        	securityLogArchiveDays1.setText(Integer.toString(intPropertyValue*(-1)));
        	maxSecurityLogEntries1.setText(properties.get("SecurityLog::LimitRows").getValue());
        }
        else
        {
            securityLogArchiveOption1.setSelected(false);
            securityLogArchiveOption2.setSelected(true);
            ActionEvent e = new ActionEvent(securityLogArchiveOption2, 0, null);
        	listener.actionPerformed(e);
        	securityLogArchiveDays2.setText(Integer.toString(intPropertyValue));
        	maxSecurityLogEntries2.setText(properties.get("SecurityLog::LimitRows").getValue());
        }
	}

	/**
	 * Writes the widgets back by mutating, in place, the ServerProperty objects already in the
	 * map; no map entries are added. The same keys must be present as for loadDefaults, or the
	 * setValue calls throw NullPointerException.
	 */
	@Override
	void processInput()
	{
        ServerProperty      property, tempProp;
        
        // Audit log values
        property = properties.get("AuditLog::LoopIterations");
        property.setValue(maxLoopIterations.getText().trim());
            
        property = properties.get("AuditLog::DataLength");
        property.setValue(maxLogEntrySize.getText().trim());
        
        property = properties.get("AuditLog::ResultSetLength");
        property.setValue(maxResultSetRows.getText());
            
        int intPropertyValue = 0;
        property = properties.get("AuditLog::LimitDays");
        intPropertyValue = Integer.parseInt(property.getValue());
        // This is the inverse of loadDefaults. The first choice stores the day count negated, so a
        // typed 30 becomes "-30". The second choice stores the days as typed. In every other case,
        // including no button selected, both keys become "0".
        if (activityLogArchiveOption1.isSelected())
        {
        	// Only the first choice parses its day field. Empty or non-numeric text, or a value
        	// above 2147483647, throws NumberFormatException here, and properties already written
        	// stay changed. A typed 0 is stored as 0 and reloads as the second choice if entries
        	// is non-zero, or as no trimming if it is also 0.
        	intPropertyValue = Integer.parseInt(activityLogArchiveDays1.getText().trim());
        	property.setValue(Integer.toString(intPropertyValue*(-1)));
        	tempProp = properties.get("AuditLog::LimitRows");
        	tempProp.setValue(maxActivityLogEntries1.getText().trim());
        }
        else if (activityLogArchiveOption2.isSelected())
        {
        	// Days for the second choice are stored as positive text, matching the else branch in
        	// loadDefaults; for example, 7 days and 1000 entries store "7" and "1000".
        	property.setValue(activityLogArchiveDays2.getText().trim());
        	tempProp = properties.get("AuditLog::LimitRows");
        	tempProp.setValue(maxActivityLogEntries2.getText().trim());
        }
        else
        {
        	// Zero for both keys is exactly the pair that loadDefaults reads back as "Do not
        	// trim".
        	property.setValue("0");
        	tempProp = properties.get("AuditLog::LimitRows");
        	tempProp.setValue("0");
        }
        
        //SystemLog::LimitDays
        property = properties.get("SystemLog::LimitDays");
        // Same encoding for the system log; intPropertyValue is reused as a scratch variable.
        if (systemLogArchiveOption1.isSelected())
        {
        	intPropertyValue = Integer.parseInt(systemLogArchiveDays1.getText().trim());
        	property.setValue(Integer.toString(intPropertyValue*(-1)));
        	tempProp = properties.get("SystemLog::LimitRows");
        	tempProp.setValue(maxSystemLogEntries1.getText().trim());
        }
        else if (systemLogArchiveOption2.isSelected())
        {
        	property.setValue(systemLogArchiveDays2.getText().trim());
        	tempProp = properties.get("SystemLog::LimitRows");
        	tempProp.setValue(maxSystemLogEntries2.getText().trim());
        }
        else
        {
        	property.setValue("0");
        	tempProp = properties.get("SystemLog::LimitRows");
        	tempProp.setValue("0");
        }
        
        //SecurityLog::LimitDays
        property = properties.get("SecurityLog::LimitDays");
        // Same encoding for the security log, against the SecurityLog keys.
        if (securityLogArchiveOption1.isSelected())
        {
        	intPropertyValue = Integer.parseInt(securityLogArchiveDays1.getText().trim());
        	property.setValue(Integer.toString(intPropertyValue*(-1)));
        	tempProp = properties.get("SecurityLog::LimitRows");
        	tempProp.setValue(maxSecurityLogEntries1.getText().trim());
        }
        else if (securityLogArchiveOption2.isSelected())
        {
        	property.setValue(securityLogArchiveDays2.getText().trim());
        	tempProp = properties.get("SecurityLog::LimitRows");
        	tempProp.setValue(maxSecurityLogEntries2.getText().trim());
        }
        else
        {
        	property.setValue("0");
        	tempProp = properties.get("SecurityLog::LimitRows");
        	tempProp.setValue("0");
        }
	}

	/**
	 * Returns true without inspecting any field; in this class, the parse in processInput is the
	 * only numeric check on user input.
	 */
	@Override
	boolean validateInput()
	{
		return true;
	}
	
	/**
	 * Each branch sets the full enabled state of one log's widgets: the chosen choice's fields and
	 * labels on, and the other two choices' widgets off. No branch touches another log's widgets,
	 * so the three logs stay independent. A source that matches none of the nine buttons changes
	 * nothing.
	 */
	class Listener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			if (e.getSource() == activityLogArchiveOption1)
			{
				maxActivityLogEntries1.setEnabled(true);
				activityLogArchiveDays1.setEnabled(true);
				maxActivityLogEntries2.setEnabled(false);
				activityLogArchiveDays2.setEnabled(false);
		  		activityLogArchiveOption1_1.setEnabled(true);
		  		activityLogArchiveOption1_2.setEnabled(true);
		  		activityLogArchiveOption1_3.setEnabled(true);
		  		activityLogArchiveOption2_1.setEnabled(false);
		  		activityLogArchiveOption2_2.setEnabled(false);
		  		activityLogArchiveOption2_3.setEnabled(false);
		  		// The third choice's label is greyed too, so only the active sentence looks
		  		// enabled.
		  		activityLogArchiveOption3_1.setEnabled(false);
		  	}
			else if (e.getSource() == activityLogArchiveOption2)
			{
				maxActivityLogEntries2.setEnabled(true);
				activityLogArchiveDays2.setEnabled(true);
				maxActivityLogEntries1.setEnabled(false);
				activityLogArchiveDays1.setEnabled(false);
				activityLogArchiveOption2_1.setEnabled(true);
		  		activityLogArchiveOption2_2.setEnabled(true);
		  		activityLogArchiveOption2_3.setEnabled(true);
		  		activityLogArchiveOption1_1.setEnabled(false);
		  		activityLogArchiveOption1_2.setEnabled(false);
		  		activityLogArchiveOption1_3.setEnabled(false);
		  		activityLogArchiveOption3_1.setEnabled(false);
			}
			else if (e.getSource() == activityLogArchiveOption3)
			{
				// Choosing no trimming disables both field pairs but keeps their text, so
				// switching back shows what was typed before.
				maxActivityLogEntries2.setEnabled(false);
				activityLogArchiveDays2.setEnabled(false);
				maxActivityLogEntries1.setEnabled(false);
				activityLogArchiveDays1.setEnabled(false);
				activityLogArchiveOption2_1.setEnabled(false);
		  		activityLogArchiveOption2_2.setEnabled(false);
		  		activityLogArchiveOption2_3.setEnabled(false);
		  		activityLogArchiveOption1_1.setEnabled(false);
		  		activityLogArchiveOption1_2.setEnabled(false);
		  		activityLogArchiveOption1_3.setEnabled(false);
		  		activityLogArchiveOption3_1.setEnabled(true);
			}
			else if (e.getSource() == systemLogArchiveOption1)
			{
				// The system log branches mirror the activity log ones, widget for widget.
				maxSystemLogEntries1.setEnabled(true);
				systemLogArchiveDays1.setEnabled(true);
				maxSystemLogEntries2.setEnabled(false);
				systemLogArchiveDays2.setEnabled(false);
		  		systemLogArchiveOption1_1.setEnabled(true);
		  		systemLogArchiveOption1_2.setEnabled(true);
		  		systemLogArchiveOption1_3.setEnabled(true);
		  		systemLogArchiveOption2_1.setEnabled(false);
		  		systemLogArchiveOption2_2.setEnabled(false);
		  		systemLogArchiveOption2_3.setEnabled(false);
		  		systemLogArchiveOption3_1.setEnabled(false);
		  	}
			else if (e.getSource() == systemLogArchiveOption2)
			{
				maxSystemLogEntries2.setEnabled(true);
				systemLogArchiveDays2.setEnabled(true);
				maxSystemLogEntries1.setEnabled(false);
				systemLogArchiveDays1.setEnabled(false);
				systemLogArchiveOption2_1.setEnabled(true);
				systemLogArchiveOption2_2.setEnabled(true);
				systemLogArchiveOption2_3.setEnabled(true);
				systemLogArchiveOption1_1.setEnabled(false);
				systemLogArchiveOption1_2.setEnabled(false);
				systemLogArchiveOption1_3.setEnabled(false);
				systemLogArchiveOption3_1.setEnabled(false);
			}
			else if (e.getSource() == systemLogArchiveOption3)
			{
				maxSystemLogEntries2.setEnabled(false);
				systemLogArchiveDays2.setEnabled(false);
				maxSystemLogEntries1.setEnabled(false);
				systemLogArchiveDays1.setEnabled(false);
				systemLogArchiveOption2_1.setEnabled(false);
				systemLogArchiveOption2_2.setEnabled(false);
				systemLogArchiveOption2_3.setEnabled(false);
				systemLogArchiveOption1_1.setEnabled(false);
				systemLogArchiveOption1_2.setEnabled(false);
				systemLogArchiveOption1_3.setEnabled(false);
				systemLogArchiveOption3_1.setEnabled(true);
			}
			else if (e.getSource() == securityLogArchiveOption1)
			{
				// The security log branches mirror the activity log ones, widget for widget.
				maxSecurityLogEntries1.setEnabled(true);
				securityLogArchiveDays1.setEnabled(true);
				maxSecurityLogEntries2.setEnabled(false);
				securityLogArchiveDays2.setEnabled(false);
		  		securityLogArchiveOption1_1.setEnabled(true);
		  		securityLogArchiveOption1_2.setEnabled(true);
		  		securityLogArchiveOption1_3.setEnabled(true);
		  		securityLogArchiveOption2_1.setEnabled(false);
		  		securityLogArchiveOption2_2.setEnabled(false);
		  		securityLogArchiveOption2_3.setEnabled(false);
		  		securityLogArchiveOption3_1.setEnabled(false);
		  	}
			else if (e.getSource() == securityLogArchiveOption2)
			{
				maxSecurityLogEntries2.setEnabled(true);
				securityLogArchiveDays2.setEnabled(true);
				maxSecurityLogEntries1.setEnabled(false);
				securityLogArchiveDays1.setEnabled(false);
				securityLogArchiveOption2_1.setEnabled(true);
				securityLogArchiveOption2_2.setEnabled(true);
				securityLogArchiveOption2_3.setEnabled(true);
				securityLogArchiveOption1_1.setEnabled(false);
				securityLogArchiveOption1_2.setEnabled(false);
				securityLogArchiveOption1_3.setEnabled(false);
				securityLogArchiveOption3_1.setEnabled(false);
			}
			else if (e.getSource() == securityLogArchiveOption3)
			{
				maxSecurityLogEntries2.setEnabled(false);
				securityLogArchiveDays2.setEnabled(false);
				maxSecurityLogEntries1.setEnabled(false);
				securityLogArchiveDays1.setEnabled(false);
				securityLogArchiveOption2_1.setEnabled(false);
				securityLogArchiveOption2_2.setEnabled(false);
				securityLogArchiveOption2_3.setEnabled(false);
				securityLogArchiveOption1_1.setEnabled(false);
				securityLogArchiveOption1_2.setEnabled(false);
				securityLogArchiveOption1_3.setEnabled(false);
				securityLogArchiveOption3_1.setEnabled(true);
			}
		}
	}
}
