/*
 * Writes "yes" for a true Boolean and "no" for a false one found under "this"; null or any
 * non-Boolean value produces no output.
 */
package com.ei.inspect.templates;

import com.emergentideas.webhandle.Location;
import com.emergentideas.webhandle.output.SegmentedOutput;
import com.emergentideas.webhandle.templates.TemplateDef;
import com.emergentideas.webhandle.templates.TemplateInstance;

@TemplateDef("yes-no")
public class YesNoTemplate implements TemplateInstance {

	@Override
	public void render(SegmentedOutput output, Location location, String elementSourceName, String... processingHints) {
		Object o = location.get("this");
		if(o != null && o instanceof Boolean) {
			Boolean val = (Boolean)o;
			String uVal = "";
			
			if(val != null) {
				uVal = (val)?"yes":"no";
			}
			else {
				uVal = "unknown";
			}
			
			output.getStream(elementSourceName).append(uVal);
		}
		
	}
}
