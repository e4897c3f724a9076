/*
 * Implements each adapter method by asking the subclass for a Calendar and reading fields from it.
 * A null focus makes every method return null before getCalendar is called.
 */
package com.ei.inspect.services;

import java.util.Calendar;

import javax.annotation.Resource;

@Resource
public abstract class MonthDayBase<T> implements MonthDayAdapter<T> {

	@Override
	public Integer getMonthNum(T focus) {
		if(focus == null) {
			return null;
		}
		// Calendar.MONTH is zero-based (January is 0), and Util uses it directly as an index into
		// MONTH_NAMES.
		return getCalendar(focus).get(Calendar.MONTH);
	}

	@Override
	public Integer getDayNumber(T focus) {
		if(focus == null) {
			return null;
		}
		return getCalendar(focus).get(Calendar.DAY_OF_MONTH);
	}

	@Override
	public Integer getDayOfWeek(T focus) {
		if(focus == null) {
			return null;
		}
		// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
		return getCalendar(focus).get(Calendar.DAY_OF_WEEK);
	}
	
	@Override
	public Integer getYear(T focus) {
		if(focus == null) {
			return null;
		}
		return getCalendar(focus).get(Calendar.YEAR);
	}

	@Override
	public Integer getSecondsOffsetFromDayStart(T focus) {
		if(focus == null) {
			return null;
		}
		Calendar c = getCalendar(focus);
		
		// Hours, minutes and seconds are combined into seconds: 14:05:30 gives 14*3600 + 5*60 + 30
		// = 50730.
		return
				c.get(Calendar.HOUR_OF_DAY) * 60 * 60 +
				c.get(Calendar.MINUTE) * 60 +
				c.get(Calendar.SECOND);
	}

	protected abstract Calendar getCalendar(T focus);
	
}
