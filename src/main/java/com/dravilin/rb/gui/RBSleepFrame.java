package com.dravilin.rb.gui;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.JNumericTextField;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rbservice.model.effect.SleepAction;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class RBSleepFrame extends RBActionDialog {

  /* Class Data Fields */
  private TsunamiConn tcon;
  private JNumericTextField spSleep;

  private String name;
  private static final String topMessage = "A Sleep action pauses the Effect for a given amount of time";
  private static final String bottomMessage = "Sleep actions are measured in seconds.";
  private static final String imageID = "action_sleep_l.gif";

  public RBSleepFrame(JDialog parent, SleepAction action, TsunamiConn tcon) {
    super(parent, action, topMessage, bottomMessage, imageID);

    this.setSize(480, 250);
    this.tcon = tcon;

    if (action == null)
      this.setTitle("Sleep Action");
    else
      this.setTitle("Sleep Action - " + action.getName());

    init();
    this.setVisible(true);
  }

  public RBSleepFrame(JFrame parent, SleepAction action, TsunamiConn tcon) {
    super(parent, action, topMessage, bottomMessage, imageID);

    this.setSize(480, 250);
    this.tcon = tcon;

    if (action == null)
      this.setTitle("Sleep Action");
    else
      this.setTitle("Sleep Action - " + action.getName());

    init();
    this.setVisible(true);
  }

  /* Class Functions */

/**
 *  This function initializes the user interface elements.
 */
  public void init()
  {
    JPanel mainPanel = new JPanel(new BorderLayout());
    JPanel subPanel = new JPanel();

    spSleep = new JNumericTextField(10);
    spSleep.setPreferredSize(new Dimension(100, 23));
    // New actions start at 1 second. When editing, the stored value replaces this default.
    spSleep.setText("1");

    SleepAction castAction = (SleepAction)action;

    if (bNew == false)
    {
       // When editing, the field shows the seconds already stored on the action.
       spSleep.setText(Integer.toString(castAction.getSleepSeconds()));
    }

    subPanel.add(new RBLabel("Sleep Time (seconds)"));
    subPanel.add(spSleep);

    mainPanel.add(subPanel, BorderLayout.CENTER);

    getContentPane().add(mainPanel, BorderLayout.CENTER);
  }

/**
 *  Either creates an action with the name input or updates the current action
 *  associated with this frame.
 */
  @Override
  public void process(String name)
  {
    SleepAction castAction = (SleepAction)action;
    // verify has already rejected an empty field, which parseInt could not read.
    int sleepSeconds = Integer.parseInt(spSleep.getText());

    if (bNew == false)
    {
      // Editing changes the existing action in place and keeps its name. Only a new action takes
      // the name passed in.
      castAction.setSleepSeconds(sleepSeconds);
    }
    else
    {
      action = new SleepAction(name, sleepSeconds);
    }
  }

/**
 *  This function verifies all neccessary information is filled out and correct.
 */
  @Override
  public boolean verify()
  {
     // Only empty text is rejected here, and the field name is used in the error message.
     if (spSleep.getText().equals("") == true)
     {
        RBOptionPane.showMessageDialog(this, "Sleep Time is a required field.", "Missing Required Field", JOptionPane.ERROR_MESSAGE);
        return false;
     }

     return true;
  }

  /**
   *  If the user has made any changes, this function will return true.
   *  It will return false otherwise.
   */
  @Override
  public boolean isChanged()
  {
    return bChanged;
  }

/**
 * This function defines the default Sleep action name. It uses the format
 * "Sleep $Xs" (i.e. "Sleep 3s").
 */
  @Override
  protected String getDefaultName()
  {
     // Leading zeros drop out through parseInt, so the text "03" gives "Sleep 3s".
     int sleepSeconds = Integer.parseInt(spSleep.getText());
     return "Sleep " + sleepSeconds + "s";
  }
}
