/*
 * Fixed set of six plumbing status values with no fields or behaviour.
 */
package com.ei.inspect.data;

public enum PlumbingStatus {
	PROPER,
	IMPROPER,
	FLEXHOSE,
	UNDETERMINED,
	NO_PUMP,
	DNE
}
