/*
 * Persistent record of one building: its account and parcel identifiers, construction details,
 * free-text notes, an owned location, owner and resident contact data, and its list of
 * inspections. The constructor fills every nested object and the inspection list, and
 * CascadeType.ALL on those links means saving or deleting a building does the same to them. Status
 * is derived, not stored: getBuildingStatus asks getLastInspection for the latest-dated
 * inspection, which compares dates through before, and reports that inspection's result or
 * UNINSPECTED.
 */
package com.ei.inspect.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
public class Building {
	@Id
	@GeneratedValue
	protected Integer id;
	
	/**
	 * Also serves as both the profile name and the full name of the BuildingUser built from this
	 * building.
	 */
	protected String sanitationAccount;
	/**
	 * TemporalType.DATE keeps only the calendar day in the column, so any time of day set here is
	 * lost once the row is stored and reloaded.
	 */
	@Temporal(TemporalType.DATE)
	protected Date constructed;
	protected BuildingType buildingType;
	@Lob
	protected String backupHistory;
	@Lob
	protected String specialInstructions;
	@Lob
	protected String inspectorNotes;
	protected Boolean exteriorGradeTowardsBuilding;
	protected Boolean basement;
	protected String primaryParcelNumber;
	protected String secondaryParcelNumber;
	protected Sector sector;
	protected String password;
	protected String foreignId;
	
	@OneToOne(cascade = { CascadeType.ALL })
	protected Address buildingLocation;
	@OneToOne(cascade = { CascadeType.ALL })
	protected Address ownerAddress;
	@OneToOne(cascade = { CascadeType.ALL })
	protected ContactInfo ownerContact;
	@OneToOne(cascade = { CascadeType.ALL })
	protected ContactInfo residentContact;
	
	/**
	 * One-to-many with cascade, so inspections added to this list are persisted along with the
	 * building.
	 */
	@OneToMany(cascade = { CascadeType.ALL })
	protected List<Inspection> inspections;
	
	/**
	 * Starting with empty nested objects and an empty list lets callers and the status methods use
	 * the getters on a new building without null checks.
	 */
	public Building() {
		buildingLocation = new Address();
		ownerAddress = new Address();
		ownerContact = new ContactInfo();
		residentContact = new ContactInfo();
		inspections = new ArrayList<Inspection>();
	}
	
	/**
	 * Returns UNINSPECTED when the list is empty or holds only null entries; otherwise it returns
	 * whatever result is recorded on the inspection getLastInspection picks.
	 */
	public InspectionResult getBuildingStatus() {
		Inspection last = getLastInspection();
		if(last == null) {
			return InspectionResult.UNINSPECTED;
		}
		
		return last.getInspectionResult();
	}
	
	/**
	 * Linear scan keeping the latest inspection so far: the first element becomes the candidate,
	 * and each later one replaces it only when before says the candidate gives way. Because
	 * Date.before is strict, equal dates keep the earlier list entry, and an undated entry never
	 * displaces a dated one. Example: dates [day 10, none, day 4] yield the day-10 inspection;
	 * [none, day 5] yields day 5; an empty list yields null.
	 */
	public Inspection getLastInspection() {
		Inspection found = null;
		
		for(Inspection i : inspections) {
			if(found == null) {
				found = i;
				continue;
			}
			else {
				if(before(found, i)) {
					found = i;
				}
			}
		}
		
		return found;
	}
	
	/**
	 * Decides whether in1 gives way to in2: a missing or undated in1 always does, a missing or
	 * undated in2 never displaces a dated in1, and otherwise in1 gives way only when its date is
	 * strictly earlier. Two undated inspections compare as true, so the later one in the list
	 * wins.
	 */
	protected boolean before(Inspection in1, Inspection in2) {
		if(in1 == null) {
			return true;
		}
		
		if(in1.getInspectionDate() == null) {
			return true;
		}
		
		if(in2 == null || in2.getInspectionDate() == null) {
			return false;
		}
		
		return in1.getInspectionDate().before(in2.getInspectionDate());
	}
	

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getSanitationAccount() {
		return sanitationAccount;
	}

	public void setSanitationAccount(String sanitationAccount) {
		this.sanitationAccount = sanitationAccount;
	}

	public Date getConstructed() {
		return constructed;
	}

	public void setConstructed(Date constructed) {
		this.constructed = constructed;
	}

	public BuildingType getBuildingType() {
		return buildingType;
	}

	public void setBuildingType(BuildingType buildingType) {
		this.buildingType = buildingType;
	}

	public String getBackupHistory() {
		return backupHistory;
	}

	public void setBackupHistory(String backupHistory) {
		this.backupHistory = backupHistory;
	}

	public String getSpecialInstructions() {
		return specialInstructions;
	}

	public void setSpecialInstructions(String specialInstructions) {
		this.specialInstructions = specialInstructions;
	}

	public String getInspectorNotes() {
		return inspectorNotes;
	}

	public void setInspectorNotes(String inspectorNotes) {
		this.inspectorNotes = inspectorNotes;
	}


	public Boolean getExteriorGradeTowardsBuilding() {
		return exteriorGradeTowardsBuilding;
	}

	public void setExteriorGradeTowardsBuilding(Boolean exteriorGradeTowardsBuilding) {
		this.exteriorGradeTowardsBuilding = exteriorGradeTowardsBuilding;
	}

	public Boolean getBasement() {
		return basement;
	}

	public void setBasement(Boolean basement) {
		this.basement = basement;
	}

	public Address getBuildingLocation() {
		return buildingLocation;
	}

	public void setBuildingLocation(Address buildingLocation) {
		this.buildingLocation = buildingLocation;
	}

	public Address getOwnerAddress() {
		return ownerAddress;
	}

	public void setOwnerAddress(Address ownerAddress) {
		this.ownerAddress = ownerAddress;
	}

	public ContactInfo getOwnerContact() {
		return ownerContact;
	}

	public void setOwnerContact(ContactInfo ownerContact) {
		this.ownerContact = ownerContact;
	}

	public ContactInfo getResidentContact() {
		return residentContact;
	}

	public void setResidentContact(ContactInfo residentContact) {
		this.residentContact = residentContact;
	}

	public String getPrimaryParcelNumber() {
		return primaryParcelNumber;
	}

	public void setPrimaryParcelNumber(String primaryParcelNumber) {
		this.primaryParcelNumber = primaryParcelNumber;
	}

	public String getSecondaryParcelNumber() {
		return secondaryParcelNumber;
	}

	public void setSecondaryParcelNumber(String secondaryParcelNumber) {
		this.secondaryParcelNumber = secondaryParcelNumber;
	}

	public Sector getSector() {
		return sector;
	}

	public void setSector(Sector sector) {
		this.sector = sector;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getForeignId() {
		return foreignId;
	}

	public void setForeignId(String foreignId) {
		this.foreignId = foreignId;
	}

	public List<Inspection> getInspections() {
		return inspections;
	}

	/**
	 * Replaces the list outright; with null, getLastInspection and getBuildingStatus throw
	 * NullPointerException at the for loop.
	 */
	public void setInspections(List<Inspection> inspections) {
		this.inspections = inspections;
	}
}
