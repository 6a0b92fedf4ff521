package com.dravilin.rbservice.model;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * A kind of datasource the appliance supports. The general type is 0 or 2 for databases, 1 for LDAP
 * and 3 for WebDAV. Two copies of one kind are equal by id, so a datasource's type selects the
 * matching entry of a list of all types.
 */
public class SupportedDBS implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private int generalType;
	private int defaultPort;
	private String vendorURL;
	private boolean causeEnabled;

	public SupportedDBS() {
	}

	public SupportedDBS(int id, String name, int generalType, int defaultPort, String vendorURL, boolean causeEnabled) {
		this.id = id;
		this.name = name;
		this.generalType = generalType;
		this.defaultPort = defaultPort;
		this.vendorURL = vendorURL;
		this.causeEnabled = causeEnabled;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getGeneralType() {
		return generalType;
	}

	public void setGeneralType(int generalType) {
		this.generalType = generalType;
	}

	/** True for the database kinds (general types 0 and 2). */
	public boolean isDatabaseType() {
		return generalType == 0 || generalType == 2;
	}

	/** 0 when no default port is known. */
	public int getDefaultPort() {
		return defaultPort;
	}

	public String getVendorURL() {
		return vendorURL;
	}

	/** True when datasources of this kind can trigger rules (causes). */
	public boolean isCauseEnabled() {
		return causeEnabled;
	}

	public boolean equals(Object o) {
		return o instanceof SupportedDBS && ((SupportedDBS) o).id == id;
	}

	public int hashCode() {
		return id;
	}

	public String toString() {
		return name;
	}
}
