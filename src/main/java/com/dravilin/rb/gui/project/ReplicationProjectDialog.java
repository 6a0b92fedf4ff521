/*
 * Shows a tabbed dialog for editing a replication project. It reloads the project from the
 * connection and builds a Source page and a Destination page that both edit the project returned
 * by getProject, so they share one model. It saves that model through the connection in process.
 * Switching tabs is guarded, so the page just left must validate before the newly selected one is
 * shown. When the session has expired, loading or saving is retried by calling the same method
 * again after the session handler reports success.
 */
package com.dravilin.rb.gui.project;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.ObjectDialog;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.pane.RBWizardPane;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ConnectException;
import com.dravilin.rbservice.exception.DuplicateEntryException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.InvalidInputException;
import com.dravilin.rbservice.exception.LockException;
import com.dravilin.rbservice.exception.RemoteSQLException;
import com.dravilin.rbservice.exception.ReplicationException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.ReplicationProject;
import com.dravilin.util.Trace;

import javax.swing.JFrame;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A tabbed-dialog for replication project properties
 *
 */
public class ReplicationProjectDialog extends ObjectDialog{

	private PagePublisher pagePublisher;
	private PageSubscriber pageSubscriber;

	public ReplicationProjectDialog(JFrame parent, TsunamiConn tcon, ReplicationProject project){
		super(parent, "Mirroring Project properties: " + project.getName(), tcon, true, true, project);
		setSize(520,500);
        setLocationRelativeTo(parent);
        setResizable(true);
        // init runs after sizing and positioning because it ends by making the dialog visible.
        init();
	}


	private void init(){

		// When the inherited read-only mode is set but openReadOnly is not, the dialog is disposed
		// before anything is loaded or built.
		if(modeReadOnly && !openReadOnly){
			dispose();
			return;
		}

		try{
			// The object loaded from the connection replaces the one passed in, and both pages
			// below are built from it.
			object = tcon.loadReplicationProject(getProject());
		}catch(AuthorizationException e){
			RBException.handleAuthorizationException(e);
			dispose();
			return;
		} catch (ExpiredSessionException e) {
			// If the session handler reports success, init starts over and retries the load;
			// otherwise the dialog is closed.
			if(RBException.handleExpiredSessionException(e,tcon)){init(); return;}
			else {dispose(); return;}
		} catch (UnexpectedException e) {
			RBException.handleGlobalError(e);
			dispose();
			return;
		}

		// load page for publisher settings
		pagePublisher = new PagePublisher(this, tcon, getProject());
		// Each page is prepared in the same order: firstShown, clearBorder, then
		// setValuesFromProject to fill its fields from the project.
		pagePublisher.firstShown();
		pagePublisher.clearBorder();
		pagePublisher.setValuesFromProject();

		// load page for subscriber settings
		pageSubscriber = new PageSubscriber(this, tcon, getProject());
		pageSubscriber.firstShown();
		pageSubscriber.clearBorder();
		pageSubscriber.setValuesFromProject();

		addTab("Source", pagePublisher);
		addTab("Destination", pageSubscriber);

		tabs.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e){
				// With only two tabs, selecting one means the other was just left; if that page
				// fails validation, the selection is forced back to it and shown is not called.
				RBWizardPane wp = (RBWizardPane)tabs.getSelectedComponent();
				if(wp == pagePublisher){
					// check whether the subscriber page is ok
					if(!pageSubscriber.validateInput())tabs.setSelectedComponent(pageSubscriber);
					else wp.shown(); // signal that the page is being shown
				}else if(wp == pageSubscriber){
					// make sure the publisher page contains valid input
					if(!pagePublisher.validateInput())tabs.setSelectedComponent(pagePublisher);
					else wp.shown(); // signal that the page is being shown
				}
			}
		});

		setVisible(true);

	}


	/** check input on both pages */
	protected boolean validateInput(){
		// The publisher page is checked first, so the subscriber page is not validated when the
		// publisher page already fails.
		if(!pagePublisher.validateInput())return false;
		if(!pageSubscriber.validateInput())return false;
		return true;
	}


	/** {@inheritDoc} */
	public void process(){
		try{
			// On success the saved project replaces the model, the lock is released, the dialog is
			// marked modified and then closed. None of the failure branches below dispose, so the
			// dialog stays open for correction.
			object = (ReplicationProject)tcon.addOrUpdateProject(getProject());
			releaseLock();
			setModified(true);
			dispose();
		} catch (ReplicationException e) {
			Trace.debug("e: " + e.getErrors());
			//TODO: format the error message properly!
			RBOptionPane.showMessageDialog(this, "Could not update project because the schema on at least one subscriber doesn't match the publisher", "Invalid Input", RBOptionPane.ERROR_MESSAGE);
		}catch (RemoteSQLException e2) {
			RBOptionPane.showMessageDialog(this, "Could not update project because some of the subscribers could not be contacted<br>Error reported: "+e2.getMessage(), "Remote Error", RBOptionPane.ERROR_MESSAGE);
		}catch (InvalidInputException e5) {
			RBOptionPane.showMessageDialog(this, "Could not update project because some of the data was invalid<br>Error reported: "+e5.getMessage(), "Invalid Input", RBOptionPane.ERROR_MESSAGE);
		}catch (DuplicateEntryException e6) {
			RBOptionPane.showMessageDialog(this, "Could not update project because a project with this name already exists", "Duplicate Entry", RBOptionPane.ERROR_MESSAGE);
		} catch (LockException e7) {
			RBOptionPane.showMessageDialog(this, "Could not update this project because an administrator has revoked your lock!", "Object lock revoked", RBOptionPane.ERROR_MESSAGE);
			Trace.debug("LockException: " + e7.getMessage());
			return;
		}catch (ConnectException e8) {
			RBOptionPane.showMessageDialog(this, "Could not update project because at least of its datasources is unavailable", "Connection Failure", RBOptionPane.ERROR_MESSAGE);
		} catch (AuthorizationException e9) {
			RBException.handleAuthorizationException(e9);
			return;
		} catch (ExpiredSessionException e10) {
			// After a successful session renewal, process calls itself to retry the save.
			if(RBException.handleExpiredSessionException(e10,tcon))process();
			else return;
		} catch (UnexpectedException e11) {
			RBException.handleGlobalError(e11);
			return;
		}
	}

	/** convenience method for the getObject() method of the super class */
	public ReplicationProject getProject(){return (ReplicationProject)object;}



}
