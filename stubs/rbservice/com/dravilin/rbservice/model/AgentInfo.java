package com.dravilin.rbservice.model;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * The remote agent settings of a monitored database: its master agent, its intervals and timeouts in
 * seconds and the status the appliance last reported ("Running", "Stopped", ...). The id is 0 until
 * the appliance stores the settings.
 */
public class AgentInfo implements java.io.Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	/** The defaults the console offers: table polling, server retry, database retry, ACK timeout. */
	private static final int DEFAULT_TABLE_POLL = 3, DEFAULT_CM_CONNECT = 60, DEFAULT_DB_CONNECT = 60, DEFAULT_CM_ACK = 10;

	private int id;
	private MasterAgent masterAgent;
	private int cmConnectIntervalMax;
	private int cmAckTimeout;
	private int tablePollInterval;
	private int dbConnectIntervalMax;
	private boolean enabled;
	private String status = "Stopped";

	public AgentInfo(MasterAgent masterAgent, int cmConnectIntervalMax, int cmAckTimeout,
			int tablePollInterval, int dbConnectIntervalMax) {
		this.masterAgent = masterAgent;
		this.cmConnectIntervalMax = cmConnectIntervalMax;
		this.cmAckTimeout = cmAckTimeout;
		this.tablePollInterval = tablePollInterval;
		this.dbConnectIntervalMax = dbConnectIntervalMax;
	}

	/** True for the status of a running agent. */
	public static boolean isRunning(String status) {
		return "Running".equalsIgnoreCase(status);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public MasterAgent getMasterAgent() {
		return masterAgent;
	}

	public void setMasterAgent(MasterAgent masterAgent) {
		this.masterAgent = masterAgent;
	}

	public int getCMConnectIntervalMax() {
		return cmConnectIntervalMax;
	}

	public void setCMConnectIntervalMax(int cmConnectIntervalMax) {
		this.cmConnectIntervalMax = cmConnectIntervalMax;
	}

	public int getCMAckTimeout() {
		return cmAckTimeout;
	}

	public void setCMAckTimeout(int cmAckTimeout) {
		this.cmAckTimeout = cmAckTimeout;
	}

	public int getTablePollInterval() {
		return tablePollInterval;
	}

	public void setTablePollInterval(int tablePollInterval) {
		this.tablePollInterval = tablePollInterval;
	}

	public int getDBConnectIntervalMax() {
		return dbConnectIntervalMax;
	}

	public void setDBConnectIntervalMax(int dbConnectIntervalMax) {
		this.dbConnectIntervalMax = dbConnectIntervalMax;
	}

	/** True when all four values are the defaults. */
	public boolean isUsingDefaults() {
		return tablePollInterval == DEFAULT_TABLE_POLL && cmConnectIntervalMax == DEFAULT_CM_CONNECT
				&& dbConnectIntervalMax == DEFAULT_DB_CONNECT && cmAckTimeout == DEFAULT_CM_ACK;
	}

	/** True when the agent monitors this database for causes. */
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/** A copy whose settings may change without touching this one; the master agent is shared. */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}
}
