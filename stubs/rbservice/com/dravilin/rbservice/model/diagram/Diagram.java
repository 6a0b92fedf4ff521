package com.dravilin.rbservice.model.diagram;

import com.dravilin.rbservice.model.DatasourceLink;
import com.dravilin.rbservice.model.PrimaryObject;
import com.dravilin.rbservice.model.User;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * A saved data flow diagram: its datasource nodes and where they stand, the ids of the rules whose
 * flows it shows, its zoom and centre. Loaded from the appliance it also holds its connectors, the
 * links those rules make between the datasources.
 */
public class Diagram extends PrimaryObject {
	private static final long serialVersionUID = 1L;

	private String description;
	private ArrayList<DiagramNode> nodes;
	private HashSet<Integer> rules;
	private double zoomFactor;
	private Point center;
	private Set<DatasourceLink> connectors = new LinkedHashSet<DatasourceLink>();

	/** Nodes null means the diagram lists no datasources of its own; center null means none kept. */
	public Diagram(String name, String description, User owner, List<DiagramNode> nodes, Set<Integer> rules,
		double zoomFactor, Point center) {
		super("DIAGRAM", name, owner);
		this.description = description;
		setNodes(nodes);
		setRules(rules);
		this.zoomFactor = zoomFactor;
		this.center = center;
	}

	public String getDescription() {
		return description;
	}

	/** The nodes in order, or null. */
	public List<DiagramNode> getNodes() {
		return nodes;
	}

	public void setNodes(List<DiagramNode> nodes) {
		this.nodes = nodes == null ? null : new ArrayList<DiagramNode>(nodes);
	}

	/** The rule ids, always a HashSet (callers clone it). */
	public Set<Integer> getRules() {
		return rules;
	}

	public void setRules(Set<Integer> rules) {
		this.rules = rules == null ? new HashSet<Integer>() : new HashSet<Integer>(rules);
	}

	public double getZoomFactor() {
		return zoomFactor;
	}

	public void setZoomFactor(double zoomFactor) {
		this.zoomFactor = zoomFactor;
	}

	public Point getCenter() {
		return center;
	}

	public void setCenter(Point center) {
		this.center = center;
	}

	/** The links the diagram's rules make, as the appliance loaded them. */
	public Collection<DatasourceLink> getConnectors() {
		return connectors;
	}

	/** Set by the appliance when it loads the diagram. */
	public void setConnectors(Collection<DatasourceLink> connectors) {
		this.connectors = new LinkedHashSet<DatasourceLink>(connectors);
	}
}
