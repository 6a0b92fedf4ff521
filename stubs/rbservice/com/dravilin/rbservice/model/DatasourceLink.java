package com.dravilin.rbservice.model;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * An edge of the data flow diagram: a rule that moves data from a source datasource to a
 * destination datasource. The ids are those of the three objects.
 */
public class DatasourceLink implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private Datasource source;
	private int sourceID;
	private Datasource dest;
	private int destID;
	private Rule rule;
	private int ruleID;

	public Datasource getSource() {
		return source;
	}

	public void setSource(Datasource source) {
		this.source = source;
	}

	public void setSourceID(int sourceID) {
		this.sourceID = sourceID;
	}

	public Datasource getDest() {
		return dest;
	}

	public void setDest(Datasource dest) {
		this.dest = dest;
	}

	public void setDestID(int destID) {
		this.destID = destID;
	}

	public Rule getRule() {
		return rule;
	}

	public void setRule(Rule rule) {
		this.rule = rule;
	}

	public void setRuleID(int ruleID) {
		this.ruleID = ruleID;
	}
}
