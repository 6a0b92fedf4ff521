package com.dravilin.rbservice.model.effect;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had. */

import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.model.component.DynamicString;
import com.dravilin.rbservice.model.dav.DAVContent;
import com.dravilin.rbservice.model.template.DatabaseDependency;
import com.dravilin.rbservice.model.template.FieldDependency;
import com.dravilin.rbservice.model.template.OtherDependency;
import com.dravilin.rbservice.model.template.TableDependency;

import java.util.HashMap;
import java.util.List;

/**
 * Creates a WebDAV folder, and its missing parents on request.
 */
public class DAVCreateFolderAction extends EffectAction {
	private static final long serialVersionUID = 1L;

	private Datasource datasource;
	private DynamicString url;
	private boolean absolute;
	private DAVContent contentType;
	private boolean createParent;

	public DAVCreateFolderAction(String name, Datasource datasource, DynamicString url, boolean absolute, DAVContent contentType, boolean createParent) {
		super(name, false);
		this.datasource = datasource;
		this.url = url;
		this.absolute = absolute;
		this.contentType = contentType;
		this.createParent = createParent;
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

	public boolean getCreateParent() {
		return createParent;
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

	public void setCreateParent(boolean createParent) {
		this.createParent = createParent;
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
}
