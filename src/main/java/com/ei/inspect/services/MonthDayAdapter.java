/*
 * Describes how to read month, day, weekday, year and time of day from any object, so
 * Util.createMonthGroups can bucket it.
 */
package com.ei.inspect.services;

public interface MonthDayAdapter<T> {
	
	public Integer getMonthNum(T focus);
	
	public Integer getDayNumber(T focus);
	
	public Integer getDayOfWeek(T focus);
	
	public Integer getYear(T focus);
	
	public Integer getSecondsOffsetFromDayStart(T focus);

}
