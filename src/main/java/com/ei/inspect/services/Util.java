/*
 * Static helpers shared by the services. They turn building types and plumbing statuses into
 * display phrases and parse those phrases back, group dated objects into month and day buckets
 * through a MonthDayAdapter, and build a ReservedTime covering one calendar day.
 */
package com.ei.inspect.services;

import com.ei.inspect.data.BuildingType;
import com.ei.inspect.data.PlumbingStatus;
import com.ei.inspect.wobs.DayGroup;
import com.ei.inspect.wobs.MonthGroup;
import com.ei.reservation.data.ReservedTime;
import com.emergentideas.utils.DateUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Util {
	/**
	 * Indexed 0 to 11, matching the zero-based Calendar.MONTH values from the adapters.
	 */
	public final static String[] MONTH_NAMES = new String[]{"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
	public static final DateFormat YEAR_MONTH_DAY_FORMATTER = DateUtils.newDateFormat("yyyy-MM-dd");
	public static final DateFormat US_DATE_FORMATTER = DateUtils.newDateFormat("MM/dd/yyyy");
	
	
	/**
	 * A null type throws NullPointerException from the switch. These labels differ from the
	 * "residential - single family" style text that ImportService.toBuildingType accepts.
	 */
	public static String resolveBuildingType(BuildingType type) {
		switch(type) {
			case SINGLE_FAMILY: return "residential single family";
			case APARTMENT: return "residential apartment";
			case COMMERCIAL: return "commercial";
			case INDUSTRIAL: return "industrial";
		}
		return null;
	}
	
	/**
	 * Chooses the phrase by member name and status. An unknown name, or a status with no phrase
	 * for that member, gives null; FLEXHOSE for "roofDrain" is one example.
	 */
	public static String resolveQuestionStatus(String inspectionMemberName, PlumbingStatus status) {
		if(status == null) {
			return null;
		}
		if("roofDrain".equals(inspectionMemberName)) {
			if(status == PlumbingStatus.PROPER) {
				return "it is properly constructed to discharge to open air or storm system";
			}
			else if(status == PlumbingStatus.IMPROPER) {
				return "it is improperly constructed to discharge into the sanitary sewer system";
			}
			else if(status == PlumbingStatus.UNDETERMINED) {
				return "discharge location not determined";
			}
			else if(status == PlumbingStatus.DNE) {
				return "no roof drain";
			}
		}
		
		if("seepageCollection".equals(inspectionMemberName)) {
			if(status == PlumbingStatus.PROPER) {
				return "it is properly constructed to discharge into a sump pit";
			}
			else if(status == PlumbingStatus.IMPROPER) {
				return "it is improperly constructed to discharge into the sanitary sewer system";
			}
			else if(status == PlumbingStatus.UNDETERMINED) {
				return "discharge location not determined";
			}
			else if(status == PlumbingStatus.DNE) {
				return "no seepage collection";
			}
		}
		
		if("sump".equals(inspectionMemberName)) {
			if(status == PlumbingStatus.PROPER) {
				return "pump is properly plumbed to discharge outside the basement through rigid piping";
			}
			else if(status == PlumbingStatus.IMPROPER) {
				return "pump is improperly plumbed to discharge into the sanitary sewer system";
			}
			else if(status == PlumbingStatus.FLEXHOSE) {
				return "pump has the capability of discharging into the sanitary sewer system (ex. flex hose)";
			}
			else if(status == PlumbingStatus.UNDETERMINED) {
				return "discharge location not determined";
			}
			else if(status == PlumbingStatus.NO_PUMP) {
				return "there is a pit with no pump";
			}
			else if(status == PlumbingStatus.DNE) {
				return "no sump pit collection";
			}
		}
		
		if("footingDrain".equals(inspectionMemberName)) {
			if(status == PlumbingStatus.PROPER) {
				return "it is properly constructed to discharge to open air or storm system";
			}
			else if(status == PlumbingStatus.IMPROPER) {
				return "it is improperly constructed to discharge into the sanitary sewer system";
			}
			else if(status == PlumbingStatus.UNDETERMINED) {
				return "discharge location not determined";
			}
			else if(status == PlumbingStatus.DNE) {
				return "no footing drain";
			}
		}
		
		return null;
	}
	
	/**
	 * Parses a phrase back to a status by exact, case-sensitive match, without knowing which
	 * member it came from. This works because a phrase shared by several members maps to the same
	 * status everywhere. Null or any other text gives null.
	 */
	public static PlumbingStatus convertToPlumbingStatus(String s) {
		if("it is properly constructed to discharge to open air or storm system".equals(s)) {
			return PlumbingStatus.PROPER;
		}
		else if("it is improperly constructed to discharge into the sanitary sewer system".equals(s)) {
			return PlumbingStatus.IMPROPER;
		}
		else if("discharge location not determined".equals(s)) {
			return PlumbingStatus.UNDETERMINED;
		}
		else if("no roof drain".equals(s)) {
			return PlumbingStatus.DNE;
		}
		else if("no footing drain".equals(s)) {
			return PlumbingStatus.DNE;
		}
		
		if("it is properly constructed to discharge into a sump pit".equals(s)) {
			return PlumbingStatus.PROPER;
		}
		else if("it is improperly constructed to discharge into the sanitary sewer system".equals(s)) {
			return PlumbingStatus.IMPROPER;
		}
		else if("discharge location not determined".equals(s)) {
			return PlumbingStatus.UNDETERMINED;
		}
		else if("no seepage collection".equals(s)) {
			return PlumbingStatus.DNE;
		}
		
		if("pump is properly plumbed to discharge outside the basement through rigid piping".equals(s)) {
			return PlumbingStatus.PROPER;
		}
		else if("pump is improperly plumbed to discharge into the sanitary sewer system".equals(s)) {
			return PlumbingStatus.IMPROPER;
		}
		else if("pump has the capability of discharging into the sanitary sewer system (ex. flex hose)".equals(s)) {
			return PlumbingStatus.FLEXHOSE;
		}
		else if("discharge location not determined".equals(s)) {
			return PlumbingStatus.UNDETERMINED;
		}
		else if("there is a pit with no pump".equals(s)) {
			return PlumbingStatus.NO_PUMP;
		}
		else if("no sump pit collection".equals(s)) {
			return PlumbingStatus.DNE;
		}
		
		return null;
	}

	/**
	 * Groups the objects into MonthGroups and DayGroups, ordered by year and month.
	 */
	public static <T> List<MonthGroup> createMonthGroups(List<T> objs, MonthDayAdapter<T> adapter) {
		// Keys join the year to the zero-based month, padded with a space, so March 2024 is "2024:
		// 2". A space sorts before any digit, so " 9" comes before "10" and the TreeMap returns
		// months in calendar order.
		Map<String, MonthGroup> months = new TreeMap<String, MonthGroup>();
		
		for(T t : objs) {
			// The adapter's Integer results are unboxed here, so a null element in objs, for which
			// the adapter returns null, throws NullPointerException.
			int month = adapter.getMonthNum(t);
			int day = adapter.getDayNumber(t);
			int dow = adapter.getDayOfWeek(t);
			int year = adapter.getYear(t);
			int offset = adapter.getSecondsOffsetFromDayStart(t);
			
			MonthGroup m = months.get(year + ":" + twoDigit(month));
			if(m == null) {
				// A month bucket is created the first time its key is seen; the month name comes
				// from the zero-based month index.
				m = new MonthGroup(year, MONTH_NAMES[month], month);
				months.put(year + ":" + twoDigit(month), m);
			}
			
			DayGroup dg = m.getDay(day);
			if(dg == null) {
				dg = new DayGroup(day, dow);
				m.addDay(dg);
			}
			
			// Each object is filed under its day, together with its offset in seconds from
			// midnight.
			dg.addTarget(offset, t);
		}
		
		// Copies the buckets in key order, oldest month first.
		return new ArrayList<MonthGroup>(months.values());
	}
	
	public static String twoDigit(int i) {
		// "%2d" pads with a space, not a zero: 5 gives " 5" and 11 gives "11".
		return String.format("%2d", i);
	}
	
	/**
	 * Sets the start to midnight of the date's day in the default time zone and the end to the
	 * next midnight. For example, Dec 31 15:20 gives Dec 31 00:00 to Jan 1 00:00, because adding
	 * to DAY_OF_YEAR rolls over into the new year.
	 */
	public static ReservedTime createDayRange(Date d) throws ParseException {
		ReservedTime result = new ReservedTime();
		
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.set(Calendar.MILLISECOND, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.HOUR_OF_DAY, 0);
		
		result.setPeriodStart(c.getTime());
		
		c.add(Calendar.DAY_OF_YEAR, 1);
		
		result.setPeriodEnd(c.getTime());
		
		return result;
	}
}
