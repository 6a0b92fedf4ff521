/*
 * Shows an existing user's name read-only and lets the description and active flag be edited.
 * loadDefaults copies the user's values into the fields. processInput writes description and
 * active back into that same User object, so the changes live on the object passed to the
 * constructor. validateInput accepts any input.
 */
package com.dravilin.rb.gui.security;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RelationshipBuilder;
import com.dravilin.rb.gui.control.RBDialog;
import com.dravilin.rb.gui.control.RBTextField;
import com.dravilin.rb.gui.layout.TableLayout;
import com.dravilin.rbservice.model.User;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;

class PropertiesTabUserGeneralProps extends PropertiesTab {

   private JLabel           username;
   private RBTextField      description;
   private JRadioButton     activeYes;
   private JRadioButton     activeNo;

   public PropertiesTabUserGeneralProps(RBDialog parent, TsunamiConn tcon, User user) {
      super(parent);

      this.tcon = tcon;
      this.user = user;

      // -1 lets the second column fill the remaining width
      double size[][] = { {150, TableLayout.FILL}, {20, 5, 20, 10, 2, 10, 20} };
      // There are seven rows: the fields sit in the 20-pixel rows 0, 2 and 6, a separator in the
      // 2-pixel row 4, and the others are gaps.
      setLayout(new TableLayout(size));

      // Actual components.
      username = new JLabel();
      description = new RBTextField();
      description.setMaxLength(50);

      activeYes = new JRadioButton("Yes");
      // Yes is preselected, but loadDefaults then selects whichever button matches user.isActive.
      activeYes.setSelected(true);
      activeYes.setBackground(RelationshipBuilder.dialogPanelColor);

      activeNo = new JRadioButton("No");
      activeNo.setBackground(RelationshipBuilder.dialogPanelColor);

      ButtonGroup bg = new ButtonGroup();
      bg.add(activeYes);
      bg.add(activeNo);

      JPanel activePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
      activePanel.setBackground(RelationshipBuilder.dialogPanelColor);
      activePanel.add(activeYes);
      activePanel.add(Box.createRigidArea(new Dimension(10, 10)));
      activePanel.add(activeNo);

      // Adding components.
      add(new JLabel("Username:"), "0,0");
      add(username, "1,0");

      add(new JLabel("Description:"), "0,2");
      add(description, "1,2");

      add(new JSeparator(), "0,4");
      add(new JSeparator(), "1,4");
      
      add(new JLabel("Active:"), "0,6");
      add(activePanel, "1,6");
   }

   @Override
   void loadDefaults() {
      // Requires a non-null user.
      username.setText(user.getName());
      description.setText(user.getDescription());

      if (user.isActive()) {
         activeYes.setSelected(true);
      } else {
         activeNo.setSelected(true);
      }
   }

   @Override
   void processInput() {
      String descriptionString = description.getText().trim();
      boolean active = activeYes.isSelected();

      // Changes the user in place; the description is trimmed and the name is left as it was.
      user.setDescription(descriptionString);
      user.setActive(active);
   }

   @Override
   boolean validateInput() {
      return true;
   }
}
