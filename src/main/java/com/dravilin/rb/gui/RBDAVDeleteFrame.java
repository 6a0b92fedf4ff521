/*
 * Dialog for configuring a WebDAV delete action, which needs a datasource, a URL and an absolute
 * flag. The constructors store the shared state, size and center the window, then call init. init
 * builds an RBDAVConnectPane, preloads it when editing and shows the dialog. process turns the
 * pane's values into a new DAVDeleteAction or writes them onto the existing one, and verify
 * returns the pane's own check.
 */
package com.dravilin.rb.gui;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.pane.RBDAVConnectPane;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.cause.Cause;
import com.dravilin.rbservice.model.component.DynamicString;
import com.dravilin.rbservice.model.component.VariableHash;
import com.dravilin.rbservice.model.effect.DAVDeleteAction;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class RBDAVDeleteFrame extends RBActionDialog
{
	private final static String topMessage = "Deletes an item entry via WebDAV";
	private final static String bottomMessage = "Specify the URL of the desired item to delete";
	private final static String imageID = "action_webdav_delete_l.gif";

	private Cause cause;
	private TsunamiConn tcon;
	private RBDAVConnectPane connectPane;
	private LinkedList globalHash;
	private LinkedList localHash;
	private VariableHash allVariables;
	private Map<Integer, Datasource> datasources;

	/**
	 * Fields are stored before init because init hands them to the connect pane and reads the
	 * inherited action when editing.
	 */
	public RBDAVDeleteFrame(TsunamiConn tcon, Cause cause,
			DAVDeleteAction action, LinkedList globalHash,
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

		if (action == null) setTitle("New Delete DAV Item Action");
		else setTitle("Delete DAV Item Action Properties" + " - " + action.getName());

		setSize(610, 315);
		setLocationRelativeTo(parent);
		init();
	}

	/**
	 * Frame-owned twin of the constructor above.
	 */
	public RBDAVDeleteFrame(TsunamiConn tcon, Cause cause,
			DAVDeleteAction action, LinkedList globalHash,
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

		if (action == null) setTitle("New Delete DAV Item Action");
		else setTitle("Delete DAV Item Action Properties" + " - " + action.getName());

		setSize(610, 315);
		setLocationRelativeTo(parent);
		init();
	}

	public void init ()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBorder(BorderFactory.createEmptyBorder(15, 10, 0, 10));

		connectPane = new RBDAVConnectPane(this, bNew, tcon, cause, globalHash, localHash, false);
		// No datasources means there is nothing to delete from, so the dialog is disposed and init
		// returns before setVisible, leaving it unshown.
		if (connectPane.getDatasourcePane().getDatasources().size() == 0)
		{
			dispose();
			return;
		}

		panel.add(connectPane);

		panel.add(Box.createRigidArea(new Dimension(0, 12)));

		//Load the action
		if (!bNew)
		{
			// Only the datasource, absolute flag and URL are loaded; a delete action carries no
			// content type.
			DAVDeleteAction castAction = (DAVDeleteAction) action;
			connectPane.setDatasource(castAction.getDatasource());
			connectPane.setAbsolute(castAction.isAbsolute());
			connectPane.setURL(castAction.getURL());
		}

		getContentPane().add(panel, BorderLayout.CENTER);
		setVisible(true);
	}

	private Datasource newDatasourceAction()
	{
		Datasource ds = RBMediator.getInstance().newDatasource(tcon, 3);
		if (ds == null) return null;

		datasources.put(ds.getId(), ds);
		return ds;
	}

	/**
	 * A new action takes the given name; an existing action keeps its name and has its datasource,
	 * URL and absolute flag replaced.
	 */
	protected void process(String name)
	{
		Datasource ds = connectPane.getDatasource();
		DynamicString url = connectPane.getURL();
		boolean bAbsolute = connectPane.isAbsolute();

		if (bNew) action = new DAVDeleteAction (name, ds, url, bAbsolute);
		else
		{
			DAVDeleteAction castAction = (DAVDeleteAction) action;
			castAction.setDatasource(ds);
			castAction.setURL(url);
			castAction.setAbsolute(bAbsolute);
		}
	}

	protected boolean verify()
	{
		return connectPane.verify();
	}

	protected String getDefaultName() {return "Delete WevDAV item";}
}
