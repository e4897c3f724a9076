/*
 * Holds the group name that resident users are reported as belonging to.
 */
package com.ei.inspect.data;

public interface Constants {
	public static final String RESIDENTS_GROUP = "residents";
}
