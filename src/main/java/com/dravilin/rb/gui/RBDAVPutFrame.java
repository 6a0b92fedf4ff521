/*
 * Edits a WebDAV put-content action in a dialog. The constructor stores the connection, cause,
 * variable lists and action. init then checks that a type-3 datasource exists, offering to
 * register one if none does, builds a connect pane plus content-type and content fields, and fills
 * them from the action when bNew is false. The inherited dialog relies on verify, which requires
 * the connect pane to pass and both fields to hold tokens, and on process, which builds a new
 * DAVPutAction or writes the values into the existing one. The two function buttons reach each
 * field's insertObject through actionPerformed.
 */
package com.dravilin.rb.gui;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.RBCheckBox;
import com.dravilin.rb.gui.control.RBLabel;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.layout.TableLayout;
import com.dravilin.rb.gui.pane.RBDAVConnectPane;
import com.dravilin.rb.gui.pane.RBEmbedPane;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.cause.Cause;
import com.dravilin.rbservice.model.component.DynamicString;
import com.dravilin.rbservice.model.component.VariableHash;
import com.dravilin.rbservice.model.effect.DAVPutAction;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * <p>Title: RBDAVPutFrame</p>
 * <p>Description: GUI class</p>
 */

public class RBDAVPutFrame extends RBActionDialog implements ActionListener
{
	private static final String topMessage = "Put content to a URL via HTTP";
	private static final String bottomMessage = "A unique destination URL must be created.";
	private static final String imageID = "action_webdav_put_file_l.gif";
	private Cause cause;
	/**
	 * Held as a Window because either constructor may supply it; the casts in init hold because
	 * the only two constructors accept a JDialog or a JFrame.
	 */
	private Window parent;
	private TsunamiConn tcon;
	private RBCheckBox cbCreateParent;
	private LinkedList globalHash;
	private LinkedList localHash;
	/**
	 * Filled by tcon.getDatasources(3) in init and extended by newDatasourceAction with any
	 * datasource registered from the prompt, keyed by its id.
	 */
	private Map<Integer, Datasource> datasources;
	private VariableHash allVariables;
	private RBDAVConnectPane connectPane;
	private RBEmbedPane contentTypePane;
	private RBEmbedPane contentPane;
	private JButton btInsertType;
	private JButton btInsert;
	
	/**
	 * Constructor
	 */
	public RBDAVPutFrame(TsunamiConn tcon, Cause cause, DAVPutAction action, 
		LinkedList globalHash, LinkedList localHash, VariableHash allVariables, JDialog parent)
	{
		super(parent, action, topMessage, bottomMessage, imageID);
		this.parent = parent;
		this.tcon = tcon;
		this.action = action;
		this.cause = cause;
		this.localHash = localHash;
		this.globalHash = globalHash;
		this.allVariables = allVariables;
		// A null action means a new one is being created, so the title carries no name; otherwise
		// the existing action's name is appended.
		if(action == null)
		{			
			setTitle("New Put Content Action");
		}
		else
		{
			setTitle("Put Content Action Properties - " + action.getName());
		}
 		setSize(610, 450);
		setLocationRelativeTo(parent);
		// init runs last, after every field it reads has been assigned, and it may dispose the
		// dialog before it is ever shown.
		init();
	}

	/**
	 * Constructor
	 */
	public RBDAVPutFrame(TsunamiConn tcon, Cause cause, DAVPutAction action, LinkedList globalHash,
		LinkedList localHash, VariableHash allVariables, JFrame parent)
	{
		// Same as the JDialog constructor except for the parent type; both must set the same
		// fields because init reads them.
		super(parent, action, topMessage, bottomMessage, imageID);
		this.parent = parent;
		this.tcon = tcon;
		this.action = action;
		this.cause = cause;
		this.localHash = localHash;
		this.globalHash = globalHash;
		this.allVariables = allVariables;
		if(action == null)
		{			
			setTitle("New Put Content Action");
		}
		else
		{
			setTitle("Put Content Action Properties - " + action.getName());
		}
 		setSize(610, 450);
		setLocationRelativeTo(parent);
		init();
	}

