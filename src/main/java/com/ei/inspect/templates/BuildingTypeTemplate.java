/*
 * Writes the display text for a BuildingType found under the "this" key of the template location,
 * taking the wording from Util.resolveBuildingType and appending it to the named output stream.
 */
package com.ei.inspect.templates;

import com.ei.inspect.data.BuildingType;
import com.ei.inspect.services.Util;
import com.emergentideas.webhandle.Location;
import com.emergentideas.webhandle.output.SegmentedOutput;
import com.emergentideas.webhandle.templates.TemplateDef;
import com.emergentideas.webhandle.templates.TemplateInstance;

@TemplateDef("building-type")
public class BuildingTypeTemplate implements TemplateInstance {
	
	@Override
	public void render(SegmentedOutput output, Location location,
			String elementSourceName, String... processingHints) {
		Object o = location.get("this");
		// Any other value, including null, leaves the stream untouched.
		if(o != null && o instanceof BuildingType) {
			BuildingType bt = (BuildingType)o;
			
			output.getStream(elementSourceName).append(Util.resolveBuildingType(bt));
		}
	}
}
