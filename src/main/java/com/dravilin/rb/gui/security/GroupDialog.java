/*
 * Creates or edits a group in a tabbed dialog with General, Operations and Permissions tabs, all
 * built from the group passed in, which is null for a new group. init loads each tab's defaults,
 * and validateInput asks the tabs in order and stops at the first refusal. process applies the tab
 * input and saves the group through tcon.addOrUpdateGroup. It then applies permission changes
 * through tcon.setPermissions and shows per-object permission errors without undoing the saved
 * group. The current Group is held in the inherited object field and read through getGroup.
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
import com.dravilin.rbservice.model.Group;
import com.dravilin.rbservice.model.RBObject;
import com.dravilin.util.Trace;

import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

public class GroupDialog extends ObjectDialog {

    private JTabbedPane tabs;
    private JButton ok, cancel;
    private PropertiesTabGroupGeneral tabGeneral;
    private PropertiesTabOperations tabOperations;
    private PropertiesTabPermissions tabPermissions;

    public GroupDialog(JFrame parent, TsunamiConn tcon, Group group) {
        // The title starts empty because it depends on whether a group was passed in, which is
        // checked below.
        super(parent, "", tcon, true, true, group);

        // set title
        if (getGroup() != null) {
            setTitle("Group Properties - " + getGroup().getName());
            modeNew = false;
        } else {
            setTitle("New Group");
            modeNew = true;
        }

        // groups of a type other than "U" or "E" are opened read-only
        if (getGroup() != null && !getGroup().getGroupType().equals("U") && !getGroup().getGroupType().equals("E")) {
            setModeReadOnly();
            openReadOnly = true;
        }

        // dialog properties
        setSize(400, 350);
        setLocationRelativeTo(parent);

        init();
    }

    private void init() {
        // if this form cannot be opened read-only, disallow opening all together
        if (modeReadOnly && !openReadOnly) {
            dispose();
            return;
        }

        // panels
        tabGeneral = new PropertiesTabGroupGeneral(this, tcon, getGroup());
        tabOperations = new PropertiesTabOperations(this, tcon, getGroup());
        tabPermissions = new PropertiesTabPermissions(this, tcon, getGroup());

        // add tabs
        addTab("General", tabGeneral);
        addTab("Operations", tabOperations);
        addTab("Permissions", tabPermissions);

        // load default data into form
        try {
            // Defaults load in tab order. An exception from one tab skips the rest, and every path
            // except a renewed session closes the dialog.
            tabGeneral.loadDefaults();
            tabOperations.loadDefaults();
            tabPermissions.loadDefaults();
        } catch (AuthorizationException e) {
            RBException.handleAuthorizationException(e);
            dispose();
            return;
        } catch (ExpiredSessionException e) {
            if (!RBException.handleExpiredSessionException(e, tcon)) {
                dispose();
                return;
            }
            // init builds the tabs afresh and shows the dialog itself
            super.tabs.removeAll();
            init();
            return;
        } catch (UnexpectedException e) {
            RBException.handleGlobalError(e);
            dispose();
            return;
        }

        setVisible(true);
    }

    protected boolean validateInput() {
        // The checks run General, Operations, Permissions, and a refusal stops the later tabs from
        // being checked.
        if (!tabGeneral.validateInput())
            return false;
        if (!tabOperations.validateInput())
            return false;
        if (!tabPermissions.validateInput())
            return false;
        return true;
    }

    protected void process() {
        // The General tab is processed first because, for a new group, it supplies the Group
        // object that the Operations tab needs before it processes its own input.
        tabGeneral.processInput();
        if(modeNew) {
            object = tabGeneral.getGroup();
            tabOperations.setGroup(getGroup());
        }
        
        tabOperations.processInput();

        // saved makes a retry skip addOrUpdateGroup once the group is stored. For example, if the
        // session expires during setPermissions, the next pass of the loop repeats only the
        // permission steps and does not save the group a second time.
        boolean saved = false;
        boolean retry;
        do {
        retry = false;
        try {
            if (!saved) {
                object = tcon.addOrUpdateGroup(getGroup());
                saved = true;
            }
            // The Permissions tab gets the group as returned by the save, not the one edited in
            // the form.
            tabPermissions.setGroup(getGroup());
            tabPermissions.processInput();

            // set permissions
            HashMap<RBObject, String> errors = tcon.setPermissions(tabPermissions.getObjectsToUpdate());

            // check for errors
            if (errors.size() > 0) {
                StringBuffer message = new StringBuffer("The group was ");
                if (modeNew) {
                    message.append("created");
                } else {
                    message.append("updated");
                }
                message.append(" successfully, but there were errors while trying to update permissions.<br>");
                message.append("The most likely cause of these errors is exclusive locks on objects held by other users.");

                // post message
                RBOptionPane.showMessageDialog(this, message.toString(), "Update Permission Errors", JOptionPane.WARNING_MESSAGE);
                // The error dialog is created with the map and not kept; it lists the failures
                // separately from the summary message above.
                new SetPermissionsErrorDialog(this, errors);
            }

            // Even with permission errors the lock is released and the dialog closes, because the
            // group itself was already saved.
            releaseLock();
            setModified(true);
            dispose();
        } catch (LockException e) {
            RBOptionPane.showMessageDialog(this, "Could not update this group because an administrator has revoked your lock!", "Object Locked", JOptionPane.ERROR_MESSAGE);
            Trace.debug("LockException: " + e.getMessage());
        } catch (InvalidInputException e) {
            String message = null;
            if (modeNew) {
                message = "Group could not be created because some of the data you entered is invalid";
            } else {
                message = "Group could not be updated because some of the data you entered is invalid";
            }
            RBOptionPane.showMessageDialog(this, message, "Invalid Input", JOptionPane.ERROR_MESSAGE);

            Trace.warn("InvalidInputException: " + e.getMessage());
        } catch (DuplicateEntryException e) {
            RBOptionPane.showMessageDialog(this, "A group with this name already exists! Please select a different group name.", "Invalid Input", JOptionPane.ERROR_MESSAGE);
        } catch (AuthorizationException e) {
            RBException.handleAuthorizationException(e);
        } catch (ExpiredSessionException e) {
            if (RBException.handleExpiredSessionException(e, tcon)) {
                // the part of the save not yet completed is repeated
                retry = true;
            }
        } catch (UnexpectedException e) {
            RBException.handleGlobalError(e);
        }
        } while (retry);
    }

    /**
     * getGroup casts the inherited object field and returns null while a new group has not yet
     * been taken from the General tab.
     */
    public Group getGroup() {
        return (Group) object;
    }
}
