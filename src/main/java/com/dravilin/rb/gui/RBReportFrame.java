/*
 * Builds a dialog for creating a new activity report or editing an existing one, and saves it
 * through the connection. The constructor records whether a report was passed in, and init lays
 * out the start time, frequency, recipients, rule, format and skip-if-empty controls, then fills
 * them from the report and shows the dialog. Frequency is stored in minutes: init splits it into a
 * count plus a minute, hour or day unit, and process multiplies it back before calling
 * addOrUpdateReport. For a new report, process asks for a name and only then creates the Report
 * object, which getReport returns from the superclass field.
 */
package com.dravilin.rb.gui;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.ObjectDialog;
import com.dravilin.rb.gui.control.RBCheckBox;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.control.RBPanel;
import com.dravilin.rb.gui.control.RBRadioButton;
import com.dravilin.rb.gui.control.RBTextArea;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.DuplicateEntryException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.InvalidInputException;
import com.dravilin.rbservice.exception.LockException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Report;
import com.dravilin.util.Trace;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Timestamp;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;

/**
 * A dialog for creating or modifying report objects.
 */
public class RBReportFrame extends ObjectDialog implements ActionListener {
    /**
     * Recipient list as typed; passed to the report unparsed, and validateInput only checks that
     * it is non-empty.
     */
    private RBTextArea taTo;
    /**
     * Count of frequency units; its meaning depends on which of rbMin, rbHour or rbDay is
     * selected, and process converts it to minutes.
     */
    private JSpinner spFreq;
    private JSpinner spStart;
    private RBRadioButton rbMin, rbHour, rbDay, rbHTML, rbASCII;
    private RBCheckBox cbSkipIfNoData;
    private RBRuleAdditionPanel raPanel;
    /**
     * True when the dialog was opened without a report; it decides the start-time label, the
     * defaults in init and whether process prompts for a name.
     */
    protected boolean bNew;
    protected String name;

    /**
     * Standard constructor (a null report creates a new one, otherwise the given report is edited).
     */
    public RBReportFrame(TsunamiConn tcon, Report report, JFrame parent) {
        // The report, or null, is handed to the superclass, which holds it in the object field
        // that getReport casts back.
        super(parent, "New Report", tcon, true, false, report);
        // bNew is set before init runs because init reads it to choose labels and defaults.
        if (report == null) bNew = true;
        else {
            bNew = false;
            // Only edited reports get a title with their name; new reports keep the "New Report"
            // title passed to the superclass.
            setTitle("Report Properties - " + report.getName());
        }
        setSize(520, 530);
        setResizable(false);
        setLocationRelativeTo(parent);
        init();
    }

