package com.ei.reservation.data;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

// something that can be reserved, linked to the object it stands for by foreignId and foreignType
@Entity
public class ReservedResource {
	@Id
	@GeneratedValue
	protected Integer id;
	protected Integer foreignId;
	protected Integer foreignType;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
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
