/*
 * One booked span of a ReservedResource, from periodStart to periodEnd, plus its own foreignId and
 * foreignType naming what the booking is for. BasicReservationService counts a span as overlapping
 * a range when it starts before the range ends and ends after the range starts, so spans that only
 * touch do not overlap.
 */
package com.ei.reservation.data;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

// a reserved time of the resource, for the object named by foreignId and foreignType
@Entity
public class ReservedTime {
	@Id
	@GeneratedValue
	protected Integer id;
	/**
	 * Many booked times can point at one resource, and the service queries select by this link.
	 */
	@ManyToOne
	protected ReservedResource reservedResource;
	@Temporal(TemporalType.TIMESTAMP)
	protected Date periodStart;
	@Temporal(TemporalType.TIMESTAMP)
	protected Date periodEnd;
	protected Integer foreignId;
	protected Integer foreignType;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public ReservedResource getReservedResource() {
		return reservedResource;
	}

	public void setReservedResource(ReservedResource reservedResource) {
		this.reservedResource = reservedResource;
	}

	public Date getPeriodStart() {
		return periodStart;
	}

	public void setPeriodStart(Date periodStart) {
		this.periodStart = periodStart;
	}

	public Date getPeriodEnd() {
		return periodEnd;
	}

	public void setPeriodEnd(Date periodEnd) {
		this.periodEnd = periodEnd;
	}

	public Integer getForeignId() {
		return foreignId;
	}

	public void setForeignId(Integer foreignId) {
		this.foreignId = foreignId;
	}

	public Integer getForeignType() {
		return foreignType;
	}

	public void setForeignType(Integer foreignType) {
		this.foreignType = foreignType;
	}
}
