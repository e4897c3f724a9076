/*
 * Adapts a ReservationPeriod for month/day grouping by putting its period start into a Calendar in
 * the default time zone.
 */
package com.ei.inspect.services;

import com.ei.reservation.data.ReservationPeriod;

import java.util.Calendar;

import javax.annotation.Resource;

@Resource
public class ReservationPeriodMonthDay extends MonthDayBase<ReservationPeriod> {

	@Override
	protected Calendar getCalendar(ReservationPeriod focus) {
		Calendar c = Calendar.getInstance();
		c.setTime(focus.getPeriodStart());
		return c;
	}

}
