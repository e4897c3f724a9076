/*
 * Handles buildings, inspections, configuration and appointment scheduling through a JPA
 * EntityManager and a BasicReservationService. Each InspectionScheduleSet is tied to a reservation
 * resource looked up by the set's id. Open slots are generated against that resource, and booked
 * ReservedTime rows point back to a building through foreignId. The display methods collect those
 * foreign ids, load all the buildings in one query through getBuildingMap, and pair each booking
 * with its building. Configuration is a single row with id 1 that is created the first time it is
 * requested.
 */
package com.ei.inspect.services;

import com.ei.inspect.data.Address;
import com.ei.inspect.data.Building;
import com.ei.inspect.data.BuildingType;
import com.ei.inspect.data.Configuration;
import com.ei.inspect.data.ContactInfo;
import com.ei.inspect.data.Inspection;
import com.ei.inspect.data.InspectionScheduleSet;
import com.ei.inspect.data.NoShow;
import com.ei.inspect.data.Sector;
import com.ei.inspect.wobs.InspectionDisplay;
import com.ei.inspect.wobs.ScheduleSetDisplay;
import com.ei.reservation.data.ReservedResource;
import com.ei.reservation.data.ReservedTime;
import com.ei.reservation.services.BasicReservationService;
import com.ei.reservation.services.FixedSecondPaddingFunction;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.annotation.Resource;
import javax.persistence.EntityManager;

import org.apache.commons.lang.time.DateUtils;

@Resource
public class DataService {

	@Resource
	protected EntityManager entityManager;

	@Resource
	protected BasicReservationService basicReservationService;

	/**
	 * Supplies the month and day keys that Util.createMonthGroups uses to bucket inspection
	 * displays.
	 */
	protected MonthDayAdapter<InspectionDisplay> inspectionDisplayAdapter = new InspectionDisplayMonthDay();

	/**
	 * Works out how many seconds a booked time starts after the start of its day, for placement in
	 * the display.
	 */
	protected MonthDayAdapter<ReservedTime> reservedTimeAdapter = new ReservedTimeMonthDay();

	public void save(NoShow noshow) {
		entityManager.persist(noshow);
	}
	/**
	 * Copies the editable address fields onto the managed entity found by id and returns that
	 * managed instance. If no row has that id, find returns null and the first setter throws
	 * NullPointerException.
	 */
	public Address updateAddress(Address source) {
		Address existing = entityManager.find(Address.class,source.getId());
		existing.setCity(source.getCity());
		existing.setState(source.getState());
		existing.setStreet1(source.getStreet1());
		existing.setStreet2(source.getStreet2());
		existing.setZip(source.getZip());
		return existing;
	}
	public ContactInfo updateContactInfo(ContactInfo source) {
		ContactInfo existing = entityManager.find(ContactInfo.class,source.getId());
		existing.setEmail(source.getEmail());
		existing.setFirstName(source.getFirstName());
		existing.setLastName(source.getLastName());
		existing.setPhone(source.getPhone());
		return existing;
	}
	/**
	 * Copies only the five listed fields; every other Building field keeps its stored value.
	 */
	public Building updateBuilding(Building source) {
		Building existing = entityManager.find(Building.class,source.getId());
		existing.setBackupHistory(source.getBackupHistory());
		existing.setBasement(source.getBasement());
		existing.setConstructed(source.getConstructed());
		existing.setExteriorGradeTowardsBuilding(source.getExteriorGradeTowardsBuilding());
		existing.setInspectorNotes(source.getInspectorNotes());
		return existing;
	}
	/**
	 * The incoming id is moved into clientId and then cleared, so persist treats the object as a
	 * new entity instead of an existing one.
	 */
	public Inspection updateInspection(Inspection source) {
		Building building = entityManager.find(Building.class,source.getBuildingId());
		source.setClientId(source.getId());

		source.setId(null);
		entityManager.persist(source);

		// Adding the new inspection to the building's collection and merging the building stores
		// the link between them, which getInspections later reads from Building_Inspection.
		building.getInspections().add(source);
		entityManager.merge(building);
		return source;
	}

