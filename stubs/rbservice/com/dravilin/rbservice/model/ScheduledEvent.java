package com.dravilin.rbservice.model;

import java.sql.Timestamp;

/**
 * Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * When a scheduled rule runs: once at the scheduled time when every list is empty, otherwise from the
 * scheduled time on at each match of the month, day-of-month ("cal"), weekday, hour and minute lists
 * (each "*", a comma list or "start/step").
 */
public class ScheduledEvent implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private final String name;
	private Timestamp scheduledTime;
	private String monthList;
	private String weekdayList;
	private String calList;
	private String hourList;
	private String minList;

	private ScheduledEvent(String name, Timestamp scheduledTime, String monthList, String weekdayList,
			String calList, String hourList, String minList) {
		this.name = name;
		this.scheduledTime = scheduledTime;
		this.monthList = monthList;
		this.weekdayList = weekdayList;
		this.calList = calList;
		this.hourList = hourList;
		this.minList = minList;
	}

	public static ScheduledEvent createOneTimeEvent(String name, Timestamp scheduledTime) {
		return new ScheduledEvent(name, scheduledTime, "", "", "", "", "");
	}

	public static ScheduledEvent createRecurringEvent(String name, Timestamp startTime, String monthList,
			String weekdayList, String calList, String hourList, String minList) {
		return new ScheduledEvent(name, startTime, monthList, weekdayList, calList, hourList, minList);
	}

	public String getName() {
		return name;
	}

	public Timestamp getScheduledTime() {
		return scheduledTime;
	}

	public void setScheduledTime(Timestamp scheduledTime) {
		this.scheduledTime = scheduledTime;
	}

	public String getMonthList() {
		return monthList;
	}

	public void setMonthList(String monthList) {
		this.monthList = monthList;
	}

	public String getWeekdayList() {
		return weekdayList;
	}

	public void setWeekdayList(String weekdayList) {
		this.weekdayList = weekdayList;
	}

	public String getCalList() {
		return calList;
	}

	public void setCalList(String calList) {
		this.calList = calList;
	}

	public String getHourList() {
		return hourList;
	}

	public void setHourList(String hourList) {
		this.hourList = hourList;
	}

	public String getMinList() {
		return minList;
	}

	public void setMinList(String minList) {
		this.minList = minList;
	}
}
