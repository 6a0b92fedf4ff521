/*
 * Lets the user narrow an existing diagram to chosen datasources and rules, with an option to drop
 * unconnected nodes. The datasource panel is seeded with the IDs of the diagram's datasource
 * nodes, and the rule panel with the diagram's rules. When the user confirms, process() passes the
 * panels' selected IDs to the owning frame's applyFilter and disposes the dialog.
 */
package com.dravilin.rb.gui.diagram;

import com.dravilin.rb.TsunamiConn;
import com.dravilin.rb.gui.RBDatasourceAdditionPanel;
import com.dravilin.rb.gui.RBRuleAdditionPanel;
import com.dravilin.rb.gui.RelationshipBuilder;
import com.dravilin.rb.gui.control.RBCheckBox;
import com.dravilin.rb.gui.control.RBDialogNew;
import com.dravilin.rb.gui.control.RBPanel;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.diagram.DatasourceNode;
import com.dravilin.rbservice.model.diagram.Diagram;
import com.dravilin.rbservice.model.diagram.DiagramNode;

import java.awt.FlowLayout;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JFrame;

public class RBDiagramFilterDialog extends RBDialogNew {
	private RBRuleAdditionPanel raPanel;
	private RBDatasourceAdditionPanel daPanel;
	private RBDiagramFrame frame;
	protected Diagram diagram;
	
	protected RBCheckBox removeUnusedNodes;
	
	public RBDiagramFilterDialog (Diagram diagram, RBDiagramFrame frame, JFrame owner, TsunamiConn tcon){
		// The title is built before the null check, so a null diagram shows the text "null" in it.
		super(owner, "Filter Diagram -- " + (diagram == null ? null : diagram.getName()), tcon, true, false);
		// With a null diagram, init is never called, so no panels are built and the dialog is
		// never made visible.
		if (diagram == null){
			return;
		}
		this.diagram = diagram;
		this.frame = frame;

		setSize(520, 530);
                setLocationRelativeTo(owner);
		
		// init reads the diagram field, so it must run after the fields above are assigned.
		init();
	}
	
	public void init () {

		RBPanel mainPane = new RBPanel();
		mainPane.setLayout(new BoxLayout(mainPane, BoxLayout.Y_AXIS));
		
		RBPanel dataPane = new RBPanel();
		// The VISUALIZATION_WIZARD_STYLE flag is passed to both addition panels.
		daPanel = new RBDatasourceAdditionPanel(this, getDatasourceIDs(diagram), tcon, RBDatasourceAdditionPanel.VISUALIZATION_WIZARD_STYLE);
		dataPane.add(daPanel);
		dataPane.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
		mainPane.add(dataPane);
		
		RBPanel rulePane = new RBPanel();
		raPanel = new RBRuleAdditionPanel(this, diagram.getRules(), tcon, RBRuleAdditionPanel.VISUALIZATION_WIZARD_STYLE);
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
		
		setMainComponent(mainPane);
		
		setVisible(true);
	}
	
	public Collection<Datasource> getDatasources() {
		return daPanel.getDatasources();
	}
	
	/**
	 * Returns null, not an empty set, when the diagram has no node list. The LinkedHashSet keeps
	 * node order and drops repeated IDs.
	 */
	public Set<Integer> getDatasourceIDs(Diagram d) {
		if (d.getNodes() == null) {
			return null;
		}
		Set<Integer> results = new LinkedHashSet<Integer>();
		for (DiagramNode node : d.getNodes()) {
			if ((Object)node instanceof DatasourceNode) {
				results.add((((DatasourceNode)(Object)node).getDatasource().getId()));
			}
		}
		return results;
	}
	
	@Override
	public void process() {
		// When checked, no datasource collection is passed and the final flag is false. When
		// unchecked, the selected datasources are passed with true, so the frame receives them as
		// a separate set alongside the IDs.
		if (removeUnusedNodes.isSelected()){
			frame.applyFilter(daPanel.getDatasourceIDs(), raPanel.getRuleIDs(), 1, null, false);
		}
		else {
			frame.applyFilter(daPanel.getDatasourceIDs(), raPanel.getRuleIDs(), 1, daPanel.getDatasources(), true);
		}
		dispose();
	}
}
