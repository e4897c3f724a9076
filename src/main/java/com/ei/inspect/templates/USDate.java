/*
 * Writes a Date in month/day/year order with "MM/dd/yyyy", so month and day are zero-padded to two
 * digits and the year has four.
 */
package com.ei.inspect.templates;

import com.emergentideas.utils.DateUtils;
import com.emergentideas.webhandle.Location;
import com.emergentideas.webhandle.output.SegmentedOutput;
import com.emergentideas.webhandle.templates.TemplateDef;
import com.emergentideas.webhandle.templates.TemplateInstance;

import java.text.DateFormat;
import java.util.Date;

@TemplateDef("us-date")
public class USDate implements TemplateInstance {
	protected DateFormat usDate = DateUtils.newDateFormat("MM/dd/yyyy");
	
	/**
	 * Synchronized because calls on this instance share the usDate formatter; non-Date values
	 * produce no output.
	 */
	@Override
	public synchronized void render(SegmentedOutput output, Location location, String elementSourceName, String... processingHints) {
		Object o = location.get("this");
		if(o != null && o instanceof Date) {
			output.getStream(elementSourceName).append(usDate.format((Date)o));
		}
	}
}
