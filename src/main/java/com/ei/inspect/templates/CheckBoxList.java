/*
 * Renders one HTML checkbox and matching label for each Sector constant, pre-checking those that
 * the InspectionScheduleSet under "this" already contains.
 */
package com.ei.inspect.templates;

import com.ei.inspect.data.InspectionScheduleSet;
import com.ei.inspect.data.Sector;
import com.emergentideas.webhandle.Location;
import com.emergentideas.webhandle.output.SegmentedOutput;
import com.emergentideas.webhandle.templates.TemplateDef;
import com.emergentideas.webhandle.templates.TemplateInstance;

@TemplateDef("check-list")
public class CheckBoxList implements TemplateInstance {

	@Override
	public void render(SegmentedOutput output, Location location,
			String elementSourceName, String... processingHints) {
		// The value must be an InspectionScheduleSet; anything else fails this cast with
		// ClassCastException.
		InspectionScheduleSet iss = (InspectionScheduleSet)location.get("this");
		
		StringBuilder sb = output.getStream(elementSourceName);
		
		for(Sector sector : Sector.values()) {
			// The id and name are both "sector_" plus the sector's text, and the label's for
			// attribute repeats that id so clicking the label toggles the box.
			sb.append("<input type=\"checkbox\" id=\"sector_" + sector.toString() + "\" name=\"sector_" + sector.toString() + "\" " + ((iss.getSectors().contains(sector))?"checked=\"checked\" ":"") + "/>");
			sb.append("<label for=\"sector_" + sector.toString() + "\">" + sector.toString() + "</label><br/>");
		}
	}
}
