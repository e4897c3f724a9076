/*
 * Writes a Date as "yyyy-MM-dd", with zero-padded month and day, so for four-digit years the text
 * sorts in the same order as the dates.
 */
package com.ei.inspect.templates;

import com.emergentideas.utils.DateUtils;
import com.emergentideas.webhandle.Location;
import com.emergentideas.webhandle.output.SegmentedOutput;
import com.emergentideas.webhandle.templates.TemplateDef;
import com.emergentideas.webhandle.templates.TemplateInstance;

import java.text.DateFormat;
import java.util.Date;

@TemplateDef("year-date")
public class YearStartDate implements TemplateInstance {
	protected DateFormat yearDate = DateUtils.newDateFormat("yyyy-MM-dd");
	
	/**
	 * Synchronized because the yearDate formatter belongs to the instance and is shared across
	 * calls; non-Date values write nothing.
	 */
	@Override
	public synchronized void render(SegmentedOutput output, Location location, String elementSourceName, String... processingHints) {
		Object o = location.get("this");
		if(o != null && o instanceof Date) {
			output.getStream(elementSourceName).append(yearDate.format((Date)o));
		}
	}
}