    /**
     * Initialize graphical components.
     */
    public void init() {
        // When modeReadOnly is set and openReadOnly is not, the dialog is disposed before any
        // control is built, so every component field stays null.
        if (modeReadOnly && !openReadOnly) {
            dispose();
            return;
        }

        // Main panel
        RBPanel mainPane = new RBPanel();
        mainPane.setLayout(new BoxLayout(mainPane, BoxLayout.Y_AXIS));

        // Start time panel
        RBPanel stPanel = new RBPanel();
        stPanel.setLayout(new BorderLayout());
        // A default SpinnerDateModel starts at the current date and time, which is what a new
        // report shows as its start time.
        SpinnerDateModel dateModel = new SpinnerDateModel();
        RBPanel spPanel = new RBPanel();
        spStart = new JSpinner(dateModel);
        spStart.setPreferredSize(new Dimension(140, 20));
        spStart.setMaximumSize(new Dimension(140, 20));
        spPanel.add(spStart);
        JLabel label;
        // For an existing report the same spinner holds the next due time, so the label changes
        // while the value feeds setNextTimeDue in process.
        if (bNew) label = new JLabel("Start Time");
        else label = new JLabel("Next Time Due");
        stPanel.add(label, BorderLayout.NORTH);
        stPanel.add(spPanel, BorderLayout.CENTER);
        stPanel.setMaximumSize(new Dimension(140, 60));

        // Frequency panel
        RBPanel fPanel = new RBPanel();
        fPanel.setLayout(new BorderLayout());
        label = new JLabel("    Frequency");
        // Starts at 1 and allows 1 to 1000 in steps of 1, counted in whatever unit is selected
        // below.
        SpinnerNumberModel numModel = new SpinnerNumberModel(1, 1, 1000, 1);
        spFreq = new JSpinner(numModel);
        spFreq.setMaximumSize(new Dimension(60, 20));
        spFreq.setPreferredSize(new Dimension(60, 20));
        rbMin = new RBRadioButton("Min");
        rbMin.setBackground(RelationshipBuilder.dialogPanelColor);
        rbMin.addActionListener(this);
        rbHour = new RBRadioButton("Hour");
        rbHour.setBackground(RelationshipBuilder.dialogPanelColor);
        rbHour.addActionListener(this);
        rbDay = new RBRadioButton("Day");
        rbDay.setBackground(RelationshipBuilder.dialogPanelColor);
        rbDay.addActionListener(this);
        ButtonGroup group = new ButtonGroup();
        group.add(rbMin);
        group.add(rbHour);
        group.add(rbDay);
        RBPanel rbPanel = new RBPanel();
        rbPanel.add(spFreq);
        rbPanel.add(rbMin);
        rbPanel.add(rbHour);
        rbPanel.add(rbDay);
        fPanel.add(label, BorderLayout.NORTH);
        fPanel.add(rbPanel, BorderLayout.CENTER);
        fPanel.setMaximumSize(new Dimension(250, 60));

        // Start time/frequency panel
        RBPanel timePanel = new RBPanel();
        timePanel.setLayout(new BoxLayout(timePanel, BoxLayout.X_AXIS));
        timePanel.add(stPanel);
        timePanel.add(Box.createHorizontalStrut(10));
        timePanel.add(fPanel);
        mainPane.add(timePanel);

        // To panel
        RBPanel toPanel = new RBPanel(new BorderLayout());
        label = new JLabel("Recipients (Email Addresses Separated by Commas)");
        JScrollPane descPane = new JScrollPane();
        taTo = new RBTextArea();
        taTo.setLineWrap(true);
        descPane.setViewportView(taTo);
        toPanel.add(label, BorderLayout.NORTH);
        toPanel.add(descPane, BorderLayout.CENTER);
        toPanel.setBorder(BorderFactory.createEmptyBorder(20, 0, 20, 32));
        toPanel.setPreferredSize(new Dimension(400, 75));
        toPanel.setMaximumSize(new Dimension(400, 75));
        mainPane.add(toPanel);

        // Rule selection panel
        if (getReport() != null) {
            // An existing report's rule list preloads the rule panel; a new report starts with
            // none, and process reads the chosen IDs back with getRuleIDs.
            raPanel = new RBRuleAdditionPanel(this, getReport().getRules(), tcon);
        } else {
            raPanel = new RBRuleAdditionPanel(this, null, tcon);
        }
        mainPane.add(raPanel);

        // Format selection panel
        RBPanel formatPanel = new RBPanel(new FlowLayout(FlowLayout.LEFT));
        formatPanel.add(new JLabel("Report Format:   "));
        rbHTML = new RBRadioButton("HTML");
        rbASCII = new RBRadioButton("Plain Text");
        ButtonGroup g = new ButtonGroup();
        g.add(rbHTML);
        g.add(rbASCII);
        rbHTML.setBackground(RelationshipBuilder.dialogPanelColor);
        rbASCII.setBackground(RelationshipBuilder.dialogPanelColor);
        if (bNew) rbHTML.setSelected(true);
        else {
            // ASCII is selected first so that, when the stored format is not "HTML",
            // setSelected(false) on HTML still leaves one button of the group selected; for "HTML"
            // the group deselects ASCII.
            rbASCII.setSelected(true);
            rbHTML.setSelected(getReport().getFormat().equals("HTML"));
        }
        formatPanel.add(rbHTML);
        formatPanel.add(rbASCII);
        formatPanel.setBorder(BorderFactory.createEmptyBorder(15, 30, 0, 0));
        mainPane.add(formatPanel);

        // Skip if no data checkbox
        RBPanel skipPanel = new RBPanel(new FlowLayout(FlowLayout.LEFT));
        cbSkipIfNoData = new RBCheckBox("Skip report if there is no activity");
        cbSkipIfNoData.setBackground(RelationshipBuilder.dialogPanelColor);
        if (bNew) cbSkipIfNoData.setSelected(false);
        else cbSkipIfNoData.setSelected(getReport().isSkipIfNoData());
        skipPanel.add(cbSkipIfNoData);
        skipPanel.setBorder(BorderFactory.createEmptyBorder(0, 30, 0, 20));
        mainPane.add(skipPanel);

        setHeader(RBResourceManager.getImageResource("report_header.gif").getImage(), "Activity Report",
                                                     "Create a new report or edit properties of an existing report.");

        setMainComponent(mainPane);

        // Fill-in current values
        if (bNew) rbDay.setSelected(true);
        else {
            int freq = getReport().getFrequency();
            // The largest whole unit wins: 2880 minutes shows as 2 Day, 120 as 2 Hour, and 90 as
            // 90 Min, since 90 is not a multiple of 60.
            if (freq % 1440 == 0) {
                rbDay.setSelected(true);
                spFreq.setValue(new Integer(freq / 1440));
            } else if (freq % 60 == 0) {
                rbHour.setSelected(true);
                spFreq.setValue(new Integer(freq / 60));
            } else {
                rbMin.setSelected(true);
                spFreq.setValue(new Integer(freq));
            }
            spStart.setValue(getReport().getNextTimeDue());
            taTo.setText(getReport().getTo());
        }
        // Called last, so the dialog is only shown once every control has its initial value.
        setVisible(true);
    }

