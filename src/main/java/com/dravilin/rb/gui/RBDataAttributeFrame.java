/*
 * A modal dialog that creates or edits one data attribute, with its fields chosen by the integer
 * dataType, and passes the result to the owning RBDataAttributePane. The constructor stores its
 * context, titles itself by whether an attribute was passed in, builds and fills the form in init,
 * and then shows itself. Pressing OK runs process, which validates the input and then builds a new
 * ResultVariable, LdapAttribute or DAVAttribute, or updates the existing one. actionPerformed then
 * calls dap.modifyAttribute and closes, or calls dap.addAttribute and clears the form for another
 * entry. Which controls exist depends on dataType, so later code checks fields for null before
 * using them.
 */
package com.dravilin.rb.gui;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.RBComboBox;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.control.RBTextField;
import com.dravilin.rb.gui.layout.TableLayout;
import com.dravilin.rb.gui.pane.RBDataAttributePane;
import com.dravilin.rb.gui.pane.RBEmbedPane;
import com.dravilin.rbservice.model.cause.Cause;
import com.dravilin.rbservice.model.component.DAVAttribute;
import com.dravilin.rbservice.model.component.DataAttribute;
import com.dravilin.rbservice.model.component.DynamicString;
import com.dravilin.rbservice.model.component.LdapAttribute;
import com.dravilin.rbservice.model.component.ResultVariable;
import com.dravilin.rbservice.model.dav.DAVContent;
import com.dravilin.rbservice.model.dav.DAVOtherContent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
   Dialog for editing a data attribute: field name, alias, property and value.
*/
public class RBDataAttributeFrame extends JDialog implements ActionListener
{
    private JDialog parent;
    private Cause cause;
    /**
     * DAV content description, null when built through the shorter constructor; it supplies the
     * property names, the read-only and multi-value sets, and the prefix map used for tooltips.
     */
    private DAVContent contentType;
    /**
     * Both variable lists are only handed on to the RBEmbedPane value editor.
     */
    private LinkedList globalList;
    private LinkedList localList;
    private TsunamiConn tcon;

    /**
     * Null in new mode until process builds it; in edit mode this same object is changed in place
     * and passed to dap.modifyAttribute.
     */
    private DataAttribute attribute;
    /**
     * Owning pane: its isRefByName flag changes the layout and validation for dataType 0, and it
     * receives every added or modified attribute.
     */
    private RBDataAttributePane dap;

    // 0, 1, 4: result columns (name/alias); 2, 3: LDAP attributes (3 with an action);
    // 5, 6: DAV properties (5 with a property type)
    private int dataType;

    // action buttons
    private JButton btCancel;
    /**
     * Labelled "Add" in new mode and "OK" in edit mode; it is also the root pane's default button,
     * so Enter triggers it.
     */
    private JButton btOk;

    // name
    private RBTextField tfName;

    // alias
    private RBTextField tfAlias;

    // action and property
    private JComboBox cbOp;
    /**
     * Editable, so a property name not in the list can be typed; it exists only for dataType 5 and
     * 6.
     */
    private JComboBox cbProps;
    /**
     * Only created for dataType 5; index 0 (Standard) or 1 (Multi-Value) is stored directly as the
     * attribute's property type.
     */
    private JComboBox cbPropType;

    /**
     * Exists only for dataType 2, 3, 5 and 6; it stays null for the result column types 0, 1 and
     * 4.
     */
    private RBEmbedPane valuePane;
    private RBEmbedPane wherePane;
    private JButton btInsertValue;

    private boolean bNew;
    /**
     * Set true after a successful OK and false after Cancel; callers read it through isChanged
     * once the modal dialog has returned.
     */
    private boolean bChanged;

    /**
     * Passes a null contentType, so any property combo built by this dialog starts empty.
     */
    public RBDataAttributeFrame(JDialog parent,DataAttribute attribute,
                                int dataType,Cause cause,LinkedList globalList,
                                LinkedList localList,TsunamiConn tcon,RBDataAttributePane dap)
    {
        this(parent,attribute,dataType,null,cause,globalList,localList,tcon,dap);
    }

