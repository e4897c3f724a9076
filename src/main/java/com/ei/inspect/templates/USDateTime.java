/*
 * Writes a Date as a month/day/year date followed by a 12-hour time and am/pm marker, using one
 * static formatter for all instances.
 */
package com.ei.inspect.templates;

import com.emergentideas.utils.DateUtils;
import com.emergentideas.webhandle.Location;
import com.emergentideas.webhandle.output.SegmentedOutput;
import com.emergentideas.webhandle.templates.TemplateDef;
import com.emergentideas.webhandle.templates.TemplateInstance;

import java.text.DateFormat;
import java.util.Date;

@TemplateDef("us-date-time")
public class USDateTime implements TemplateInstance {
	protected static DateFormat usDate = DateUtils.newDateFormat("MM/dd/yyyy h:mm a");
	
	@Override
	public void render(SegmentedOutput output, Location location, String elementSourceName, String... processingHints) {
		Object o = location.get("this");
		if(o != null && o instanceof Date) {
			output.getStream(elementSourceName).append(format((Date)o));
		}
	}
	
	/**
	 * Static and synchronized on the class so the shared formatter serves one caller at a time;
	 * other code can call it directly without rendering.
	 */
	public static synchronized String format(Date d) {
		return usDate.format(d);
	}

}
