/*
 * Adapts a ReservedTime for month/day grouping by reading its period start through a Calendar in
 * the default time zone.
 */
package com.ei.inspect.services;

import com.ei.reservation.data.ReservedTime;

import java.util.Calendar;

import javax.annotation.Resource;

@Resource
public class ReservedTimeMonthDay extends MonthDayBase<ReservedTime> {

	@Override
	protected Calendar getCalendar(ReservedTime focus) {
		Calendar c = Calendar.getInstance();
		c.setTime(focus.getPeriodStart());
		return c;
	}

}
