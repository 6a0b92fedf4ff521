/*
 * Builds and shows a modal dialog describing one Function. A title bar sits above a scrolling
 * stack of four sections: description, arguments, parameters and details. The constructor sizes
 * and centers the dialog, then calls init to build every component, then shows it. Because the
 * dialog is modal, the constructor does not return until the OK button disposes the dialog. The
 * description, arguments and parameters sections each show "None" when they have nothing to list.
 */
package com.dravilin.rb.gui.function;

import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.RelationshipBuilder;
import com.dravilin.rbservice.model.Function;
import com.dravilin.rbservice.model.FunctionArg;
import com.dravilin.rbservice.model.FunctionParam;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A dialog which shows the short description for a function.
 */
public class FunctionDescriptionDialog extends JDialog implements ActionListener
{
   private Function function;
   private JButton btOk;

   public FunctionDescriptionDialog(JFrame frame, Function func)
   {
      // The title reads func.getName() before the field is set, so func must be non-null. The true
      // flag makes the dialog modal.
      super(frame, "Function Description - " + func.getName(), true);
      this.function = func;
      this.setSize(475, 500);
      this.setLocationRelativeTo(frame);
      // Components must exist before the dialog is shown, so init runs ahead of setVisible.
      init();
      // For a modal dialog this call blocks until actionPerformed disposes it, and only then does
      // control return to the caller.
      this.setVisible(true);
   }

