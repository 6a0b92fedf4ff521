/*
 * Base panel for datasource editing panes. It keeps its own clone of the datasource and provides a
 * Test Connection button. Subclasses supply loadDefaults, validateInput and process. The button,
 * like the dialog, calls validateInput, then process, then testConnection. testConnection sends
 * the clone to the connection inside an RBWorker and returns null on success or error text on
 * failure. getDatasource hands back the same field.
 */
package com.dravilin.rb.gui.datasource;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBWorker;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ConnectException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.util.Trace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public abstract class DatasourcePane
	extends JPanel
{
	protected JDialog parent;
	protected TsunamiConn tcon;
	protected Datasource ds;
	
	protected JButton testConnection;
	
	public DatasourcePane(JDialog parent,
			  TsunamiConn tcon,
			  Datasource ds)
	{
		this.parent = parent;
		this.tcon = tcon;
		this.ds = ds;
		
		// Cloning keeps edits in the pane away from the caller's object until it is taken back
		// through getDatasource. A null datasource stays null.
		if(ds != null) this.ds = (Datasource)ds.clone();
		else this.ds = null;
		
		// configure the test button
		testConnection = new JButton("Test Connection...");
		testConnection.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				if(validateInput())
				{
					process();
					String response = testConnection();
					// "expired" means the session could not be renewed, so no result dialog opens.
					// Any other response, including null for success, is shown by
					// TestDatasourceDialog.
					if("expired".equals(response)) return;
					new TestDatasourceDialog(DatasourcePane.this.parent,
							 DatasourcePane.this.ds.getDatasourceType(),
							 response);
				}
			}
		});
	}
	
	public abstract void loadDefaults();
	
	/**
	 * Validates whether the entered data in the form is correct
	 */	
	public abstract boolean validateInput();
	
	/**
	 * Processes the form
	 */
	public abstract void process();
	
	// =====================================================================
	
	public String testConnection()
	{
		// The value that getBusy returns becomes worker.getValue(), and every handled path calls
		// cleanup before it returns.
		RBWorker worker = new RBWorker("Testing connection to this datasource...", false)
		{
			public Object getBusy()
			{
				// try to connect
				try
				{
					tcon.testDatasourceConnection(ds);
					
					cleanup();
					return null;
				}
				catch(ConnectException e)
				{
					Trace.warn("Could not connect to '" + ds.getName() + "': " + e.getMessage());
					
					cleanup();
					return e.getMessage();
				}
				catch(AuthorizationException e)
				{
					RBException.handleAuthorizationException(e);
					
					cleanup();
					return e.getMessage();
				}
				catch(ExpiredSessionException e)
				{
					// try to reconnect
					if(RBException.handleExpiredSessionException(e, tcon)) return testConnection(); 
					
					// This line is reached only when the session was not renewed. When it was, the
					// line above returns the result of a fresh testConnection call, which runs its
					// own worker, and skips this cleanup.
					cleanup();
					return "expired";
				}
				catch(UnexpectedException e)
				{
					RBException.handleGlobalError(e);
					
					cleanup();
					return e.getMessage();
				}
				catch(Exception e)
				{
					cleanup();
					// Falling back to toString gives text even when the exception has no message,
					// because callers read null as success.
					return e.getMessage() != null ? e.getMessage() : e.toString();
				}
			}
		};
		
		return (String)worker.getValue();
	}
	
	// =====================================================================
	
	public Datasource getDatasource()
	{
		// Returns the pane's own datasource, which began as the clone made in the constructor, not
		// the caller's original.
		return ds;
	}
}
