/*
 * Dialog for creating or editing an LDAP search action, where the user picks a registered LDAP
 * datasource, a search DN, a filter, a scope and the attributes to return into a result-set
 * variable. Each constructor ends in init, which loads the LDAP datasources before it builds any
 * widgets. When there are none, init offers to register one, and declining closes the dialog. When
 * the inherited bNew flag is clear, the widgets are filled from the existing action. verify checks
 * the user's input, and process writes the widget state into a new or the existing
 * LDAPQueryAction.
 */
package com.dravilin.rb.gui;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.RBCheckBox;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.control.RBRadioButton;
import com.dravilin.rb.gui.layout.TableLayout;
import com.dravilin.rb.gui.pane.RBDataAttributePane;
import com.dravilin.rb.gui.pane.RBEmbedPane;
import com.dravilin.rb.gui.pane.RBVariablePaneNew;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.cause.Cause;
import com.dravilin.rbservice.model.component.DynamicString;
import com.dravilin.rbservice.model.component.ResultSetVariable;
import com.dravilin.rbservice.model.component.ResultVariable;
import com.dravilin.rbservice.model.component.Variable;
import com.dravilin.rbservice.model.component.VariableHash;
import com.dravilin.rbservice.model.effect.LDAPQueryAction;
import com.dravilin.util.ScreenSizeUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;

public class RBLdapQueryFrame extends RBActionDialog implements ActionListener {
    private static final String topMessage = "Search for attributes in a LDAP repository";
    private static final String bottomMessage = "Specify a DN and list of attributes to return";
    private static final String imageID = "action_ldap_search_l.gif";

    private Cause cause;
    private JButton btInsert, btDNInsert, btNew;
    private JComboBox cbDatabase;
    private TsunamiConn tcon;
    private boolean deletingRow;
    private JScrollPane scrollPane;
    private RBRadioButton rbSubtree, rbOne, rbBase;
    private JTable table;
    private RBVariablePaneNew setPane;
    private RBEmbedPane textPane;
    private RBEmbedPane tfBase;
    private int lastIndex;
    private LinkedList globalHash, localHash;
    private RBCheckBox cbMultipleRows;
    private RBLabel setLabel;
    private Map<Integer, Datasource> datasources;
    private RBDataAttributePane attrPane;
    private VariableHash allVariables;
    private Variable oldResult;
    private int oldResultIndex;

    /**
     * Takes a dialog as parent; the other constructor is the same except that it takes a frame.
     * init runs last, so every field it reads is assigned first.
     */
    public RBLdapQueryFrame(TsunamiConn tcon, Cause cause, LDAPQueryAction action, LinkedList globalHash,
            LinkedList localHash, VariableHash allVariables, JDialog parent) {
        super(parent, action, topMessage, bottomMessage, imageID);
        this.tcon = tcon;
        this.cause = cause;
        this.localHash = localHash;
        this.globalHash = globalHash;
        this.allVariables = allVariables;
        if (action == null)
            setTitle("New LDAP Search Action");
        else
            setTitle("LDAP Search Action Properties - " + action.getName());
        ScreenSizeUtil.setComponentSize(this, 630, 625);
        setLocationRelativeTo(parent);
        init();
    }

    public RBLdapQueryFrame(TsunamiConn tcon, Cause cause, LDAPQueryAction action, LinkedList globalHash,
            LinkedList localHash, VariableHash allVariables, JFrame parent) {
        super(parent, action, topMessage, bottomMessage, imageID);
        this.tcon = tcon;
        this.cause = cause;
        this.localHash = localHash;
        this.globalHash = globalHash;
        this.allVariables = allVariables;
        if (action == null)
            setTitle("New LDAP Search Action");
        else
            setTitle("LDAP Search Action Properties - " + action.getName());
        ScreenSizeUtil.setComponentSize(this, 630, 625);
        setLocationRelativeTo(parent);
        init();
    }
    
