/*
 * Formats the start of a ReservedTime's period with "MMMM d, h:mm a": full month name, unpadded
 * day and 12-hour time with an am/pm marker.
 */
package com.ei.inspect.templates;

import com.ei.reservation.data.ReservedTime;
import com.emergentideas.utils.DateUtils;
import com.emergentideas.webhandle.Location;
import com.emergentideas.webhandle.output.SegmentedOutput;
import com.emergentideas.webhandle.templates.TemplateDef;
import com.emergentideas.webhandle.templates.TemplateInstance;

import java.text.DateFormat;

@TemplateDef("reserved-time-start-date")
public class ReservedTimeStartDate implements TemplateInstance {
	/**
	 * Static, so one formatter serves every instance; convert locks on the class for that reason.
	 */
	protected static DateFormat wholeDate = DateUtils.newDateFormat("MMMM d, h:mm a"); 
	
	@Override
	public void render(SegmentedOutput output, Location location, String elementSourceName, String... processingHints) {
		Object o = location.get("this");
		if(o != null && o instanceof ReservedTime) {
			ReservedTime rt = (ReservedTime)o;
			
			output.getStream(elementSourceName).append(convert(rt));
		}
	}
	
	/**
	 * Also callable outside a template; rt must not be null because its period start is read
	 * directly.
	 */
	public static synchronized String convert(ReservedTime rt) {
		return wholeDate.format(rt.getPeriodStart());
	}
	
}
