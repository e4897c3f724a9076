/*
 * Stores reservable resources, their open periods and their booked times through a JPA
 * EntityManager, and computes free slots. A resource is made once with createResource and found
 * later by its foreign link; openPeriod marks spans in which it can be booked.
 * generateOpenReservations checks the open periods that meet a window against every booked time to
 * list unsaved candidate slots.
 */
package com.ei.reservation.services;

import com.ei.reservation.data.ReservationPeriod;
import com.ei.reservation.data.ReservedResource;
import com.ei.reservation.data.ReservedTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;
import javax.persistence.EntityManager;

@Resource
public class BasicReservationService implements ReservationService {
	
	@Resource
	protected EntityManager entityManager;

	@Override
	public ReservedResource createResource(Integer foreignId, Integer foreignType) {
		ReservedResource rr = new ReservedResource();
		rr.setForeignId(foreignId);
		rr.setForeignType(foreignType);
		entityManager.persist(rr);
		return rr;
	}

	@Override
	public ReservedResource getResourceByLink(Integer foreignId, Integer foreignType) {
		List<ReservedResource> found;
		// In JPQL a comparison with a null parameter never matches, so a null foreignType needs
		// its own is-null query.
		if(foreignType == null) {
			found = entityManager.createQuery("select rr from ReservedResource rr where rr.foreignId = :foreignId and rr.foreignType is null", ReservedResource.class)
				.setParameter("foreignId", foreignId).getResultList();
		}
		else {
			found = entityManager.createQuery("select rr from ReservedResource rr where rr.foreignId = :foreignId and rr.foreignType = :foreignType", ReservedResource.class)
				.setParameter("foreignId", foreignId).setParameter("foreignType", foreignType).getResultList();
		}
		// If several resources share one link, the first row returned is used; the query sets no
		// order, so which row comes first is not fixed.
		return found.size() > 0 ? found.get(0) : null;
	}

	@Override
	public ReservationPeriod openPeriod(ReservedResource resource, Date start, Date end) {
		ReservationPeriod rp = new ReservationPeriod();
		rp.setReservedResource(resource);
		rp.setPeriodStart(start);
		rp.setPeriodEnd(end);
		entityManager.persist(rp);
		return rp;
	}

	@Override
	public List<ReservationPeriod> getPeriods(ReservedResource resource) {
		return entityManager.createQuery("select rp from ReservationPeriod rp where rp.reservedResource = :resource order by rp.periodStart", ReservationPeriod.class)
			.setParameter("resource", resource).getResultList();
	}

	@Override
	public List<ReservationPeriod> getPeriods(ReservedResource resource, Date start, Date end) {
		// A period counts only if it starts before end and ends after start, so one ending exactly
		// at start is left out.
		return entityManager.createQuery("select rp from ReservationPeriod rp where rp.reservedResource = :resource and rp.periodStart < :end and rp.periodEnd > :start order by rp.periodStart", ReservationPeriod.class)
			.setParameter("resource", resource).setParameter("start", start).setParameter("end", end).getResultList();
	}
	
	public void deleteReservation(ReservedTime reservation) {
		entityManager.remove(reservation);
	}
	
	/**
	 * The booked times of the resource that overlap start to end, by their start.
	 */
	public List<ReservedTime> findBookedReservations(ReservedResource resource, Date start, Date end) {
		return entityManager.createQuery("select rt from ReservedTime rt where rt.reservedResource = :resource and rt.periodStart < :end and rt.periodEnd > :start order by rt.periodStart", ReservedTime.class)
			.setParameter("resource", resource).setParameter("start", start).setParameter("end", end).getResultList();
	}
	
	/**
	 * Unsaved reservations of lengthSeconds each, inside both an open period and start to end,
	 * one after another, that keep the padding of before and after from every booked time.
	 */
	public List<ReservedTime> generateOpenReservations(ReservedResource resource, Date start, Date end, long lengthSeconds, PaddingFunction before, PaddingFunction after) {
		List<ReservedTime> result = new ArrayList<ReservedTime>();
		// All bookings of the resource are loaded, not just those in the window, because padding
		// can let a booking outside the window block a slot near its edge.
		List<ReservedTime> booked = entityManager.createQuery("select rt from ReservedTime rt where rt.reservedResource = :resource order by rt.periodStart", ReservedTime.class)
			.setParameter("resource", resource).getResultList();
		long length = lengthSeconds * 1000;
		
		for(ReservationPeriod rp : getPeriods(resource, start, end)) {
			long s = Math.max(rp.getPeriodStart().getTime(), start.getTime());
			long last = Math.min(rp.getPeriodEnd().getTime(), end.getTime());
			
			while(s + length <= last) {
				long e = s + length;
				ReservedTime blocking = null;
				for(ReservedTime b : booked) {
					// A slot is blocked when it starts before the booking's end plus the before
					// padding and ends after the booking's start minus the after padding. Example:
					// with one-hour slots, 900 seconds of padding on each side, a 9:00 to 17:00
					// period and a booking from 10:00 to 11:00, the 9:00 slot is blocked because
					// its end plus 15 minutes passes 10:00.
					if(s < b.getPeriodEnd().getTime() + before.getPadding(b) * 1000 && e + after.getPadding(b) * 1000 > b.getPeriodStart().getTime()) {
						blocking = b;
						break;
					}
				}
				
				if(blocking != null) {
					// In the example the next try starts at 11:15, which gives slots at 11:15,
					// 12:15, 13:15, 14:15 and 15:15. The test needed s to be below this value, so
					// s always grows and the loop ends.
					s = blocking.getPeriodEnd().getTime() + before.getPadding(blocking) * 1000;
					continue;
				}
				
				ReservedTime rt = new ReservedTime();
				rt.setReservedResource(resource);
				rt.setPeriodStart(new Date(s));
				rt.setPeriodEnd(new Date(e));
				result.add(rt);
				s = e;
			}
		}
		
		return result;
	}
}
