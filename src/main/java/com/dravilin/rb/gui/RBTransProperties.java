/*
 * A modal dialog that lists the parameters of an applied function as editable controls and writes
 * the edited values back to it when OK is pressed. init walks the applied parameters once, builds
 * one control per parameter according to its type, and records it in controls under the parameter
 * ID. actionPerformed walks the same parameters on OK, looks each control up by that ID, turns its
 * state into a string and stores it with setValue. The groups map lets radio-button parameters
 * that share a group ID share one ButtonGroup.
 */
package com.dravilin.rb.gui;

import com.dravilin.rb.gui.control.RBCheckBox;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBRadioButton;
import com.dravilin.rb.gui.control.RBTextField;
import com.dravilin.rb.gui.layout.TableLayout;
import com.dravilin.rb.gui.menu.menuaction.RBActionFactory;
import com.dravilin.rb.gui.menu.menuaction.function.FunctionDescriptionAction;
import com.dravilin.rbservice.model.Function;
import com.dravilin.rbservice.model.FunctionParam;
import com.dravilin.rbservice.model.component.AppliedFunction;
import com.dravilin.rbservice.model.component.AppliedFunctionParam;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;

public class RBTransProperties extends JDialog implements ActionListener
{
  /**
   * The function behind at; it supplies the title, the empty-parameter check and the subject of
   * the Help action.
   */
  private Function function;
  /**
   * The applied function whose parameter values fill the controls and are overwritten on OK.
   */
  private AppliedFunction at;
  private RBRuleEdit parent;
  private JButton btOk;
  private JButton btCancel;
  private JButton btHelp;
  /**
   * Becomes true only on OK; Cancel or closing the window leaves it false.
   */
  private boolean bChanged;

  /** HashMap which stores the parameter controls.  The key is the parameter ID. **/
  private HashMap<Integer, JComponent> controls;
  /** HashMap which stores  ButtonGroup objects.  The key is the Group ID. **/
  private HashMap<Integer, ButtonGroup> groups;


  public RBTransProperties(JDialog parent, AppliedFunction at)
  {
    super(parent,"Function Properties - " + at.getFunction().getName(),true);

    this.at = at;
    this.function = at.getFunction();

    setSize(450,400);
    setLocationRelativeTo(parent); //center it

    bChanged = false;

    init();

    // Because the dialog is modal, this call returns only after dispose, so a caller can read
    // isChanged right after construction.
    setVisible(true);
  }

  public RBTransProperties(JFrame parent, AppliedFunction at)
  {
    super(parent,"Function Properties - " + at.getFunction().getName(),true);

    this.at = at;
    this.function = at.getFunction();

    setSize(450,400);
    setLocationRelativeTo(parent);

    bChanged = false;

    init();

    setVisible(true);
  }

