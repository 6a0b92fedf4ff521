/*
 * Edits a WebDAV write-item action that sets a list of properties on an item. init checks for
 * type-3 datasources, offering registration when there are none, then builds a connect pane, two
 * radio buttons choosing rename or overwrite when the item exists, and a type-5 attribute pane,
 * loading all of them from the action when bNew is false. A listener keeps the connect pane and
 * attribute pane content types in step. verify requires the connect pane to pass and at least one
 * attribute, and process creates or updates the DAVWriteAction with the chosen overwrite flag.
 */
package com.dravilin.rb.gui;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.RBCheckBox;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.control.RBRadioButton;
import com.dravilin.rb.gui.pane.RBDAVConnectPane;
import com.dravilin.rb.gui.pane.RBDataAttributePane;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.cause.Cause;
import com.dravilin.rbservice.model.component.DAVAttribute;
import com.dravilin.rbservice.model.component.DynamicString;
import com.dravilin.rbservice.model.component.VariableHash;
import com.dravilin.rbservice.model.dav.DAVContent;
import com.dravilin.rbservice.model.effect.DAVWriteAction;
import com.dravilin.rbservice.model.effect.EffectAction;
import com.dravilin.util.ScreenSizeUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * <p>Title: RBDAVWriteFrame</p>
 * <p>Description: GUI class</p>
*/

public class RBDAVWriteFrame extends RBActionDialog implements ActionListener
{
	private static final String topMessage = "Creates or modifies an item via WebDAV";
	private static final String bottomMessage = "A unique destination URL must be created.";
	private static final String imageID = "action_webdav_modify_l.gif";
	private Cause cause;
	private TsunamiConn tcon;
	private RBDataAttributePane<DAVAttribute> attrPane;
    private RBCheckBox cbOverwrite;
	private RBRadioButton rbOverwrite, rbRename;
	private LinkedList globalHash;
	private LinkedList localHash;
	/**
	 * Set by the lookup in init and extended by newDatasourceAction; the controls read datasources
	 * through the connect pane instead.
	 */
	private Map<Integer, Datasource> datasources;
	private VariableHash allVariables;
	private RBDAVConnectPane connectPane;

	public RBDAVWriteFrame(TsunamiConn tcon, Cause cause, EffectAction action, 
		LinkedList globalHash, LinkedList localHash, VariableHash allVariables,JDialog parent)
	{
		super(parent, action, topMessage, bottomMessage, imageID);
		this.tcon = tcon;
		this.action = action;
		this.cause = cause;
		this.localHash = localHash;
		this.globalHash = globalHash;
		this.allVariables = allVariables;
		// A null action starts a new one, so the title has no name; otherwise the existing
		// action's name is appended.
		if(action == null)
		{			
			setTitle("New Write Item Action");
		}
		else
		{
			setTitle("Write Item Action Properties - " + action.getName());
		}
 		ScreenSizeUtil.setComponentSize(this, 610, 600);
		setLocationRelativeTo(parent);
		// init is called last because it reads tcon, cause and the variable lists assigned above.
		init();
	}

	public RBDAVWriteFrame(TsunamiConn tcon, Cause cause, EffectAction action, LinkedList globalHash,
		LinkedList localHash,VariableHash allVariables,  JFrame parent)
	{
		super(parent, action, topMessage, bottomMessage, imageID);
		this.tcon = tcon;
		this.action = action;
		this.cause = cause;
		this.localHash = localHash;
		this.globalHash = globalHash;
		this.allVariables = allVariables;
		if(action == null)
		{			
			setTitle("New Write Item Action");
		}
		else
		{
			setTitle("Write Item Action Properties - " + action.getName());
		}
 		ScreenSizeUtil.setComponentSize(this, 610, 600);
		setLocationRelativeTo(parent);
		init();
	}

