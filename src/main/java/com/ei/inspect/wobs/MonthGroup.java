/*
 * Groups DayGroups under one month of one year, keyed and ordered by day of month so getDays
 * iterates from the lowest day upward.
 */
package com.ei.inspect.wobs;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public class MonthGroup {
	protected Integer year;
	protected String monthName;
	protected Integer monthNum;
	protected Map<Integer, DayGroup> days = new TreeMap<Integer, DayGroup>();
	
	public MonthGroup() {
		
	}
	
	public MonthGroup(Integer year, String monthName, Integer monthNum) {
		this.year = year;
		this.monthName = monthName;
		this.monthNum = monthNum;
	}
	
	public String getMonthName() {
		return monthName;
	}
	public void setMonthName(String monthName) {
		this.monthName = monthName;
	}
	public Integer getMonthNum() {
		return monthNum;
	}
	public void setMonthNum(Integer monthNum) {
		this.monthNum = monthNum;
	}
	
	public Collection<DayGroup> getDays() {
		return days.values();
	}
	
	/**
	 * Keys on the day's dayOfMonth, which must be set first since a null key throws
	 * NullPointerException; a second day with the same number replaces the first.
	 */
	public void addDay(DayGroup day) {
		days.put(day.getDayOfMonth(), day);
	}
	
	/**
	 * Returns null when no group has been added for that day.
	 */
	public DayGroup getDay(int dayOfMonth) {
		return days.get(dayOfMonth);
	}

	public Integer getYear() {
		return year;
	}

	public void setYear(Integer year) {
		this.year = year;
	}
}
