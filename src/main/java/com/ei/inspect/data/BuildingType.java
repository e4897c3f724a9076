/*
 * Kinds of building a Building can be classified as; stored by ordinal, so order matters.
 */
package com.ei.inspect.data;

public enum BuildingType {
	COMMERCIAL,
	INDUSTRIAL,
	SINGLE_FAMILY,
	APARTMENT
}
