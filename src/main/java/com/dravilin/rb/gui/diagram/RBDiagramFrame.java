package com.dravilin.rb.gui.diagram;

import com.dravilin.rb.RBException;
import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RBResourceManager;
import com.dravilin.rb.gui.RelationshipBuilder;
import com.dravilin.rb.gui.control.RBOptionPane;
import com.dravilin.rb.gui.menu.menuaction.RBActionEvent;
import com.dravilin.rb.gui.menu.menuaction.diagram.DiagramNewAction;
import com.dravilin.rb.gui.menu.menuaction.diagram.DiagramPropertiesAction;
import com.dravilin.rbservice.exception.AuthorizationException;
import com.dravilin.rbservice.exception.DuplicateEntryException;
import com.dravilin.rbservice.exception.ExpiredSessionException;
import com.dravilin.rbservice.exception.IntegrityException;
import com.dravilin.rbservice.exception.InvalidInputException;
import com.dravilin.rbservice.exception.LockException;
import com.dravilin.rbservice.exception.UnexpectedException;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.DatasourceLink;
import com.dravilin.rbservice.model.diagram.DatasourceNode;
import com.dravilin.rbservice.model.diagram.Diagram;
import com.dravilin.rbservice.model.diagram.DiagramNode;
import com.dravilin.util.Trace;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * The diagram frame builds all the components together and controls each of
 * their save/update states.<br>
 *
 * @see RBDataFlowPane
 */
public class RBDiagramFrame extends JInternalFrame implements ActionListener
{

	private TsunamiConn tcon;

	/** The actual pane where the diagram is drawn */
	private RBDataFlowPane pane;

	/** The various controls on the tool bar */	
	private JButton save, filter;
	
	private Diagram diagram;

	/** The set of Rule ids */
	private Set<Integer> ruleIDs;		

	/** true if this diagram should first be saved */
	private boolean bNew;	
	
