/*
 * Edits an existing event-probe project in a dialog: init reloads the full project through the
 * connection, builds a PageEventProbe filled from it and shows it, and process saves the edited
 * object back. The project lives in the inherited object field, which getProject casts; both the
 * load and the save replace it with what the connection returns. Session-expiry failures in either
 * step are retried by calling the same method again when the handler reports success. Other
 * failures close the dialog during loading but leave it open with a message during saving.
 */
package com.dravilin.rb.gui.probe;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.ObjectDialog;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ConnectException;
import com.dravilin.rbservice.exception.DuplicateEntryException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.InvalidInputException;
import com.dravilin.rbservice.exception.LockException;
import com.dravilin.rbservice.exception.RemoteSQLException;
import com.dravilin.rbservice.exception.ReplicationException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.EventProbeProject;
import com.dravilin.util.Trace;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class EventProbeProjectDialog extends ObjectDialog {
  private PageEventProbe pageEventProbe;
  public EventProbeProjectDialog(JFrame parent, TsunamiConn tcon, EventProbeProject project) {
    super(parent, "Event Probe Project properties: " + project.getName(), tcon, true, false, project);
    setSize(520, 500);
    setLocationRelativeTo(parent);
    setResizable(true);
    init();
  }
  /**
   * Runs from the constructor, so size and placement are already set when setVisible is reached at
   * the end.
   */
  private void init() {
    // In read-only mode the dialog closes before anything loads unless it was opened for read-only
    // viewing.
    if(modeReadOnly && !openReadOnly) {
      this.dispose();
      return;
    }
    // load all data of the project
    try {
      this.object = tcon.loadEventProbeProject(getProject());
    } catch(AuthorizationException e) {
      RBException.handleAuthorizationException(e);
      this.dispose();
      return;
    } catch(ExpiredSessionException e) {
      if(!RBException.handleExpiredSessionException(e, tcon)) {
        this.dispose();
        return;
      } else {
        // When the handler reports the session renewed, the load restarts from the top; otherwise
        // the dialog closes.
        this.init();
        return;
      }
    } catch(UnexpectedException e) {
      RBException.handleGlobalError(e);
      this.dispose();
      return;
    }
    pageEventProbe = new PageEventProbe(this, tcon, getProject());
    // firstShown is called directly because the page is used outside a wizard, and only then are
    // the loaded values copied into its fields.
    pageEventProbe.firstShown();
    pageEventProbe.setValuesFromProject();
    pageEventProbe.clearBorder();
    setMainComponent(pageEventProbe);
    setVisible(true);
  }
  /**
   * Input checks are exactly those of the embedded page.
   */
  protected boolean validateInput() {
    return pageEventProbe.validateInput();
  }
  public void process() {
    try {
      this.object = (EventProbeProject)tcon.addOrUpdateProject(getProject());
      // The lock is released and the dialog closed only after a successful save.
      this.releaseLock();
      this.setModified(true);
      this.dispose();
    } catch(ReplicationException rse) {
      Trace.debug("e: " + rse.getErrors());
      RBOptionPane.showMessageDialog(this,
                                     "Could not update project because the schema on at " +
                                     "least one subscriber doesn't match the publisher",
                                     "Invalid Input",
                                     JOptionPane.ERROR_MESSAGE);
      return;
    } catch(RemoteSQLException e) {
      RBOptionPane.showMessageDialog(this,
                                     "Could not update project because some of the " +
                                     "subscribers could not be contacted<br>" +
                                     "Error reported: " + e.getMessage(),
                                     "Remote Error",
                                     JOptionPane.ERROR_MESSAGE);
      return;
    } catch(InvalidInputException e) {
      RBOptionPane.showMessageDialog(this,
                                     "Could not update project because some of " +
                                     "the data was invalid<br>Error reported: " + e.getMessage(),
                                     "Invalid Input",
                                     JOptionPane.ERROR_MESSAGE);
      return;
    } catch(DuplicateEntryException e) {
      RBOptionPane.showMessageDialog(this,
                                     "Could not update project because a project " +
                                     "with this name already exists",
                                     "Duplicate Entry",
                                     JOptionPane.ERROR_MESSAGE);
      return;
    } catch(LockException e) {
      RBOptionPane.showMessageDialog(this,
                                     "Could not update this project because an administrator has revoked your lock!",
                                     "Object lock revoked",
                                     JOptionPane.ERROR_MESSAGE);
      Trace.debug("LockException: " + e.getMessage());
      return;
    } catch(ConnectException e) {
      RBOptionPane.showMessageDialog(this,
                                     "Could not update project because at least of its datasources is unavailable",
                                     "Connection Failure",
                                     JOptionPane.ERROR_MESSAGE);
      return;
    } catch(AuthorizationException e) {
      RBException.handleAuthorizationException(e);
      return;
    } catch(ExpiredSessionException e) {
      if(!RBException.handleExpiredSessionException(e, tcon)) {
        return;
      } else {
        // On a renewed session the save is repeated by calling process again with the same
        // project.
        this.process();
      }
    } catch(UnexpectedException e) {
        RBException.handleGlobalError(e);
        return;
    }
  }
  public EventProbeProject getProject() {
    return (EventProbeProject)object;
  }
}
