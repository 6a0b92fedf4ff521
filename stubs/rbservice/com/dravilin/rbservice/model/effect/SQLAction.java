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
 * Runs an SQL statement against a database datasource; the rows it returns can fill a result set.
 */
public class SQLAction extends EffectAction {
	private static final long serialVersionUID = 1L;

	private Datasource datasource;
	private ResultSetVariable resultSet;
	private int statementType;
	private DynamicString statement;

	public SQLAction(String name, Datasource datasource, ResultSetVariable resultSet, int statementType) {
		super(name, false);
		this.datasource = datasource;
		this.resultSet = resultSet;
		this.statementType = statementType;
	}

	public Datasource getDatasource() {
		return datasource;
	}

	public ResultSetVariable getResultSet() {
		return resultSet;
	}

	public DynamicString getStatement() {
		return statement;
	}

	public void setDatasource(Datasource datasource) {
		this.datasource = datasource;
	}

	public void setResultSet(ResultSetVariable resultSet) {
		this.resultSet = resultSet;
	}

	public void setStatement(DynamicString statement) {
		this.statement = statement;
	}

	/** An action without its datasource can't run. */
	public boolean isIncomplete() {
		return datasource == null;
	}

	protected void addOwnExpressions(List<Object> expressions) {
		expressions.add(statement);
	}

	protected void addOwnDataDependencies(HashMap<Integer, DatabaseDependency> dbMap,
			HashMap<Integer, TableDependency> tableMap, HashMap<Integer, FieldDependency> fieldMap,
			HashMap<Integer, OtherDependency> otherMap) {
		if (datasource != null) {
			dbMap.put(datasource.getId(), new DatabaseDependency(datasource, datasource.getDatabase(), true, true, false));
		}
	}

	protected void addOwnResults(List<Variable> results) {
		results.add(resultSet);
	}

	protected void rebindOwnVariables(VariableHash variables) {
		resultSet = rebind(variables, resultSet);
	}
}
