package com.ei.reservation.services;

import com.ei.reservation.data.ReservedTime;

// how far, in seconds, a new reservation must keep from a booked one
public interface PaddingFunction {
	public long getPadding(ReservedTime proximate);
}
