package com.dravilin.rb.gui.security;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.RBDialog;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Group;
import com.dravilin.rbservice.model.User;

import javax.swing.JPanel;

/**
 * Abstract parent class for other property tabs
 * 
 */
abstract class PropertiesTab extends JPanel {
    // Fields
    protected final static int MODE_USER = 1, MODE_GROUP = 2;
    /**
     * Only the object matching mode is used; the other stays null. Subclasses assign mode, tcon
     * and the objects themselves.
     */
    protected User user = null;
    protected Group group = null;
    protected int mode = 0;
    protected RBDialog parent;
    protected TsunamiConn tcon;

    /**
     * Stores only the dialog; tcon is left for subclasses to set.
     */
    PropertiesTab(RBDialog parent) {
        this.parent = parent;
    }

    /**
     * Fill in element values if required
     */
    abstract void loadDefaults() throws AuthorizationException, ExpiredSessionException, UnexpectedException;

    /**
     * Store the values of the tab in the object
     */
    abstract void processInput();

    /**
     * Verify the input of the tab for correctness
     */
    abstract boolean validateInput();
}
