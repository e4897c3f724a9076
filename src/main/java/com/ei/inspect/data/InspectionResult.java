/*
 * Inspection outcomes; UNINSPECTED is what Building reports when it has no inspection.
 */
package com.ei.inspect.data;

public enum InspectionResult {
	PASS,
	FAIL,
	FOLLOWUP,
	UNINSPECTED
}