	/**
	 * Any exception from find is handled the same way as a missing row: a new Configuration with
	 * id 1 is persisted and returned.
	 */
	public Configuration getConfiguration() {
		Configuration conf = null;
		try {
			conf = entityManager.find(Configuration.class,1);
		}catch (Exception e) {
			
		}
		if (conf == null) {
			conf = new Configuration();
			conf.setId(1);
			entityManager.persist(conf);
		}
		return conf;
	}

	public Building getBuilding(Object id) {
		if (id == null) return null;
		// A String id must be numeric, or Integer.parseInt throws NumberFormatException.
		if (id instanceof String) 
			id = Integer.parseInt((String)id);
		List<Building> buildings = entityManager.createQuery("select bld from Building bld where bld.id = :id").setParameter("id",id).getResultList();
		// Returns the first match, or null when no building has that id.
		if (buildings.size()>0)
			return buildings.get(0);
		return null;
	}

	public List<Building> getBuildingsBySanitationAccount(String account) {
		// Matches the account as a substring: "12" finds both "A123" and "120".
		return entityManager.createQuery("select bld from Building bld where bld.sanitationAccount like :account").setParameter("account","%"+account+"%").getResultList();
	}
	
	public List<Building> getBuildingsByLastName(String name) {
		return entityManager.createQuery("select bld from Building bld where bld.ownerContact.lastName like :name OR bld.residentContact.lastName like :name").setParameter("name","%"+name+"%").getResultList();
	}

	public List<Building> getBuildingsByName(String name) {
		// Matches the text anywhere in the first or last name of either the owner or the resident
		// contact.
		return entityManager.createQuery("select bld from Building bld where bld.ownerContact.lastName like :name OR bld.residentContact.lastName like :name OR bld.ownerContact.firstName like :name OR bld.residentContact.firstName like :name").setParameter("name","%"+name+"%").getResultList();
	}


	public List<Building> getBuildingsByHouseNumber(String number) {
		// The house number is searched as a substring of street1, so "12" also matches "112 Main".
		return entityManager.createQuery("select bld from Building bld where bld.buildingLocation.street1 like :number").setParameter("number","%"+number+"%").getResultList();
	}

	public List<Building> getAllBuildings() {
		return entityManager.createQuery("select bld from Building bld").getResultList();
	}

	/**
	 * Starts at 15 minutes and picks a length by building type, but the length is then reset to
	 * the residential value. Example: with a residential length of 30 the result is 30; with 0 it
	 * falls back to 15.
	 */
	protected int getInspectionMinutes(Configuration conf, Building building) {
		int minutes = 15;
		if (building.getBuildingType() == BuildingType.SINGLE_FAMILY||building.getBuildingType()==BuildingType.APARTMENT) {
			minutes = conf.getResidentialAppointmentLength();
		}
		if (building.getBuildingType() == BuildingType.COMMERCIAL) {
			minutes = conf.getCommercialAppointmentLength();
		}
		if (building.getBuildingType() == BuildingType.INDUSTRIAL) {
			minutes = conf.getIndustrialAppointmentLength();
		}
		//ALL INSPECTIONS THE SAME LENGTH AT THIS POINT.
		minutes = conf.getResidentialAppointmentLength();
		if (minutes < 1) minutes = 15;
		return minutes;
	}



	/**
	 * Gathers open slots for the building from its sector's schedule sets, or from every set when
	 * allSectors is true. The results are merged and sorted by start time.
	 */
	public List<ReservedTime> getPossibleTimesForBuilding(int id, boolean allSectors) {
		Configuration conf = getConfiguration();

		Building building = entityManager.find(Building.class,id);
		int buildingSectorIndex = findSectorIndex(building.getSector());

		List<ReservedTime> results = new ArrayList<ReservedTime>();

		List<InspectionScheduleSet> possibleSets;
		if (allSectors) {
			possibleSets = getAllSets();
		}else {
			possibleSets = getSetsWithSector(building.getSector());
		}

		for (InspectionScheduleSet set : possibleSets) {

			ReservedResource resource = basicReservationService.getResourceByLink(set.getId(),null);
			Calendar day = Calendar.getInstance();
			// The day is truncated to midnight, moved to the next day and set to 19:00, so the
			// search runs from 19:00 tomorrow to the same time one year later.
			day = DateUtils.truncate(day,Calendar.DAY_OF_MONTH);
			day.add(Calendar.DAY_OF_MONTH,1);
			day.set(Calendar.HOUR_OF_DAY,19);
			Calendar end = (Calendar) day.clone();
			end.add(Calendar.YEAR,1);

			// The same sector-aware function is used for both padding arguments, built from the
			// building's sector index.
			SectorPaddingFunction padFun = new SectorPaddingFunction(conf,buildingSectorIndex);
			// The slot length is passed in seconds: 30 minutes becomes 1800.
			results.addAll(basicReservationService.generateOpenReservations(resource, day.getTime(), end.getTime(), getInspectionMinutes(conf,building)*60, padFun, padFun));
		}

		//sort the reservations by start time
		TreeMap<Date,ReservedTime> ordered = new TreeMap<Date,ReservedTime>();
		for (ReservedTime rt : results) {
			// Keying by start time means slots from different sets that begin at the same moment
			// collapse to one entry, and the set processed last wins.
			ordered.put(rt.getPeriodStart(),rt);
		}
		results.clear();
		results.addAll(ordered.values());
		return results;
	}