    /**
     * Builds and shows the whole dialog, but first makes sure at least one LDAP datasource exists.
     * Every failure path disposes the dialog and returns before any widget is created.
     */
    private void init() {
        try {
            // 1 = LDAP datasource type
            datasources = tcon.getDatasources(1);
            // An empty map means nothing could be selected. The user may register a datasource
            // here; a decline or a cancelled registration closes the dialog.
            if (datasources.size() == 0) {
                int result = RBOptionPane.showOptionDialog(RBMediator.getInstance().getRB(),
                    "There are no LDAP datasources currently registered.<br>Would you like to register a new LDAP datasource?",
                    "No Registered LDAP", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null,
                    new String[] {"Register LDAP", "Cancel"}, null);
                
                if (result != JOptionPane.YES_OPTION) {
                    dispose();
                    return;
                } else {
                    if (newDatasourceAction() == null) {
                        dispose();
                        return;
                    }
                }
            }
        } catch (AuthorizationException e) {
            RBException.handleAuthorizationException(e);
            dispose();
            return;
        } catch (ExpiredSessionException e) {
            // When the session handler returns true, init starts again from the datasource lookup;
            // otherwise the dialog is closed.
            if (RBException.handleExpiredSessionException(e, tcon))
                init();
            else
                dispose();
            return;
        } catch (UnexpectedException e) {
            RBException.handleGlobalError(e);
            dispose();
            return;
        }
        
        Datasource oldDsn = null;
        
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));

        JPanel searchPanel = new JPanel();
        searchPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 200));
        // Two columns (a 90-pixel label column and a filling field column) and seven rows: four
        // 25-pixel rows split by 5-pixel gaps. The components go into rows 0, 2, 4 and 6.
        final double[][] size = {{90, TableLayout.FILL}, {25, 5, 25, 5, 25, 5, 25}};
        searchPanel.setLayout(new TableLayout(size));
        searchPanel.setBorder(new TitledBorder("Search Settings"));
        
        cbDatabase = new JComboBox<>();
        cbDatabase.setEditable(false);
        cbDatabase.setRenderer(new RBListCellRenderer());
        cbDatabase.addActionListener(this);
        cbDatabase.setPreferredSize(new Dimension(180, 25));
        cbDatabase.setMinimumSize(new Dimension(180, 25));
        
        // Only a new action gets the placeholder at index 0, which verify rejects. For example,
        // with two datasources a new action's combo holds three items, and index 0 is refused.
        if (bNew) {
            cbDatabase.addItem("<select target ldap>");
            cbDatabase.setSelectedIndex(0);
        } else {
            oldDsn = ((LDAPQueryAction)action).getDatasource();
        }
        
        for (Datasource dsn : datasources.values()) {
            RBLabel dbLabel = new RBLabel(dsn.getName(), RBResourceManager.getImageResource("datasource_ldap_plain.gif"), dsn);
            cbDatabase.addItem(dbLabel);
            // An existing action's datasource is matched by id, not by identity, because the
            // action and the map hold separate objects. If no id matches, the combo keeps its
            // default selection of the first item added.
            if (!bNew && oldDsn.getId() == dsn.getId())
                cbDatabase.setSelectedItem(dbLabel);
        }

        JPanel dsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        dsPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 30));
        dsPanel.add(cbDatabase);
        dsPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        btNew = new JButton(RBResourceManager.getImageResource("datasource_ldap_new.gif"));
        btNew.addActionListener(this);
        btNew.setToolTipText("Register new LDAP Datasource");
        btNew.setMargin(new Insets(1, 1, 1, 1));
        dsPanel.add(btNew);

        JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 2));
        labelPanel.add(new RBLabel("Datasource:"));
        labelPanel.setBorder(BorderFactory.createEmptyBorder(0, 30, 0, 0));
        searchPanel.add(labelPanel, "0,0");
        searchPanel.add(dsPanel, "1,0");

        // Holds the search DN. Its insert button and the filter's insert button each call
        // insertObject on their own pane.
        tfBase = new RBEmbedPane(this, cause, globalHash, localHash, tcon);
        JScrollPane sp = tfBase.createField();
        sp.setPreferredSize(new Dimension(438, 25));
        JPanel holderPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        holderPanel.add(sp);
        btDNInsert = new JButton(RBResourceManager.getImageResource("function.gif"));
        btDNInsert.setToolTipText("Insert Dynamic Data");
        btDNInsert.setMargin(new Insets(1, 0, 1, 0));
        btDNInsert.addActionListener(this);
        holderPanel.add(Box.createRigidArea(new Dimension(4, 0)));
        holderPanel.add(btDNInsert);
        holderPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 30));
        labelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 2));
        labelPanel.setBorder(BorderFactory.createEmptyBorder(0, 30, 0, 0));
        labelPanel.add(new RBLabel("Search DN:"));
        searchPanel.add(labelPanel, "0,2");
        searchPanel.add(holderPanel, "1,2");

        textPane = new RBEmbedPane(this, cause, globalHash, localHash, tcon);
        sp = textPane.createField();
        sp.setPreferredSize(new Dimension(438, 25));
        holderPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        holderPanel.add(sp);        
        btInsert = new JButton(RBResourceManager.getImageResource("function.gif"));
        btInsert.setToolTipText("Insert Dynamic Data");
        btInsert.setMargin(new Insets(1, 0, 1, 0));
        btInsert.addActionListener(this);
        holderPanel.add(Box.createRigidArea(new Dimension(4, 0)));
        holderPanel.add(btInsert);
        holderPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 30));
        labelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 2));
        labelPanel.setBorder(BorderFactory.createEmptyBorder(0, 30, 0, 0));
        labelPanel.add(new RBLabel("Filter:"));
        searchPanel.add(labelPanel, "0,4");
        searchPanel.add(holderPanel, "1,4");

        rbSubtree = new RBRadioButton("Sub-tree");
        rbOne = new RBRadioButton("One Level");
        rbBase = new RBRadioButton("Base Only");
        ButtonGroup group = new ButtonGroup();
        group.add(rbSubtree);
        group.add(rbOne);
        group.add(rbBase);
        JPanel rbPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        rbPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 30));
        rbPanel.add(rbSubtree);
        rbPanel.add(rbOne);
        rbPanel.add(rbBase);
        labelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 2));
        labelPanel.setBorder(BorderFactory.createEmptyBorder(0, 30, 0, 0));
        labelPanel.add(new RBLabel("Search Scope:"));
        searchPanel.add(labelPanel, "0,6");
        searchPanel.add(rbPanel, "1,6");

        panel.add(searchPanel);

        JPanel subPanel;
        subPanel = new JPanel();
        subPanel = new JPanel(new BorderLayout());
        
        // The attribute table fills the centre of subPanel. The multiple-rows checkbox and the
        // result-set variable pane sit below it in the SOUTH region.
        attrPane = new RBDataAttributePane<>(this, cause, globalHash, localHash, tcon, 1);
        subPanel.add(attrPane);
        
        subPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));

        JPanel addPanel = new JPanel();
        addPanel.setLayout(new BoxLayout(addPanel, BoxLayout.Y_AXIS));
        panel.add(Box.createRigidArea(new Dimension(0, 12)));
        panel.add(subPanel);

        cbMultipleRows = new RBCheckBox("Allow Multiple Result Rows");
        cbMultipleRows.setSelected(true);
        JPanel amrPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        amrPanel.add(cbMultipleRows);

        setPane = new RBVariablePaneNew(this, globalHash, localHash, allVariables, 1, true, "ldapResult","LDAP Result Set");
        JPanel tfPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
        setLabel = new RBLabel("Result Set: ");
        tfPanel.add(setLabel);
        tfPanel.add(setPane);
        
        JPanel checkPanel = new JPanel();
        checkPanel.setLayout(new BoxLayout(checkPanel, BoxLayout.Y_AXIS));
        checkPanel.add(amrPanel);
        checkPanel.add(tfPanel);
        subPanel.add(checkPanel, BorderLayout.SOUTH);

        if (!bNew) {
            LDAPQueryAction castAction = (LDAPQueryAction)action;
            tfBase.loadPane(castAction.getBase());

            // Scope codes match those written by process: 0 selects Sub-tree, 1 selects One Level,
            // and any other value selects Base Only.
            if (castAction.getScope() == 0)
                rbSubtree.setSelected(true);
            else if (castAction.getScope() == 1)
                rbOne.setSelected(true);
            else
                rbBase.setSelected(true);
            
            cbMultipleRows.setSelected(castAction.getResultSet().isAllowMultipleRows());
            oldResult = castAction.getResultSet();
            setPane.setVariable(castAction.getResultSet());
            textPane.loadPane(castAction.getFilter());
            // The stored result set's results are loaded as attribute rows. process clears and
            // rebuilds that collection on each save.
            attrPane.loadAttributes(castAction.getResultSet().getResults().values());
        } else {
            // A new action starts with the standard LDAP presence filter, which matches any entry,
            // and with sub-tree scope.
            textPane.loadPane(new DynamicString("(objectClass=*)"));
            rbSubtree.setSelected(true);
        }
        // Links the attribute table to the result-set variable pane.
        attrPane.linkVariablePane(setPane);
        
        getContentPane().add(panel, BorderLayout.CENTER);
        setVisible(true);
    }

    /**
     * Shared by init's empty-list prompt and the new-datasource button. A registered datasource is
     * also put into the map under its id, so the map stays in step with the combo entries. Returns
     * null when the mediator returns null.
     */
    private Datasource newDatasourceAction() {
        Datasource ds = RBMediator.getInstance().newDatasource(tcon, 1);
        if (ds == null)
            return null;
        datasources.put(ds.getId(), ds);
        return ds;
    }

    /**
     * Casts the selected combo item to RBLabel. For a new action this needs a real datasource to
     * be chosen, not the placeholder string at index 0, which verify rejects.
     */
    private Datasource getDatasource() {
        RBLabel label = (RBLabel) cbDatabase.getSelectedItem();
        Datasource dsn = (Datasource)label.getValue();
        return dsn;
    }

    /**
     * The combo box also reports to this listener, but its events match no branch and are ignored.
     */
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == btInsert)
            textPane.insertObject();
        else if (event.getSource() == btDNInsert) {
            tfBase.insertObject();
        } else if (event.getSource() == btNew) {
            Datasource ds = newDatasourceAction();
            if (ds != null) {
                // The new datasource is added and selected at once, so it becomes the target
                // without another click.
                RBLabel dbLabel = new RBLabel(ds.getName(),
                        RBResourceManager.getImageResource("datasource_ldap_plain.gif"), ds);
                cbDatabase.addItem(dbLabel);
                cbDatabase.setSelectedItem(dbLabel);
            }
        }
    }

    /**
     * Copies the dialog state into the action. A new action is built with the datasource, DN,
     * scope and result set; an existing one gets the same values through setters. Both then get
     * the filter and a rebuilt result list.
     */
    @Override
    protected void process(String name) {
        boolean bAllowMultipleRows = false;
        // scope: 0 = sub-tree, 1 = one level, 2 = base only
        int scope = 0;
        // Turns the radio selection back into the scope code read in init. If neither of the first
        // two buttons is selected, base only (2) is used.
        if (rbSubtree.isSelected())
            scope = 0;
        else if (rbOne.isSelected())
            scope = 1;
        else
            scope = 2;
        
        if (cbMultipleRows.isSelected())
            bAllowMultipleRows = true;
        
        ResultSetVariable resultSet = (ResultSetVariable)setPane.getVariable(false);
        resultSet.setAllowMultipleRows(bAllowMultipleRows);
        // The old results are cleared so that a removed attribute does not linger. The list is
        // then refilled in this order: reserved results if the variable is assigned, a DN result,
        // then each attribute row in table order.
        resultSet.getResults().clear();

        if (bNew) {
            action = new LDAPQueryAction(name, getDatasource(), tfBase.getDynamicString(), scope, resultSet);
        } else {
            LDAPQueryAction castAction = (LDAPQueryAction)action;
            castAction.setDatasource(getDatasource());
            castAction.setBase(tfBase.getDynamicString());
            castAction.setScope(scope);
            castAction.setResultSet(resultSet);
        }
        
        LDAPQueryAction castAction = (LDAPQueryAction)action;
        castAction.setFilter(textPane.getDynamicString());

        if (resultSet.isAssigned())
            resultSet.addReservedResults();
        
        // The DN result is always added, which is why verify refuses the attribute name '_dn' and
        // the alias 'DN'.
        resultSet.addResult(ResultVariable.createDNResult());
        Iterator i = attrPane.getAttributes().iterator();
        while (i.hasNext()) {
            ResultVariable result = (ResultVariable)i.next();
            resultSet.addResult(result);
        }
    }

    /**
     * Returns false at the first problem after showing a message. The checks run in this order:
     * placeholder datasource on a new action, empty filter, a null result-set variable, then each
     * attribute row. A null result variable fails without a message here.
     */
    @Override
    protected boolean verify() {
        ArrayList attributes = attrPane.getAttributes();
       
        if (bNew && cbDatabase.getSelectedIndex() == 0) {
            RBOptionPane.showMessageDialog(this, "No valid ldap datasource has been selected",
                "Invalid Datasource", JOptionPane.ERROR_MESSAGE);
            return false;
        } else if (textPane.getText().length() == 0) {
            RBOptionPane.showMessageDialog(this, "Search Filter does not contain any data",
                "Invalid Search Filter", JOptionPane.ERROR_MESSAGE);
            return false;
        } else if (setPane.getVariable(true) == null) {
            return false;
        }
        
        // Aliases and attribute names are tracked in two separate sets, so each must be unique on
        // its own. For example, rows mail→Email and cn→Email fail on the second row as a duplicate
        // alias, even though the attributes differ.
        HashSet aliasSet = new HashSet();
        HashSet attrSet = new HashSet();
        Iterator i = attributes.iterator();
        while (i.hasNext()) {
            ResultVariable result = (ResultVariable)i.next();
            if (result.getAttribute().equals("_dn")) {
                RBOptionPane.showMessageDialog(this, "The attribute '_dn' is a reserved attribute in LDAP actions.",
                    "Rererved Alias Error", JOptionPane.ERROR_MESSAGE);
                return false;
            } else if (result.getName().equals("DN")) {
                RBOptionPane.showMessageDialog(this, "The alias 'DN' is a reserved alias in LDAP actions.",
                    "Reserved Alias Error", JOptionPane.ERROR_MESSAGE);
                return false;
            } else if (aliasSet.contains(result.getName())) {
                RBOptionPane.showMessageDialog(this, "The alias '" + result.getName() + "' is a duplicate entry.",
                    "Duplicate Alias Error", JOptionPane.ERROR_MESSAGE);
                return false;
            } else if (attrSet.contains(result.getAttribute())) {
                RBOptionPane.showMessageDialog(this, "The attribute '" + result.getAttribute() + "' is a duplicate entry.",
                    "Duplicate Attribute Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            aliasSet.add(result.getName());
            attrSet.add(result.getAttribute());
        }
        return true;
    }
    
    @Override
    protected String getDefaultName() {
        return "Search LDAP directory";
    }
}
