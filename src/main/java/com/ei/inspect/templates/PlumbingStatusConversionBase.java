/*
 * Holds the render step shared by the plumbing label templates: it reads the PlumbingStatus under
 * "this", hands it to the subclass's convert and appends whatever text comes back.
 */
package com.ei.inspect.templates;

import com.ei.inspect.data.PlumbingStatus;
import com.emergentideas.webhandle.Location;
import com.emergentideas.webhandle.output.SegmentedOutput;
import com.emergentideas.webhandle.templates.TemplateInstance;

public abstract class PlumbingStatusConversionBase implements TemplateInstance {
	
	@Override
	public void render(SegmentedOutput output, Location location,
			String elementSourceName, String... processingHints) {
		Object o = location.get("this");
		
		if(o != null && o instanceof PlumbingStatus) {
			String s = convert((PlumbingStatus)o);
			
			// A null from convert, or a value that is not a PlumbingStatus, writes nothing.
			if(s != null) {
				output.getStream(elementSourceName).append(s);
			}
		}
	}
	
	/**
	 * Subclasses return the text for one status, or null to suppress output.
	 */
	public abstract String convert(PlumbingStatus status);
}
