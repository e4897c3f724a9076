/* Stand-in for the webhandle framework (com.emergentideas.webhandle), which is not served: written from how this project calls it. */
package com.emergentideas.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
	public static DateFormat newDateFormat(String pattern) {
		return new SimpleDateFormat(pattern);
	}

	public static DateFormat newDateFormat(String pattern, String timeZone) {
		DateFormat format = newDateFormat(pattern);
		format.setTimeZone(TimeZone.getTimeZone(timeZone));
		return format;
	}

	/** The day of date at the time of day of time. */
	public static Date combineDateAndTime(Date date, Date time) {
		Calendar result = Calendar.getInstance();
		result.setTime(date);
		Calendar timeOfDay = Calendar.getInstance();
		timeOfDay.setTime(time);
		for(int field : new int[] { Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND }) {
			result.set(field, timeOfDay.get(field));
		}
		return result.getTime();
	}
}