	/**
	 * Initializes the GUI
	 */
	public void init()
	{
		// A lookup failure does not abort the dialog: authorization and unexpected errors are
		// reported and the UI is still built, leaving the connect pane's own datasource check to
		// decide whether the dialog stays open.
		try
		{
			// datasource type 3 = WebDAV
			datasources = tcon.getDatasources(3);
			// With no WebDAV datasource the dialog has nothing to target, so the user is offered
			// to register one; declining, or a registration that returns null, disposes the dialog
			// before any UI is built.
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
			// When the session handler reports success, init is rerun from the start and this call
			// returns, so the components are built once, by the retried call; otherwise execution
			// falls through to the UI build.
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

		connectPane = new RBDAVConnectPane(this, bNew, tcon, cause,globalHash, localHash, false);

		// Checked on the pane's own list, so this guard also applies when the lookup above threw
		// and datasources was never checked.
		if(connectPane.getDatasourcePane().getDatasources().size()==0)
		{
			dispose();
			return;
		}

		panel.add(connectPane);
		panel.add(Box.createRigidArea(new Dimension(0,5)));
		JPanel checkPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		cbCreateParent = new RBCheckBox("Create parent folder if necessary.");
		checkPanel.add(cbCreateParent);
		panel.add(checkPanel);
		
		panel.add(Box.createRigidArea(new Dimension(0,12)));
		
		//------Content Type
		if(parent instanceof JDialog)
		{
			// The embed pane receives the dialog's own parent, not this dialog, cast to whichever
			// type the constructor received.
			contentTypePane = new RBEmbedPane((JDialog)parent, cause,globalHash, localHash, tcon);
		}
		else
		{
			contentTypePane = new RBEmbedPane((JFrame)parent, cause,globalHash, localHash, tcon);
		}
		// The scroll pane returned by createField is given a 300x25 preferred size to fit the
		// 25-pixel table row it is placed in.
		JScrollPane sp1 = contentTypePane.createField();
		sp1.setPreferredSize(new Dimension(300,25));
        
		JPanel inPanelType = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		inPanelType.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 30));
		inPanelType.add(sp1);
        
		// Function button; actionPerformed matches the event source against it to call
		// insertObject on the content-type pane.
		btInsertType = new JButton(RBResourceManager.getImageResource("function.gif"));
		btInsertType.setMargin(new Insets(1,0,1,0));
		btInsertType.addActionListener(this);
      
		inPanelType.add(Box.createRigidArea(new Dimension(4,0)));
		inPanelType.add(btInsertType);
                    
