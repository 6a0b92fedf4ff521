/*
 * Shows a dialog holding one PaneDatabaseAgent for a single datasource, and hands validation and
 * the edited result to that pane. The constructor sets the size and position, and then init builds
 * the pane and shows the dialog, so the pane exists before validateInput or getDatasource is
 * called.
 */
package com.dravilin.rb.gui.datasource;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.RBDialogNew;
import com.dravilin.rbservice.model.Datasource;

import javax.swing.JComponent;
import javax.swing.JDialog;

public class DatasourceAdvancedDialog
	extends RBDialogNew
{
	private Datasource datasource;
	private PaneDatabaseAgent paneDatabaseAgent;
	
	public DatasourceAdvancedDialog(JDialog 		parent,
									TsunamiConn 	tcon,
									Datasource 		datasource)
	{
		// The title reads the datasource name, so a null datasource throws here before any field
		// is set.
		super(parent, "Advanced Datasource Properties: " + datasource.getName(), tcon, true, false);
		this.datasource = datasource;
		
		setSize(485, 440);
		setLocationRelativeTo(parent);
		init();
	}
	
	// =====================================================================
	
	private void init()
	{
		JComponent comp = null;
		
		paneDatabaseAgent = new PaneDatabaseAgent(this, tcon, datasource);
		comp = paneDatabaseAgent;
		
		// show the dialog
		setMainComponent(comp);
		setVisible(true);
	}
	
	// =====================================================================
	
	/**
	 * Nothing to validate here, the datasource pane can take care
	 * of the validation just fine.
	 */
	public boolean validateInput()
	{
		return paneDatabaseAgent.validateInput();
	}
	
	public Datasource getDatasource()
	{
		// This reads from the pane, not from the datasource field, so the result is whatever the
		// pane holds, which may differ from the object passed in.
		return paneDatabaseAgent.getDatasource();
	}
	
	// =====================================================================
}
