/*
 * Builds and edits a WebDAV "list items" action in a dialog. The dialog collects a datasource, a
 * URL and a content type from a connect pane, a subfolder flag, a search-filter text and a
 * result-set variable. When the connect pane fires an event, the property combo is reloaded from
 * the chosen content type. Paste inserts the selected property, as a quoted, namespace-qualified
 * name, into the filter at the caret. On save, process either builds a new DAVListAction or
 * updates the existing one in place, after verify has checked the connect pane and the result-set
 * variable.
 */
package com.dravilin.rb.gui;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.RBCheckBox;
import com.dravilin.rb.gui.control.RBComboBox;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.pane.RBDAVConnectPane;
import com.dravilin.rb.gui.pane.RBEmbedPane;
import com.dravilin.rb.gui.pane.RBVariablePaneNew;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.cause.Cause;
import com.dravilin.rbservice.model.component.DynamicString;
import com.dravilin.rbservice.model.component.ResultSetVariable;
import com.dravilin.rbservice.model.component.ResultVariable;
import com.dravilin.rbservice.model.component.VariableHash;
import com.dravilin.rbservice.model.dav.DAVContent;
import com.dravilin.rbservice.model.dav.DAVOtherContent;
import com.dravilin.rbservice.model.effect.DAVListAction;
import com.dravilin.util.ScreenSizeUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.Document;

public class RBDAVListFrame extends RBActionDialog implements ActionListener {

    private static final String topMessage = "Returns a list of item URLs for the registered datasource user ";
    private static final String bottomMessage = "Specify the URL of the desired items. Use the search filter to control the search";
    private static final String imageID = "action_webdav_search_l.gif";

    private Cause cause;
    private JButton btInsertObject;
    private JButton btPaste;
    private TsunamiConn tcon;

    private RBDAVConnectPane connectPane;
    private RBEmbedPane constPane;
    private RBComboBox cbProps;
    private RBCheckBox recurse;

    private RBVariablePaneNew setPane;

    private LinkedList globalHash;
    private LinkedList localHash;
    private Map<Integer,Datasource> datasources;
    private VariableHash allVariables;

    /**
     * Matches the JFrame-parent constructor except for the parent type. Both set all fields before
     * init(), because init reads tcon, cause, the hashes and action and then makes the dialog
     * visible.
     */
    public RBDAVListFrame(TsunamiConn tcon, Cause cause,
            DAVListAction action,
            LinkedList globalHash,
            LinkedList localHash,
            VariableHash allVariables,
            JDialog parent) {
        super(parent, action,
                topMessage,
                bottomMessage,
                imageID);
        this.tcon = tcon;
        this.action = action;
        this.cause = cause;
        this.localHash = localHash;
        this.globalHash = globalHash;
        this.allVariables = allVariables;
        if (action == null) {
            setTitle("New List Items Action");
        } else {
            setTitle("List Items Action Properties - "
                    + action.getName());
        }
        ScreenSizeUtil.setComponentSize(this, 610, 570);
        setLocationRelativeTo(parent);
        init();
    }

    public RBDAVListFrame(TsunamiConn tcon, Cause cause,
            DAVListAction action,
            LinkedList globalHash,
            LinkedList localHash,
            VariableHash allVariables,
            JFrame parent) {
        super(parent, action,
                topMessage,
                bottomMessage,
                imageID);
        this.tcon = tcon;
        this.action = action;
        this.cause = cause;
        this.localHash = localHash;
        this.globalHash = globalHash;
        this.allVariables = allVariables;
        if (action == null) {
            setTitle("New List Items Action");
        } else {
            setTitle("List Items Action Properties - "
                    + action.getName());
        }
        ScreenSizeUtil.setComponentSize(this, 610, 570);
        setLocationRelativeTo(parent);
        init();
    }

    public void init() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(BorderFactory.createEmptyBorder(15, 10, 0, 10));
        // bNew is inherited from RBActionDialog and chooses below between loading the existing
        // action and filling new-action defaults.
        connectPane = new RBDAVConnectPane(this, bNew, tcon, cause, globalHash, localHash);

