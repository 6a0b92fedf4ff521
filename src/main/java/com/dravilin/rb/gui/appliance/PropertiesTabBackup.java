/*
 * Builds the backup settings tab, with toggle buttons for days of the week and hours of the day, a
 * send-to-Tsunami checkbox, an email recipient field and a copies-to-keep field. loadDefaults
 * copies values from the shared properties map into these controls, and processInput writes them
 * back into the same ServerProperty objects as strings. Days and hours are stored as
 * comma-separated indexes and the checkbox as "1" or "0". Both methods expect all five Backup::
 * keys to be in the map, since each lookup result is used without a null check.
 */
package com.dravilin.rb.gui.appliance;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RelationshipBuilder;
import com.dravilin.rb.gui.control.RBDialog;
import com.dravilin.rb.gui.control.RBNumericTextField;
import com.dravilin.rb.gui.control.RBTextField;
import com.dravilin.rb.gui.layout.TableLayout;
import com.dravilin.rbservice.model.ServerProperty;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;

class PropertiesTabBackup extends PropertiesTab {

  private RBNumericTextField copiesToKeep;
  /**
   * Index is the day number stored in Backup::WeekDays, from 0 for Sunday to 6 for Saturday.
   */
  private JToggleButton[] backupDays;
  /**
   * Index is the hour of day from 0 to 23 stored in Backup::Hours, although the button labels use
   * a 12-hour clock.
   */
  private JToggleButton[] backupHours;
  private JCheckBox sendToTsunami;
  private RBTextField recipient;

  public PropertiesTabBackup(RBDialog parent, TsunamiConn tcon, HashMap<String, ServerProperty> properties) {
    super(parent, tcon, properties);
    this.tcon = tcon;
    // Row 2 is 82 pixels tall to hold the four rows of hour buttons, and row 4 is the 2-pixel
    // separator row.
    double[][] size = {
      {230, TableLayout.FILL},
      {25, 10, 82, 10, 2, 10, 15, 10, 20, 5, 20}
    };

    setLayout(new TableLayout(size));
    setBorder(BorderFactory.createEmptyBorder(20, 10, 10, 10));
    setBackground(RelationshipBuilder.dialogPanelColor);

    copiesToKeep = new RBNumericTextField();

    //----------------
    //    Backup Days
    //----------------

    //Create the toggle buttons.
    backupDays = new JToggleButton[7];
    backupDays[0] = new JToggleButton("Sun");
    backupDays[1] = new JToggleButton("Mon");
    backupDays[2] = new JToggleButton("Tue");
    backupDays[3] = new JToggleButton("Wed");
    backupDays[4] = new JToggleButton("Thu");
    backupDays[5] = new JToggleButton("Fri");
    backupDays[6] = new JToggleButton("Sat");

    JPanel backupDaysPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    backupDaysPanel.setBackground(RelationshipBuilder.dialogPanelColor);

    for (int i = 0; i < backupDays.length; i++) {
      backupDays[i].setMargin(new Insets(1, 1, 1, 1));
      backupDaysPanel.add(backupDays[i]);
      backupDaysPanel.add(Box.createRigidArea(new Dimension(1, 1)));
    }

    //-----------------
    //    Backup Hours
    //-----------------

    //Create the toggle buttons.
    backupHours = new JToggleButton[24];

    for (int i = 0; i < 24; i++) {
      String label = null;
      int labelNumber = i;

      // Hours above 11 wrap by 12 and zero shows as 12, so index 0 is labelled 12 (AM), 12 is
      // labelled 12 (PM) and 13 is labelled 1 (PM).
      if (labelNumber > 11) {
        labelNumber -= 12;
      }

      if (labelNumber == 0) {
        label = "12";
      } else {
        label = labelNumber + "";
      }

      backupHours[i] = new JToggleButton(label);
      backupHours[i].setMargin(new Insets(1, 1, 1, 1));
      // Fixed 25 by 20 sizes give all 24 buttons the same width, so the rows of six line up.
      backupHours[i].setPreferredSize(new Dimension(25, 20));
      backupHours[i].setMaximumSize(new Dimension(25, 20));
      backupHours[i].setMinimumSize(new Dimension(25, 20));
    }


    // The 24 hours are split into four rows of six, 0-5 and 6-11 for AM and 12-17 and 18-23 for
    // PM; only the first row of each half carries the AM or PM label.
    JPanel backupHoursPanelAM1 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    backupHoursPanelAM1.setBackground(RelationshipBuilder.dialogPanelColor);
    for (int i = 0; i < 6; i++) {
      backupHoursPanelAM1.add(backupHours[i]);
      backupHoursPanelAM1.add(Box.createRigidArea(new Dimension(1, 1)));
    }
    backupHoursPanelAM1.add(Box.createRigidArea(new Dimension(10, 10)));
    backupHoursPanelAM1.add(new JLabel("AM"));

    JPanel backupHoursPanelAM2 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    backupHoursPanelAM2.setBackground(RelationshipBuilder.dialogPanelColor);
    for (int i = 6; i < 12; i++) {
      backupHoursPanelAM2.add(backupHours[i]);
      backupHoursPanelAM2.add(Box.createRigidArea(new Dimension(1, 1)));
    }

    JPanel backupHoursPanelPM1 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    backupHoursPanelPM1.setBackground(RelationshipBuilder.dialogPanelColor);
    for (int i = 12; i < 18; i++) {
      backupHoursPanelPM1.add(backupHours[i]);
      backupHoursPanelPM1.add(Box.createRigidArea(new Dimension(1, 1)));
    }
    backupHoursPanelPM1.add(Box.createRigidArea(new Dimension(10, 10)));
    backupHoursPanelPM1.add(new JLabel("PM"));

    JPanel backupHoursPanelPM2 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    backupHoursPanelPM2.setBackground(RelationshipBuilder.dialogPanelColor);
    for (int i = 18; i < 24; i++) {
      backupHoursPanelPM2.add(backupHours[i]);
      backupHoursPanelPM2.add(Box.createRigidArea(new Dimension(1, 1)));
    }

    JPanel backupHoursPanel = new JPanel();

    BoxLayout boxLayout = new BoxLayout(backupHoursPanel, BoxLayout.Y_AXIS);
    backupHoursPanel.setLayout(boxLayout);
    backupHoursPanel.setBackground(RelationshipBuilder.dialogPanelColor);
    backupHoursPanel.add(backupHoursPanelAM1);
    backupHoursPanel.add(backupHoursPanelAM2);
    backupHoursPanel.add(Box.createRigidArea(new Dimension(2, 2)));
    backupHoursPanel.add(backupHoursPanelPM1);
    backupHoursPanel.add(backupHoursPanelPM2);

    JPanel backupHoursLabelPanel = new JPanel(new BorderLayout());
    backupHoursLabelPanel.setBackground(RelationshipBuilder.dialogPanelColor);
    backupHoursLabelPanel.add(new JLabel("Hour(s) on which to perform backup:"), BorderLayout.NORTH);

    sendToTsunami = new JCheckBox("");
    sendToTsunami.setBackground(RelationshipBuilder.dialogPanelColor);

    recipient = new RBTextField();
    recipient.setMaxLength(50);

    add(new JLabel("Day(s) on which to perform backup:"), "0,0");
    add(backupDaysPanel, "1,0");
    add(backupHoursLabelPanel, "0,2");
    add(backupHoursPanel, "1,2");
    add(new JSeparator(), "0,4");
    add(new JSeparator(), "1,4");
    add(new JLabel("Send backups to Tsunami:"), "0,6");
    add(sendToTsunami, "1,6");
    add(new JLabel("Email recipient for backups:"), "0,8");
    add(recipient, "1,8");
    add(new JLabel("Number of backups to keep:"), "0,10");
    add(copiesToKeep, "1,10");
  }


