/*
 * A Swing dialog that creates or edits an LDAPModifyDNAction, which moves or copies an LDAP entry.
 * Both constructors store the connection, cause and variable lists, pick a title and size, then
 * call init, which builds the form, loads the action's values and shows the dialog. If no LDAP
 * datasource is registered, init first offers to register one and disposes the dialog when that
 * fails. The inherited flow then uses verify to reject a missing datasource and process to write
 * the form back into a new or existing action.
 */
package com.dravilin.rb.gui;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.RBCheckBox;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.layout.TableLayout;
import com.dravilin.rb.gui.pane.RBDatasourcePane;
import com.dravilin.rb.gui.pane.RBEmbedPane;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.cause.Cause;
import com.dravilin.rbservice.model.component.VariableHash;
import com.dravilin.rbservice.model.effect.LDAPModifyDNAction;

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

public class RBLdapMoveEntryFrame extends RBActionDialog implements ActionListener {
    private static final String topMessage = "Move/Copy an entry in a LDAP repository";
    private static final String bottomMessage = "Specify the source and destination DN of the entry";
    private static final String imageID = "action_ldap_move_l.gif";

    /**
     * Passed with globalHash and localHash to both RBEmbedPane fields so the DN fields can insert
     * the same variables.
     */
    private Cause cause;
    private JButton btInsert, btDestInsert;
    private RBDatasourcePane dsPane;
    private TsunamiConn tcon;
    private RBEmbedPane sourcePane, destPane;
    private RBCheckBox cbMove;
    private LinkedList globalHash;
    private LinkedList localHash;
    /**
     * Keyed by datasource id; newDatasourceAction adds each datasource it registers here.
     */
    private Map<Integer, Datasource> datasources;
    private VariableHash allVariables;

    //Constructor with a dialog parent
    public RBLdapMoveEntryFrame(TsunamiConn tcon, Cause cause, LDAPModifyDNAction action, LinkedList globalHash, LinkedList localHash, VariableHash allVariables, JDialog parent) {
        super(parent, action, topMessage, bottomMessage, imageID);
        this.tcon = tcon;
        // The action is handed to the superclass and also stored here before init reads it through
        // bNew and the casts below.
        this.action = action;
        this.cause = cause;
        this.localHash = localHash;
        this.globalHash = globalHash;
        this.allVariables = allVariables;

        // A null action means a new action; otherwise the title includes the existing action's
        // name.
        if (action == null)
            setTitle("New LDAP Move Entry Action");
        else
            setTitle("LDAP Move Entry Action Properties - " + action.getName());

        setSize(610, 400);
        // Placed after setSize so centering over the parent uses the final 610x400 size.
        setLocationRelativeTo(parent);
        init();
    }

    //Constructor with a frame parent
    public RBLdapMoveEntryFrame(TsunamiConn tcon, Cause cause, LDAPModifyDNAction action, LinkedList globalHash, LinkedList localHash, VariableHash allVariables, JFrame parent) {
        super(parent, action, topMessage, bottomMessage, imageID);
        this.tcon = tcon;
        this.action = action;
        this.cause = cause;
        this.localHash = localHash;
        this.globalHash = globalHash;
        this.allVariables = allVariables;

        if (action == null)
            setTitle("New LDAP Move Entry Action");
        else
            setTitle("LDAP Move Entry Action Properties - " + action.getName());

        setSize(610, 400);
        setLocationRelativeTo(parent);
        init();
    }