    public RBDataAttributeFrame(JDialog parent,DataAttribute attribute,int dataType,DAVContent contentType,
                                Cause cause,LinkedList globalList,LinkedList localList,TsunamiConn tcon,RBDataAttributePane dap)
    {

        // Modal, so the setVisible(true) call at the end of the constructor blocks the caller
        // until dispose runs.
        super(parent,"",true);

        this.parent = parent;
        this.attribute = attribute;
        this.dataType = dataType;
        this.cause = cause;
        this.contentType = contentType;
        this.globalList = globalList;
        this.localList = localList;
        this.tcon = tcon;
        this.dap = dap;
        setResizable(false);

        // A null attribute selects new mode, which changes the button labels and keeps the dialog
        // open after each Add.
        if(attribute == null)
        {
            bNew = true;
            setTitle("New Attribute");
        }
        else
        {
            bNew = false;
            setTitle("Attribute Properties - " + attribute.getName());
        }

        // The layout must be set before init, which adds the form to CENTER and the buttons to
        // SOUTH.
        getContentPane().setLayout(new BorderLayout());
        init();
        setLocationRelativeTo(parent);
        // This returns only after dispose, so when the constructor returns the caller can already
        // query isChanged and getAttribute.
        setVisible(true);
    }

    private void init()
    {
        // Advanced by 2 after each control so the 5-pixel spacer rows are skipped; control rows
        // are 0, 2 and 4.
        int row = 0;
        JPanel labelPanel;

        JPanel mainPanel = new JPanel();
        int sideMargin = 10;

        // Default label column width, kept for dataType 2, 3 and 6; the branches below widen or
        // narrow it to fit their labels.
        int labelPanelWidth = 41;
        int height = 140;

        // Alias labels need 90 pixels; dataType 0 by order shows only "Alias:" (35), and dataType
        // 5 needs room for "Property:" (53).
        if((dataType == 0 &&
                dap.isRefByName()) ||
                dataType == 1 ||
                dataType == 4)
        {

            labelPanelWidth = 90;
        }
        else if(dataType == 0 &&
                !dap.isRefByName())
        {
            labelPanelWidth = 35;
        }
        else if(dataType == 5)
            labelPanelWidth = 53;

        // Types 3 and 5 show three control rows (an extra Action or Type row), so they need the
        // taller dialog.
        if(dataType == 3 || dataType == 5)
            height = 170;

        // Width is the fixed control area plus both margins plus the label column; for dataType 5
        // that is 296 + 20 + 53 = 369 by 170.
        setSize(296 + 2 * sideMargin + labelPanelWidth,height);
        // Three columns (label, 8-pixel gap, filling control) and five rows: three 25-pixel
        // control rows separated by 5-pixel spacers.
        double[][] size =
        {
            // columns
            {labelPanelWidth,8,TableLayout.FILL},
            // rows
            {25,5,25,5,25}
        };
        mainPanel.setLayout(new TableLayout(size));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10,sideMargin,10,sideMargin));

        // top options
        // ------------
        if(dataType == 3)
        {
            // The item order Add, Replace, Delete maps to LDAP op codes 1, 2 and 3 in both the
            // populate step and process.
            JPanel opPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
            opPanel.setBorder(BorderFactory.createEmptyBorder(0,2,0,0));
            cbOp = new RBComboBox();
            cbOp.setPreferredSize(new Dimension(278,23));
            cbOp.addItem("Add");
            cbOp.addItem("Replace");
            cbOp.addItem("Delete");
            cbOp.setEditable(false);
            opPanel.add(cbOp);

            labelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT,0,0));
            labelPanel.add(new RBLabel("Action:"));

            mainPanel.add(labelPanel,"0," + row);
            mainPanel.add(opPanel,"2," + row);
            row+=2;
        }

        // field name
        if(dataType != 5 && dataType != 6)
        {
            // Created for every non-DAV type, even for dataType 0 by order where it is never
            // placed on the form, so later reads get its text instead of failing on null.
            tfName = new RBTextField(25);

            // The name row is hidden only for dataType 0 when columns are referenced by order.
            if(dataType != 0 ||
                    dap.isRefByName())
            {
                JPanel subPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
                subPanel.setBorder(BorderFactory.createEmptyBorder(0,2,0,0));
                tfName.setPreferredSize(new Dimension(250,25));
                subPanel.add(tfName);

                labelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT,0,0));
                labelPanel.add(new RBLabel("Name:"));

                mainPanel.add(labelPanel,"0," + row);
                mainPanel.add(subPanel,"2," + row);
                row+=2;
            }
        }
        else
        {
            JPanel opPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
            opPanel.setBorder(BorderFactory.createEmptyBorder(0,2,0,0));
            cbProps = new RBComboBox();
            cbProps.setPreferredSize(new Dimension(278,23));
            cbProps.setEditable(true);
            // Builds a fresh label for each cell, with a tooltip showing the property's mapped
            // value after namespace prefix translation.
            DefaultListCellRenderer renderer = new DefaultListCellRenderer()
            {
                @Override
                public Component getListCellRendererComponent(JList list,Object value,
                                                              int index,boolean isSelected,boolean cellHasFocus)
                {
                    JLabel label = null;
                    label = new JLabel((String)value);
                    label.setForeground(Color.black);
                    label.setFont(RelationshipBuilder.labelFont);
                    label.setOpaque(true);
                    label.setToolTipText(getToolTipTextForProperty(label.getText()));
                    if(isSelected)
                    {
                        label.setBackground(RelationshipBuilder.hiColor);
                        label.setText(label.getText());
                    }
                    else
                        label.setBackground(Color.white);
                    return label;
                }

            };
            cbProps.setRenderer(renderer);
            // Fills the combo with a blank first entry followed by the sorted writable property
            // names.
            loadPropList();
            opPanel.add(cbProps);
            labelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT,0,0));
            labelPanel.add(new RBLabel("Property:"));

            mainPanel.add(labelPanel,"0," + row);
            mainPanel.add(opPanel,"2," + row);
            row+=2;

            if(dataType == 5)
            {
                JPanel mvPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
                mvPanel.setBorder(BorderFactory.createEmptyBorder(0,2,0,0));

                cbPropType = new RBComboBox();
                cbPropType.setEditable(false);
                cbPropType.setPreferredSize(new Dimension(278,23));
                cbPropType.addItem("Standard");
                cbPropType.addItem("Multi-Value");
                mvPanel.add(cbPropType);

                labelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT,0,0));
                labelPanel.add(new RBLabel("Type:"));

                mainPanel.add(labelPanel,"0," + row);
                mainPanel.add(mvPanel,"2," + row);
                row+=2;

                // Keeps the type combo in step with the chosen property. If the name maps to a
                // value in the multi-value set, Multi-Value is selected, otherwise Standard; known
                // names lock the type. A typed name not in getAllContent leaves the selection
                // unchanged and the combo enabled.
                cbProps.addActionListener(new ActionListener(){
                    public void actionPerformed(ActionEvent event)
                    {
                        if(contentType == null)
                            return;

                        String attrName = (String)cbProps.getSelectedItem();
                        String attrValue = (String)contentType.getAllContent().get(attrName);
                        if(attrValue != null)
                        {
                            if(contentType.getMultiValueContent().contains(attrValue))
                                cbPropType.setSelectedIndex(1);
                            else
                                cbPropType.setSelectedIndex(0);
                        }

                        if(contentType.getAllContent().containsKey(attrName))
                            cbPropType.setEnabled(false);
                        else
                            cbPropType.setEnabled(true);
                    }
                });
            }
        }

        // val field
        JPanel subPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
        subPanel.setBorder(BorderFactory.createEmptyBorder(0,2,0,0));

        if(dataType == 0 ||
                dataType == 1 ||
                dataType == 4)
        {

            tfAlias = new RBTextField(25);
            tfAlias.setPreferredSize(new Dimension(250,25));
            subPanel.add(tfAlias);

            labelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT,0,0));
            // When columns are referenced by order the alias is the only identifier, so it is not
            // marked optional.
            if (dap.isRefByName())
                labelPanel.add(new RBLabel("Alias (Optional):"));
            else
                labelPanel.add(new RBLabel("Alias:"));
            mainPanel.add(labelPanel,"0," + row);
        }
        else
        {
            // The embed pane gets the cause and variable lists for its insert dialog; createField
            // returns the scrolled text field and the "..." button calls insertObject.
            valuePane = new RBEmbedPane(this,cause,globalList,localList,tcon);
            JScrollPane sp = valuePane.createField();
            sp.setPreferredSize(new Dimension(255,25));
            btInsertValue = new JButton("...");
            btInsertValue.setMargin(new Insets(1,3,2,3));
            btInsertValue.addActionListener(this);

            subPanel.add(sp);
            subPanel.add(Box.createRigidArea(new Dimension(2,0)));
            subPanel.add(btInsertValue);
            labelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT,0,0));
            labelPanel.add(new RBLabel("Value:"));
            mainPanel.add(labelPanel,"0," + row);
        }

        mainPanel.add(subPanel,"2," + row);

        // buttons
        JPanel butPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        butPanel.setBorder(BorderFactory.createEmptyBorder(0,sideMargin,3,7));

        // New mode stays open after each Add, so its second button closes the dialog rather than
        // cancelling an edit.
        if(bNew)
            btOk = new JButton("Add");
        else
            btOk = new JButton("OK");
        btOk.addActionListener(this);
        if(bNew)
            btCancel = new JButton("Close");
        else
            btCancel = new JButton("Cancel");
        btCancel.addActionListener(this);
        butPanel.add(btOk);
        butPanel.add(btCancel);

        // populate
        if(!bNew)
        {
            if(dataType == 0 ||
                    dataType == 1 ||
                    dataType == 4)
            {
                ResultVariable castAttr = (ResultVariable)attribute;
                if(tfName != null)
                    tfName.setText(castAttr.getAttribute());

                // The ResultVariable's attribute fills the name field and its name fills the
                // alias, matching the argument order used in process.
                tfAlias.setText(castAttr.getName());
            }
            else if(dataType != 5 && dataType != 6)
            {
                tfName.setText(attribute.getName());
                LdapAttribute castAttr = (LdapAttribute)attribute;
                valuePane.loadPane(castAttr.getValue());
                if(dataType == 3)
                {
                    // Op code 1 selects Add and 2 selects Replace; any other value falls through
                    // to Delete.
                    if(castAttr.getOp() == 1)
                        cbOp.setSelectedIndex(0);
                    else if(castAttr.getOp() == 2)
                        cbOp.setSelectedIndex(1);
                    else
                        cbOp.setSelectedIndex(2);
                }
            }
            else
            {
                DAVAttribute castAttr = (DAVAttribute)attribute;
                String name = castAttr.getName();
                cbProps.setSelectedItem(name);

                valuePane.loadPane(castAttr.getValue());

                // Setting the property above fires the sync listener, which may pick a type from
                // the content; this line then restores the saved type.
                if(dataType == 5)
                    cbPropType.setSelectedIndex(castAttr.getPropertyType());
            }
        }

        getContentPane().add(mainPanel,BorderLayout.CENTER);
        getContentPane().add(butPanel,BorderLayout.SOUTH);
        getRootPane().setDefaultButton(btOk);

    }

    /**
     * Returns the property's mapped value, translating its first two characters through the prefix
     * map when they are a known key. For example, a mapping "XYname" with "XY" mapped to "ns:"
     * gives "ns:name". Unknown keys return the key itself, and the method returns null when there
     * is no content type.
     */
    private String getToolTipTextForProperty(String key)
    {
        if (contentType!=null)
        {
            String actualMapping = (String)contentType.getAllContent().get(key);

            if (actualMapping==null)
                return key;
            // try to translate the namespace prefix for the property
            else if (contentType.getPrefixMap().get(actualMapping.substring(0,2))!=null)
                return (String)contentType.getPrefixMap().get(actualMapping.substring(0,2))+actualMapping.substring(2);
            else
                return actualMapping;
        }
        return null;
    }

    /**
     * Leaves the combo empty when there is no content type, or when it is a DAVOtherContent whose
     * content class is also a DAVOtherContent.
     */
    private void loadPropList()
    {
        if(contentType == null)
            return;
        if (contentType instanceof DAVOtherContent)
        {
            DAVOtherContent content = (DAVOtherContent) contentType;
            if (content.getContentClass() instanceof DAVOtherContent)
                return;
        }

        // The read-only set holds mapped values, not names, so each name is tested through its
        // mapping. For example, with a->v2, b->v1 and v1 read-only, the list becomes "", "a".
        HashSet readOnlySet = contentType.getReadOnlyContent();
        // Copies the key set into a list so it can be sorted in natural String order.
        LinkedList allProps = new LinkedList(contentType.getAllContent().keySet());
        Collections.sort(allProps);
        cbProps.addItem("");
        Iterator i = allProps.iterator();
        while(i.hasNext())
        {
            String name = (String)i.next();
            String val = (String)contentType.getAllContent().get(name);
            if(!readOnlySet.contains(val))
                cbProps.addItem(name);
        }
    }

    /**
     * Returns true once the attribute has been built or updated; on invalid input it shows an
     * error dialog and returns false, so the dialog stays open.
     */
    private boolean process()
    {
        int attrOp = 0;

        String attrName = null;
        // The name comes from the name field if it exists, else from the property combo (null
        // selection counts as blank), else it is blank.
        if(tfName != null)
            attrName = tfName.getText();
        else if(cbProps != null)
            attrName = cbProps.getSelectedItem() == null ? "" : (String)cbProps.getSelectedItem();
        else
            attrName = "";
        // A blank name is accepted only for dataType 0 referenced by order, where the name row is
        // hidden.
        if((dataType == 0 &&
                !dap.isRefByName()) || !attrName.equals(""))
        {
            if(dataType == 0 ||
                    dataType == 1 ||
                    dataType == 4)
            {
                // A blank alias defaults to the name, so name "cn" with an empty alias saves alias
                // "cn"; by order the hidden name is empty, so the alias stays blank and the next
                // check rejects it.
                if(tfAlias.getText().equals(""))
                    tfAlias.setText(tfName.getText());

                String value = tfAlias.getText().trim();
                if(dataType == 0 &&
                        !dap.isRefByName() &&
                        value.equals(""))
                {

                    RBOptionPane.showMessageDialog(this,
                                                   "Aliases may not be left blank when columns are referenced by order",
                                                   "Invalid Alias Error", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                // The trimmed alias must start with a letter and contain no spaces, so " 1x"
                // becomes "1x" and is rejected.
                if((value.length() == 0) ||
                        (!Character.isLetter(value.charAt(0))))
                {
                    RBOptionPane.showMessageDialog(this,
                                                   "The alias '" + value + "' is invalid. "
                                                   + "All result names must begin with a letter (a-z,A-Z).",
                                                   "Invalid Name Error", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                else if(value.indexOf(" ") != -1)
                {
                    RBOptionPane.showMessageDialog(this,
                                                   "The alias '" + value + "' is invalid. "
                                                   + "Result names cannot contain spaces.",
                                                   "Invalid Name Error", JOptionPane.ERROR_MESSAGE);
                    return false;
                }

                // The name is checked by the same rules, but only where its row is shown.
                if(dataType != 0 ||
                        dap.isRefByName())
                {
                    value = tfName.getText().trim();
                    if((value.length() == 0) ||
                            (!Character.isLetter(value.charAt(0))))
                    {
                        RBOptionPane.showMessageDialog(this,
                                                       "The name '" + value + "' is invalid. "
                                                       + "Result names must begin with a letter (a-z,A-Z).",
                                                       "Invalid Name Error", JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                    else if(value.indexOf(" ") != -1)
                    {
                        RBOptionPane.showMessageDialog(this,
                                                       "The name '" + value + "' is invalid. "
                                                       + "Result names cannot contain spaces.",
                                                       "Invalid Name Error", JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                }
            }
            if(bNew)
            {
                if(dataType == 0 ||
                        dataType == 1 ||
                        dataType == 4)
                    attribute = new ResultVariable(attrName.trim(),tfAlias.getText().trim());
                else if(dataType == 2)
                {
                    attribute = new LdapAttribute(tfName.getText().trim(),
                                                  valuePane.getDynamicString());
                }
                else if(dataType == 3)
                {
                    // Converts the combo index back into the op code: 0→1, 1→2, anything else →3.
                    int index = cbOp.getSelectedIndex();
                    if(index == 0)
                        attrOp = 1;
                    else if(index == 1)
                        attrOp = 2;
                    else
                        attrOp = 3;
                    attribute = new LdapAttribute(tfName.getText().trim(),
                                                  valuePane.getDynamicString(),attrOp);
                }
                else if(dataType == 5 ||
                        dataType == 6)
                {
                    // dataType 6 has no type selector, so only dataType 5 sets a property type.
                    String name = (String)cbProps.getSelectedItem();
                    DynamicString value = valuePane.getDynamicString();
                    attribute = new DAVAttribute(name,value);
                    // only the multi-value dialog has a property type selector
                    if(cbPropType != null)
                        ((DAVAttribute)attribute).setPropertyType(cbPropType.getSelectedIndex());
                }
            }
            else
            {
                // Edit mode changes the existing object in place, so dap receives the same
                // instance it passed in.
                if(dataType == 0 ||
                        dataType == 1 ||
                        dataType == 4)
                {
                    ResultVariable castAttr = (ResultVariable)attribute;
                    castAttr.setAttribute(attrName.trim());
                    castAttr.setName(tfAlias.getText().trim());
                }
                else if(dataType == 3)
                {
                    LdapAttribute castAttr = (LdapAttribute)attribute;
                    castAttr.setName(tfName.getText().trim());
                    castAttr.setValue(valuePane.getDynamicString());
                    int index = cbOp.getSelectedIndex();
                    if(index == 0)
                        attrOp = 1;
                    else if(index == 1)
                        attrOp = 2;
                    else
                        attrOp = 3;
                    castAttr.setOp(attrOp);
                }
                else if(dataType == 2)
                {
                    LdapAttribute castAttr = (LdapAttribute)attribute;
                    castAttr.setName(tfName.getText().trim());
                    castAttr.setValue(valuePane.getDynamicString());
                }
                else if(dataType == 5 ||
                        dataType == 6)
                {
                    DAVAttribute castAttr = (DAVAttribute)attribute;
                    String name = (String)cbProps.getSelectedItem();
                    DynamicString value = valuePane.getDynamicString();
                    castAttr.setName(name);
                    castAttr.setValue(value);
                    if(cbPropType != null)
                        castAttr.setPropertyType(cbPropType.getSelectedIndex());
                }
            }
            return true;
        }
        else
        {

            RBOptionPane.showMessageDialog(this,"Attribute names may not be blank.",
                                           "Invalid Attribute Name",JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    public void actionPerformed(ActionEvent e)
    {
        // Cancel discards the form without touching the attribute and marks the dialog unchanged.
        if(e.getSource() == btCancel)
        {
            bChanged = false;
            dispose();
        }
        else if(e.getSource() == btOk)
        {
            if(process())
            {
                bChanged = true;
                // Edit mode closes after one change, while new mode stays open for more entries.
                if(!bNew)
                {
                    dap.modifyAttribute(getAttribute());
                    dispose();
                }
                else
                {
                    // Since bNew stays true, the next successful process creates a fresh object,
                    // so each added entry is a separate instance.
                    dap.addAttribute(getAttribute());

                    // reset the pane for new input
                    if(tfName != null)
                    {
                        tfName.setText(null);
                        tfName.requestFocus();
                    }

                    if(tfAlias != null)
                    {
                        tfAlias.setText(null);
                    }

                    if(cbProps != null)
                    {
                        // Rebuilding the list also resets the editable text to the blank first
                        // entry.
                        cbProps.removeAllItems();
                        loadPropList();
                        cbProps.requestFocus();
                    }

                    if(valuePane != null)
                    {
                        valuePane.setText(null);
                    }

                    if(wherePane != null)
                    {
                        wherePane.setText(null);
                    }
                }
            }
        }
        else if(e.getSource() == btInsertValue)
            valuePane.insertObject();
    }

    public boolean isChanged()
    {
        return bChanged;
    }

    /**
     * In new mode this returns the most recently added attribute, or null if none was added.
     */
    public DataAttribute getAttribute()
    {
        return attribute;
    }

}
