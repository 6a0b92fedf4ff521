package com.dravilin.rbservice.model.effect;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had. */

import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.component.DynamicString;
import com.dravilin.rbservice.model.template.DatabaseDependency;
import com.dravilin.rbservice.model.template.FieldDependency;
import com.dravilin.rbservice.model.template.OtherDependency;
import com.dravilin.rbservice.model.template.TableDependency;

import java.util.HashMap;
import java.util.List;

/**
 * Deletes the directory entry at a DN.
 */
public class LDAPDeleteEntryAction extends EffectAction {
	private static final long serialVersionUID = 1L;

	private Datasource datasource;
	private DynamicString currentDN;

	public LDAPDeleteEntryAction(String name, Datasource datasource, DynamicString currentDN) {
		super(name, false);
		this.datasource = datasource;
		this.currentDN = currentDN;
	}

	public Datasource getDatasource() {
		return datasource;
	}

	public DynamicString getCurrentDN() {
		return currentDN;
	}

	public void setDatasource(Datasource datasource) {
		this.datasource = datasource;
	}

	public void setCurrentDN(DynamicString currentDN) {
		this.currentDN = currentDN;
	}

	/** An action without its datasource can't run. */
	public boolean isIncomplete() {
		return datasource == null;
	}

	protected void addOwnExpressions(List<Object> expressions) {
		expressions.add(currentDN);
	}

	protected void addOwnDataDependencies(HashMap<Integer, DatabaseDependency> dbMap,
			HashMap<Integer, TableDependency> tableMap, HashMap<Integer, FieldDependency> fieldMap,
			HashMap<Integer, OtherDependency> otherMap) {
		addOtherDependency(otherMap, datasource);
	}
}
