/*
 * Shows a modal tip-of-the-day dialog that starts at a random tip from the supplied list and
 * cycles through the tips with the Next Tip button. It also holds a checkbox whose state the
 * caller reads afterwards through isStartupSelected. The constructor copies the list into an array
 * and calls init. init builds the icon column, message area and button row, shows the first tip
 * and makes the dialog visible. Because the dialog is modal, that call blocks until OK is pressed
 * or the dialog is closed. With an empty list, init reports an error and disposes the dialog
 * without building it.
 */
package com.dravilin.rb.gui.console;

import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.RelationshipBuilder;
import com.dravilin.rb.gui.control.RBCheckBox;
import com.dravilin.rb.gui.control.RBOptionPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;

public class TipOfDayDialog extends JDialog
    implements ActionListener
{

    //private data

    private JButton        btOk;
    private JButton        btNext;
    private JFrame         parent;
    private JTextArea      taMessage;
    private RBCheckBox     cbStartup;
    /**
     * nextTip casts each element to String, so the list must hold only Strings or a
     * ClassCastException is thrown.
     */
    private Object[]       tips;
    /**
     * Cached count of tips, used as the wrap-around bound for index.
     */
    private int            size;
    /**
     * Position of the tip the next nextTip call will show, kept in the range 0 to size-1.
     */
    private int            index;
    private boolean        bSelected;



    //constructors

    public TipOfDayDialog(JFrame parent, LinkedList tips, boolean bSelected)
    {
        super(parent, "Tip of the Day", true);
        setSize(440, 300);
        setResizable(false);
        getContentPane().setLayout(new BorderLayout());

        this.parent = parent;
        this.size      = tips.size();
        this.tips      = tips.toArray();
        this.bSelected = bSelected;

        // The size is already set here, so centering uses the 440x300 dimensions.
        setLocationRelativeTo(parent);
        init();
    }



    //methods

    public void init()
    {
        //initialize the startup check box
        cbStartup = new RBCheckBox("Show tips at startup");
        // The checkbox is created before the empty-list check, so isStartupSelected returns the
        // caller's initial value even when the dialog is never shown.
        cbStartup.setSelected(bSelected);

        if (size == 0)
        {
            RBOptionPane.showMessageDialog (this,
                "Missing or corrupt tips.xml file!",
                "File Error",
                JOptionPane.ERROR_MESSAGE);
            // Returning here skips setVisible and leaves taMessage null, so nextTip must not be
            // called afterwards.
            dispose();
            return;
        }


        //build the left portion of the dialog
        JLabel    label = new JLabel(RBResourceManager.getImageResource("tip.gif"));
        JPanel    topLeft  = new JPanel();
        topLeft.setBorder(BorderFactory.createEmptyBorder(8, 0, 0, 0));
        topLeft.setBackground(RelationshipBuilder.hiColor);
        topLeft.add(label);
        JPanel    left= new JPanel(new BorderLayout());
        left.setBackground(RelationshipBuilder.hiColor);
        left.setPreferredSize(new Dimension(50, 300));
        left.add(topLeft, BorderLayout.NORTH);

        //build the right portion
        JPanel   upRight  = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel   label2 = new JLabel(new StringBuilder()
            .append("<html><font face=\"").append(RelationshipBuilder.s_labelFont)
            .append("\" size=4>")
            .append("<b>Did you know...</b>")
            .append("</font></html>").toString());
        upRight.setBackground(Color.white);
        upRight.add(label2);
        JPanel   right= new JPanel(new BorderLayout());
        right.add(upRight, BorderLayout.NORTH);

        // nextInt requires a positive bound, which the early return for size 0 guarantees.
        index = (new Random()).nextInt(size);
        taMessage = new JTextArea("");
        taMessage.setLineWrap(true);
        taMessage.setWrapStyleWord(true);
        taMessage.setEditable(false);
        taMessage.setRows(5);
        taMessage.setMargin(new Insets(2, 4, 2, 2));

        right.add(taMessage, BorderLayout.CENTER);
        right.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        right.setBackground(Color.white);

        //build the main upper part
        JPanel  main  = new JPanel(new BorderLayout());
        main.setBorder(new BevelBorder(BevelBorder.LOWERED));
        main.add(left, BorderLayout.WEST);
        main.add(right, BorderLayout.CENTER);

        //build the bottom buttons
        btOk   = new JButton("OK");
        btOk.addActionListener(this);

        btNext = new JButton("Next Tip");
        btNext.addActionListener(this);

        //insert the buttons to the correct place
        JPanel  bottomLeft = new JPanel(new FlowLayout(FlowLayout.LEFT));
        bottomLeft.add(cbStartup);
        JPanel  bottomRight = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        bottomRight.add(btNext);
        bottomRight.add(btOk);

        //combine both components on the south side
        JPanel  pBottom = new JPanel();
        pBottom.setLayout(new BoxLayout(pBottom, BoxLayout.X_AXIS));
        pBottom.add(bottomLeft);
        // A fixed 56-pixel gap separates the checkbox from the buttons.
        pBottom.add(Box.createRigidArea(new Dimension(56,1)));
        pBottom.add(bottomRight);
        pBottom.setBorder(BorderFactory.createEmptyBorder(8, 0, 0, 0));

        JPanel wholePanel = new JPanel(new BorderLayout());
        wholePanel.add(main, BorderLayout.CENTER);
        wholePanel.add(pBottom, BorderLayout.SOUTH);
        wholePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        getContentPane().add(wholePanel, BorderLayout.CENTER);

        // Pressing Enter activates OK, which disposes the dialog.
        getRootPane().setDefaultButton(btOk);
        // The first tip is filled in before setVisible, because the modal setVisible does not
        // return until the dialog closes.
        nextTip();
        setVisible(true);
    }


    public void nextTip()
    {
        // Shows the tip at index with a blank line above it, then advances and wraps. For example,
        // with size 3 and index 2, tips[2] is shown, index becomes 3 and is reset to 0.
        taMessage.setText("\n" + (String)tips[index]);
        ++index;
        if (index == size)
            index = 0;
    }

    public boolean isStartupSelected()
    {
        // Reads the live checkbox state; the caller can still read it after the dialog has been
        // disposed.
        return cbStartup.isSelected();
    }

    public void actionPerformed(ActionEvent event)
    {
        // Both buttons use this listener, so any source other than Next Tip is OK and closes the
        // dialog.
        if (event.getSource() == btNext)
            nextTip();
        else
            dispose();
    }

}
