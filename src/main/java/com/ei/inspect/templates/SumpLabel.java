/*
 * Renders a PlumbingStatus as its sump label, resolving the text through
 * Util.resolveQuestionStatus with the fixed key "sump".
 */
package com.ei.inspect.templates;

import com.ei.inspect.data.PlumbingStatus;
import com.ei.inspect.services.Util;
import com.emergentideas.webhandle.templates.TemplateDef;

@TemplateDef("sump-label")
public class SumpLabel extends PlumbingStatusConversionBase {
	@Override
	public String convert(PlumbingStatus status) {
		return Util.resolveQuestionStatus("sump", status);
	}
}
