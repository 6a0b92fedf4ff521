/*
 * Dialog that creates or edits an LDAP add-entry action. It holds a datasource picker, a DN field
 * with a button that inserts objects into it, an attribute table and a flag for skipping empty
 * values. Each constructor stores its inputs, sizes the dialog and calls init, which builds the
 * form, loads an existing action's values and shows the dialog. init instead disposes it early
 * when no LDAP datasource exists and none gets registered. verify requires a selected datasource,
 * and process then writes the form into a new or existing action.
 */
package com.dravilin.rb.gui;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.RBCheckBox;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.layout.TableLayout;
import com.dravilin.rb.gui.pane.RBDataAttributePane;
import com.dravilin.rb.gui.pane.RBDatasourcePane;
import com.dravilin.rb.gui.pane.RBEmbedPane;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.cause.Cause;
import com.dravilin.rbservice.model.component.LdapAttribute;
import com.dravilin.rbservice.model.component.VariableHash;
import com.dravilin.rbservice.model.effect.LDAPAddEntryAction;
import com.dravilin.util.ScreenSizeUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

public class RBLdapAddEntryFrame extends RBActionDialog implements ActionListener
{
    private static final String topMessage = "Add an entry in a LDAP repository";
    private static final String bottomMessage = 
        "Specify a DN and list of attributes to add to the entry";
    private static final String imageID = "action_ldap_add_l.gif";

    private Cause cause;
    private JButton btInsert;
    private RBDatasourcePane dsPane;
    private RBCheckBox cbSkipNulls;
    private TsunamiConn tcon;
    private RBEmbedPane basePane;
    private LinkedList globalHash, localHash;
    private Map<Integer, Datasource> datasources;
    private VariableHash allVariables;
    private RBDataAttributePane<LdapAttribute> attrPane;

    public RBLdapAddEntryFrame(TsunamiConn tcon, Cause cause, LDAPAddEntryAction action,
        LinkedList globalHash, LinkedList localHash, VariableHash allVariables,
        JDialog parent)
    {
        super(parent, action, topMessage, bottomMessage, imageID);

        this.tcon = tcon;
        this.action = action;
        this.cause = cause;
        this.localHash = localHash;
        this.globalHash = globalHash;
        this.allVariables = allVariables;
        
        if (action == null) setTitle("New LDAP Add Entry Action");
        else setTitle("LDAP Add Entry Action Properties - " + action.getName());
        
        ScreenSizeUtil.setComponentSize(this, 610, 600);
        setLocationRelativeTo(parent);
        init();
    }

    public RBLdapAddEntryFrame(TsunamiConn tcon, Cause cause, LDAPAddEntryAction action,
        LinkedList globalHash, LinkedList localHash, VariableHash allVariables,
        JFrame parent)
    {
        super(parent, action, topMessage, bottomMessage, imageID);

        this.tcon = tcon;
        this.action = action;
        this.cause = cause;
        this.localHash = localHash;
        this.globalHash = globalHash;
        this.allVariables = allVariables;

        if (action == null) setTitle("New LDAP Add Entry Action");
        else setTitle("LDAP Add Entry Action Properties - " + action.getName());

        ScreenSizeUtil.setComponentSize(this, 610, 600);
        setLocationRelativeTo(parent);
        init();
    }

