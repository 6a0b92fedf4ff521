package com.dravilin.rbservice.model;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * A mirroring project: the chosen SQL operations on the publish tables of the publish datasource are
 * repeated on each subscribe datasource.
 */
public class ReplicationProject extends Project {
	private static final long serialVersionUID = 1L;

	private boolean replicateInsert;
	private boolean replicateUpdate;
	private boolean replicateDelete;
	private boolean insertOnNoUpdate;
	private boolean includeKeysOnUpdates;
	private Datasource publishDatasource;
	private LinkedHashSet<Table> publishTables = new LinkedHashSet<Table>();
	private Set<Datasource> subscribeDatasources = new HashSet<Datasource>();

	private ReplicationProject(User owner) {
		super(null, null, owner);
	}

	/** A mirroring project of the given owner with nothing chosen yet. */
	public static ReplicationProject createEmptyReplicationProject(User owner) {
		return new ReplicationProject(owner);
	}

	public String getProjectType() {
		return "REP";
	}

	public boolean isReplicateInsert() {
		return replicateInsert;
	}

	public void setReplicateInsert(boolean replicateInsert) {
		this.replicateInsert = replicateInsert;
	}

	public boolean isReplicateUpdate() {
		return replicateUpdate;
	}

	public void setReplicateUpdate(boolean replicateUpdate) {
		this.replicateUpdate = replicateUpdate;
	}

	public boolean isReplicateDelete() {
		return replicateDelete;
	}

	public void setReplicateDelete(boolean replicateDelete) {
		this.replicateDelete = replicateDelete;
	}

	public boolean isInsertOnNoUpdate() {
		return insertOnNoUpdate;
	}

	public void setInsertOnNoUpdate(boolean insertOnNoUpdate) {
		this.insertOnNoUpdate = insertOnNoUpdate;
	}

	public boolean isIncludeKeysOnUpdates() {
		return includeKeysOnUpdates;
	}

	public void setIncludeKeysOnUpdates(boolean includeKeysOnUpdates) {
		this.includeKeysOnUpdates = includeKeysOnUpdates;
	}

	public Datasource getPublishDatasource() {
		return publishDatasource;
	}

	public void setPublishDatasource(Datasource publishDatasource) {
		this.publishDatasource = publishDatasource;
	}

	public LinkedHashSet<Table> getPublishTables() {
		return publishTables;
	}

	public void setPublishTables(LinkedHashSet<Table> publishTables) {
		this.publishTables = publishTables;
	}

	public Set<Datasource> getSubscribeDatasources() {
		return subscribeDatasources;
	}

	public void setSubscribeDatasources(Set<Datasource> subscribeDatasources) {
		this.subscribeDatasources = subscribeDatasources;
	}
}