	/** 
	 * @param diagram Diagram to launch from
	 * @param bNew true if new diagram
	 */
	public RBDiagramFrame(RelationshipBuilder rb, final
	 TsunamiConn tcon, Diagram diagram, boolean bNew)
	{
		// diagram must not be null here, because its name becomes the frame title before any other
		// field is set.
		super(diagram.getName(),true,true,true,true);
		this.tcon = tcon;
		this.diagram = diagram;
		pane = new RBDataFlowPane();
		 setLocation(45, 45);
		 this.bNew = bNew;
		// Closing does nothing by itself. The listener below routes it through the mediator, which
		// can ask to save before the frame goes away.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addInternalFrameListener(new InternalFrameAdapter() {
					public void internalFrameClosing(InternalFrameEvent e)
					{
						RBMediator.getInstance().closeDiagramFrame(
						 RBDiagramFrame.this, tcon, true);
					}
		});
	}

	/** 
	 * Initializes the frame that the Diagram will be shown in (as well as other
	 * components). A new diagram is built from the links of its Datasources;
	 * an existing one is loaded from the database.
	 * @param allDatasources The collection of all known Datasources. 
	 * @param useFixedNodes Whether the Datasources are drawn as fixed nodes;
	 * if no Datasources are given, all of them are fetched from the database.
	 */
	public void initializeFrame(Collection<Datasource> allDatasources, boolean useFixedNodes)
	{
		// create main control panel
		init();

		// if this is a new diagram
		if(bNew)
		{
			initializeNewDiagram(allDatasources, useFixedNodes);
		}
		// initialize diagram from database
		else if(diagram != null)
		{
			boolean retry;
			do
			{
			retry = false;
			try
			{
				// load diagram and add to Rules references
				this.diagram = tcon.loadDiagram(this.diagram);
				// The clone below requires getRules() to return a HashSet; any other Set type
				// throws ClassCastException.
				if((this.diagram).getRules() != null)
				{
					// for safety, clone the collection
					ruleIDs = (Set<Integer>) ((HashSet<Integer>) (this.diagram).getRules())
					 .clone();
				}
			}
			catch(AuthorizationException e)
			{
				RBException.handleAuthorizationException(e);
			}
			catch(ExpiredSessionException e)
			{
				retry = RBException.handleExpiredSessionException(e, tcon);
			}
			catch(UnexpectedException e)
			{
				RBException.handleGlobalError(e);
			}
			}
			while(retry);
			
			// When initialize returns true, the loaded diagram is saved again at once through
			// process().
			if (pane.initialize(this.diagram))
			{
				process();
			}
			// A freshly loaded diagram starts clean, whatever initialize did to the pane.
			pane.setDirty(false);
		}
	}

	protected void init()
	{
		this.setFrameIcon(RBResourceManager.getImageResource("diagram.gif"));
		Container mainPanel = getContentPane();
		mainPanel.setLayout(new BorderLayout());
		// The toolbar keeps this frame and calls back into it on every button click.
		RBDiagramToolbar toolbar = new RBDiagramToolbar(this);
		toolbar.putClientProperty("JToolBar.isRollover",
		 Boolean.TRUE);
		JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
		topPanel.add(toolbar);
		mainPanel.add(topPanel, "North");
		mainPanel.add(pane.getNewScrollPane(),"Center");
		pack();

		setVisible(true);
		show();
	}

	/** Performs the necessary actions for when this is a brand new Diagram */
	protected void initializeNewDiagram(Collection<Datasource> allDatasources, boolean useFixedNodes)
	{
		// var to hold links
		Collection<DatasourceLink> links;

		// first get the Ids of all Datasources found in Nodes to pass in
		// datasourceIDs is null if the diagram has no nodes
		
		Set<Integer> datasourceIDs = new LinkedHashSet<Integer>();
		// A LinkedHashSet keeps node order and drops repeated datasource ids. Only DatasourceNode
		// entries contribute.
		if (diagram.getNodes() == null)
		{
			datasourceIDs = null;
		}
		else
		{
			for (DiagramNode d : diagram.getNodes())
			{
				if (d instanceof DatasourceNode)
					datasourceIDs.add(((DatasourceNode) d).getDatasource().getId());
			}
		}

		// if no provided Datasources but we're still trying to build
		// fixed nodes, then ask Tcon for all Datasources
		if(useFixedNodes && (allDatasources == null || allDatasources.size() == 0))
		{
			// This may still be null if the fetch fails, so the pane must accept a null
			// collection.
			allDatasources = getAllDatasourcesFromTcon();
		}
		// getRules() must be a non-null HashSet. It is passed here and then cloned for ruleIDs.
		// Working on the clone leaves the diagram's own set untouched until updateDiagram copies
		// it back.
		links = getLinksFromTcon(datasourceIDs, diagram.getRules());
		// links is null when the fetch failed; the pane is then left uninitialized for this
		// diagram.
		if(links != null)
		{
			pane.initialize(links, allDatasources, RBDataFlowPane.REARRANGE_ALL, false, useFixedNodes);
		}
		// ruleIds for update is a clone in case this diagram isn't saved
		ruleIDs = (Set<Integer>) ((HashSet<Integer>) diagram.getRules())
		 .clone();
		// a new diagram is unsaved, so dirty will be true
		pane.setDirty(true);
	}

	/** Helper function to retrieve ALL Datasources from database. */
	protected Collection<Datasource> getAllDatasourcesFromTcon()
	{
		Collection<Datasource> result = null;
		try
		{
			result = tcon.getDatasources(true).values();
		}
		catch(ExpiredSessionException e)
		{
			if (RBException.handleExpiredSessionException(e, tcon))
			{
				// Retries for as long as the session handler reports a renewed session.
				return getAllDatasourcesFromTcon();
			}
			// Callers get null on an expired session that was not renewed, and also on the other
			// caught failures below.
			return null;
		}
		catch(AuthorizationException e)
		{
			RBException.handleAuthorizationException(e);
		}
		catch(UnexpectedException e)
		{
			RBException.handleGlobalError(e);
		}
		
		return result;
	}

	/** helper function to retrieve links from database */
	protected Collection<DatasourceLink> getLinksFromTcon(Set<Integer> datasourceIDs, Set<Integer> ruleIDs)
	{
		Collection<DatasourceLink> links = null;
		try
		{
			links = tcon.getDatasourceLinks(datasourceIDs, ruleIDs).values();
		}
		catch(Exception e)
		{
			// Every exception is reported and turned into a null result.
			RBException.handleGlobalError(e);
		}
		
		return links;
	}

	/** Returns the diagram that is associated with this frame
	 * @return diagram Diagram associated with this frame */
	public Diagram getDiagram()
	{
		return diagram;
	}

	public boolean isAutoLock()
	{
		return false;
	}

	/** Intentionally empty */
	public void setAutoLock(boolean autoLock)
	{
	}

	/** Intentionally empty */
	public void setReadOnly(boolean readOnly)
	{
	}

	/** Returns true if nothing needs saving, if the user pressed No, or if
	 * the user pressed Yes and the diagram was processed. Returns false if
	 * the user cancelled or the save was aborted */
	public boolean confirmSaveOnClose()
	{
		if(!pane.isDirty())
		{
			return true;
		}

		// Closing the dialog without a button returns CLOSED_OPTION, which falls through to the
		// cancel branch.
		int response = RBOptionPane.showConfirmDialog(this,
		 "Do you want to save the changes you have made to this diagram "
		 + "before closing it?", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION,
		 JOptionPane.WARNING_MESSAGE);
		if(response == JOptionPane.NO_OPTION)
		{
			return true;
		}
		// true if processed successfully
		else if(response == JOptionPane.YES_OPTION)
		{
			// process() returns false when the name prompt is cancelled or left empty, or when the
			// save fails.
			return process();
		}
		else
		{
			return false;
		}

	}

	/**
	 * Gathers data for saving: the Datasource nodes, the zoom and center of
	 * the view and the rule ids.
	 */
	public Diagram updateDiagram()
	{
		ArrayList<DiagramNode> nodes = new ArrayList<DiagramNode>();

		for (RBVisualNode n : pane.getNodes())
		{
			if (n instanceof RBDatasourceNode)
			{
				String title = n.getText();
				Datasource ds = ((RBDatasourceNode) n).getDatasource();
				// Absolute coordinates are truncated to int for storage.
				Rectangle loc = new Rectangle((int) n.absoluteLocX(), (int) n.absoluteLocY(), (int) n.absoluteWidth(), (int) n.absoluteHeight());
	
				DatasourceNode dNode = new DatasourceNode(ds, loc, title);
				nodes.add(dNode);
				
				dNode.getLocation();
			}
		}

		diagram.setZoomFactor(pane.getZoomState());
		// The center is stored at zoom 1. For example, a viewport center of (400, 300) at zoom 2.0
		// is saved as (200, 150).
		diagram.setCenter(new Point((int) (pane.getViewportCenter().x / pane.getZoomState()), (int) (pane.getViewportCenter().y / pane.getZoomState())));

		// Rule ids
		diagram.setRules(ruleIDs);
		
		// Nodes
		diagram.setNodes(nodes);

		return diagram;
	}

	/**
	 * Processes data, but does not execute further instructions for closing,
	 * etc. Returns false if the user did not give a name for a new diagram or the save failed.
	 * Locks the diagram only if it was a new one. 
	 */
	public boolean process()
	{
		if(bNew)
		{

			// Names are mandatory
			// check for valid name
			String name = "New Diagram";
			// The prompt result replaces the default name. Null means the user cancelled. A
			// whitespace-only name passes the length check.
			name = JOptionPane.showInputDialog(this,
				"Enter a name for the new diagram:", "Name New Diagram",
				JOptionPane.PLAIN_MESSAGE);
			if(name == null)
			{
				return false;
			}

			if(name.length() < 1)
			{
				JOptionPane.showMessageDialog(this, "Please enter a valid name",
					"No Name Entered", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			diagram.setName(name);
			
		}
		// copy the pane's state into the Diagram
		updateDiagram();

		// try to perform update
		boolean saved = false;
		try
		{
			// The pane state was copied in just above, so the server receives the current layout.
			// The returned diagram replaces the local one.
			diagram = tcon.addOrUpdateDiagram(diagram);
			// if this was a new diagram, lock it
			if(bNew)
			{
				// The lock is taken only after the first add, on the diagram the server returned.
				diagram = (Diagram) tcon.acquireLock(diagram);
			}
			if(bNew)
			{
				DiagramNewAction newAction = new DiagramNewAction();
				newAction.setTCon(tcon);
				
				newAction.notifyActionListeners(diagram, RBActionEvent.Command.DIAGRAM_NEW);
	
				// update that this frame is no longer new
				RBMediator.getInstance().updateDiagramFrame(this, tcon);
			}
			else
			{
				DiagramPropertiesAction propsAction = new DiagramPropertiesAction();
				propsAction.setTCon(tcon);
				
				propsAction.notifyActionListeners(diagram, RBActionEvent.Command.DIAGRAM_PROPERTIES);
			}
			saved = true;
		}
		catch(LockException e)
		{
			RBOptionPane.showMessageDialog(this,
				"Could not update this diagram because an administrator has revoked your lock!", "Object lock revoked",
				JOptionPane.ERROR_MESSAGE);
			Trace.debug("LockException: " + e.getMessage());
		}
		catch(AuthorizationException e)
		{
			RBException.handleAuthorizationException(e);
		}
		catch(ExpiredSessionException e)
		{
			if (RBException.handleExpiredSessionException(e, tcon))
			{
				// The retried save does its own cleanup and gives the result.
				return process();
			}		
		}
		catch(InvalidInputException e)
		{
			RBOptionPane.showMessageDialog(this, "Could not update diagram because of invalid input!<br>" + e.getMessage(),
				"Invalid Input", JOptionPane.ERROR_MESSAGE);
			Trace.warn("InvalidInputException: " + e.getMessage());
		}
		catch(IntegrityException e)
		{
			RBException.handleGlobalError(e);
		}
		catch(DuplicateEntryException e)
		{
			RBOptionPane.showMessageDialog(this, "Could not update diagram because "
				+ "a report with this name already exists! Please pick a "
				+ "different name", "Duplicate Entry",
				JOptionPane.ERROR_MESSAGE);
			Trace.warn("DuplicateEntryException: " + e.getMessage());
		}
		catch(UnexpectedException e)
		{
			RBException.handleGlobalError(e);
		}
		// A failed save leaves the diagram dirty and, if new, still new.
		if(!saved)
		{
			return false;
		}
		// This runs only after a successful save.
		pane.setDirty(false);
		pane.setSelected(null);
		if(bNew)
		{
			// A new diagram is marked as no longer new once it has been saved.
			bNew = false;
			this.setTitle(diagram.getName());
		}
		
		return true;
	}

	public void applyFilter(Set<Integer> datasourceIDs, Set<Integer> ruleIDs, int arrangementOption, Collection<Datasource> requiredDBs, boolean useFixedNodes)
	{
		Collection<DatasourceLink> links = getLinksFromTcon(datasourceIDs, ruleIDs);
		// The caller's set is kept as is, not cloned, and is written into the diagram on the next
		// updateDiagram.
		this.ruleIDs = ruleIDs;
		// if fixed nodes are wanted but no Datasources are passed in, then ask
		// explicitly
		if(useFixedNodes && (requiredDBs == null || requiredDBs.size() == 0))
		{
			requiredDBs = getAllDatasourcesFromTcon();
		}
		pane.initialize(links, requiredDBs, RBDataFlowPane.REARRANGE_NEW, true, useFixedNodes);

	}

	public void actionPerformed(ActionEvent e)
	{
		
	}

	public void launchFilter()
	{
		// updateDiagram is called first so the dialog sees the current layout. Note that it also
		// writes that layout into this frame's diagram.
		new RBDiagramFilterDialog(updateDiagram(),
		 this, RBMediator.getInstance().getRB(), tcon);
	}

	public void print()
	{
		System.out.println("PRINT");
		PrinterJob job = PrinterJob.getPrinterJob();
		boolean doPrint = job.printDialog();
		if (doPrint)
		{
			PageFormat pf = job.defaultPage();
			// The job's default page format is used.
			job.setPrintable(pane, pf);
			try
			{
				job.print();
			} 
			catch(Exception e)
			{
				// Print failures are only written to standard error.
				e.printStackTrace();
			}
		}
	}

	public void rearrange()
	{
		pane.rearrangeNodes(false);
	}
	public void rearrangeAll()
	{
		pane.rearrangeNodes(true);
	}
	public void zoomIn()
	{
		pane.zoomIn();
	}
	public void zoomOut()
	{
		pane.zoomOut();
	}

}
