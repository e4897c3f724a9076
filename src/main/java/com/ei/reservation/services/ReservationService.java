package com.ei.reservation.services;

import com.ei.reservation.data.ReservationPeriod;
import com.ei.reservation.data.ReservedResource;

import java.util.Date;
import java.util.List;

public interface ReservationService {
	
	public ReservedResource createResource(Integer foreignId, Integer foreignType);
	
	/**
	 * The resource linked to that object, or null when there is none.
	 */
	public ReservedResource getResourceByLink(Integer foreignId, Integer foreignType);
	
	public ReservationPeriod openPeriod(ReservedResource resource, Date start, Date end);
	
	public List<ReservationPeriod> getPeriods(ReservedResource resource);
	
	/**
	 * The periods of the resource that overlap start to end.
	 */
	public List<ReservationPeriod> getPeriods(ReservedResource resource, Date start, Date end);
}
