package com.dravilin.rbservice.model.log;

import com.dravilin.rbservice.model.RBObject;

import java.sql.Timestamp;
import java.util.List;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * One entry of the activity log: a cause (a database change, type "DB", or a scheduled event, type
 * "SC") that fired a rule, and the effects it ran. Status codes: 0 OK, 1 error, 3 warning,
 * 4 queued, 7 executing, 8 cancelled. The action of a DB cause is "INS", "UPD" or "DEL".
 * An entry is loaded once its effects and row values are present; the log list may send entries
 * without them, and TsunamiConn.loadEffectLogEntries fetches the loaded copy.
 */
public class CauseLogEntry extends RBObject {
	private static final long serialVersionUID = 1L;

	private final int status;
	private final boolean containsSim;
	private final Timestamp eventTime;
	private final int ruleId;
	private final String ruleName;
	private final String projectName;
	private final String causeType;
	private final String datasourceName;
	private final String tableName;
	private final String action;
	private final List<EffectLogEntry> effectLogEntries;
	private final List<CauseLogRow> rows;

	public CauseLogEntry(int id, int status, boolean containsSim, Timestamp eventTime, int ruleId, String ruleName,
			String projectName, String causeType, String datasourceName, String tableName, String action,
			List<EffectLogEntry> effectLogEntries, List<CauseLogRow> rows) {
		super("LOG");
		setId(id);
		this.status = status;
		this.containsSim = containsSim;
		this.eventTime = eventTime;
		this.ruleId = ruleId;
		this.ruleName = ruleName;
		this.projectName = projectName;
		this.causeType = causeType;
		this.datasourceName = datasourceName;
		this.tableName = tableName;
		this.action = action;
		this.effectLogEntries = effectLogEntries;
		this.rows = rows;
	}

	public int getStatus() {
		return status;
	}

	/** True when one or more of its effects ran simulated. */
	public boolean isContainsSim() {
		return containsSim;
	}

	public Timestamp getEventTime() {
		return eventTime;
	}

	public int getRuleId() {
		return ruleId;
	}

	public String getRuleName() {
		return ruleName;
	}

	public String getProjectName() {
		return projectName;
	}

	public String getCauseType() {
		return causeType;
	}

	public String getDatasourceName() {
		return datasourceName;
	}

	public String getTableName() {
		return tableName;
	}

	public String getAction() {
		return action;
	}

	public boolean isLoaded() {
		return effectLogEntries != null && rows != null;
	}

	/** The effects in the order they ran; null until loaded. */
	public List<EffectLogEntry> getEffectLogEntries() {
		return effectLogEntries;
	}

	/** The column values of the cause row; null until loaded. */
	public List<CauseLogRow> getRows() {
		return rows;
	}
}
