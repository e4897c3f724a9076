/*
 * Lets the month/day grouping helpers read calendar fields from an InspectionDisplay, using the
 * start of its reserved time.
 */
package com.ei.inspect.services;

import com.ei.inspect.wobs.InspectionDisplay;

import java.util.Calendar;

import javax.annotation.Resource;

@Resource
public class InspectionDisplayMonthDay extends MonthDayBase<InspectionDisplay> {

	@Override
	protected Calendar getCalendar(InspectionDisplay focus) {
		Calendar c = Calendar.getInstance();
		c.setTime(focus.getReservedTime().getPeriodStart());
		return c;
	}

}
