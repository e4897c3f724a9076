/*
 * Persists one missed inspection as a building id and the timestamp it was due, with the device's
 * own id kept beside the generated database id.
 */
package com.ei.inspect.data;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

// a resident who was not there for an inspection
@Entity
public class NoShow {
	@Id
	@GeneratedValue
	protected Integer id;
	
	// the id the inspectors' device gave it
	protected Integer clientId;
	/**
	 * Unlike the transient buildingId on Inspection, this is a stored column of the row.
	 */
	protected Integer buildingId;
	/**
	 * TIMESTAMP keeps both the date and the time of day.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	protected Date inspectionDate;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getClientId() {
		return clientId;
	}

	public void setClientId(Integer clientId) {
		this.clientId = clientId;
	}

	public Integer getBuildingId() {
		return buildingId;
	}

	public void setBuildingId(Integer buildingId) {
		this.buildingId = buildingId;
	}

	public Date getInspectionDate() {
		return inspectionDate;
	}

	public void setInspectionDate(Date inspectionDate) {
		this.inspectionDate = inspectionDate;
	}
}
