/*
 * Edits one datasource in a dialog, choosing one of three panes by datasource type: database
 * types, general type 1 or general type 3. validateInput lets that pane check its fields,
 * processes it and runs a live connection test. Only when the test passes does it replace the
 * inherited object field with the pane's datasource. process then sends that object to the
 * connection to add or update it, sets its status, releases any lock, marks the dialog modified
 * and closes it. Each kind of failure gets its own error dialog instead. getDatasource is just a
 * cast of object, so object is the state that every step reads and replaces.
 */
package com.dravilin.rb.gui.datasource;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RendererHelper;
import com.dravilin.rb.gui.control.ObjectDialog;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ConnectException;
import com.dravilin.rbservice.exception.DependencyException;
import com.dravilin.rbservice.exception.DuplicateEntryException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.InvalidInputException;
import com.dravilin.rbservice.exception.LockException;
import com.dravilin.rbservice.exception.RemoteSQLException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.util.Trace;

import javax.swing.JComponent;
import javax.swing.JFrame;

public class DatasourceDialog
	extends ObjectDialog
{	
	private PaneDatabaseProperties paneDatabaseProperties;
	private PaneLDAP paneLDAP;
	private PaneWebDAV paneWebDAV;
	
	public DatasourceDialog(JFrame frame, TsunamiConn tcon, Datasource ds)
	{
		// The title starts empty and is set in init once the datasource type is known.
		super(frame, "", tcon, true, false, ds);
		
		setSize(410, 360);
		setLocationRelativeTo(frame);
		init();
	}
	
	// =====================================================================
	
	private void init()
	{
		// In read-only mode, a dialog not opened for read-only use closes without building a pane.
		if(modeReadOnly && !openReadOnly)
		{
			dispose();
			return;
		}
		
		// If the type matches none of the three branches below, comp stays null and null is passed
		// to setMainComponent.
		JComponent comp = null;
		
		// get the pane that is relevant for the type of datasource.
		// general type 1 is handled by the LDAP pane, general type 3 by the WebDAV pane.
		if(getDatasource().getDatasourceType().isDatabaseType())
		{
			paneDatabaseProperties = new PaneDatabaseProperties(this, tcon, getDatasource());
			// The title is the renderer's type string, a space, "Datasource Properties: " and the
			// datasource name.
			setTitle(RendererHelper.getDatabaseTypeString(getDatasource().getDatasourceType()) + " " + "Datasource Properties: " + getDatasource().getName());
			comp = paneDatabaseProperties;
		}
		else if(getDatasource().getDatasourceType().getGeneralType() == 1)
		{
			paneLDAP = new PaneLDAP(this, tcon, getDatasource());
			setTitle(RendererHelper.getDatabaseTypeString(getDatasource().getDatasourceType()) + " " + "Datasource Properties: " + getDatasource().getName());
			comp = paneLDAP;
		}
		else if(getDatasource().getDatasourceType().getGeneralType() == 3)
		{
			paneWebDAV = new PaneWebDAV(this, tcon, getDatasource());
			setTitle(RendererHelper.getDatabaseTypeString(getDatasource().getDatasourceType()) + " " + "Datasource Properties: " + getDatasource().getName());
			comp = paneWebDAV;
		}
		
		// show the dialog
		setMainComponent(comp);
		setVisible(true);
	}
	
	// -----------------------------------------------------------
	
	public Datasource getDatasource()
	{
		// object starts as the ds given to the constructor and is replaced in validateInput and
		// again in process.
		return (Datasource)object;
	}
	
	// =====================================================================
	
	protected boolean validateInput()
	{
		// The branch order matches init, so the pane checked here is the same one built there.
		DatasourcePane pane = null;
		
		if(getDatasource().getDatasourceType().isDatabaseType())
		{
			if(!paneDatabaseProperties.validateInput()) return false;
			pane = paneDatabaseProperties;
		}
		else if(getDatasource().getDatasourceType().getGeneralType() == 1)
		{
			if(!paneLDAP.validateInput()) return false;
			pane = paneLDAP;
		}
		else if(getDatasource().getDatasourceType().getGeneralType() == 3)
		{
			if(!paneWebDAV.validateInput()) return false;
			pane = paneWebDAV;
		}
		
		// perform a connection test of what was entered to see if we are allowed to save the datasource
		pane.process();
		// process runs before the test, the same order the pane's Test Connection button uses, so
		// the test sends the pane's datasource as it stands after processing.
		String testConnectionResponse = pane.testConnection();
		// testConnection returns null on success and text otherwise, including "expired" when the
		// session could not be renewed, so that case also shows this error and blocks saving.
		if(testConnectionResponse != null)
		{
			RBOptionPane.showMessageDialog(this,
										   "Could not update the datasource because remote system could not be contacted<br>"+
										   "Error reported: " + testConnectionResponse,
										   "Could not connect", 
										   RBOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// Get the datasource from the pane.
		object = pane.getDatasource();
		// object now holds the pane's datasource, which began as a clone of the original, so
		// process saves the edited copy.
		return true;
	}
	
	// =====================================================================
	
	protected void process()
	{
		// Each step runs only if the one before it succeeded. If updateDatasourceStatus throws,
		// object already holds the saved result from addOrUpdateDatasource but the dialog stays
		// open.
		try
		{
			// add or update the datasource
			object = tcon.addOrUpdateDatasource(getDatasource());
			
			// update the datasource status
			tcon.updateDatasourceStatus(getDatasource(), 1);
			
			// release the lock if we held one
			releaseLock();
			
			// indicate that something has been modified
			setModified(true);
			
			// we are done
			dispose();
		}
		catch(ConnectException e)
		{
			RBOptionPane.showMessageDialog(this,
										   "Could not update the datasource because remote system could not be contacted<br>"+
										   "Error reported: " + e.getMessage(),
										   "Could not connect", 
										   RBOptionPane.ERROR_MESSAGE);
			Trace.warn("RemoteSQLException: " + e.getMessage());
		}
		catch(InvalidInputException e)
		{
			RBOptionPane.showMessageDialog(this,
										   "Could not update the datasource because some of the data was invalid<br>" + 
										   "Error reported: " + e.getMessage(),
										   "Invalid Input", 
										   RBOptionPane.ERROR_MESSAGE);
		}
		catch(DuplicateEntryException e)
		{
			RBOptionPane.showMessageDialog(this,
										   "Could not update the datasource because a datasource with this name already exists",
										   "Duplicate Entry", 
										   RBOptionPane.ERROR_MESSAGE);
		}
		catch(RemoteSQLException e)
		{
			RBOptionPane.showMessageDialog(this,
										   "Could not update the datasource because remote system could not be contacted<br>"+
										   "Error reported: " + e.getMessage(),
										   "Could not connect", 
										   RBOptionPane.ERROR_MESSAGE);
			Trace.warn("RemoteSQLException: " + e.getMessage());
		}
		catch(DependencyException e)
		{
			RBOptionPane.showMessageDialog(this, 
										   "Could not update the datasource because the changes would break one or more rules that are currently using this datasource!",
										   "Rule Dependency Violation",
										   RBOptionPane.ERROR_MESSAGE);
		}
		catch(LockException e)
		{
			RBOptionPane.showMessageDialog(this, 
										   "Could not update the datasource because an administrator has revoked your lock!",
										   "Object lock revoked",
										   RBOptionPane.ERROR_MESSAGE);
		}
		catch(AuthorizationException e)
		{
			// Authorization failures go to the shared handler, and the dialog stays open.
			RBException.handleAuthorizationException(e);
		}
		catch(ExpiredSessionException e)
		{
			// If the session is renewed, the whole save is retried from the start, which calls
			// addOrUpdateDatasource again. Otherwise nothing more happens.
			if(RBException.handleExpiredSessionException(e, tcon)) process();
		}
		catch(UnexpectedException e)
		{
			// Any other server failure goes to the global handler, and the dialog stays open.
			RBException.handleGlobalError(e);
		}
	}
	
	// =====================================================================
}
