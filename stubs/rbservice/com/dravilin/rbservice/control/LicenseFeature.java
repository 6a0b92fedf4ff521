package com.dravilin.rbservice.control;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had. */

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * One feature of the appliance's licence, as the licence list shows it. A count of 99 stands for
 * unlimited. Days left and expiry are reckoned from the expiry date at the time they are asked.
 */
public class LicenseFeature implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String status;
	private int count;
	private int used;
	private Date expires;
	private boolean current;

	public LicenseFeature(String name, String status, int count, int used, Date expires, boolean current) {
		this.name = name;
		this.status = status;
		this.count = count;
		this.used = used;
		this.expires = expires;
		this.current = current;
	}

	public String getName()     { return this.name; }
	public String getStatus()   { return this.status; }
	public int getCount()       { return this.count; }
	public int getUsed()        { return this.used; }
	public boolean isCurrent()  { return this.current; }

	/** Whole days until the expiry date; negative once it has passed. */
	public long getDaysLeft() {
		return Math.floorDiv(this.expires.getTime() - System.currentTimeMillis(), TimeUnit.DAYS.toMillis(1));
	}

	public boolean isExpired() {
		return this.expires.before(new Date());
	}
}
