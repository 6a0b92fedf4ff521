/*
 * Each arc keeps one rule list per direction and derives its arrow mode from which lists are
 * non-empty. The constructor registers the arc with both end nodes, and each addRule call files
 * the rule by the end it targets and then recomputes the arrow mode.
 */
package com.dravilin.rb.gui.diagram;

import com.dravilin.rbservice.model.Rule;

import java.util.LinkedList;

/**
 * Arc representing connections between data sources. May have different
 * arrow modes when including unidirectional or bidirectional Rules.
 */
public class RBDatasourceArc extends RBVisualArc {
	protected LinkedList<Rule> rulesToDest;
	protected LinkedList<Rule> rulesToSource;
	
	public RBDatasourceArc(RBDatasourceNode source, 
			RBDatasourceNode dest,
			RBFlowPane pane) {
		super(source, dest, pane);
		arrowMode = NO_ARROWS;
		source.addArc(this);
		dest.addArc(this);
		
		rulesToDest = new LinkedList<Rule>();
		rulesToSource = new LinkedList<Rule>();
	}
	
	/**
	 * Ends are matched by identity (==), so a target that is neither end adds nothing, though the
	 * arrow mode is still recomputed.
	 */
	public void addRule(Rule r, RBDatasourceNode target) {
		if (target == dest) {
			rulesToDest.add(r);
		}
		else if (target == source) {
			rulesToSource.add(r);
		}
		setArrowMode();
	}
	
	/**
	 * With both lists empty no branch runs and the mode keeps its earlier value, NO_ARROWS from
	 * the constructor; one rule each way gives BOTH_ARROWS.
	 */
	private void setArrowMode() {
		if (rulesToSource.size() > 0 && rulesToDest.size() > 0) {
			arrowMode = BOTH_ARROWS;
		}
		else if (rulesToSource.size() > 0) {
			arrowMode = SOURCE_ARROW;
		}
		else if (rulesToDest.size() > 0) {
			arrowMode = DEST_ARROW;
		}
	}
}
