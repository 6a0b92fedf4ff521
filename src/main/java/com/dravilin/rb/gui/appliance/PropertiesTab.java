/*
 * Abstract base for appliance property tabs, sharing the owning dialog, the appliance connection
 * and a map of ServerProperty objects keyed by name; each subclass copies map values into its
 * controls in loadDefaults, writes edits back in processInput, and reports whether its input is
 * acceptable in validateInput.
 */
package com.dravilin.rb.gui.appliance;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.RBDialog;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.ServerProperty;

import java.util.HashMap;

import javax.swing.JPanel;

abstract class PropertiesTab extends JPanel {
  protected RBDialog parent;
  protected TsunamiConn tcon;
  /**
   * Shared with the other tabs, so processInput changes the same ServerProperty objects that other
   * code reads from this map.
   */
  protected HashMap<String, ServerProperty> properties;

  PropertiesTab(RBDialog parent, TsunamiConn tcon, HashMap<String, ServerProperty> properties) {
    this.parent = parent;
    this.tcon = tcon;
    this.properties = properties;
  }

  abstract void loadDefaults() throws AuthorizationException, ExpiredSessionException, UnexpectedException;

  abstract void processInput();

  abstract boolean validateInput();
}