   private void init()
   {
      JLabel label;
      FunctionArg arg = null;
      FunctionParam param = null;

      JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      String titleString = "<html><font color=\"#003366\" face=\"" +
                            RelationshipBuilder.s_labelFont +
                            "\" size=6><b>" + "Function: " +
                            function.getName() +
                            "</b></font></html>";
      label = new JLabel(titleString);
      JLabel iconLabel =
            new JLabel(RBResourceManager.getImageResource ("transform_l.gif"));
      titlePanel.add(iconLabel);
      titlePanel.add(label);
      titlePanel.setBackground(Color.white);

      JPanel mainPanel = new JPanel();
      mainPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
      mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
      mainPanel.setBackground(Color.white);

      //
      // Description section
      //
      JPanel leftPanel = new JPanel (new FlowLayout(FlowLayout.LEFT, 0, 4));
      leftPanel.setBackground( Color.white );
      label = new JLabel("<html><font color=\"#003366\" face=\"" +
            RelationshipBuilder.s_labelFont +
            "\" size=5><b>" + "Description</b></font></html>");
      leftPanel.add( label );
      mainPanel.add( leftPanel );

      // An empty description is replaced by "None" so the section never appears blank.
      JTextArea taDesc = new JTextArea(function.getDescription());
      if (taDesc.getText().equals(""))
         taDesc.setText("None");
      taDesc.setLineWrap(true);
      taDesc.setWrapStyleWord(true);
      taDesc.setEditable(false);
      mainPanel.add(taDesc);

      //
      // Arguments section
      //
      int index=0;
      // index counts the arguments listed so far. Any argument at a position of getMinInputs or
      // higher is marked optional: with min inputs 2 and arguments a, b, c, only c gets
      // "(optional)".
      leftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 4));
      leftPanel.setBackground( Color.white );
      label = new JLabel("<html><font color=\"#003366\" face=\"" +
            RelationshipBuilder.s_labelFont +
            "\" size=5><b>" + "Arguments</b></font></html>");
      leftPanel.add( label );
      mainPanel.add( leftPanel );

      StringBuffer buf = new StringBuffer();

      Iterator i = function.getFunctionArgs().iterator();
      while (i.hasNext())
      {
         arg = (FunctionArg) i.next();

         // A recurring argument ends the listing with three lines of dots, so neither it nor any
         // later argument is printed. If the first argument recurs, the section shows the dots
         // rather than "None".
         if (arg.isRecurring())
         {
            buf.append(".\n.\n.\n");
            break;
         }
         if (index >= function.getMinInputs())
         {
            buf.append(arg.getName() + " (optional) - " + arg.getDescription() + "\n");
         }
         else
         {
            buf.append(arg.getName() + " - " + arg.getDescription() + "\n");
         }
         index++;
      }
      
      //
      // If there are no argument nodes
      //
      if (buf.length() == 0)
      {
         buf.append("None");
      }

      taDesc = new JTextArea(buf.toString());
      taDesc.setLineWrap(true);
      taDesc.setWrapStyleWord(true);
      taDesc.setEditable(false);
      mainPanel.add(taDesc);


      //
      // Parameters section
      //
      leftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 4));
      leftPanel.setBackground( Color.white );
      label = new JLabel("<html><font color=\"#003366\" face=\"" +
                            RelationshipBuilder.s_labelFont +
                            "\" size=5><b>" + "Parameters</b></font></html>");
      leftPanel.add( label );
      mainPanel.add( leftPanel );

      /**
       * Track the LIST parameters that have already been added to the
       * list of parameters to be displayed.
       */
      LinkedList<String> usedList = new LinkedList<String>();

      buf = new StringBuffer();

      // Lines appear in whatever order the map returned by getFunctionParams iterates.
      i = function.getFunctionParams().values().iterator();
      while (i.hasNext())
      {
         param = (FunctionParam) i.next();

         /**
          * Check if the LIST parameter has already been added.  If it has,
          * then proceed to the next parameter.  If it has not, then proceed
          * with adding the parameter but keep track that this parameter has
          * been added.
          */
         if (param.getParamTypeID().equals("LIST"))
         {
            // Several LIST parameters can share a long name; usedList keeps that name to a single
            // "List of ... choices" line.
            if (!usedList.contains(param.getLongName()))
            {
               buf.append(param.getLongName() + " - List of " + param.getLongName() + " choices\n");
               usedList.add(param.getLongName());
            }
         }
         else
         {
            // Parameters that are not LIST type each get their own line with their description,
            // even when long names repeat.
            buf.append(param.getLongName() + " - " + param.getDescription() + "\n");
         }
      }
      //
      // If there are no parameters
      //
      if (buf.length() == 0)
      {
         buf.append("None");
      }
      
      taDesc = new JTextArea(buf.toString());
      taDesc.setLineWrap(true);
      taDesc.setWrapStyleWord(true);
      taDesc.setEditable(false);
      mainPanel.add(taDesc);

      //
      // "Details" section
      //
      leftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 4));
      leftPanel.setBackground( Color.white );
      label = new JLabel("<html><font color=\"#003366\" face=\"" +
            RelationshipBuilder.s_labelFont +
            "\" size=5><b>" + "Details</b></font></html>");
      leftPanel.add( label );
      mainPanel.add( leftPanel );

      // The details section has no "None" fallback: it shows the example text as given.
      taDesc = new JTextArea(function.getExample());
      // User-group functions show a fixed label instead of the example. getFunctionGroup() must be
      // non-null here, since equals is called on its result.
      if (function.getFunctionGroup().equals("User"))
      {
         taDesc.setText("User defined function");
      }
      taDesc.setLineWrap(true);
      taDesc.setWrapStyleWord(true);
      taDesc.setEditable(false);
      mainPanel.add(taDesc);

      // Only mainPanel is wrapped in the scroll pane, so the title stays fixed while the sections
      // scroll.
      JPanel total = new JPanel( new BorderLayout() );

      total.add(titlePanel, BorderLayout.NORTH);
      total.add(new JScrollPane(mainPanel), BorderLayout.CENTER);

      btOk = new JButton("OK");
      btOk.addActionListener(this);
      JPanel buttonPanel = new JPanel();
      buttonPanel.add(btOk);

      this.getContentPane().add(total, BorderLayout.CENTER);
      this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

      // Making OK the default button lets Enter close the dialog.
      this.getRootPane().setDefaultButton(btOk);
   }

   /**
    * btOk is the only component this listener is registered on, so any event here closes the
    * dialog.
    */
   public void actionPerformed(ActionEvent e)
   {
      this.dispose();
   }
}
