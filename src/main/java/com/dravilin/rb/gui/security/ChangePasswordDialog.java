/*
 * Sets a new password on the user passed in, without asking for the current one, in a dialog with
 * new and confirmation fields. validateInput requires the two trimmed entries to match and asks
 * before accepting a blank password. process writes the hashed password straight onto the User and
 * saves the whole User through tcon.addOrUpdateUser. Because the User is changed in place before
 * the save, process remembers its previous password and puts it back on every failure path,
 * including just before a retry after a renewed session.
 */
package com.dravilin.rb.gui.security;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.ObjectDialog;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.control.RBPasswordField;
import com.dravilin.rb.gui.layout.TableLayout;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.DuplicateEntryException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.InvalidInputException;
import com.dravilin.rbservice.exception.LockException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.User;
import com.dravilin.rbservice.util.Boutros;
import com.dravilin.util.Trace;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ChangePasswordDialog extends ObjectDialog {
    private RBPasswordField pass;
    private RBPasswordField passConfirm;

    public ChangePasswordDialog(JFrame parent, TsunamiConn tcon, User user) {
        // The title reads user.getName(), so the user passed in must not be null.
        super(parent, "Change password for user: " + user.getName(), tcon, true, false, user);

        // dialog properties
        setSize(340, 170);
        setLocationRelativeTo(parent);
        setResizable(false);

        init();
    }

    private void init() {
        // if this form cannot be opened read-only, disallow opening all together
        if (modeReadOnly && !openReadOnly) {
            // The dialog closes here before any widget is built when it is read-only but may not
            // open that way.
            dispose();
            return;
        }

        // widgets
        JLabel passLabel = new JLabel("New Password:");
        JLabel passConfirmLabel = new JLabel("Confirm Password:");
        pass = new RBPasswordField();
        pass.setMaxLength(50);
        passConfirm = new RBPasswordField();
        passConfirm.setMaxLength(50);

        // panel
        JPanel passwordPanel = new JPanel();
        // Rows are 25 for the new password, a 5-pixel gap, and 25 for the confirmation, which is
        // why the confirmation cells use row 2.
        double size[][] = {{125, TableLayout.FILL}, {25, 5, 25}};
        passwordPanel.setLayout(new TableLayout(size));

        passwordPanel.add(passLabel, "0,0");
        passwordPanel.add(pass, "1,0");
        passwordPanel.add(passConfirmLabel, "0,2");
        passwordPanel.add(passConfirm, "1,2");

        // add main component
        setMainComponent(passwordPanel);

        setVisible(true);
    }

    protected boolean validateInput() {
        // Both entries are trimmed, so surrounding spaces never count towards the match or the
        // stored password.
        String passStr = new String(pass.getPassword()).trim();
        String passConfirmStr = new String(passConfirm.getPassword()).trim();

        if (!passStr.equals(passConfirmStr)) {
            RBOptionPane.showMessageDialog(this, "The password was not correctly confirmed. Please ensure that the password and confirmation match exactly.", "Password not confirmed", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if (passStr.equals("")) {
            int response = RBOptionPane.showConfirmDialog(this, "Using a blank password is strongly discouraged! Do you wish to set a blank password anyway?", "Blank Password", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            if (response != JOptionPane.YES_OPTION) {
                return false;
            }
        }

        return true;
    }

    protected void process() {
        // This is kept before the User is changed so that a failed save can leave the object as it
        // was.
        String oldPassword = getUser().getPassword();
        try {
            String passStr = new String(pass.getPassword()).trim();
            // The hash is set on the shared User itself, because that object is what
            // addOrUpdateUser sends.
            getUser().setPassword(Boutros.getOneWayHash(passStr));
            // On success object becomes the User returned by the save, and the return below skips
            // the restore at the end of the method.
            object = tcon.addOrUpdateUser(getUser());
            releaseLock();
            setModified(true);
            dispose();
            return;
        } catch (LockException e) {
            RBOptionPane.showMessageDialog(this, "Could not change password for this user because an administrator has revoked your lock!", "Object lock revoked", JOptionPane.ERROR_MESSAGE);
            Trace.debug("LockException: " + e.getMessage());
        } catch (InvalidInputException e) {
            RBOptionPane.showMessageDialog(this, "The passord you entered is invalid! Please try a different password.", "Invalid Password", JOptionPane.ERROR_MESSAGE);
        } catch (DuplicateEntryException e) {
            // A duplicate entry goes to the global error handler instead of a message aimed at the
            // user.
            RBException.handleGlobalError(e);
        } catch (AuthorizationException e) {
            RBException.handleAuthorizationException(e);
        } catch (ExpiredSessionException e) {
            if (RBException.handleExpiredSessionException(e, tcon)) {
                // This restore must come before the retry. The recursive call reads the old
                // password from the User again, and without it that call would take the new hash
                // as the old one and could not undo a second failure.
                getUser().setPassword(oldPassword);
                process();
                return;
            }
        } catch (UnexpectedException e) {
            RBException.handleGlobalError(e);
        }

        // in case of error, restore old password
        getUser().setPassword(oldPassword);
    }

    public User getUser() {
        return (User) object;
    }
}
