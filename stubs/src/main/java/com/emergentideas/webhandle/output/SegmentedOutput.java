/* Stand-in for the webhandle framework (com.emergentideas.webhandle), which is not served: written from how this project calls it. */
package com.emergentideas.webhandle.output;

import java.util.HashMap;
import java.util.Map;

public class SegmentedOutput {
	protected Map<String, StringBuilder> streams = new HashMap<String, StringBuilder>();

	public StringBuilder getStream(String name) {
		return streams.computeIfAbsent(name, key -> new StringBuilder());
	}
}