	public void init()
	{
		// Failures other than a renewed session are reported and the UI build continues; the
		// connect pane check below then decides whether the dialog stays open.
		try
		{
			// datasource type 3 = WebDAV
			datasources = tcon.getDatasources(3);
			if(datasources.size()==0)
			{
				int result = RBOptionPane.showOptionDialog(RBMediator.getInstance().getRB(),
				"There are no WebDAV datasources currently registered.<br>Would you like to register "+
				"a new WebDAV datasource?", "No Registered WebDAV", JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE, null, new String[]{"Register WebDAV", "Cancel"}, null);
				if(result==JOptionPane.YES_OPTION)
				{
					Datasource ds = newDatasourceAction();
					if(ds == null)
					{
						dispose();
						return;
					}
				}
				else
				{
					dispose();
					return;
				}
			}
		}
		catch(AuthorizationException e)
		{
			RBException.handleAuthorizationException(e);
		}
		catch(ExpiredSessionException e)
		{
			// A successful renewal reruns init and returns, so the components are built only by
			// the retried call.
			if(RBException.handleExpiredSessionException(e, tcon))
			{
				init();
				return;
			}
		}
		catch(UnexpectedException e)
		{
			RBException.handleGlobalError(e);
		}


		JPanel panel = new JPanel(); 			
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBorder(BorderFactory.createEmptyBorder(15, 10, 0, 10));

		connectPane = new RBDAVConnectPane(this, bNew, tcon, cause, globalHash, localHash);
		// Uses the connect pane's own list, so this guard applies even when the lookup above
		// threw.
		if(connectPane.getDatasourcePane().getDatasources().size()==0)
		{
			dispose();
			return;
		}

		// Whenever the connect pane fires, its content type goes to the attribute pane and the
		// attribute pane's resulting type is written back, so the two agree; attrPane is read when
		// the event fires, so it only has to be assigned before the first event.
		connectPane.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				DAVContent dav = connectPane.getContentType();
				attrPane.setContentType(dav);
				connectPane.setContentType(attrPane.getContentType());
			}
		});

		panel.add(connectPane);
		panel.add(Box.createRigidArea(new Dimension(0,5)));
		JPanel checkPanel = new JPanel(new BorderLayout());
		checkPanel.setBorder(new TitledBorder("If item exists:"));

		// Grouped so exactly one choice is selected; process maps rename to an overwrite flag of
		// false and overwrite to true.
		rbRename = new RBRadioButton("Add item under a different name");
		rbOverwrite = new RBRadioButton("Overwrite item properties");
		ButtonGroup bg = new ButtonGroup();
		bg.add(rbRename);
		bg.add(rbOverwrite);

		checkPanel.add(rbRename, BorderLayout.NORTH);
		checkPanel.add(rbOverwrite, BorderLayout.SOUTH);

		panel.add(checkPanel);

		panel.add(Box.createRigidArea(new Dimension(0,12)));
		// attribute pane type 5 = WebDAV attributes
		attrPane = new RBDataAttributePane<DAVAttribute>(this,cause,globalHash, localHash,tcon, 5);

		JPanel customPanel = new JPanel(new BorderLayout());
		customPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		customPanel.add(attrPane, BorderLayout.CENTER);

		panel.add(customPanel);
		// Both panes receive the stored content type before the attributes are loaded, so the
		// attribute pane already has its type when the list arrives.
		if(bNew==false)
		{
			DAVWriteAction castAction  = (DAVWriteAction)action;
			connectPane.setDatasource(castAction.getDatasource());
			connectPane.setAbsolute(castAction.isAbsolute());
			connectPane.setURL(castAction.getURL());
			connectPane.setContentType(castAction.getContentType());
			attrPane.setContentType(castAction.getContentType());
			attrPane.loadAttributes(castAction.getPropList());		
			if(castAction.isOverwrite())
			{
				rbOverwrite.setSelected(true);
			}
			else
			{
				rbRename.setSelected(true);
			}
		}
		else
		{
			// New actions default to rename, so one radio button is selected before the dialog
			// shows and process takes one of its two branches.
			rbRename.setSelected(true);
		}
			
		getContentPane().add(panel, BorderLayout.CENTER);
		setVisible(true);

		
	}

	public void actionPerformed(ActionEvent event)
	{
	}

	private Datasource newDatasourceAction()
	{  
		// Registers a type-3 datasource through the mediator; null is returned unchanged so init
		// disposes the dialog, otherwise the result is added to the map under its id.
		Datasource ds = RBMediator.getInstance().newDatasource(tcon, 3);
		if(ds == null)
		{
			return null;
		}
		datasources.put(ds.getId(), ds);
		return ds;
	}

	@Override
	protected String getDefaultName()
	{
		return "Write WebDAV item properties";
	}

	@Override
	protected void process(String name)
	{
		// All values are read before branching; the two branches differ only in the overwrite flag
		// passed to the constructor or to setOverwrite.
		Datasource ds = connectPane.getDatasource();
		DynamicString url =connectPane.getURL();
		boolean bAbsolute = connectPane.isAbsolute();
		DAVContent contentType = connectPane.getContentType();
		List<DAVAttribute> list = attrPane.getAttributes();

		if(rbRename.isSelected())
		{
			if(bNew)
			{			
				action = new DAVWriteAction(name, ds, url, bAbsolute,  contentType, false, list);
			}
			else
			{
				// Existing actions are updated in place, and their property list is replaced by
				// the one from the attribute pane.
				DAVWriteAction castAction  = (DAVWriteAction)action;
				castAction.setDatasource(ds);
				castAction.setURL(url);
				castAction.setAbsolute(bAbsolute);
				castAction.setContentType(contentType);
				castAction.setOverwrite(false);
				castAction.setPropList(list);
			}
		}
		else if(rbOverwrite.isSelected())
		{
			if(bNew)
			{			
				action = new DAVWriteAction(name, ds, url, bAbsolute,  contentType, true, list);
			}
			else
			{
				DAVWriteAction castAction  = (DAVWriteAction)action;
				castAction.setDatasource(ds);
				castAction.setURL(url);
				castAction.setAbsolute(bAbsolute);
				castAction.setContentType(contentType);
				castAction.setOverwrite(true);
				castAction.setPropList(list);
			}
		}


	}

	/**
	 * Performs input verification
	 * @return false if not verified, true if verified
	 */
	@Override
	protected boolean verify()
	{	
		// Attributes are fetched first but checked only after the connect pane passes, so a
		// connect-pane failure takes precedence over an empty property list.
		List<DAVAttribute> attributes = attrPane.getAttributes();

		if(!connectPane.verify()){return false;}

		if(attributes.size() == 0)
		{
			RBOptionPane.showMessageDialog(this, "At least one  property needs to be added to property list",
				"Insufficient Properties", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		return true;
	}

}
