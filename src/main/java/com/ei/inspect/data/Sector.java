/*
 * Fifteen sectors; Building stores its sector by ordinal, so constant order matters.
 */
package com.ei.inspect.data;

public enum Sector {
	SILVER,
	RED,
	BLUE,
	YELLOW,
	GREEN,
	BROWN,
	PINK,
	INDIGO,
	TURQUOISE,
	ORANGE,
	GOLD,
	PURPLE,
	CYAN,
	MAGENTA,
	PLUM
}
