/*
 * Renders a PlumbingStatus as its seepage collection label via Util.resolveQuestionStatus with the
 * fixed key "seepageCollection".
 */
package com.ei.inspect.templates;

import com.ei.inspect.data.PlumbingStatus;
import com.ei.inspect.services.Util;
import com.emergentideas.webhandle.templates.TemplateDef;

@TemplateDef("seepage-collection-label")
public class SeepageCollectionLabel extends PlumbingStatusConversionBase {
	@Override
	public String convert(PlumbingStatus status) {
		return Util.resolveQuestionStatus("seepageCollection", status);
	}
}
