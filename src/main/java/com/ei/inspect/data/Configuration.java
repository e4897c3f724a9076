/*
 * Persistent set of integer scheduling settings: padding between appointments in the same sector
 * versus a different sector, and appointment lengths for residential, commercial and industrial
 * buildings.
 */
package com.ei.inspect.data;

import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
public class Configuration {
	
	@Id
	protected Integer id;
	/**
	 * Primitive ints, so a newly constructed Configuration starts with every setting at 0 rather
	 * than null.
	 */
	protected int sameSectorAppointmentPadding;
	protected int differentSectorAppointmentPadding;
	protected int residentialAppointmentLength;
	protected int commercialAppointmentLength;
	protected int industrialAppointmentLength;
	
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public int getSameSectorAppointmentPadding() {
		return sameSectorAppointmentPadding;
	}
	public void setSameSectorAppointmentPadding(int sameSectorAppointmentPadding) {
		this.sameSectorAppointmentPadding = sameSectorAppointmentPadding;
	}
	public int getDifferentSectorAppointmentPadding() {
		return differentSectorAppointmentPadding;
	}
	public void setDifferentSectorAppointmentPadding(int differentSectorAppointmentPadding) {
		this.differentSectorAppointmentPadding = differentSectorAppointmentPadding;
	}
	public int getResidentialAppointmentLength() {
		return residentialAppointmentLength;
	}
	public void setResidentialAppointmentLength(int residentialAppointmentLength) {
		this.residentialAppointmentLength = residentialAppointmentLength;
	}
	public int getIndustrialAppointmentLength() {
		return industrialAppointmentLength;
	}
	public void setIndustrialAppointmentLength(int industrialAppointmentLength) {
		this.industrialAppointmentLength = industrialAppointmentLength;
	}
	public int getCommercialAppointmentLength() {
		return commercialAppointmentLength;
	}
	public void setCommercialAppointmentLength(int commercialAppointmentLength) {
		this.commercialAppointmentLength = commercialAppointmentLength;
	}
	
	
}