    public void init() {
        //main panel
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(BorderFactory.createEmptyBorder(15, 10, 0, 10));

        //Connection settings
        JPanel searchPanel = new JPanel();
        // Caps the height at 160 so the vertical BoxLayout of the main panel does not stretch the
        // settings box over the whole dialog.
        searchPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 160));

        // Column 0 is a 90-pixel label column and column 1 takes the rest; rows alternate 25-pixel
        // content rows (1, 3, 5, 7) with 5-pixel gaps after a 10-pixel top gap, matching the
        // constraints used below.
        double size[][] = {{90, TableLayout.FILL},//Columns
                {10, 25, 5, 25, 5, 25, 5, 25, 5}};//Rows

        searchPanel.setLayout(new TableLayout(size));
        searchPanel.setBorder(new TitledBorder("Connection Settings"));

        // Only an existing action supplies a datasource to preselect; a new one passes null.
        Datasource oldDS = null;
        if (!bNew)
            oldDS = ((LDAPModifyDNAction) action).getDatasource();

        //1 = LDAP datasource type
        dsPane = new RBDatasourcePane(tcon, "LDAP Datasource", 1, oldDS, this, false, true, false, false, false);

        // With no LDAP datasource the form is useless, so any answer other than YES_OPTION, or a
        // registration that returns null, disposes the dialog and returns before any content is
        // added or setVisible is reached.
        if (dsPane.getDatasources().size() == 0) {
            //No datasource registered, do it now
            int result = RBOptionPane.showOptionDialog(RBMediator.getInstance().getRB(),
                    "There are no LDAP datasources currently registered.<br>Would you like to register a new LDAP datasource?",
                    "No Registered LDAP",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE,
                    null,
                    new String[]{"Register LDAP", "Cancel"},
                    null);

            if (result != JOptionPane.YES_OPTION) {
                dispose();
                return;
            } else if (dsPane.addNewDatasource() == null) {
                dispose();
                return;
            }
        }

        //Datasources
        JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 2));
        labelPanel.add(new RBLabel("Datasource:"));
        labelPanel.setBorder(BorderFactory.createEmptyBorder(0, 30, 0, 0));

        searchPanel.add(labelPanel, "0,1");
        searchPanel.add(dsPane, "1,1");

        //source
        sourcePane = new RBEmbedPane(this, cause, globalHash, localHash, tcon);
        // createField returns the scrollable text field; its preferred size keeps it one 25-pixel
        // row high to fit its table row.
        JScrollPane sp = sourcePane.createField();
        sp.setPreferredSize(new Dimension(420, 25));

        JPanel inPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        inPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 30));
        inPanel.add(sp);

        btInsert = new JButton(RBResourceManager.getImageResource("function.gif"));
        btInsert.setMargin(new Insets(1, 0, 1, 0));
        // Both insert buttons share this dialog as listener; actionPerformed tells them apart by
        // event source.
        btInsert.addActionListener(this);

        inPanel.add(Box.createRigidArea(new Dimension(4, 0)));
        inPanel.add(btInsert);

        labelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 2));
        labelPanel.setBorder(BorderFactory.createEmptyBorder(0, 30, 0, 0));
        labelPanel.add(new RBLabel("Source DN:"));

        searchPanel.add(labelPanel, "0,3");
        searchPanel.add(inPanel, "1,3");

        //dest
        destPane = new RBEmbedPane(this, cause, globalHash, localHash, tcon);
        sp = destPane.createField();
        sp.setPreferredSize(new Dimension(420, 25));

        inPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        inPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 30));
        inPanel.add(sp);

        btDestInsert = new JButton(RBResourceManager.getImageResource("function.gif"));
        btDestInsert.setMargin(new Insets(1, 0, 1, 0));
        btDestInsert.addActionListener(this);

        inPanel.add(Box.createRigidArea(new Dimension(4, 0)));
        inPanel.add(btDestInsert);

        labelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 2));
        labelPanel.setBorder(BorderFactory.createEmptyBorder(0, 30, 0, 0));
        labelPanel.add(new RBLabel("Dest DN:"));

        searchPanel.add(labelPanel, "0,5");
        searchPanel.add(inPanel, "1,5");

        //move ?
        JPanel cbPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        cbPanel.setBorder(BorderFactory.createEmptyBorder(0, 30, 0, 0));
        cbMove = new RBCheckBox("Remove original entry after copy");
        cbPanel.add(cbMove);
        // Spans columns 0 to 1 on row 7 so the checkbox is not squeezed into the label column.
        searchPanel.add(cbPanel, "0,7,1,7");

        panel.add(searchPanel);
        panel.add(Box.createRigidArea(new Dimension(0, 12)));

        // An existing action fills the fields from currentDN, newRDN and deleteOldRDN; a new one
        // starts with empty fields and the checkbox ticked, so a new action moves rather than
        // copies by default.
        if (!bNew) {
            LDAPModifyDNAction castAction = (LDAPModifyDNAction) action;
            sourcePane.loadPane(castAction.getCurrentDN());
            destPane.loadPane(castAction.getNewRDN());

            cbMove.setSelected(castAction.isDeleteOldRDN());
        } else {
            sourcePane.setText("");
            destPane.setText("");

            cbMove.setSelected(true);
        }

        getContentPane().add(panel, BorderLayout.CENTER);
        // Shown only after the content is in place; the early returns above skip this.
        setVisible(true);
    }

    public void actionPerformed(ActionEvent event) {
        // Each button opens insertion only in its own field, so source and destination edits stay
        // separate.
        if (event.getSource() == btInsert)
            sourcePane.insertObject();
        else if (event.getSource() == btDestInsert)
            destPane.insertObject();
    }

    /**
     * Registers a new type-1 datasource through the mediator; null is returned when none is
     * created, and otherwise it is cached by id before being returned.
     */
    private Datasource newDatasourceAction() {
        Datasource ds = RBMediator.getInstance().newDatasource(tcon, 1);
        if (ds == null) return null;

        datasources.put(ds.getId(), ds);
        return ds;
    }

    private Datasource getDatasource() {
        // Returns whatever the datasource pane has selected, which may be null; verify and process
        // both read it here.
        return dsPane.getSelectedDS();
    }

    @Override
    protected void process(String name) {
        // The checkbox state becomes deleteOldRDN: ticked removes the original entry, unticked
        // keeps it as a copy.
        boolean bMove = cbMove.isSelected();

        // The name is used only when creating a new action; an existing action is updated in place
        // and keeps its name.
        if (bNew)
            action = new LDAPModifyDNAction(name, getDatasource(), sourcePane.getDynamicString(), destPane.getDynamicString(), bMove);
        else {
            LDAPModifyDNAction castAction = (LDAPModifyDNAction) action;
            castAction.setDatasource(getDatasource());
            castAction.setCurrentDN(sourcePane.getDynamicString());
            castAction.setNewRDN(destPane.getDynamicString());
            castAction.setDeleteOldRDN(bMove);
        }
    }

    @Override
    protected boolean verify() {
        // A null selection fails validation and shows an error, so process is not given an action
        // without a datasource.
        if (getDatasource() == null) {
            RBOptionPane.showMessageDialog(this, "No valid ldap datasource has been selected", "Invalid Datasource", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }

    @Override
    protected String getDefaultName() {
        // Used as the action name when the user does not supply one.
        return "Move LDAP entry";
    }
}