    public void init()
    {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));

        JPanel searchPanel = new JPanel();
        searchPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 200));
        // Two columns, a 90 px label column and a filling field column; rows 0 and 2 hold the
        // datasource and DN, with 5 px gaps.
        double size[][] = {{90, TableLayout.FILL}, {25, 5, 25, 5}};
        searchPanel.setLayout(new TableLayout(size));
        searchPanel.setBorder(new TitledBorder("Connection Settings"));

        Datasource oldDS = null;
        // An existing action's datasource is handed to the picker as the prior choice.
        if (!bNew) oldDS = ((LDAPAddEntryAction)action).getDatasource();

        dsPane = new RBDatasourcePane(tcon, "LDAP Datasource", 1,
            oldDS, this, false, true, false, false, false);

        // without a registered LDAP datasource, offer to register one or close the dialog
        if (dsPane.getDatasources().size() == 0)
        {
            // The prompt is owned by the main RB window from the mediator rather than by this
            // dialog.
            int result = RBOptionPane.showOptionDialog(RBMediator.getInstance().getRB(), 
                "There are no LDAP datasources currently registered.<br>" +
                "Would you like to register a new LDAP datasource?",
                "No Registered LDAP", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
                null, new String[] {"Register LDAP", "Cancel"}, null);

            // Any result other than YES_OPTION closes the dialog; returning keeps init from
            // reaching setVisible on a disposed dialog.
            if (result != JOptionPane.YES_OPTION)
            {
                dispose();
                return;
            }
            else if (dsPane.addNewDatasource() == null)
            {
                dispose();
                return;
            }
        }

        JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 2));
        labelPanel.add(new RBLabel("Datasource:"));
        labelPanel.setBorder(BorderFactory.createEmptyBorder(0, 30, 0, 0));
        searchPanel.add(labelPanel, "0,0");
        searchPanel.add(dsPane, "1,0");

        // The embed pane owns the DN text and supplies it as a scroll pane from createField.
        basePane = new RBEmbedPane(this, cause, globalHash, localHash, tcon);
        JScrollPane sp = basePane.createField();
        sp.setPreferredSize(new Dimension(420, 25));

        JPanel inPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        inPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 30));
        inPanel.add(sp);
        btInsert = new JButton(RBResourceManager.getImageResource("function.gif"));
        btInsert.setMargin(new Insets(1, 0, 1, 0));
        // This dialog is the listener, and actionPerformed reacts only to this button.
        btInsert.addActionListener(this);
        inPanel.add(Box.createRigidArea(new Dimension(4, 0)));
        inPanel.add(btInsert);            

        labelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 2));
        labelPanel.setBorder(BorderFactory.createEmptyBorder(0, 30, 0, 0));
        labelPanel.add(new RBLabel("DN:"));
        searchPanel.add(labelPanel, "0,2");
        searchPanel.add(inPanel, "1,2");

        panel.add(searchPanel);
        panel.add(Box.createRigidArea(new Dimension(0, 12)));

        attrPane = new RBDataAttributePane<LdapAttribute>(this, cause, globalHash, 
            localHash, tcon, 2);
        attrPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        panel.add(attrPane);

        JPanel skipPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        cbSkipNulls = new RBCheckBox("Skip attributes with zero-length values");
        skipPanel.add(cbSkipNulls);
        panel.add(skipPanel);

        // Editing loads DN, attributes and the skip flag from the action; a new action starts with
        // an empty DN.
        if (!bNew)
        {
            LDAPAddEntryAction castAction = (LDAPAddEntryAction)action;

            basePane.loadPane(castAction.getCurrentDN());
            attrPane.loadAttributes(castAction.getAttributes());
            cbSkipNulls.setSelected(castAction.isSkipNulls());
        }
        else
            basePane.setText("");

        getContentPane().add(panel, BorderLayout.CENTER);
        // Shown at the end of init, so each constructor returns only after this call.
        setVisible(true);
    }

    public void actionPerformed(ActionEvent event)
    {
        if (event.getSource() == btInsert)
            basePane.insertObject();
    }

    private Datasource getDatasource()
    {
        // May be null when nothing is selected, which verify rejects.
        return dsPane.getSelectedDS();
    }

    protected void process(String name)
    {
        // A new action gets a fresh LDAPAddEntryAction; an existing one has each field overwritten
        // in place.
        if (bNew)
            action = new LDAPAddEntryAction(name, getDatasource(), basePane.getDynamicString(),
                attrPane.getAttributes(), cbSkipNulls.isSelected());
        else
        {
            LDAPAddEntryAction castAction = (LDAPAddEntryAction)action;

            castAction.setDatasource(getDatasource());
            // The DN is taken as the embed pane's dynamic string, so inserted objects are kept
            // along with literal text.
            castAction.setCurrentDN(basePane.getDynamicString());
            castAction.setAttributes(attrPane.getAttributes());
            castAction.setSkipNulls(cbSkipNulls.isSelected());
        }
    }

    protected boolean verify()
    {
        // Only the datasource is checked here.
        if (getDatasource() == null)
        {
            RBOptionPane.showMessageDialog(this,
                "No valid ldap datasource has been selected", "Invalid Datasource",
                JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }

    protected String getDefaultName()
    {
        // Fixed name offered for new actions.
        return "Add LDAP entry";
    }

}
