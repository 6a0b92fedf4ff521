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
 * Reads the properties (and optionally the content) of a WebDAV item into result sets.
 */
public class DAVGetAction extends EffectAction {
	private static final long serialVersionUID = 1L;

	private Datasource datasource;
	private DynamicString url;
	private boolean absolute;
	private DAVContent contentType;
	private ResultSetVariable resultSet;
	private ResultSetVariable attachResultSet;
	private int attachContentMode;
	private int attachContentLimit;

	public DAVGetAction(String name, Datasource datasource, DynamicString url, boolean absolute, DAVContent contentType, ResultSetVariable resultSet, ResultSetVariable attachResultSet, int attachContentMode, int attachContentLimit) {
		super(name, false);
		this.datasource = datasource;
		this.url = url;
		this.absolute = absolute;
		this.contentType = contentType;
		this.resultSet = resultSet;
		this.attachResultSet = attachResultSet;
		this.attachContentMode = attachContentMode;
		this.attachContentLimit = attachContentLimit;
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

	public DAVContent getContentType() {
		return contentType;
	}

	public ResultSetVariable getResultSet() {
		return resultSet;
	}

	public ResultSetVariable getAttachResultSet() {
		return attachResultSet;
	}

	public int getAttachContentMode() {
		return attachContentMode;
	}

	public int getAttachContentLimit() {
		return attachContentLimit;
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

	public void setContentType(DAVContent contentType) {
		this.contentType = contentType;
	}

	public void setResultSet(ResultSetVariable resultSet) {
		this.resultSet = resultSet;
	}

	public void setAttachResultSet(ResultSetVariable attachResultSet) {
		this.attachResultSet = attachResultSet;
	}

	public void setAttachContentMode(int attachContentMode) {
		this.attachContentMode = attachContentMode;
	}

	public void setAttachContentLimit(int attachContentLimit) {
		this.attachContentLimit = attachContentLimit;
	}

	/** An action without its datasource can't run. */
	public boolean isIncomplete() {
		return datasource == null;
	}

	protected void addOwnExpressions(List<Object> expressions) {
		expressions.add(url);
	}

	protected void addOwnDataDependencies(HashMap<Integer, DatabaseDependency> dbMap,
			HashMap<Integer, TableDependency> tableMap, HashMap<Integer, FieldDependency> fieldMap,
			HashMap<Integer, OtherDependency> otherMap) {
		addOtherDependency(otherMap, datasource);
	}

	protected void addOwnResults(List<Variable> results) {
		results.add(resultSet);
		results.add(attachResultSet);
	}

	protected void rebindOwnVariables(VariableHash variables) {
		resultSet = rebind(variables, resultSet);
		attachResultSet = rebind(variables, attachResultSet);
	}
}