	/**
	 * Looks in each candidate set for an open slot covering exactly start to end with no padding.
	 * It books the first one found, in a set that returns exactly one slot, and returns null if no
	 * set does.
	 */
	public ReservedTime reserveTimeForBuilding(int id, Date start, Date end, boolean anySector) {
		Building building = entityManager.find(Building.class,id);
		Configuration conf = getConfiguration();

		List<InspectionScheduleSet> possibleSets;
		if (anySector) {
			possibleSets = getAllSets();
		}else {
			possibleSets = getSetsWithSector(building.getSector());
		}

		for (InspectionScheduleSet set : possibleSets) {

			ReservedResource resource = basicReservationService.getResourceByLink(set.getId(),null);

			List<ReservedTime> found = basicReservationService.generateOpenReservations(resource, start, end, getInspectionMinutes(conf,building)*60, 
					new FixedSecondPaddingFunction(0),new FixedSecondPaddingFunction(0));
			if (found.size() == 1) {
				ReservedTime rt = found.get(0);
				// The booking records the building id as foreignId and the sector index as
				// foreignType, which is how the display methods find the building again.
				rt.setForeignId(id);
				rt.setForeignType(findSectorIndex(building.getSector()));
				entityManager.persist(rt);
				return rt;
			}
		}
		return null;

	}

	public List<ScheduleSetDisplay> getReservedTimesDisplay(Date start, Date end) {

		List<ScheduleSetDisplay> sets = new ArrayList<ScheduleSetDisplay>();
		for (InspectionScheduleSet set : getAllSets()) {
			List<ReservedTime> rts = basicReservationService.findBookedReservations(basicReservationService.getResourceByLink(set.getId(),null),start,end);
			// Sets with no bookings in the range are left out of the result.
			if (rts.size() == 0) continue;

			Set<Integer> buildingNumbers = new HashSet<Integer>();
			for (ReservedTime rt : rts) {
				buildingNumbers.add(rt.getForeignId());
			}

			Map<Integer, Building> blds = getBuildingMap(buildingNumbers);

			List<InspectionDisplay> displays = new ArrayList<InspectionDisplay>();
			for (ReservedTime rt : rts) {
				InspectionDisplay display = new InspectionDisplay();
				// If no building exists for a foreignId, the map lookup gives null and the display
				// carries no building.
				display.setBuilding(blds.get(rt.getForeignId()));
				display.setReservedTime(rt);
				display.setSecondsOffsetFromDayStart(reservedTimeAdapter.getSecondsOffsetFromDayStart(rt));
				displays.add(display);
			}

			ScheduleSetDisplay setDisplay = new ScheduleSetDisplay();
			setDisplay.setId(set.getId());
			setDisplay.setScheduleSet(set);
			// The displays are grouped by month and day through inspectionDisplayAdapter.
			setDisplay.setScheduledAppointments(Util.createMonthGroups(displays,inspectionDisplayAdapter));
			sets.add(setDisplay);
		}
		return sets;
	}

