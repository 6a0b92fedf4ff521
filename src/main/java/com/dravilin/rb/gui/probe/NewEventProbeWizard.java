/*
 * Creates a new event-probe project through a two-page wizard: a common page collects the name and
 * description and a PageEventProbe page edits the probe settings. initWizard makes an empty
 * project for the connection's user and hands that same instance to the probe page. finish copies
 * the name and description onto it and saves it through the connection. A successful save replaces
 * the field with the returned project, which getEventProbe then exposes.
 */
package com.dravilin.rb.gui.probe;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.control.RBWizardNew;
import com.dravilin.rb.gui.pane.RBProjectInfoPane;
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

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

public class NewEventProbeWizard extends RBWizardNew {
  private RBProjectInfoPane pageCommon;
  private PageEventProbe pageEventProbe;
  private EventProbeProject eventProbeProject;

  /**
   * Opens the wizard under a bare frame that is set to exit the program when it closes.
   */
  public static void main(String[] args) {
    JFrame frame = new JFrame();
    frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    new NewEventProbeWizard(frame, null);
  }
  public NewEventProbeWizard(JFrame parent, TsunamiConn tcon) {
    super(parent, "New Event Probe Wizard", tcon);
    // Pages are added before the window is sized and shown.
    initWizard();
    setSize(500, 500);
    setLocationRelativeTo(parent);
    setVisible(true);
    setResizable(true);
  }
  private void initWizard() {
    eventProbeProject = EventProbeProject.createEmptyEventProbeProject(tcon.getUser());

    pageCommon = new RBProjectInfoPane(this, "New Event Probe Wizard");
    pageEventProbe = new PageEventProbe(this, tcon, eventProbeProject);

    addPage(pageCommon);
    addPage(pageEventProbe);
  }
  public EventProbeProject getEventProbe() {
    return eventProbeProject;
  }
  public void finish() {
    // Name and description are read from the common page only at finish time, overwriting whatever
    // the project held.
    java.lang.String nameString = pageCommon.getProjectName();
    java.lang.String descriptionString = pageCommon.getProjectDescription();
    eventProbeProject.setName(nameString);
    eventProbeProject.setDescription(descriptionString);
    try {
      // The project returned by the connection replaces the local one, so getEventProbe reflects
      // the stored state after success.
      eventProbeProject = (EventProbeProject)tcon.addOrUpdateProject(eventProbeProject);
      this.setModified(true);
      this.dispose();
    } catch(RemoteSQLException e) {
      RBOptionPane.showMessageDialog(this,
                                     "Could not create project because some of the " +
                                     "subscribers could not be contacted<br>" +
                                     "Error reported: " + e.getMessage(),
                                     "Remote Error",
                                     JOptionPane.ERROR_MESSAGE);
      return;
    } catch(InvalidInputException e) {
      RBOptionPane.showMessageDialog(this,
                                     "Could not create project because some of " +
                                     "the data was invalid<br>Error reported: " + e.getMessage(),
                                     "Invalid Input",
                                     JOptionPane.ERROR_MESSAGE);
      return;
    } catch(DuplicateEntryException e) {
      RBOptionPane.showMessageDialog(this,
                                     "Could not create project because a project " +
                                     "with this name already exists",
                                     "Duplicate Entry",
                                     JOptionPane.ERROR_MESSAGE);
      return;
    } catch(LockException e) {
      RBException.handleGlobalError(e);
      return;
    } catch(ConnectException e) {
      RBOptionPane.showMessageDialog(this,
                                     "Could not create project because at least of its datasources is unavailable",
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
        // A renewed session repeats the whole finish, including copying the name and description
        // again.
        this.finish();
      }
    } catch(ReplicationException e) {
      RBException.handleGlobalError(e);
      return;
    } catch(UnexpectedException e) {
      RBException.handleGlobalError(e);
      return;
    }
  }
}
