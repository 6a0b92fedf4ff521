/*
 * Creates a new event probe through a wizard, but only after the connection confirms the user may
 * create "PROJECT" objects. When the wizard reports a change, its probe becomes the selected item
 * and listeners receive a PROBE_NEW event. Service exceptions go to the shared RBException
 * handlers, and an expired session that is reestablished reruns the whole action.
 */
package com.dravilin.rb.gui.menu.menuaction.probe;

import com.dravilin.rb.RBException;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.menu.menuaction.RBAction;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rb.gui.probe.NewEventProbeWizard;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.InvalidInputException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Project;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

/**
 * EventProbeNewAction launches the New EventProbe wizard.
 * <P>
 * @see   com.dravilin.rb.gui.probe.NewEventProbeWizard
 */
public class EventProbeNewAction extends RBAction<Project> {
	/**
	 * Constructor - creates this action with proper name, icons, etc.
	 * <P>
	 * Call the abstract superclass constructor using the name and icon for this action.
	 */
	public EventProbeNewAction() {
		super("New Event Probe...", RBResourceManager.getImageResource("event_probe_new.gif"));
		putValue(SHORT_DESCRIPTION, "Create new event probe");
		putValue(MNEMONIC_KEY, KeyEvent.VK_J);
		setLargeIcon(RBResourceManager.getImageResource("project_l.gif"));
	}
	public void actionPerformed(ActionEvent event) {
		try {
			if(getTCon().canCreateObject("PROJECT")==false) {
				RBOptionPane.showMessageDialog(getRB(), "You are not authorized to create event probes!", "Not Authorized", RBOptionPane.ERROR_MESSAGE);
				return;
			}
			NewEventProbeWizard newEventProbeWizard = new NewEventProbeWizard(getRB(), getTCon());
			// Selection and notification happen only when isModified is true; otherwise the action
			// ends with no change.
			if(newEventProbeWizard.isModified()) {
				setSelectedItem(newEventProbeWizard.getEventProbe());
				notifyActionListeners(newEventProbeWizard.getEventProbe(), RBActionEvent.Command.PROBE_NEW);
			}
		}
		catch (AuthorizationException e) {
			RBException.handleAuthorizationException(e);
		}
		catch (ExpiredSessionException e) {
			if(RBException.handleExpiredSessionException(e,getTCon()) == true) {
				// The retry calls actionPerformed again from the start, so the permission check
				// repeats, and each later expiry that is reestablished recurses once more.
				actionPerformed(event);
			}
		}
		catch (UnexpectedException e) {
			RBException.handleGlobalError(e);
		}
		catch (InvalidInputException e) {
			RBException.handleGlobalError(e);
		}
	}
}
