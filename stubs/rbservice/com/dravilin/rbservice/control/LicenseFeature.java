package com.dravilin.rbservice.control;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had. */

/**
 * One feature of the appliance's licence, as the licence list shows it. A count of 99 stands for
 * unlimited.
 */
public class LicenseFeature implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String status;
	private int count;
	private boolean current;
	private boolean expired;

	public LicenseFeature(String name, String status, int count, boolean current, boolean expired) {
		this.name = name;
		this.status = status;
		this.count = count;
		this.current = current;
		this.expired = expired;
	}

	public String getName()     { return this.name; }
	public String getStatus()   { return this.status; }
	public int getCount()       { return this.count; }
	public boolean isCurrent()  { return this.current; }
	public boolean isExpired()  { return this.expired; }
}
