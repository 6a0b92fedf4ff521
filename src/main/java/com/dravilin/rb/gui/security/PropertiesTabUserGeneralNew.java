/*
 * Collects the fields for a new user (username, description, password with confirmation, and an
 * active flag) and builds a User from them. validateInput checks the text and may ask the person
 * to accept trimming or a blank password. processInput then trims username and description, hashes
 * the password and replaces the user field with a new User, which getUser returns. loadDefaults
 * only preselects Yes for Active.
 */
package com.dravilin.rb.gui.security;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RelationshipBuilder;
import com.dravilin.rb.gui.control.RBDialog;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.control.RBPasswordField;
import com.dravilin.rb.gui.control.RBTextField;
import com.dravilin.rb.gui.layout.TableLayout;
import com.dravilin.rbservice.model.User;
import com.dravilin.rbservice.util.Boutros;
import com.dravilin.util.Helper;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;

class PropertiesTabUserGeneralNew extends PropertiesTab {

   private RBTextField      username;
   private RBTextField      description;
   private RBPasswordField  password;
   private RBPasswordField  confirm;
   private JRadioButton     activeYes;
   private JRadioButton     activeNo;

   public PropertiesTabUserGeneralNew(RBDialog parent, TsunamiConn tcon, User user) {
      super(parent);

      this.tcon = tcon;
      this.user = user;

      // -1 lets the second column fill the remaining width
      double size[][] = { {150, TableLayout.FILL}, {20, 5, 20, 10, 2, 10, 20, 5, 20, 10, 2, 10, 20} };
      // There are thirteen rows: the 20-pixel rows 0, 2, 6, 8 and 12 hold the fields, the 2-pixel
      // rows 4 and 10 hold separators, and the rest are gaps. The "column,row" strings below, such
      // as "1,6" for the password field, index into this grid.
      setLayout(new TableLayout(size));

      // Actual components.
      username = new RBTextField();
      // Each of the four text fields is capped at 50 characters.
      username.setMaxLength(50);

      description = new RBTextField();
      description.setMaxLength(50);

      password = new RBPasswordField();
      password.setMaxLength(50);

      confirm = new RBPasswordField();
      confirm.setMaxLength(50);

      activeYes = new JRadioButton("Yes");
      activeYes.setBackground(RelationshipBuilder.dialogPanelColor);

      activeNo = new JRadioButton("No");
      activeNo.setBackground(RelationshipBuilder.dialogPanelColor);

      // The button group keeps Yes and No mutually exclusive. Neither is selected until
      // loadDefaults picks Yes.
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
      
      add(new JLabel("Password:"), "0,6");
      add(password, "1,6");

      add(new JLabel("Confirm Password:"), "0,8");
      add(confirm, "1,8");

      add(new JSeparator(), "0,10");
      add(new JSeparator(), "1,10");

      add(new JLabel("Active:"), "0,12");
      add(activePanel, "1,12");
   }

   /**
    * Returns the user passed to the constructor until processInput has run, and after that the new
    * User built from the form.
    */
   public User getUser() {
      return user;
   }

   @Override
   void loadDefaults() {
      // New users start out active.
      activeYes.setSelected(true);
   }

   @Override
   void processInput() {
      // Username and description are trimmed here, which is what the trim warning in validateInput
      // announces.
      String usernameString = username.getText().trim();
      String descriptionString = description.getText().trim();
      // Only the output of Boutros.getOneWayHash is kept. It is taken of the untrimmed text, which
      // is also what validateInput compares.
      String passwordString = Boutros.getOneWayHash(new String(password.getPassword()));
      boolean active = activeYes.isSelected();
      // A fresh User replaces the field, and the one passed to the constructor is not modified.
      user = new User(usernameString, descriptionString, passwordString, active);
   }

   @Override
   boolean validateInput() {
      // Checked on the raw text, and what counts as empty is decided by Helper.isEmpty.
      if (Helper.isEmpty(username.getText())) {
         RBOptionPane.showMessageDialog(parent, "Please enter a desired username!", "Invalid Input", JOptionPane.ERROR_MESSAGE);
         return false;
      }

      // A length change after trim means leading or trailing whitespace. For example " bob" has
      // length 4 and trims to 3, so the person is asked whether to continue with the trimmed name.
      if (username.getText().length() != username.getText().trim().length()) {
         int response = RBOptionPane.showConfirmDialog(parent, "Usernames are not allowed to contain space characters!" + "<br> Leading and trailing space characters will be trimmed." + "<br>Do you want to continue?", "Leading / trailing space chacters found", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
         if (response != JOptionPane.YES_OPTION) {
            return false;
         }
      }

      // The first character after trimming must be a letter, so "9bob" or "_bob" is rejected.
      if (!Character.isLetter(username.getText().trim().charAt(0))) {
         RBOptionPane.showMessageDialog(parent, "Usernames much begin with an alphabetic character!", "Invalid Input", JOptionPane.ERROR_MESSAGE);
         return false;
      }

      String passwordString = new String(password.getPassword());
      String confirmString = new String(confirm.getPassword());

      // Both values are compared as typed, so "abc " and "abc" do not count as a match.
      if (!passwordString.equals(confirmString)) {
         RBOptionPane.showMessageDialog(parent, "The password was not correctly confirmed. " + "Please ensure that the password and confirmation match exactly.", "Password not confirmed", JOptionPane.ERROR_MESSAGE);
         return false;
      }

      boolean changePass = true;
      // A password made only of spaces counts as blank for this warning, yet processInput still
      // hashes it as typed.
      if (passwordString.trim().length() == 0) {
         int response = RBOptionPane.showConfirmDialog(this, "Using a blank password is strongly discouraged! Do you wish to set a blank password anyway?", "Blank Password", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
         if (response != JOptionPane.YES_OPTION) {
            return false;
         }
      }

      // Reached only when every check passed and every warning was accepted.
      return true;
   }
}
