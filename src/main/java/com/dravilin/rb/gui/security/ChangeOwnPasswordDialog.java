/*
 * Lets the signed-in user change their own password in a dialog with fields for the current, new
 * and confirmation passwords. validateInput passes the current entry through Boutros.getOneWayHash
 * and compares the result with the password held on the User. It also requires the new entry and
 * the confirmation to match, and asks before accepting a blank one. process sends the hashed new
 * password and the stored current one to tcon.changePassword. It puts the returned User both in
 * the inherited object field, which getUser casts, and on the connection.
 */
package com.dravilin.rb.gui.security;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.ObjectDialog;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.control.RBPasswordField;
import com.dravilin.rb.gui.layout.TableLayout;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.LockException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.User;
import com.dravilin.rbservice.util.Boutros;
import com.dravilin.util.Trace;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class ChangeOwnPasswordDialog extends ObjectDialog {
    private RBPasswordField currentPass;
    private RBPasswordField pass;
    private RBPasswordField passConfirm;

    public ChangeOwnPasswordDialog(JFrame parent, TsunamiConn tcon, User user) {
        // The title, connection, both boolean flags and the user are handed to ObjectDialog, whose
        // object field getUser reads from then on.
        super(parent, "Change your password", tcon, true, false, user);

        // dialog properties
        setSize(340, 220);
        setLocationRelativeTo(parent);
        setResizable(false);

        // init is called last because it ends by making the dialog visible, after size and
        // position are already set.
        init();
    }

    private void init() {
        // if this form cannot be opened read-only, disallow opening all together
        if (modeReadOnly && !openReadOnly) {
            dispose();
            return;
        }

        // widgets
        JLabel currentPassLabel = new JLabel("Current Password:");
        JLabel passLabel = new JLabel("New Password:");
        JLabel passConfirmLabel = new JLabel("Confirm Password:");

        currentPass = new RBPasswordField();
        // Each of the three fields accepts at most 50 characters.
        currentPass.setMaxLength(50);

        pass = new RBPasswordField();
        pass.setMaxLength(50);

        passConfirm = new RBPasswordField();
        passConfirm.setMaxLength(50);

        // panel
        JPanel passwordPanel = new JPanel();
        // Columns are 125 pixels for labels and the rest for fields. Rows are 25 current, 10 gap,
        // 2 separator, 10 gap, 25 new, 5 gap and 25 confirm, so the "col,row" strings below put
        // the separators in row 2 and the new fields in rows 4 and 6.
        double size[][] = {{125, TableLayout.FILL}, {25, 10, 2, 10, 25, 5, 25}};
        passwordPanel.setLayout(new TableLayout(size));

        passwordPanel.add(currentPassLabel, "0,0");
        passwordPanel.add(currentPass, "1,0");
        passwordPanel.add(new JSeparator(), "0,2");
        passwordPanel.add(new JSeparator(), "1,2");
        passwordPanel.add(passLabel, "0,4");
        passwordPanel.add(pass, "1,4");
        passwordPanel.add(passConfirmLabel, "0,6");
        passwordPanel.add(passConfirm, "1,6");

        // add main component
        setMainComponent(passwordPanel);

        setVisible(true);
    }

    protected boolean validateInput() {
        // All three entries are trimmed, so " abc " and "abc" give the same password.
        String currentPassStr = new String(currentPass.getPassword()).trim();
        String passStr = new String(pass.getPassword()).trim();
        String passConfirmStr = new String(passConfirm.getPassword()).trim();

        // The check is made locally against the value stored on the User, with no server call, so
        // a wrong entry stops here.
        if (!getUser().getPassword().equals(Boutros.getOneWayHash(currentPassStr))) {
            RBOptionPane.showMessageDialog(this, "The current password you provided is incorrect. Please specify the correct current password.", "Current password invalid", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if (!passStr.equals(passConfirmStr)) {
            RBOptionPane.showMessageDialog(this, "The password was not correctly confirmed. Please ensure that the password and confirmation match exactly.", "Password not confirmed", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // This is only reached when both entries match, so both are empty or whitespace; answering
        // No or closing the prompt returns false.
        if (passStr.equals("")) {
            int response = RBOptionPane.showConfirmDialog(this, "Using a blank password is strongly discouraged! Do you wish to set a blank password anyway?", "Blank Password", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            if (response != JOptionPane.YES_OPTION) {
                return false;
            }
        }

        return true;
    }

    protected void process() {
        // The stored value is sent as it is, while the new password is hashed from the trimmed
        // entry, matching what validateInput checked.
        String currentPasswordEncrypted = getUser().getPassword();
        String passEncrypted = Boutros.getOneWayHash(new String(pass.getPassword()).trim());

        try {
            // The returned User replaces object and is also set on the connection, so a later
            // check in this dialog compares against the new password.
            object = tcon.changePassword(passEncrypted, currentPasswordEncrypted);
            // The lock is released only after the change succeeded; every exception path below
            // leaves the dialog open and object unchanged.
            releaseLock();
            tcon.setUser((User) object);
            setModified(true);
            dispose();
        } catch (LockException e) {
            RBOptionPane.showMessageDialog(this, "Could not change password for this user because an administrator has revoked your lock!", "Object lock revoked", JOptionPane.ERROR_MESSAGE);
            Trace.debug("LockException: " + e.getMessage());
        } catch (AuthorizationException e) {
            RBException.handleAuthorizationException(e);
        } catch (ExpiredSessionException e) {
            // When the handler reports the session renewed, process starts again with the same
            // field values; otherwise the dialog simply stays open.
            if (RBException.handleExpiredSessionException(e, tcon)) {
                process();
            }
        } catch (UnexpectedException e) {
            RBException.handleGlobalError(e);
        }
    }

    public User getUser() {
        return (User) object;
    }
}