  /**
   * Initializes the contents of this window.
   */
  private void init()
  {
    FunctionParam tp;
    AppliedFunctionParam atp;
    Iterator it;
    int row = 1;
    RBRadioButton rb;
    RBCheckBox cb;
    JPanel panel;
    JLabel label;
    RBTextField tf;
    ButtonGroup group;
    JComboBox comboBox = null;
    HashMap<String, JComboBox> comboHash = new HashMap<String, JComboBox>();
    boolean bSelected;

    groups = new HashMap<Integer, ButtonGroup>();
    controls = new HashMap<Integer, JComponent>();

    btOk = new JButton("OK");
    btOk.addActionListener(this);
    btCancel = new JButton("Cancel");
    btCancel.addActionListener(this);
    btHelp = new JButton("Help");
    btHelp.addActionListener(this);
    
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
    buttonPanel.add(btOk);
    buttonPanel.add(btCancel);
    buttonPanel.add(btHelp);

    //prepare parameters panel
    JPanel contentPanel = new JPanel();
    // One filling column; row 0 is a 5-pixel spacer and rows 1 to 9 are 40 pixels each, which is
    // why row starts at 1.
    double[][] size = {{TableLayout.FILL}, {5, 40, 40, 40, 40, 40, 40, 40, 40, 40}};
    contentPanel.setLayout(new TableLayout(size));

    contentPanel.setBorder(new CompoundBorder(
                           BorderFactory.createEmptyBorder(8, 8, 20, 8),
                           new TitledBorder("Parameters")));

    // With no parameters a message takes row 1; the loop below still runs over the applied
    // parameters.
    if (function.getFunctionParams().size() == 0)
    {
      panel = new JPanel();

      String message =
          "<html><font face=\"" + RelationshipBuilder.s_labelFont + "\" size=3><b>"
          + "No Parameters" + "</b></font></html>";
      panel.add(new JLabel(message));

      contentPanel.add(panel, "0,1");
    }

    //loop through parameters and apply them
    it = at.getAppliedFunctionParams().iterator();
    while (it.hasNext())
    {
      atp = (AppliedFunctionParam)it.next();
      tp = atp.getFunctionParam();

      // Boolean values are stored as "1" or "0"; any value other than "1" leaves the control
      // unselected.
      if (tp.getParamTypeID().equals("BOOL"))
      {
        // it might be a boolean option (checkbox) or a group option (radiobutton)

        panel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        // A nonzero group ID means mutually exclusive options: every parameter with, say, group 2
        // joins the same ButtonGroup, so selecting one clears the others.
        if (tp.getGroupID() != 0) //radio button
        {
          rb = new RBRadioButton(tp.getLongName());
          rb.setToolTipText(tp.getDescription());

          if (groups.containsKey(tp.getGroupID()))
          {
            group = groups.get(tp.getGroupID());
            group.add(rb);
          }
          else
          {
            group = new ButtonGroup();
            group.add(rb);
            groups.put(tp.getGroupID(), group);
          }

          bSelected = (atp.getValue().equals("1")) ? true : false;
          rb.setSelected(bSelected);
          panel.add(rb);

          controls.put(tp.getId(), rb);
        }
        else //checkbox
        {
          cb = new RBCheckBox(tp.getLongName());
          cb.setToolTipText(tp.getDescription());
          bSelected = (atp.getValue().equals("1")) ? true : false;
          cb.setSelected(bSelected);
          panel.add(cb);

          controls.put(tp.getId(), cb);
        }

        panel.setBorder(BorderFactory.createEmptyBorder(0, 10, 1, 10));

        contentPanel.add(panel, "0," + (row++));

      }
      else if (tp.getParamTypeID().equals("STR") ||
               tp.getParamTypeID().equals("CHAR"))
      {
        panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        label = new RBLabel(tp.getLongName() + ":");

        // CHAR fields are 3 columns wide, STR fields 10.
        if (tp.getParamTypeID().equals("CHAR"))
        {
          tf = new RBTextField(atp.getValue(), 3);
        }
        else
        {
          tf = new RBTextField(atp.getValue(), 10);
        }

        tf.setToolTipText(tp.getDescription());
        label.setToolTipText(tp.getDescription());

        controls.put(tp.getId(), tf);

        panel.add(label, BorderLayout.CENTER);
        panel.add(tf, BorderLayout.CENTER);
        panel.setBorder(BorderFactory.createEmptyBorder(0, 10, 1, 10));

        contentPanel.add(panel, "0," + (row++));
      }
      else if (tp.getParamTypeID().equals("INT"))
      {
        panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // Unlike the other types, this label uses the short name rather than the long name.
        label = new RBLabel(tp.getName() + ":");
        tf = new RBTextField(atp.getValue(), 10);
        tf.setToolTipText(tp.getDescription());
        label.setToolTipText(tp.getDescription());

        controls.put(tp.getId(), tf);

        panel.add(label, BorderLayout.CENTER);
        panel.add(tf, BorderLayout.CENTER);
        panel.setBorder(BorderFactory.createEmptyBorder(0, 10, 1, 10));

        contentPanel.add(panel, "0," + (row++));
      }
      else if (tp.getParamTypeID().equals("LIST"))
      {
        // LIST parameters with the same name share one combo box and one layout row; each
        // parameter adds its description as one item, in iteration order.
        comboBox = comboHash.get(tp.getName());
        if (comboBox == null) //create a new combo box
        {
          panel = new JPanel(new FlowLayout(FlowLayout.LEFT));

          comboBox = new JComboBox();
          comboBox.setRenderer(new RBListCellRenderer());

          panel.add(new RBLabel(tp.getLongName() + ":  "));
          panel.add(comboBox);
          panel.setBorder(BorderFactory.createEmptyBorder(0, 10, 1, 10));
          contentPanel.add(panel, "0," + (row++));
          comboHash.put(tp.getName(), comboBox);
        }

        comboBox.setToolTipText(tp.getLongName());
        comboBox.addItem(tp.getDescription());

        // The item whose parameter value equals its extra1 becomes selected; e.g. if the second of
        // three same-named parameters matches, index 1 is selected.
        if (atp.getValue().equals(tp.getExtra1()))
        {
          comboBox.setSelectedIndex(comboBox.getItemCount() - 1);
        }

        // Every parameter of the list maps to the same combo box, so on OK they all receive the
        // same selected index.
        controls.put(tp.getId(), comboBox);
      }
    }

    JPanel total = new JPanel();
    total.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    total.setLayout(new BorderLayout());
    JTabbedPane tabbedPane = new JTabbedPane();
    tabbedPane.addTab("General", contentPanel);
    total.add(tabbedPane, BorderLayout.CENTER);

    getContentPane().add(total, BorderLayout.CENTER);
    getContentPane().add(buttonPanel,BorderLayout.SOUTH);
  }

