package com.dravilin.rbservice.model.effect;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had. */

import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.component.DynamicString;
import com.dravilin.rbservice.model.component.ResultSetVariable;
import com.dravilin.rbservice.model.component.Variable;
import com.dravilin.rbservice.model.component.VariableHash;
import com.dravilin.rbservice.model.template.DatabaseDependency;
import com.dravilin.rbservice.model.template.FieldDependency;
import com.dravilin.rbservice.model.template.OtherDependency;
import com.dravilin.rbservice.model.template.TableDependency;

import java.util.HashMap;
import java.util.List;

/**
 * Searches a directory datasource below a base DN with a filter; the entries found fill a result set.
 */
public class LDAPQueryAction extends EffectAction {
	private static final long serialVersionUID = 1L;

	private Datasource datasource;
	private DynamicString base;
	private int scope;
	private ResultSetVariable resultSet;
	private DynamicString filter;

	public LDAPQueryAction(String name, Datasource datasource, DynamicString base, int scope, ResultSetVariable resultSet) {
		super(name, false);
		this.datasource = datasource;
		this.base = base;
		this.scope = scope;
		this.resultSet = resultSet;
	}

	public Datasource getDatasource() {
		return datasource;
	}

	public DynamicString getBase() {
		return base;
	}

	public int getScope() {
		return scope;
	}

	public ResultSetVariable getResultSet() {
		return resultSet;
	}

	public DynamicString getFilter() {
		return filter;
	}

	public void setDatasource(Datasource datasource) {
		this.datasource = datasource;
	}

	public void setBase(DynamicString base) {
		this.base = base;
	}

	public void setScope(int scope) {
		this.scope = scope;
	}

	public void setResultSet(ResultSetVariable resultSet) {
		this.resultSet = resultSet;
	}

	public void setFilter(DynamicString filter) {
		this.filter = filter;
	}

	/** An action without its datasource can't run. */
	public boolean isIncomplete() {
		return datasource == null;
	}

	protected void addOwnExpressions(List<Object> expressions) {
		expressions.add(base);
		expressions.add(filter);
	}

	protected void addOwnDataDependencies(HashMap<Integer, DatabaseDependency> dbMap,
			HashMap<Integer, TableDependency> tableMap, HashMap<Integer, FieldDependency> fieldMap,
			HashMap<Integer, OtherDependency> otherMap) {
		addOtherDependency(otherMap, datasource);
	}

	protected void addOwnResults(List<Variable> results) {
		results.add(resultSet);
	}

	protected void rebindOwnVariables(VariableHash variables) {
		resultSet = rebind(variables, resultSet);
	}
}