  @Override
  void loadDefaults() {
    ServerProperty property = null;

    // Select appropriate toggle buttons for days
    property = properties.get("Backup::WeekDays");
    for (int i = 0; i < 7; i++) {
      // Each day is a substring test for its digit, so a stored "1,3,5" selects Mon, Wed and Fri;
      // the separator does not matter because only the digits 0 to 6 are searched for.
      if (property.getValue().indexOf("" + i) != -1) {
        backupDays[i].setSelected(true);
      }
    }

    // Select appropriate toggle buttons for hours
    property = properties.get("Backup::Hours");
    for (int i = 0; i < 24; i++) {
      // Each comma-separated token is parsed as an hour index, so "2,14" selects the 2 AM and 2 PM
      // buttons; a token that is not a whole number from 0 to 23 throws.
      StringTokenizer st = new StringTokenizer(property.getValue(), ",");
      while (st.hasMoreTokens()) {
        String hour = st.nextToken();
        backupHours[Integer.parseInt(hour)].setSelected(true);
      }
    }

    property = properties.get("Backup::SendToTsunami");
    // Only the exact string "1" ticks the checkbox; any other value leaves it unticked.
    if (property.getValue().equals("1")) {
      sendToTsunami.setSelected(true);
    }

    property = properties.get("Backup::EmailRecipient");
    recipient.setText(property.getValue());

    property = properties.get("Backup::KeepCopies");
    copiesToKeep.setText(property.getValue());

  }

  @Override
  void processInput() {
    ServerProperty property = null;

    String valueString = "";
    boolean stringStarted = false;


    // Save backup days
    property = properties.get("Backup::WeekDays");
    // Selected day indexes are joined with commas in ascending order, so Mon and Wed give "1,3"
    // and no selection gives an empty string, which is the value the property holds after the last
    // pass.
    for (int i = 0; i < 7; i++) {
      if (backupDays[i].isSelected()) {
        if (stringStarted) {
          valueString += ",";
        }
        valueString += i;
        stringStarted = true;
      }
      property.setValue(valueString);
    }

    // Save current hours
    property = properties.get("Backup::Hours");
    valueString = "";
    stringStarted = false;
    // Hours are saved the same way, so 2 AM and 2 PM give "2,14", the format loadDefaults parses.
    for (int i = 0; i < 24; i++) {
      if (backupHours[i].isSelected()) {
        if (stringStarted) {
          valueString += ",";
        }
        valueString += i;
        stringStarted = true;
      }
      property.setValue(valueString);
    }

    // Save value for send to tsunami
    property = properties.get("Backup::SendToTsunami");
    // Stored as "1" or "0", matching the check in loadDefaults.
    if (sendToTsunami.isSelected()) {
      property.setValue("1");
    } else {
      property.setValue("0");
    }


    // Save value for Email recipient
    property = properties.get("Backup::EmailRecipient");
    property.setValue(recipient.getText());


    // Save value for Number of backups to keep
    property = properties.get("Backup::KeepCopies");
    // Saved as raw text with no range check, since validateInput accepts everything.
    property.setValue(copiesToKeep.getText());
  }

  @Override
  boolean validateInput() {
    // Always accepts, so an empty recipient or copy count is saved as it is.
    return true;
  }
}
