package com.dravilin.rbservice.model.effect;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had. */

import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.component.DynamicString;
import com.dravilin.rbservice.model.component.ResultSetVariable;
import com.dravilin.rbservice.model.component.Variable;
import com.dravilin.rbservice.model.component.VariableHash;
import com.dravilin.rbservice.model.dav.DAVContent;
import com.dravilin.rbservice.model.template.DatabaseDependency;
import com.dravilin.rbservice.model.template.FieldDependency;
import com.dravilin.rbservice.model.template.OtherDependency;
import com.dravilin.rbservice.model.template.TableDependency;

import java.util.HashMap;
import java.util.List;

/**
 * Lists the items of a WebDAV folder that meet the constraints; the items fill a result set.
 */
public class DAVListAction extends EffectAction {
	private static final long serialVersionUID = 1L;

	private Datasource datasource;
	private DynamicString url;
	private boolean absolute;
	private DynamicString constraints;
	private DAVContent contentType;
	private boolean recurse;
	private ResultSetVariable resultSet;

	public DAVListAction(String name, Datasource datasource, DynamicString url, boolean absolute, DynamicString constraints, DAVContent contentType, boolean recurse, ResultSetVariable resultSet) {
		super(name, false);
		this.datasource = datasource;
		this.url = url;
		this.absolute = absolute;
		this.constraints = constraints;
		this.contentType = contentType;
		this.recurse = recurse;
		this.resultSet = resultSet;
	}

	public Datasource getDatasource() {
		return datasource;
	}

	public DynamicString getURL() {
		return url;
	}

	public boolean isAbsolute() {
		return absolute;
	}

	public DynamicString getConstraints() {
		return constraints;
	}

	public DAVContent getContentType() {
		return contentType;
	}

	public boolean isRecurse() {
		return recurse;
	}

	public ResultSetVariable getResultSet() {
		return resultSet;
	}

	public void setDatasource(Datasource datasource) {
		this.datasource = datasource;
	}

	public void setURL(DynamicString url) {
		this.url = url;
	}

	public void setAbsolute(boolean absolute) {
		this.absolute = absolute;
	}

	public void setConstraints(DynamicString constraints) {
		this.constraints = constraints;
	}

	public void setContentType(DAVContent contentType) {
		this.contentType = contentType;
	}

	public void setRecurse(boolean recurse) {
		this.recurse = recurse;
	}

	public void setResultSet(ResultSetVariable resultSet) {
		this.resultSet = resultSet;
	}

	/** An action without its datasource can't run. */
	public boolean isIncomplete() {
		return datasource == null;
	}

	protected void addOwnExpressions(List<Object> expressions) {
		expressions.add(url);
		expressions.add(constraints);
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
