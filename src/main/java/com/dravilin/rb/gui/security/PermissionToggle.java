/*
 * Holds one permission cell's state as an int code: 0 for Imply, 1 for Deny, 2 for Allow. Each is*
 * method tests a single code, so any other int answers false to all three.
 */
package com.dravilin.rb.gui.security;

public class PermissionToggle
{
	public static final int SETTING_IMPLY = 0;
	public static final int SETTING_DENY = 1;
	public static final int SETTING_ALLOW = 2;
	
	private int setting;
	
	public PermissionToggle(int setting) {
		this.setting = setting;
	}
	
	public boolean isImply() {
		if (setting == SETTING_IMPLY)
			return true;
		else
			return false;
	}
	
	public boolean isDeny() {
		if (setting == SETTING_DENY)
			return true;
		else
			return false;
	}
	
	public boolean isAllow() {
		if (setting == SETTING_ALLOW)
			return true;
		else
			return false;
	}
}
