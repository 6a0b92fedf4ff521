package com.dravilin.rbservice.model.log;

import java.util.LinkedList;
import java.util.List;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * Filter of the system log: time, the log levels shown (all by default) and the systems left out
 * (none by default).
 */
public class SystemsLogFilter extends LogFilter {
	private static final long serialVersionUID = 1L;

	private boolean showInfo = true;
	private boolean showDebug = true;
	private boolean showWarn = true;
	private boolean showError = true;
	private List<String> excludedSystems = new LinkedList<String>();

	public boolean isShowInfo() {
		return showInfo;
	}

	public void setShowInfo(boolean showInfo) {
		this.showInfo = showInfo;
	}

	public boolean isShowDebug() {
		return showDebug;
	}

	public void setShowDebug(boolean showDebug) {
		this.showDebug = showDebug;
	}

	public boolean isShowWarn() {
		return showWarn;
	}

	public void setShowWarn(boolean showWarn) {
		this.showWarn = showWarn;
	}

	public boolean isShowError() {
		return showError;
	}

	public void setShowError(boolean showError) {
		this.showError = showError;
	}

	public List<String> getExcludedSystems() {
		return excludedSystems;
	}

	public void setExcludedSystems(List<String> excludedSystems) {
		this.excludedSystems = excludedSystems == null ? new LinkedList<String>() : excludedSystems;
	}

	public boolean accept(SystemsLogEntry entry) {
		if (!acceptTime(entry.getEventTime()) || excludedSystems.contains(entry.getSystem()))
			return false;
		switch (entry.getLogLevel()) {
			case 1: return showWarn;
			case 2: return showInfo;
			case 3: return showDebug;
			default: return showError;
		}
	}
}
