/*
 * Turns a day-of-week number, given as an Integer or a numeric String, into the full weekday name
 * by setting it on a Calendar and formatting with the "EEEE" pattern.
 */
package com.ei.inspect.templates;

import com.emergentideas.utils.DateUtils;
import com.emergentideas.webhandle.Location;
import com.emergentideas.webhandle.output.SegmentedOutput;
import com.emergentideas.webhandle.templates.TemplateDef;
import com.emergentideas.webhandle.templates.TemplateInstance;

import java.text.DateFormat;
import java.util.Calendar;

@TemplateDef("day-of-week")
public class DayOfWeek implements TemplateInstance {
	protected DateFormat dayFormatter = DateUtils.newDateFormat("EEEE");
	
	/**
	 * Synchronized because every call on this instance shares the one dayFormatter.
	 */
	@Override
	public synchronized void render(SegmentedOutput output, Location location, String elementSourceName, String... processingHints) {
		Object o = location.get("this");
		
		if(o != null) {
			int day = -1;
			if(o instanceof String) {
				// A non-numeric string makes parseInt throw NumberFormatException; other types
				// keep day at -1 and write nothing.
				day = Integer.parseInt((String)o);
			}
			else if(o instanceof Integer) {
				day = (Integer)o;
			}
			
			if(day >= 0) {
				Calendar c = Calendar.getInstance();
				// Calendar numbers days from SUNDAY = 1 to SATURDAY = 7, so an input of 1 moves to
				// a Sunday and prints that day's name.
				c.set(Calendar.DAY_OF_WEEK, day);
				output.getStream(elementSourceName).append(dayFormatter.format(c.getTime()));
			}
		}
	}
}
