/*
 * Carries one reserved inspection slot for display, joining its ReservedTime, Building and
 * schedule set with the slot's start in seconds from day start, and derives minute values from
 * them.
 */
package com.ei.inspect.wobs;

import com.ei.inspect.data.Building;
import com.ei.inspect.data.InspectionScheduleSet;
import com.ei.reservation.data.ReservedTime;

public class InspectionDisplay {
	protected ReservedTime reservedTime;
	protected Building building;
	protected Integer secondsOffsetFromDayStart;
	protected InspectionScheduleSet scheduleSet;
	
	public ReservedTime getReservedTime() {
		return reservedTime;
	}
	public void setReservedTime(ReservedTime reservedTime) {
		this.reservedTime = reservedTime;
	}
	public Building getBuilding() {
		return building;
	}
	public void setBuilding(Building building) {
		this.building = building;
	}
	public Integer getSecondsOffsetFromDayStart() {
		return secondsOffsetFromDayStart;
	}
	public void setSecondsOffsetFromDayStart(Integer secondsOffsetFromDayStart) {
		this.secondsOffsetFromDayStart = secondsOffsetFromDayStart;
	}
	
	/**
	 * Subtracts 18000 seconds (5 hours) and divides by 60: an offset of 28800 gives 180; earlier
	 * starts go negative, and a null offset throws NullPointerException.
	 */
	public Integer getMinutesFrom5am() {
		return (this.secondsOffsetFromDayStart - (5 * 60 * 60))/60;
	}
	
	/**
	 * The cast applies to the millisecond difference before dividing by 60000, so a 5400000 ms
	 * slot yields 90; the difference must fit in an int.
	 */
	public Integer getMinutesDuration() {
		return (int)(this.reservedTime.getPeriodEnd().getTime() - this.reservedTime.getPeriodStart().getTime())/(1000 * 60);
	}
	
	public InspectionScheduleSet getScheduleSet() {
		return scheduleSet;
	}
	public void setScheduleSet(InspectionScheduleSet scheduleSet) {
		this.scheduleSet = scheduleSet;
	}
}
