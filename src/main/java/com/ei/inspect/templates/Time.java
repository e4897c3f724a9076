/*
 * Formats a Date as a short lower-case time of day: the "h:mm a" output loses the last character
 * of its am/pm marker and is then lowercased.
 */
package com.ei.inspect.templates;

import com.emergentideas.utils.DateUtils;
import com.emergentideas.webhandle.Location;
import com.emergentideas.webhandle.output.SegmentedOutput;
import com.emergentideas.webhandle.templates.TemplateDef;
import com.emergentideas.webhandle.templates.TemplateInstance;

import java.text.DateFormat;
import java.util.Date;

@TemplateDef("human-time")
public class Time implements TemplateInstance {
	protected DateFormat usTime = DateUtils.newDateFormat("h:mm a");
	
	/**
	 * Synchronized so the per-instance usTime formatter handles one Date at a time; values that
	 * are not Dates write nothing.
	 */
	@Override
	public synchronized void render(SegmentedOutput output, Location location, String elementSourceName, String... processingHints) {
		Object o = location.get("this");
		if(o != null && o instanceof Date) {
			String s = usTime.format((Date)o);
			// drop the trailing "M" of the am/pm marker, e.g. "3:45 p"
			s = s.substring(0, s.length() - 1).toLowerCase();
			output.getStream(elementSourceName).append(s);
		}
	}
}