        // With no datasources the dialog is disposed before any other control is created, so it is
        // never shown and the remaining fields stay null.
        if (connectPane.getDatasourcePane().getDatasources().size() == 0) {
            dispose();
            return;
        }
        // Any event from connectPane is routed to actionPerformed, which treats it as a
        // content-type change and rebuilds the property combo.
        connectPane.addActionListener(this);
        panel.add(connectPane);
        panel.add(Box.createRigidArea(new Dimension(0, 5)));
        JPanel checkPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        recurse = new RBCheckBox("Search subfolders");
        checkPanel.add(recurse);
        panel.add(checkPanel);
        panel.add(Box.createRigidArea(new Dimension(0, 12)));
        constPane = new RBEmbedPane(this, cause, globalHash, localHash, tcon);
        JScrollPane spConst = new JScrollPane(constPane);
        JPanel customPanel = new JPanel(new BorderLayout());
        customPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
        customPanel.add(spConst, BorderLayout.CENTER);
        customPanel.add(new JLabel("Search Filter"), BorderLayout.NORTH);

        JPanel constBtPanel = new JPanel();

        JPanel propPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 4, 0));
        cbProps = new RBComboBox();
        cbProps.setEditable(false);
        cbProps.setPreferredSize(new Dimension(210, 23));
        btPaste = new JButton("Paste");
        btPaste.addActionListener(this);
        btPaste.setMargin(new Insets(1, 0, 1, 0));
        propPanel.add(cbProps);
        propPanel.add(btPaste);

        constBtPanel.add(propPanel);
        constBtPanel.add(Box.createRigidArea(new Dimension(10, 0)));

        btInsertObject = new JButton("Insert Object...", RBResourceManager.getImageResource("function.gif"));
        btInsertObject.setToolTipText("Embed Cause Field Or Tsunami Function");
        btInsertObject.setMargin(new Insets(1, 0, 1, 0));
        // Delegates to the filter pane, which embeds a cause field or function at its own caret.
        btInsertObject.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                constPane.insertObject();
            }
        });
        constBtPanel.add(btInsertObject);
        customPanel.add(constBtPanel, BorderLayout.SOUTH);
        panel.add(customPanel);
        panel.add(Box.createRigidArea(new Dimension(0, 12)));


        // result set
        setPane = new RBVariablePaneNew(this, globalHash, localHash, allVariables, 1, true,
                "webDAVListing", "Items Result Set");
        JPanel tfPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
        RBLabel setLabel = new RBLabel("Result Set: ");
        tfPanel.add(setLabel);
        tfPanel.add(setPane);
        panel.add(tfPanel);

        if (!bNew) {
            DAVListAction castAction = (DAVListAction) action;
            connectPane.setDatasource(castAction.getDatasource());
            connectPane.setAbsolute(castAction.isAbsolute());
            connectPane.setURL(castAction.getURL());
            connectPane.setContentType(castAction.getContentType());
            // The property list is loaded before its size is checked, so Paste is enabled only
            // when the saved content type actually supplies properties.
            loadPropList(castAction.getContentType());
            cbProps.setEnabled(cbProps.getItemCount() > 0);
            btPaste.setEnabled(cbProps.getItemCount() > 0);

            setPane.setVariable(castAction.getResultSet());
            constPane.loadPane(castAction.getConstraints());
            recurse.setSelected(castAction.isRecurse());
        } else {
            cbProps.setEnabled(false);
            btPaste.setEnabled(false);
            // A new action starts with a filter that excludes hidden items and folders; the user
            // can edit it.
            constPane.setText("\"DAV:ishidden\" = false AND \"DAV:isfolder\" = false");
        }

        getContentPane().add(panel, BorderLayout.CENTER);
        setVisible(true);
    }

    /**
     * Clears the combo and refills it with the sorted keys of the content type's property map, for
     * example keys "b","a" become "a","b". It leaves the combo empty for a null type and for a
     * DAVOtherContent whose own content class is also a DAVOtherContent, the same case in which
     * actionPerformed disables the combo.
     */
    private void loadPropList(DAVContent dav) {
        cbProps.removeAllItems();
        if (dav != null) {
            if ((dav instanceof DAVOtherContent)
                    && ((((DAVOtherContent) dav).getContentClass() instanceof DAVOtherContent))) {
                return;
            }
        } else {
            return;
        }
        LinkedList allProps =
                new LinkedList((dav).getAllContent().keySet());
        Collections.sort(allProps);
        Iterator i = allProps.iterator();
        while (i.hasNext()) {
            String name = (String) i.next();
            String val = (String) (dav).getAllContent().get(name);
            cbProps.addItem(name);
        }
    }

    /**
     * The content type is read once up front, because both branches use the connect pane's current
     * selection.
     */
    public void actionPerformed(ActionEvent event) {
        DAVContent dav = connectPane.getContentType();
        if (event.getSource() == btPaste) {
            String key = (String) cbProps.getSelectedItem();
            String val = (String) (dav).getAllContent().get(key);
            // The stored value starts with a two-character prefix that is looked up in the prefix
            // map. For example, value "xyname" with "xy" mapped to "ns:" inserts "\"ns:name\"".
            String ns = val.substring(0, 2);
            String fullNs = (String) (dav).getPrefixMap().get(ns);
            String text = "\"" + fullNs + val.substring(2) + "\"";
            Document doc = constPane.getDocument();
            try {
                // Insertion is at the filter's caret; any exception is swallowed, leaving the
                // filter text unchanged.
                doc.insertString(constPane.getCaretPosition(), text, null);
            } catch (Exception e) {
            }

        } else if (event.getSource() == connectPane) {
            if (dav != null) {
                if ((dav instanceof DAVOtherContent)
                        && ((((DAVOtherContent) dav).getContentClass() instanceof DAVOtherContent))) {
                    cbProps.setEnabled(false);
                    btPaste.setEnabled(false);
                } else {
                    cbProps.setEnabled(true);
                    btPaste.setEnabled(true);
                }
            } else {
                cbProps.setEnabled(false);
                btPaste.setEnabled(false);
            }
            loadPropList(dav);
        }
    }

    /**
     * Creates a datasource through the mediator and records it in the datasources map by id; a
     * null from the mediator is passed straight back.
     */
    private Datasource newDatasourceAction() {
        Datasource ds = RBMediator.getInstance().newDatasource(tcon, 3);
        if (ds == null) {
            return null;
        }
        datasources.put(ds.getId(), ds);
        return ds;
    }

    @Override
    protected void process(String name) {
        Datasource ds = connectPane.getDatasource();
        DynamicString url = connectPane.getURL();
        boolean bAbsolute = connectPane.isAbsolute();
        DAVContent contentType = connectPane.getContentType();
        boolean bRecurse = recurse.isSelected();
        // The result set's columns are rebuilt on every save: cleared, reserved results re-added
        // when the variable is assigned, then the single href column. Repeated saves therefore
        // never accumulate duplicate columns.
        ResultSetVariable resultSet = (ResultSetVariable) setPane.getVariable(false);
        resultSet.getResults().clear();
        if (resultSet.isAssigned()) {
            resultSet.addReservedResults();
        }
        resultSet.addResult(new ResultVariable("href", "ItemsURL"));

        // A new action is constructed and stored in the inherited action field. An existing one is
        // mutated through setters, so anything already holding that object sees the changes.
        if (bNew) {
            action = new DAVListAction(name,
                    ds,
                    url,
                    bAbsolute,
                    constPane.getDynamicString(),
                    contentType,
                    bRecurse,
                    resultSet);
        } else {
            DAVListAction castAction = (DAVListAction) action;
            castAction.setDatasource(ds);
            castAction.setURL(url);
            castAction.setAbsolute(bAbsolute);
            castAction.setConstraints(constPane.getDynamicString());
            castAction.setContentType(contentType);
            castAction.setRecurse(bRecurse);
            castAction.setResultSet(resultSet);
        }
    }

    @Override
    protected boolean verify() {
        if (!connectPane.verify()) {
            return false;
        }
        // Unlike process, which reads the variable with false, this check passes true; a null
        // result rejects the dialog.
        if (setPane.getVariable(true) == null) {
            return false;
        }
        return true;
    }

    @Override
    protected String getDefaultName() {
        return "List WebDAV items";
    }
}
