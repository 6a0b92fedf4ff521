package com.dravilin.rb.gui;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.control.ObjectDialog;
import com.dravilin.rb.gui.control.RBCheckBox;
import com.dravilin.rb.gui.control.RBPanel;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.diagram.DatasourceNode;
import com.dravilin.rbservice.model.diagram.Diagram;
import com.dravilin.rbservice.model.diagram.DiagramNode;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JFrame;

/**
 *  Wizard dialog for creating a new data flow diagram.
 */
public class RBDiagramWizard extends ObjectDialog implements ActionListener {

	private RBCheckBox removeUnusedNodes;
	private RBRuleAdditionPanel raPanel; 
	private RBDatasourceAdditionPanel daPanel;
	
	
	/**
	 * boolean to flag whether we are dealing with a new diagram
	 */
	protected boolean bNew;
	
	/**
	 * name of the diagram
	 */
	protected String name;
	
	
	/**
	 *  Constructor for the RBDiagramWizard object
	 *
	 *@param  tcon    Connection used to make calls
	 *@param  parent  Parent
	 */
	public RBDiagramWizard(TsunamiConn tcon, JFrame parent) {
		
		super(parent, "New Diagram", tcon, true, false, null);

		setSize(520, 570);
		setResizable(false);

		setLocationRelativeTo(parent);
		init();
	}

	/**
	 * Class Inits i.e. Populates the dialog with GUI elements
	 * 
	 */
	public void init() {
		
		RBPanel mainPane = new RBPanel();
		mainPane.setLayout(new BoxLayout(mainPane, BoxLayout.Y_AXIS));
		
		//data panel
		RBPanel dataPane = new RBPanel();
		daPanel = new RBDatasourceAdditionPanel(this, null, tcon, RBDatasourceAdditionPanel.VISUALIZATION_WIZARD_STYLE);
		dataPane.add(daPanel);
		dataPane.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
		mainPane.add(dataPane);
		
		//rule panel
		RBPanel rulePane = new RBPanel();
		raPanel = new RBRuleAdditionPanel(this, null, tcon, RBRuleAdditionPanel.VISUALIZATION_WIZARD_STYLE);
		rulePane.add(raPanel);
		rulePane.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
		mainPane.add(rulePane);
		
		RBPanel removePane = new RBPanel(new FlowLayout());
		removeUnusedNodes = new RBCheckBox("Remove Unconnected Nodes");
		removeUnusedNodes.setBackground(RelationshipBuilder.dialogPanelColor);
		removeUnusedNodes.setSelected(false);
		removePane.add(removeUnusedNodes);
		removePane.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 20));
		mainPane.add(removePane);
		
		//set up header	
		setHeader(
				RBResourceManager.getImageResource("report_header.gif").getImage(),
				"New Diagram",
				"Create a new data flow diagram.");
		
		setMainComponent(mainPane);

		setVisible(true);
	}
	
	/**
	 * Builds the new diagram from the selected datasources and rules
	 * and opens it in a diagram frame.
	 */
	@Override
	public void process() {
		ArrayList<DiagramNode> nodes;
		// When the panel reports no datasource list, the diagram gets a null node list rather than
		// an empty one.
		if ((daPanel.getDatasources() == null)){
			nodes = null;
		} else {
			nodes = new ArrayList<>();
			for (Datasource d: daPanel.getDatasources()) {
				// Each selected datasource becomes one node with a null and an empty-string
				// argument. Two datasources give two nodes.
				DatasourceNode n = new DatasourceNode (d, null, "");
				nodes.add(n);
			}
		}
		
		// Named "New Diagram" and owned by the connection's current user. It takes the rule IDs
		// picked in the rule panel.
		Diagram d = new Diagram ("New Diagram", "", tcon.getUser(), nodes, raPanel.getRuleIDs(), 1.0, null);
		
		
		daPanel.getDatasources();
		
		// Checked passes false and no datasource list. Unchecked passes true together with the
		// panel's datasources.
		if (removeUnusedNodes.isSelected()){
			RBMediator.getInstance().launchDiagramFrame(d, tcon, true, false, null);
		} else {
			RBMediator.getInstance().launchDiagramFrame(d, tcon, true, true, daPanel.getDatasources());
		}
		
		// Closed only after the diagram frame has been launched.
		dispose();
	}
	
	@Override
	public boolean isModified() {
		// A new diagram is reported as modified in every case.
		return true;
	}
	
	public Diagram getDiagram () {
		return null;
	}

	public void actionPerformed(ActionEvent actionEvent) {
		
	}
}
