/*
 * A persisted postal address held as five plain strings: two street lines, city, state and zip.
 * The setters store each value as given, with no checks or formatting.
 */
package com.ei.inspect.data;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

@Entity
public class Address {
	/**
	 * Null until the entity is first persisted; the persistence provider then generates and sets
	 * it.
	 */
	@Id
	@GeneratedValue
	protected Integer id;
	protected String street1;
	protected String street2;
	protected String city;
	protected String state;
	protected String zip;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getStreet1() {
		return street1;
	}

	public void setStreet1(String street1) {
		this.street1 = street1;
	}

	public String getStreet2() {
		return street2;
	}

	public void setStreet2(String street2) {
		this.street2 = street2;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}
}
