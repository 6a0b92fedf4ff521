/*
 * Builds a form for a group's name, description and active flag, and copies the form back into a
 * Group. If no group is passed in, the name is an editable field and processInput creates a new
 * Group. If a group is passed in, the name is a read-only label and processInput updates that same
 * object in place. loadDefaults fills the controls from the group, or selects Yes for a new one,
 * and getGroup returns the created or edited group once processInput has run.
 */
package com.dravilin.rb.gui.security;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RelationshipBuilder;
import com.dravilin.rb.gui.control.RBDialog;
import com.dravilin.rb.gui.control.RBTextField;
import com.dravilin.rb.gui.layout.TableLayout;
import com.dravilin.rbservice.model.Group;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;

class PropertiesTabGroupGeneral extends PropertiesTab {
    // Fields
    private RBTextField groupnameField;
    private JLabel groupnameLabel;
    private RBTextField description;
    private JRadioButton activeYes, activeNo;

    public PropertiesTabGroupGeneral(RBDialog parent, TsunamiConn tcon, Group group) {
        super(parent);
        this.tcon = tcon;
        this.group = group;

        // Column 0 is a fixed 150 px label column and column 1 fills the rest; rows 0, 2, 4 and 6
        // hold name, description, a 2 px separator and the active flag, and rows 1, 3 and 5 are
        // gaps of 5, 10 and 10 px.
        double[][] size = { { 150, TableLayout.FILL }, { 20, 5, 20, 10, 2, 10, 20 } };

        setLayout(new TableLayout(size));

        // Only one name control is created, chosen by whether a group was given here; the other
        // stays null, and loadDefaults and processInput rely on that split.
        if (group == null) {
            groupnameField = new RBTextField();
            groupnameField.setMaxLength(50);
        } else {
            groupnameLabel = new JLabel();
        }

        description = new RBTextField();
        description.setMaxLength(50);

        this.activeYes = new JRadioButton("Yes");
        activeYes.setSelected(true);
        activeYes.setBackground(RelationshipBuilder.dialogPanelColor);
        this.activeNo = new JRadioButton("No");
        activeNo.setBackground(RelationshipBuilder.dialogPanelColor);
        // The ButtonGroup keeps Yes and No mutually exclusive, and Yes starts selected, so reading
        // activeYes alone is enough to get the flag.
        ButtonGroup bg = new ButtonGroup();
        bg.add(activeYes);
        bg.add(activeNo);
        JPanel activePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        activePanel.setBackground(RelationshipBuilder.dialogPanelColor);
        activePanel.add(activeYes);
        activePanel.add(Box.createRigidArea(new Dimension(10, 10)));
        activePanel.add(activeNo);

        add(new JLabel("Groupname:"), "0,0");
        if (group == null) {
            add(groupnameField, "1,0");
        } else {
            add(groupnameLabel, "1,0");
        }

        add(new JLabel("Description:"), "0,2");
        add(description, "1,2");
        // A separator is added to both cells so the line spans the whole row.
        add(new JSeparator(), "0,4");
        add(new JSeparator(), "1,4");

        add(new JLabel("Active:"), "0,6");
        add(activePanel, "1,6");
    }

    public Group getGroup() {
        return group;
    }

    // Implement PropertiesTab methods
    void loadDefaults() {
        if (group != null) {
            groupnameLabel.setText(group.getName());
            description.setText(group.getDescription());

            if (group.isActive()) {
                activeYes.setSelected(true);
            } else {
                activeNo.setSelected(true);
            }
        } else {
            activeYes.setSelected(true);
        }
    }

    void processInput() {
        // Trimmed, so a description of only spaces is stored as an empty string.
        String descriptionString = description.getText().trim();
        boolean active = activeYes.isSelected();
        String groupnameString = null;
        if (groupnameField != null) {
            groupnameString = groupnameField.getText().trim();
        } else {
            // An existing group's name cannot be edited here, so setName below writes back the
            // same name.
            groupnameString = group.getName();
        }
        if (group == null) {
            group = new Group(groupnameString, descriptionString, active);
        } else {
            group.setName(groupnameString);
            group.setDescription(descriptionString);
            group.setActive(active);
        }
    }

    // Implement PropertiesTab methods
    boolean validateInput() {
        boolean valid = true;
        // No validation currently necessary

        return valid;
    }
}
