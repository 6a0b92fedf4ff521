/*
 * Dialog for configuring a WebDAV create-folder action: datasource, URL, absolute flag, content
 * type, and whether to create missing parent folders. The constructors store the shared state,
 * size and center the window, then call init. init builds an RBDAVConnectPane plus a checkbox,
 * preloads them from an existing action and shows the dialog. process copies the pane and checkbox
 * values into a new or existing DAVCreateFolderAction, and verify delegates entirely to the
 * connection pane.
 */
package com.dravilin.rb.gui;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.RBCheckBox;
import com.dravilin.rb.gui.pane.RBDAVConnectPane;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.cause.Cause;
import com.dravilin.rbservice.model.component.DynamicString;
import com.dravilin.rbservice.model.component.VariableHash;
import com.dravilin.rbservice.model.dav.DAVContent;
import com.dravilin.rbservice.model.effect.DAVCreateFolderAction;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class RBDAVCreateFolderFrame extends RBActionDialog implements ActionListener 
{
	private static final String topMessage = "Create a new folder via WebDAV"; 
	private static final String bottomMessage = "A unique destination URL must be created.";
	private static final String imageID = "action_webdav_create_folder_l.gif";
	
	private Cause cause; 
	private TsunamiConn tcon;
	private RBCheckBox cbCreateParent;
	private LinkedList globalHash;
	private LinkedList localHash;
	private Map<Integer, Datasource> datasources;
	private VariableHash allVariables;
	private RBDAVConnectPane connectPane;
	
	/**
	 * Stores the inputs init needs before calling it. The inherited action field is read back in
	 * init and process when an existing action is edited.
	 */
	public RBDAVCreateFolderFrame(TsunamiConn tcon, Cause cause, 
			DAVCreateFolderAction action, LinkedList globalHash, 
			LinkedList localHash, VariableHash allVariables, 
			JDialog parent)
	{
		super(parent, action, topMessage, bottomMessage, imageID);
		this.tcon = tcon;
		this.action = action;
		this.cause = cause;
		this.localHash = localHash;
		this.globalHash = globalHash;
		this.allVariables = allVariables;
		
		if (action == null) setTitle("New Create Folder Action");
		else setTitle("Crete Folder Action Properties" + " - " + action.getName());
		
		setSize(610, 375);
		setLocationRelativeTo(parent);		
		init();
	}

	/**
	 * Frame-owned twin of the constructor above.
	 */
	public RBDAVCreateFolderFrame(TsunamiConn tcon, Cause cause, 
			DAVCreateFolderAction action, LinkedList globalHash, 
			LinkedList localHash, VariableHash allVariables, 
			JFrame parent)
	{
		super(parent, action, topMessage, bottomMessage, imageID);
		this.tcon = tcon;
		this.action = action;
		this.cause = cause;
		this.localHash = localHash;
		this.globalHash = globalHash;
		this.allVariables = allVariables;
		
		if (action == null) setTitle("New Create Folder Action");
		else setTitle("Crete Folder Action Properties" + " - " + action.getName());
		
		setSize(610, 375);
		setLocationRelativeTo(parent);		
		init();
	}
	
	public void init ()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBorder(BorderFactory.createEmptyBorder(15, 10, 0, 10));
		
		connectPane = new RBDAVConnectPane(this, bNew, tcon, cause, globalHash, localHash, true);
		// With no datasources available there is nothing to connect to, so the dialog is disposed
		// and init returns before setVisible, leaving it unshown.
		if (connectPane.getDatasourcePane().getDatasources().size() == 0) 
		{
			dispose();
			return;
		}
		connectPane.setFolderOtherSupport(true);
		
		panel.add(connectPane);
		
		panel.add(Box.createRigidArea(new Dimension(0, 5)));
		
		JPanel checkPanel = new JPanel(new FlowLayout (FlowLayout.LEFT, 0, 0));
			cbCreateParent = new RBCheckBox ("Create parent folder if necessary.");
			checkPanel.add(cbCreateParent);
		panel.add(checkPanel);
		
		panel.add(Box.createRigidArea(new Dimension(0, 12)));
		
		//Load the action
		if (!bNew)
		{
			// Copies every stored setting into the pane and checkbox so the user starts from the
			// action's current values.
			DAVCreateFolderAction castAction = (DAVCreateFolderAction) action;
			connectPane.setDatasource(castAction.getDatasource());
			connectPane.setAbsolute(castAction.isAbsolute());
			connectPane.setContentType(castAction.getContentType());
			connectPane.setURL(castAction.getURL());
			cbCreateParent.setSelected(castAction.getCreateParent());
		}
		
		getContentPane().add(panel, BorderLayout.CENTER);
		// Showing the dialog at the end of init, after the optional preload, means it appears
		// already populated; the constructors do not call setVisible themselves.
		setVisible(true);
	}

	private Datasource newDatasourceAction() 
	{
		Datasource ds = RBMediator.getInstance().newDatasource(tcon, 3);
		if (ds == null) return null;
		
		datasources.put(ds.getId(), ds);
		return ds;
	}

	public void actionPerformed(ActionEvent e) {}

	protected String getDefaultName() {return "Create WebDAV folder";}

	/**
	 * All values are read from the pane first. A new action is built with the given name, while an
	 * existing one keeps its name and has every field overwritten, including the create-parent
	 * flag from the checkbox.
	 */
	protected void process(String name)
	{
		Datasource ds = connectPane.getDatasource();
		DynamicString url = connectPane.getURL();
		boolean bAbsolute = connectPane.isAbsolute();
		DAVContent contentType = connectPane.getContentType();
		
		if (bNew) action = new DAVCreateFolderAction (name, ds, url, bAbsolute, 
					contentType, cbCreateParent.isSelected());
		else
		{
			DAVCreateFolderAction castAction = (DAVCreateFolderAction) action;
			castAction.setDatasource(ds);
			castAction.setURL(url);
			castAction.setAbsolute(bAbsolute);
			castAction.setContentType(contentType);
			castAction.setCreateParent(cbCreateParent.isSelected());
		}
	}

	/**
	 * Only the connection pane is checked; the checkbox is valid either way.
	 */
	protected boolean verify() 
	{
		if (!connectPane.verify()) return false;
		return true;
	}
}
