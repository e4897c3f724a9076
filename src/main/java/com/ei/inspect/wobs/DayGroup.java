/*
 * Holds one calendar day, identified by day of month and weekday, with its targets keyed by
 * seconds since the start of that day.
 */
package com.ei.inspect.wobs;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public class DayGroup {
	protected Integer dayOfMonth;
	protected Integer weekDay;
	
	public DayGroup() {
		
	}
	
	public DayGroup(Integer dayOfMonth, Integer weekDay) {
		this.dayOfMonth = dayOfMonth;
		this.weekDay = weekDay;
	}
	
	/**
	 * A TreeMap, so getTargets returns targets in ascending offset order; a second target at the
	 * same offset replaces the first, and a null offset throws NullPointerException.
	 */
	protected Map<Integer, Object> targets = new TreeMap<Integer, Object>();
	
	public Integer getDayOfMonth() {
		return dayOfMonth;
	}
	public void setDayOfMonth(Integer dayOfMonth) {
		this.dayOfMonth = dayOfMonth;
	}
	public Integer getWeekDay() {
		return weekDay;
	}
	public void setWeekDay(Integer weekDay) {
		this.weekDay = weekDay;
	}
	
	public Collection<Object> getTargets() {
		return targets.values();
	}
	
	/**
	 * Returns the live map, so changes made through it alter this group.
	 */
	public Map<Integer, Object> getTargetMap() {
		return targets;
	}
	
	public void addTarget(Integer secondsOffsetFromDayStart, Object target) {
		targets.put(secondsOffsetFromDayStart, target);
	}
	
	
}
