package com.dravilin.rbservice.model;

import java.util.ArrayList;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * A registered datasource: a database, LDAP directory or WebDAV server, reached at host and port
 * with a user name and a password in the encoded form that Boutros.encrypt gives. For LDAP the
 * user name is the bind DN; for WebDAV the database is the base URL. The status is 0 (unknown),
 * 1 (connected) or 2 (disconnected). A virtual datasource stands in for one that an imported
 * template needs and that is not mapped yet.
 */
public class Datasource extends PrimaryObject implements Cloneable {
	private static final long serialVersionUID = 1L;

	private SupportedDBS datasourceType;
	private String host;
	private int port;
	private String database;
	private String username;
	private String password;
	private int status;
	private boolean virtual;
	private boolean deleted;
	private AgentInfo agentInfo;

	public Datasource(String name, User owner, SupportedDBS datasourceType, String host, int port,
			String database, String username, String password) {
		super("DS", name, owner);
		this.datasourceType = datasourceType;
		this.host = host;
		this.port = port;
		this.database = database;
		this.username = username;
		this.password = password;
	}

	public SupportedDBS getDatasourceType() {
		return datasourceType;
	}

	public void setDatasourceType(SupportedDBS datasourceType) {
		this.datasourceType = datasourceType;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getDatabase() {
		return database;
	}

	public void setDatabase(String database) {
		this.database = database;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/** The encoded password. */
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/** True when the status is 1 (connected). */
	public boolean isConnected() {
		return status == 1;
	}

	public boolean isVirtual() {
		return virtual;
	}

	public void setVirtual(boolean virtual) {
		this.virtual = virtual;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	/** The remote agent settings, or null when the datasource has none. */
	public AgentInfo getAgentInfo() {
		return agentInfo;
	}

	public void setAgentInfo(AgentInfo agentInfo) {
		this.agentInfo = agentInfo;
	}

	/** A copy that may be edited without touching this one: its agent settings and lock list are its own. */
	public Object clone() {
		try {
			Datasource copy = (Datasource) super.clone();
			if (agentInfo != null)
				copy.agentInfo = (AgentInfo) agentInfo.clone();
			copy.setLocks(new ArrayList<Lock>(getLocks()));
			copy.setPermissions(getPermissions());
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}
}