    /**
     * Actually create or modify object.
     */
    public void process() {
        try {
            // Converts the count back to minutes; with Min selected it is used as is, so 3 Hour
            // becomes 180 and 2 Day becomes 2880.
            int freq = ((Integer)spFreq.getValue()).intValue();
            if (rbHour.isSelected()) freq = freq * 60;
            else if (rbDay.isSelected()) freq = freq * 1440;

            // The spinner holds a java.util.Date, which is turned into a Timestamp through its
            // millisecond value.
            Timestamp startTime = new Timestamp(((Date)spStart.getValue()).getTime());
            String format = rbHTML.isSelected() ? "HTML" : "ASCII";

            if (bNew) {
                String name = JOptionPane.showInputDialog(this, "Enter a name for the new report:",
                                                          "Name New Report", JOptionPane.PLAIN_MESSAGE);
                // Cancelling the name prompt returns null and leaves without saving; the dialog
                // stays open.
                if (name == null) return;
                // Assigning object here makes the getReport calls below work on the new report,
                // just as they do for an edited one.
                object = new Report(name, tcon.getUser(), freq, taTo.getText(), startTime, format);
            } else {
                getReport().setFrequency(freq);
                getReport().setTo(taTo.getText());
                getReport().setNextTimeDue(startTime);
                getReport().setFormat(format);
            }
            // Rules and the skip flag are applied on both the new and the edit path.
            getReport().setRules(raPanel.getRuleIDs());
            getReport().setSkipIfNoData(cbSkipIfNoData.isSelected());
            // The report returned by the connection replaces the local one, so getReport
            // afterwards yields the saved version.
            object = tcon.addOrUpdateReport(getReport());
            // The lock is released and the superclass processing runs only after a successful
            // save; any listed exception skips both and leaves the dialog open.
            releaseLock();
            super.process();
        } catch (LockException e) {
            RBOptionPane.showMessageDialog(this, "Could not update this report because an administrator " +
                                           "has revoked your lock!", "Object lock revoked", JOptionPane.ERROR_MESSAGE);
            Trace.debug("LockException: " + e.getMessage());
        } catch (AuthorizationException e) {
            RBException.handleAuthorizationException(e);
        } catch (ExpiredSessionException e) {
            // When the session handler reports success, the whole method runs again; for a new
            // report this asks for the name a second time.
            if (RBException.handleExpiredSessionException(e, tcon)) process();
        } catch (InvalidInputException e) {
            RBOptionPane.showMessageDialog(this, "Could not update report because of invalid input!<br>" +
                                           e.getMessage(), "Invalid Input", JOptionPane.ERROR_MESSAGE);
            Trace.warn("InvalidInputException: " + e.getMessage());
        } catch (DuplicateEntryException dee) {
            RBOptionPane.showMessageDialog(this, "Could not update report because a report with this name already " +
                                           "exists! Please pick a different name", "Duplicate Entry", JOptionPane.ERROR_MESSAGE);
            Trace.warn("DuplicateEntryException: " + dee.getMessage());
        } catch (UnexpectedException e) {
            RBException.handleGlobalError(e);
        }
    }

    /**
     * Handle component events.
     */
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == spFreq) {
            System.out.println(event);
        }
        // Switching unit resets the count to 1 with step 1 and minimum 1, so a typed 5 Hour
        // becomes 1 Day after clicking Day. All three branches do the same reset.
        if (event.getSource() == rbMin) {
            SpinnerNumberModel model = (SpinnerNumberModel)spFreq.getModel();
            model.setValue(new Integer(1));
            model.setStepSize(new Integer(1));
            model.setMinimum(new Integer(1));
        } else if (event.getSource() == rbHour) {
            SpinnerNumberModel model = (SpinnerNumberModel)spFreq.getModel();
            model.setValue(new Integer(1));
            model.setStepSize(new Integer(1));
            model.setMinimum(new Integer(1));
        } else if (event.getSource() == rbDay) {
            SpinnerNumberModel model = (SpinnerNumberModel)spFreq.getModel();
            model.setValue(new Integer(1));
            model.setStepSize(new Integer(1));
            model.setMinimum(new Integer(1));
        }
    }

    /**
     * Get report that was modifed or created.
     */
    public Report getReport() {
        // Returns null for a new report until process has created one.
        return (Report)object;
    }

    /**
     * Validate input for "to" address.
     */
    protected boolean validateInput() {
        // Any non-empty text passes; the commas and addresses are not checked here.
        if (taTo.getText().length() > 0) return true;
        else {
            RBOptionPane.showMessageDialog(this, "Please enter at least one valid email address",
                                           "No address entered", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }
}
