/*
 * A persisted record of one inspection: when and by whom it was done, the status of four drainage
 * parts, the result with a fix-by date, comments, the signer, a diagram, signatures and numbered
 * picture file names. It carries the generated database id, the clientId from the device, and a
 * buildingId that is not stored with the row. Pictures live in a separate element-collection table
 * keyed by their number.
 */
package com.ei.inspect.data;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.apache.commons.lang.StringUtils;

@Entity
public class Inspection {
	@Id
	@GeneratedValue
	protected Integer id;
	
	// the id the inspectors' device gave it
	protected Integer clientId;
	// the building it is for, as the device sends it; stored by the building's list
	@Transient
	protected Integer buildingId;
	/**
	 * TIMESTAMP keeps the time of day, whereas violationFixByDate below is stored as a date only.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	protected Date inspectionDate;
	protected String inspector;
	protected PlumbingStatus roofDrain;
	protected PlumbingStatus seepageCollection;
	protected PlumbingStatus sump;
	protected PlumbingStatus footingDrain;
	/**
	 * DATE keeps only the date, so any time of day set here is lost once the entity is stored and
	 * reloaded.
	 */
	@Temporal(TemporalType.DATE)
	protected Date violationFixByDate;
	protected InspectionResult inspectionResult;
	/**
	 * Lob lets the comments run longer than an ordinary string column allows.
	 */
	@Lob
	protected String comments;
	protected String residentSignerName;
	protected String diagram;
	protected String residentSignature;
	protected String inspectorSignature;
	
	// picture file names by their number, from 1
	@ElementCollection
	protected Map<Integer, String> pictures = new HashMap<Integer, String>();
	
	/**
	 * Null, empty or whitespace-only names are ignored, which leaves any picture already under
	 * that number in place; any other name replaces it. For example, setPicture(2, "a.jpg"), then
	 * setPicture(2, " "), then setPicture(2, "b.jpg") leaves 2 mapped to b.jpg.
	 */
	public void setPicture(int number, String name) {
		if(StringUtils.isNotBlank(name)) {
			pictures.put(number, name);
		}
	}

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

	public String getInspector() {
		return inspector;
	}

	public void setInspector(String inspector) {
		this.inspector = inspector;
	}

	public PlumbingStatus getRoofDrain() {
		return roofDrain;
	}

	public void setRoofDrain(PlumbingStatus roofDrain) {
		this.roofDrain = roofDrain;
	}

	public PlumbingStatus getSeepageCollection() {
		return seepageCollection;
	}

	public void setSeepageCollection(PlumbingStatus seepageCollection) {
		this.seepageCollection = seepageCollection;
	}

	public PlumbingStatus getSump() {
		return sump;
	}

	public void setSump(PlumbingStatus sump) {
		this.sump = sump;
	}

	public PlumbingStatus getFootingDrain() {
		return footingDrain;
	}

	public void setFootingDrain(PlumbingStatus footingDrain) {
		this.footingDrain = footingDrain;
	}

	public Date getViolationFixByDate() {
		return violationFixByDate;
	}

	public void setViolationFixByDate(Date violationFixByDate) {
		this.violationFixByDate = violationFixByDate;
	}

	public InspectionResult getInspectionResult() {
		return inspectionResult;
	}

	public void setInspectionResult(InspectionResult inspectionResult) {
		this.inspectionResult = inspectionResult;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getResidentSignerName() {
		return residentSignerName;
	}

	public void setResidentSignerName(String residentSignerName) {
		this.residentSignerName = residentSignerName;
	}

	public String getDiagram() {
		return diagram;
	}

	public void setDiagram(String diagram) {
		this.diagram = diagram;
	}

	public String getResidentSignature() {
		return residentSignature;
	}

	public void setResidentSignature(String residentSignature) {
		this.residentSignature = residentSignature;
	}

	public String getInspectorSignature() {
		return inspectorSignature;
	}

	public void setInspectorSignature(String inspectorSignature) {
		this.inspectorSignature = inspectorSignature;
	}

	public Map<Integer, String> getPictures() {
		return pictures;
	}

	/**
	 * Replaces the map outright, and later setPicture calls write into this map, so passing null
	 * here makes them throw NullPointerException.
	 */
	public void setPictures(Map<Integer, String> pictures) {
		this.pictures = pictures;
	}
}
