/*
 * A PaddingFunction that returns the same configured number of seconds for every booked time it is
 * given.
 */
package com.ei.reservation.services;

import com.ei.reservation.data.ReservedTime;

public class FixedSecondPaddingFunction implements PaddingFunction {

	protected int seconds;
	
	public FixedSecondPaddingFunction(int seconds) {
		this.seconds = seconds;
	}
	
	@Override
	public long getPadding(ReservedTime proximate) {
		return seconds;
	}
}
