/*
 * Pairs an InspectionScheduleSet and an id with the months of appointments to show for it, kept as
 * a list of MonthGroups in the order they are added.
 */
package com.ei.inspect.wobs;

import com.ei.inspect.data.InspectionScheduleSet;

import java.util.ArrayList;
import java.util.List;

public class ScheduleSetDisplay {
	protected Integer id;
	protected InspectionScheduleSet scheduleSet;
	protected List<MonthGroup> scheduledAppointments = new ArrayList<MonthGroup>();
	
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	/**
	 * Returns the live list, so callers add months to it directly; the setter stores the given
	 * list reference in its place.
	 */
	public List<MonthGroup> getScheduledAppointments() {
		return scheduledAppointments;
	}
	public void setScheduledAppointments(List<MonthGroup> scheduledAppointments) {
		this.scheduledAppointments = scheduledAppointments;
	}
	public InspectionScheduleSet getScheduleSet() {
		return scheduleSet;
	}
	public void setScheduleSet(InspectionScheduleSet scheduleSet) {
		this.scheduleSet = scheduleSet;
	}
}