	/**
	 * Builds the same per-booking displays as getReservedTimesDisplay, but as one flat list in
	 * which each display records its schedule set.
	 */
	public List<InspectionDisplay> getInspectionDisplays(Date start, Date end) {
		List<InspectionDisplay> displays = new ArrayList<InspectionDisplay>();
		for (InspectionScheduleSet set : getAllSets()) {
			List<ReservedTime> rts = basicReservationService.findBookedReservations(basicReservationService.getResourceByLink(set.getId(),null),start,end);
			if (rts.size() == 0) continue;

			Set<Integer> buildingNumbers = new HashSet<Integer>();
			for (ReservedTime rt : rts) {
				buildingNumbers.add(rt.getForeignId());
			}

			Map<Integer, Building> blds = getBuildingMap(buildingNumbers);

			for (ReservedTime rt : rts) {
				InspectionDisplay display = new InspectionDisplay();
				display.setBuilding(blds.get(rt.getForeignId()));
				display.setReservedTime(rt);
				display.setSecondsOffsetFromDayStart(reservedTimeAdapter.getSecondsOffsetFromDayStart(rt));
				display.setScheduleSet(set);
				displays.add(display);
			}
		}

		return displays;
	}

	public Map<Integer,Building> getBuildingMap(Collection<Integer> buildingIds) {
		Map<Integer,Building> result = new HashMap<Integer,Building>();
		// Returning early avoids running an IN query with an empty collection.
		if (buildingIds == null || buildingIds.size() == 0) return result;

		List<Building> blds = entityManager.createQuery("select bld from Building bld where bld.id in :ids").setParameter("ids",buildingIds).getResultList();
		for (Building b : blds) {
			result.put(b.getId(),b);
		}
		return result;
	}

	public Building getBuildingForInspection(Inspection inspection) {
		// getSingleResult throws if the inspection belongs to no building or to more than one.
		return (Building) entityManager.createQuery("select bld from Building bld left join bld.inspections insp where insp.id = :id").setParameter("id",inspection.getId()).getSingleResult();
	}

	/**
	 * Returns the sector's position in Sector.values(), or -1 when sector is null or not found.
	 */
	public int findSectorIndex(Sector sector) {
		Sector[] sectors = Sector.values();
		for (int i=0;i< sectors.length;i++) {
			if (sectors[i].equals(sector))
				return i;
		}

		return -1;
	}

	public List<ReservedTime> findFutureReservationsForBuilding(int building) {
		// now() is evaluated by the database, and the ascending order lets
		// findNextReservationForBuilding take the first element as the earliest.
		return entityManager.createQuery("select rt from ReservedTime rt where rt.foreignId = :buildingId and rt.periodStart > now() order by rt.periodStart")
			.setParameter("buildingId",building)
			.getResultList();
	}

	public ReservedTime findNextReservationForBuilding(int building) {
		List<ReservedTime> reservations = findFutureReservationsForBuilding(building);
		if (reservations.size()>0) return reservations.get(0);

		return null;
	}
	public List<InspectionScheduleSet> getSetsWithSector(Sector sector) {
		// Selects the sets whose sectors collection contains the given sector.
		return entityManager.createQuery("select iss from InspectionScheduleSet iss left join iss.sectors scts where :sector = scts")
			.setParameter("sector",sector)
			.getResultList();
	}
	public List<InspectionScheduleSet> getAllSets() {
		return entityManager.createQuery("select iss from InspectionScheduleSet iss")
			.getResultList();
	}
	public List<Inspection> getAllInspections() {
		return entityManager.createQuery("select insp from Inspection insp")
			.getResultList();
	}
	public List<Inspection> getInspections(List<Integer> ids) {
		List<Inspection> inspections = entityManager.createQuery("select insp from Inspection insp where insp.id in :ids")
			.setParameter("ids",ids)
			.getResultList();
		// Indexing the inspections by id lets each association row below set its inspection's
		// buildingId.
		Map<Integer,Inspection> byId = new HashMap<Integer,Inspection>();
		for (Inspection i : inspections) {
			byId.put(i.getId(), i);
		}

		List<Object[]> assocs = entityManager.createNativeQuery("select bldinsp.inspections_id, bldinsp.Building_id  from Building_Inspection bldinsp where bldinsp.inspections_id in :ids")
			.setParameter("ids", ids)
			.getResultList();

		for (Object[] assoc : assocs) {
			//0 is inspection, 1 is building
			byId.get(assoc[0]).setBuildingId((Integer)assoc[1]);
		}

		// The list follows HashMap order, not the order of ids, and duplicate ids yield one
		// inspection.
		return new ArrayList(byId.values());
	}

}
