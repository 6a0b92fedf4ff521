/*
 * Dialog that gathers rules for picking key columns across a number of tables. The rules are a
 * column position from 1 to 100, columns with a unique index, columns matching a regular
 * expression and non-nullable columns, joined by "any" or "all". The constructor builds and shows
 * the dialog. Callers then check isChanged and read the getters, which return -1 or null for
 * options left unchecked. OK sets the changed flag only after verify passes, and Cancel just
 * disposes.
 */
package com.dravilin.rb.gui;

import com.dravilin.rb.gui.control.RBCheckBox;
import com.dravilin.rb.gui.control.RBDialog;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.control.RBTextField;
import com.dravilin.rb.gui.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;

public class RBKeyGuessFrame extends RBDialog
{
    private JDialog parent;
    /**
     * Used only in the title text.
     */
    private int tableCount;
    private RBCheckBox cbPosition, cbIndex, cbExp, cbReq;
    private JSpinner spPos;
    private JComboBox coMatch;
    private RBTextField tfExp;
    private JButton btOk, btCancel;
    /**
     * Stays false on Cancel, on closing the window or after a failed verify.
     */
    private boolean bChanged;
    
    public RBKeyGuessFrame(JDialog parent, int tableCount)
    {
        super(parent, "Guess Keys for " + tableCount + " Table(s)", true);
        
        this.parent = parent;
        this.tableCount = tableCount;
        setSize(500, 285);
        setLocationRelativeTo(parent);
        init();
        setVisible(true);
    }
    
    private void init()
    {
        JPanel mainPanel = new JPanel();
        // One filling column and ten rows alternating 25 px content and 10 px gaps; panels go in
        // rows 0, 2, 4, 6 and 8 via "column,row" constraints.
        double[][] size = {
                { TableLayout.FILL },
                { 25, 10, 25, 10, 25, 10, 25, 10, 25, 10} };
        mainPanel.setLayout(new TableLayout(size));
        mainPanel.setBorder(new CompoundBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10),
            new TitledBorder("Set keys matching following criteria:")));
        
        JPanel matchPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
        
        coMatch = new JComboBox();
        coMatch.addItem("Match ANY of the conditions");
        coMatch.addItem("Match ALL of the conditions");
        // Index 1 ("ALL") is the default, so matchAny starts out false.
        coMatch.setSelectedIndex(1);
        matchPanel.add(coMatch);
        mainPanel.add(matchPanel, "0,0");
        
        JPanel posPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
        cbPosition = new RBCheckBox("Select columns in position");
        posPanel.add(cbPosition);
        posPanel.add(Box.createRigidArea(new Dimension(3, 0)));
        // Starts at 1 and steps by 1 within 1 to 100.
        SpinnerNumberModel numModel = new SpinnerNumberModel(1, 1, 100, 1);
        spPos = new JSpinner(numModel);
        spPos.setPreferredSize(new Dimension(50, 25));
        posPanel.add(spPos);
        mainPanel.add(posPanel, "0,2");
        
        JPanel indexPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
        cbIndex = new RBCheckBox("Select columns with a unique index");
        indexPanel.add(cbIndex);
        mainPanel.add(indexPanel, "0,4");
        
        JPanel expPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
        cbExp = new RBCheckBox("Select columns matching the expression");
        expPanel.add(cbExp);
        expPanel.add(Box.createRigidArea(new Dimension(3, 0)));
        tfExp = new RBTextField(10);
        tfExp.setPreferredSize(new Dimension(100, 25));
        expPanel.add(tfExp);
        mainPanel.add(expPanel, "0,6");
        
        JPanel reqPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
        cbReq = new RBCheckBox("Select columns that are not nullable");
        reqPanel.add(cbReq);
        mainPanel.add(reqPanel, "0,8");
        
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        btOk = new JButton("OK");
        btOk.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e)
            {
                if (verify())
                {
                    bChanged = true;
                    dispose();
                }
            }            
        });
        buttonPanel.add(btOk);
        btCancel = new JButton("Cancel");
        btCancel.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e)
            {
                dispose();
            }            
        });
        buttonPanel.add(btCancel);
        
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        // Enter triggers OK, so it also goes through verify.
        getRootPane().setDefaultButton(btOk);
    }
    
    /**
     * Runs the checks in order; the first failure shows an error over the parent and returns
     * false, leaving the dialog open.
     */
    private boolean verify()
    {
        // The any/all choice alone is not a condition; at least one of the four boxes must be
        // ticked.
        if (!cbPosition.isSelected() && !cbIndex.isSelected() && !cbExp.isSelected() && !cbReq.isSelected())
        {
            RBOptionPane.showMessageDialog(parent, 
                "At least one condition needs to be selected.",
                "Insufficient Conditions", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        // The empty check and the compile below both use the trimmed text that
        // getExpression returns later.
        if (cbExp.isSelected() && tfExp.getText().trim().equals(""))
        {
            RBOptionPane.showMessageDialog(parent, 
                "Expression field requires a valid regular expression.",
                "Invalid Expression", JOptionPane.ERROR_MESSAGE);
            return false;            
        }
        else if (cbExp.isSelected())
        {
            // Pattern.compile throws on bad syntax, e.g. "[a-" with an unclosed class, and its
            // message is shown to the user.
            try {
                Pattern.compile(getExpression());
            } catch (Exception e) {
                RBOptionPane.showMessageDialog(parent, 
                    "Invalid regular expression: " + e.getMessage(),
                    "Invalid Expression", JOptionPane.ERROR_MESSAGE);
                return false;            
            }
        }
        
        return true;
    }
    
    public boolean isChanged()
    {
        return bChanged;
    }
    
    public boolean matchAny()
    {
        // Index 0 means ANY; every other index answers false.
        if (coMatch.getSelectedIndex() == 0)
            return true;
        else 
            return false;
    }
    
    public int getColumnPosition()
    {
        // The spinner model was built with Integer values, so the cast holds; -1 for unchecked
        // cannot collide with the 1–100 range.
        if (cbPosition.isSelected())
            return ((Integer)spPos.getValue()).intValue();
        else return -1;
    }
    
    public boolean useIndexedColumns()
    {
        return cbIndex.isSelected();
    }
    
    public String getExpression()
    {
        // Returns trimmed text, e.g. "  id.* " gives "id.*", and null when the box is unchecked.
        if (cbExp.isSelected())
            return tfExp.getText().trim();
        else return null;
    }

    public boolean useRequiredColumns()
    {
        return cbReq.isSelected();
    }
}
