/*
 * Creates or edits a user through a tabbed dialog built on ObjectDialog, whose shared fields
 * (object, modeNew, modeReadOnly, openReadOnly, tabs, tcon) tie the steps together. The
 * constructor picks new or existing mode and marks any user whose type is not "U" as read-only.
 * init builds the tabs, loads their defaults through tcon and only then shows the dialog. On save,
 * validateInput checks the tabs in order, and process copies tab input into the user, stores it
 * with addOrUpdateUser and then applies permissions with setPermissions. A renewed session repeats
 * the step that did not finish, other failures are reported, and only a full save disposes the
 * dialog.
 */
package com.dravilin.rb.gui.security;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.ObjectDialog;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.DuplicateEntryException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.InvalidInputException;
import com.dravilin.rbservice.exception.LockException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.RBObject;
import com.dravilin.rbservice.model.User;
import com.dravilin.util.Trace;

import java.util.Map;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class UserDialog extends ObjectDialog {

    private PropertiesTabUserGeneralNew tabGeneralNew;
    private PropertiesTabUserGeneralProps tabGeneralProps;
    private PropertiesTabUserMemberOf tabMemberOf;
    private PropertiesTabOperations tabOperations;
    private PropertiesTabPermissions tabPermissions;

    public UserDialog(JFrame parent, TsunamiConn tcon, User user) {

        // The empty title is replaced below once it is known whether a user was passed in.
        super(parent, "", tcon, true, true, user);

        if (this.getUser()!=null) {
            setTitle("User Properties - " + this.getUser().getName());
            modeNew=false;
            // A user whose type is not exactly "U" is shown read-only, and openReadOnly records
            // that this read-only dialog is meant to stay open when init runs.
            if (!this.getUser().getUserType().equals("U")) {
                setModeReadOnly();
                openReadOnly=true;
            }
        } else {
            setTitle("New User");
            modeNew=true;
        }

        this.setSize(400, 350);
        this.setLocationRelativeTo(parent);

        // init ends by calling setVisible, so sizing and placement have to happen before this
        // call.
        init();
    }

    private void init() {
        // A read-only dialog closes at once, before any tab is built, unless openReadOnly is set
        // as the constructor does it.
        if (modeReadOnly && !openReadOnly) {
            dispose();
            return;
        }
        // Only one of the two General tabs is created, so the other stays null and every later use
        // branches on modeNew. For a new user getUser() is still null here, and the other tabs
        // receive the real user later in process.
        if (modeNew) {
            tabGeneralNew = new PropertiesTabUserGeneralNew(this,tcon,getUser());
        } else {
            tabGeneralProps = new PropertiesTabUserGeneralProps(this,tcon,getUser());
        }
        tabMemberOf = new PropertiesTabUserMemberOf(this,tcon,getUser());
        tabOperations = new PropertiesTabOperations(this,tcon,getUser());
        tabPermissions = new PropertiesTabPermissions(this,tcon,getUser());
        if (modeNew) addTab("General", tabGeneralNew);
        else addTab("General", tabGeneralProps);
        addTab("Member Of",tabMemberOf);
        addTab("Operations",tabOperations);
        addTab("Permissions",tabPermissions);

        // The permissions table is filled only when its tab is selected, not during default
        // loading.
        tabs.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (tabs.getSelectedComponent()==tabPermissions) {
                    tabPermissions.loadTable();
                }
            }
        });
        // Load the defaults
        boolean loaded = false;
        // Every pass reloads all four tabs from the start, so after a renewed session the tabs
        // that had already loaded run loadDefaults again.
        while (!loaded) {
        try {
            // Any failure while loading defaults closes the dialog, except an expired session. If
            // the session is renewed, the defaults are loaded again.
            if (modeNew) tabGeneralNew.loadDefaults();
            else tabGeneralProps.loadDefaults();
            tabMemberOf.loadDefaults();
            tabOperations.loadDefaults();
            tabPermissions.loadDefaults();
            // Set only after all four loads succeed; otherwise the loop is left only through one
            // of the returns below.
            loaded = true;
        } catch (AuthorizationException e) {
            // These failures dispose the dialog before setVisible is reached, so it is never
            // shown.
            RBException.handleAuthorizationException(e);
            dispose();
            return;
        } catch (ExpiredSessionException e) {
            if (!RBException.handleExpiredSessionException(e, tcon)) {
                dispose();
                return;
            } else {
                continue;
            }
        } catch (UnexpectedException e) {
            RBException.handleGlobalError(e);
            dispose();
            return;
        }
        }

        // Now display it...
        this.setVisible(true);
    }

    /**
     * Stops at the first tab that fails, in the order General, Member Of, Operations, Permissions,
     * so later tabs are not checked.
     */
    protected boolean validateInput() {
        if (modeNew) {
            if (!tabGeneralNew.validateInput()) return false;
        } else {
            if (!tabGeneralProps.validateInput()) return false;
        }
        if (!tabMemberOf.validateInput()) return false;
        if (!tabOperations.validateInput()) return false;
        if (!tabPermissions.validateInput()) return false;
        return true;
    }

    protected void process() {

        if (modeNew) {
            tabGeneralNew.processInput();
            // In new mode the user object comes from the General tab; it becomes this dialog's
            // object and is handed to the tabs that were built with a null user.
            this.object = tabGeneralNew.getUser();
            tabMemberOf.setUser(getUser());
            tabOperations.setUser(getUser());
        } else {
            tabGeneralProps.processInput();
        }
        // Tab input is applied once, before the save loop, so a retry does not apply it a second
        // time.
        tabMemberOf.processInput();
        tabOperations.processInput();
        // saved keeps addOrUpdateUser from running twice: if the session expires during
        // setPermissions, the retry goes straight to the permissions step.
        boolean saved = false;
        boolean retry;
        do {
        retry = false;
        try {

            Map<RBObject, String> errors = null;
            if (!saved) {
                // The user returned by addOrUpdateUser replaces the local one, so the permissions
                // tab below works with that returned user.
                this.object = tcon.addOrUpdateUser(getUser());
                saved = true;
            }

            tabPermissions.setUser(getUser());
            tabPermissions.processInput();
            errors = tcon.setPermissions(tabPermissions.getObjectsToUpdate());

            // Permission errors do not undo the user save; they are reported, and the dialog still
            // releases its lock and closes.
            if (errors.size() > 0) {
                StringBuffer message = new StringBuffer("The user was ");
                if (modeNew) message.append("created");
                else message.append("updated");
                message.append(" successfully, but there were errors while trying to " +
                        "update permissions." +
                        "<br>The most likely cause of these errors is exclusive locks on objects held by other users.");
                com.dravilin.rb.gui.control.RBOptionPane.showMessageDialog(this,
                        message.toString(), "Update Permission Errors", JOptionPane.WARNING_MESSAGE);
                // Built from the errors map, which pairs each failing object with its message.
                SetPermissionsErrorDialog eDialog = new SetPermissionsErrorDialog(this, errors);
            }

            // Reached only when nothing was thrown; every caught failure below leaves the dialog
            // open so the user can try again.
            releaseLock();
            setModified(true);
            dispose();

        } catch (LockException e) {
            com.dravilin.rb.gui.control.RBOptionPane.showMessageDialog(this,
                    "Could not update this user because an administrator has revoked your lock!",
                    "Object lock revoked", JOptionPane.ERROR_MESSAGE);
            Trace.debug("LockException: " + e.getMessage());

        } catch (InvalidInputException e) {
            String message = null;
            if (modeNew) {
                message = "User could not be created because some of the data you entered is invalid";
            } else {
                message = "User could not be updated because some of the data you entered is invalid";
            }
            com.dravilin.rb.gui.control.RBOptionPane.showMessageDialog(this,
                    message,
                    "Invalid Input", JOptionPane.ERROR_MESSAGE);
        } catch (DuplicateEntryException e) {
            com.dravilin.rb.gui.control.RBOptionPane.showMessageDialog(this,
                    "A user with this name already exists! Please select a different username.",
                    "Invalid Input", JOptionPane.ERROR_MESSAGE);
        } catch (AuthorizationException e) {
            RBException.handleAuthorizationException(e);
        } catch (ExpiredSessionException e) {
            // If renewal fails, retry stays false, the loop ends and the dialog stays open.
            if (RBException.handleExpiredSessionException(e, tcon)) {
                // After the session is renewed, the part of the save not yet completed is repeated.
                retry = true;
            }
        } catch (UnexpectedException e) {
            RBException.handleGlobalError(e);
        }
        } while (retry);

    }

    /**
     * The group IDs come from the current state of the Member Of tab.
     */
    public Set<Integer> getGroupIDs() {
        return tabMemberOf.getGroupIDs();
    }

    /**
     * Null for a new user until process stores the created user in object.
     */
    public User getUser() {
        return (User)object;
    }

}