  public void actionPerformed(ActionEvent event)
  {
    FunctionParam tp;
    AppliedFunctionParam atp;
    String value = "";
    Iterator it;
    Object control;

    if (event.getSource() == btCancel)
    {
      // Leaves all parameter values untouched and bChanged false.
      dispose();
    }
    else if (event.getSource() == btHelp)
    {
      // Help keeps this dialog open and shows the function description through the shared action
      // from the factory.
      FunctionDescriptionAction action =
        (FunctionDescriptionAction)RBActionFactory.getInstance()
        .getAction(FunctionDescriptionAction.class);
      action.simulateActionPerformed(null,function);
    }
    else if (event.getSource() == btOk)
    {
      //loop through the parameters to set their values from the controls
      it = at.getAppliedFunctionParams().iterator();
      while (it.hasNext())
      {
        atp = (AppliedFunctionParam)it.next();
        tp = atp.getFunctionParam();

        // Looks up the control that init registered under the same parameter ID.
        control = controls.get(tp.getId());

        if (control instanceof JTextField)
        {
          value = ((JTextField)control).getText();
          // These two literal texts are saved as an empty string.
          if (value.equals("<null>") || value.equals("<whitespace>"))
          {
            value = "";
          }
        }
        else if (control instanceof RBCheckBox)
        {
          RBCheckBox cb = (RBCheckBox)control;
          if (cb.isSelected())
          {
            value = "1";
          }
          else
          {
            value = "0";
          }
        }
        else if (control instanceof RBRadioButton)
        {
          RBRadioButton rb = (RBRadioButton)control;
          if (rb.isSelected())
          {
            value = "1";
          }
          else
          {
            value = "0";
          }
        }
        else if (control instanceof JComboBox)
        {
          JComboBox comboBox = (JComboBox)control;
          // The value is the selected position as a string, e.g. "1" for the second item, or "-1"
          // when nothing is selected.
          value = "" + comboBox.getSelectedIndex();
        }

        atp.setValue(value);
      }

      // Set even if the user edited nothing, since every value was rewritten from the controls.
      bChanged = true;

      dispose();
    }
  }

  /**
   * Reports whether OK was pressed; meaningful once the modal dialog has closed.
   */
  public boolean isChanged()
  {
    return bChanged;
  }

}
