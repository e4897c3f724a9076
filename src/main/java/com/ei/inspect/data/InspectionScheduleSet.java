/*
 * Persists a set of Sector values under a generated id; the set starts empty rather than null.
 */
package com.ei.inspect.data;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

// the shifts of the inspectors who serve these sectors
@Entity
public class InspectionScheduleSet {
	@Id
	@GeneratedValue
	protected Integer id;
	
	/**
	 * EAGER loads the sectors together with the entity, so they can be read after the persistence
	 * context has closed.
	 */
	@ElementCollection(fetch = FetchType.EAGER)
	protected Set<Sector> sectors = new HashSet<Sector>();

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Set<Sector> getSectors() {
		return sectors;
	}

	public void setSectors(Set<Sector> sectors) {
		this.sectors = sectors;
	}
}