		JPanel labelPanelType = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2,2));
		labelPanelType.setBorder(BorderFactory.createEmptyBorder(0, 30, 0, 0));
		labelPanelType.add(new RBLabel("Content Type:"));
		
		//------Content
		if(parent instanceof JDialog)
		{
			contentPane = new RBEmbedPane((JDialog)parent, cause,globalHash, localHash, tcon);
		}
		else
		{
			contentPane = new RBEmbedPane((JFrame)parent, cause,globalHash, localHash, tcon);
		}
		JScrollPane sp2 = contentPane.createField();
		sp2.setPreferredSize(new Dimension(300,25));
        
		JPanel inPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		inPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 30));
		inPanel.add(sp2);
        
		btInsert = new JButton(RBResourceManager.getImageResource("function.gif"));
		btInsert.setMargin(new Insets(1,0,1,0));
		btInsert.addActionListener(this);
      
		inPanel.add(Box.createRigidArea(new Dimension(4,0)));
		inPanel.add(btInsert);
                    
		JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2,2));
		labelPanel.setBorder(BorderFactory.createEmptyBorder(0, 30, 0, 0));
		labelPanel.add(new RBLabel("Content:"));

		// For an existing action every control is loaded from it; bNew comes from the base dialog
		// and is not set here.
		if(bNew == false)
		{
			DAVPutAction castAction  = (DAVPutAction)action;
			connectPane.setDatasource(castAction.getDatasource());
			connectPane.setAbsolute(castAction.isAbsolute());
			connectPane.setURL(castAction.getURL());
			cbCreateParent.setSelected(castAction.isCreateParent());
			contentTypePane.loadPane(castAction.getContentType());
			contentPane.loadPane(castAction.getContent());
		}


   	JPanel bottomPanel = new JPanel();
     	// -1 fills the remaining width
     	double size[][] =
		{{90, TableLayout.FILL},
		{10, 25, 10, 25, 5, 25, 5}};
      // Columns are 90 pixels for labels and a filled field column; rows are 10, 25, 10, 25, 5,
      // 25, 5 pixels, and only rows 1 and 3, the 25-pixel rows after each 10-pixel gap, receive
      // components through the "col,row" strings below.
      bottomPanel.setLayout(new TableLayout(size));

		bottomPanel.add(labelPanelType, "0,1");
		bottomPanel.add(inPanelType, "1,1");

		bottomPanel.add(labelPanel, "0,3");
		bottomPanel.add(inPanel, "1,3");

		panel.add(bottomPanel);
	    
   	getContentPane().add(panel, BorderLayout.CENTER);

		// Shown only after every component is added and loaded, so the first display already holds
		// the action's values.
		setVisible(true);

		
	}//init
	
	/**
	 * Creates a new datasource
	 */
	private Datasource newDatasourceAction()
	{  
		// Type 3 matches the lookup in init; a null result is passed straight back and init then
		// disposes the dialog.
		Datasource ds = RBMediator.getInstance().newDatasource(tcon, 3);
		if(ds == null)
		{
			return null;
		}
		// Stored under its id in the map that init filled.
		datasources.put(ds.getId(), ds);
		return ds;
	}

	public void actionPerformed(ActionEvent e)
	{
		// Both function buttons share this listener; the event source decides which field gets the
		// inserted object, and any other source is ignored.
		if(e.getSource() == btInsert)
		{
			contentPane.insertObject();
		}
		else if(e.getSource() == btInsertType)
		{
			contentTypePane.insertObject();
		}
	}

	/**
	 * Default action name
	 */	
	@Override
	protected String getDefaultName()
	{
		return "Put WebDAV item";
	}
	
	/**
	 * Puts the data from the GUI into the Action holder
	 */
	@Override
	protected void process(String name)
	{
		// Every control is read before branching, so the new and existing paths store the same
		// values.
		Datasource ds = connectPane.getDatasource();
		DynamicString url =connectPane.getURL();
		boolean bAbsolute =connectPane.isAbsolute();
		
		DynamicString contentType = contentTypePane.getDynamicString();
		DynamicString content = contentPane.getDynamicString();


		// A new action replaces the inherited action field with a fresh DAVPutAction; an existing
		// one is changed in place through its setters, so any holder of that object sees the
		// update.
		if(bNew)
		{			
			action = new DAVPutAction(name, ds, url, bAbsolute,cbCreateParent.isSelected(),  
			  contentType, content);
		}
		else
		{
			DAVPutAction castAction  = (DAVPutAction)action;
			castAction.setDatasource(ds);
			castAction.setURL(url);
			castAction.setAbsolute(bAbsolute);
			castAction.setCreateParent(cbCreateParent.isSelected());
			castAction.setContentType(contentType);
			castAction.setContent(content);
		}
	}

	/**
	 * Performs input verification
	 * @return false if not verified, true if verified
	 */
	@Override
	protected boolean verify()
	{
		// The connect pane is checked first; the content checks run only after it passes, and the
		// first failure stops the remaining checks.
		if(!connectPane.verify())return false;
		DynamicString contentType = contentTypePane.getDynamicString();
		DynamicString content = contentPane.getDynamicString();

		// A content type with zero tokens fails here even when the content field is filled; each
		// failure shows its own message and returns false.
		if(contentType.getTokens().size() == 0)
		{
			RBOptionPane.showMessageDialog(this, "Content Type must be specified",
				"Missing Input", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		if(content.getTokens().size() == 0)
		{
			RBOptionPane.showMessageDialog(this, "Content must be specified",
				"Missing Input", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		return true;
	}
}
