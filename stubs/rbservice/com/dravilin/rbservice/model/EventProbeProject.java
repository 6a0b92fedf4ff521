package com.dravilin.rbservice.model;

import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * An event probe: it watches the monitored tables of the monitored datasource and keeps recordings of
 * what happened there. Its recordings iterate newest (highest id) first.
 */
public class EventProbeProject extends Project {
	private static final long serialVersionUID = 1L;

	private Datasource monitoredDatasource;
	private LinkedHashSet<Table> monitoredTables = new LinkedHashSet<Table>();
	private final TreeSet<ProbeRecording> probeRecordings = new TreeSet<ProbeRecording>(new NewestFirst());

	private EventProbeProject(User owner) {
		super(null, null, owner);
	}

	/** An event probe of the given owner with nothing chosen yet. */
	public static EventProbeProject createEmptyEventProbeProject(User owner) {
		return new EventProbeProject(owner);
	}

	public String getProjectType() {
		return "EVP";
	}

	public Datasource getMonitoredDatasource() {
		return monitoredDatasource;
	}

	public void setMonitoredDatasource(Datasource monitoredDatasource) {
		this.monitoredDatasource = monitoredDatasource;
	}

	public LinkedHashSet<Table> getMonitoredTables() {
		return monitoredTables;
	}

	public void setMonitoredTables(LinkedHashSet<Table> monitoredTables) {
		this.monitoredTables = monitoredTables;
	}

	/** The recordings, newest first; adding one puts it in its place. */
	public Set<ProbeRecording> getProbeRecordings() {
		return probeRecordings;
	}

	private static class NewestFirst implements Comparator<ProbeRecording>, java.io.Serializable {
		private static final long serialVersionUID = 1L;

		public int compare(ProbeRecording a, ProbeRecording b) {
			return Integer.compare(b.getId(), a.getId());
		}
	}
}
