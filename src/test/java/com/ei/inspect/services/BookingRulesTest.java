/*
 * Checks the booking rules of DataService directly on a fresh in-memory database for each test:
 * open times inside shifts, padding around a booked time by sector, single booking, and which
 * periods a range query returns. setUp gives both DataService and a BasicReservationService the
 * one EntityManager. It sets 60-minute appointments with 30 minutes of same-sector and 60 minutes
 * of different-sector padding, and creates one RED and BLUE schedule set with its resource. Each
 * test adds shifts and buildings inside one open transaction, which tearDown rolls back.
 */
package com.ei.inspect.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.ei.inspect.handles.WebTestBase.at;

import com.ei.inspect.data.Building;
import com.ei.inspect.data.BuildingType;
import com.ei.inspect.data.Configuration;
import com.ei.inspect.data.InspectionScheduleSet;
import com.ei.inspect.data.Sector;
import com.ei.reservation.data.ReservationPeriod;
import com.ei.reservation.data.ReservedResource;
import com.ei.reservation.data.ReservedTime;
import com.ei.reservation.services.BasicReservationService;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Persistence;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// the booking rules, through DataService and the reservation service on an in-memory database
public class BookingRulesTest {
	protected EntityManager em;
	protected DataService dataService = new DataService();
	protected ReservedResource resource;

	@Before
	public void setUp() {
		// nanoTime gives each test its own database, and tearDown closes the factory.
		em = Persistence.createEntityManagerFactory("inspect", Collections.singletonMap("javax.persistence.jdbc.url", "jdbc:h2:mem:" + System.nanoTime()))
				.createEntityManager();
		em.getTransaction().begin();
		dataService.entityManager = em;
		// An anonymous subclass's instance initializer sets the inherited entityManager, so both
		// services work in the one transaction.
		dataService.basicReservationService = new BasicReservationService() {{ entityManager = em; }};
		Configuration conf = dataService.getConfiguration();
		conf.setResidentialAppointmentLength(60);
		conf.setSameSectorAppointmentPadding(30);
		conf.setDifferentSectorAppointmentPadding(60);
		InspectionScheduleSet set = new InspectionScheduleSet();
		set.getSectors().addAll(Arrays.asList(Sector.RED, Sector.BLUE));
		em.persist(set);
		// The resource is linked to the set by its id, with no foreign type.
		resource = dataService.basicReservationService.createResource(set.getId(), null);
	}

	@After
	public void tearDown() {
		em.getTransaction().rollback();
		em.getEntityManagerFactory().close();
	}

	/**
	 * Persisting assigns the generated id that is returned.
	 */
	protected int building(Sector sector) {
		Building b = new Building();
		b.setBuildingType(BuildingType.SINGLE_FAMILY);
		b.setSector(sector);
		em.persist(b);
		return b.getId();
	}

	protected void shift(int days, int startHour, int startMinute, int endHour, int endMinute) {
		dataService.basicReservationService.openPeriod(resource, at(days, startHour, startMinute), at(days, endHour, endMinute));
	}

	protected List<Date> starts(List<ReservedTime> times) {
		Date[] result = new Date[times.size()];
		for(int i = 0; i < result.length; i++) {
			result[i] = times.get(i).getPeriodStart();
		}
		return Arrays.asList(result);
	}

	@Test
	public void openTimesFallInsideShiftsAndTheWindowWithoutOverlap() {
		// open times begin tomorrow at 19:00
		shift(1, 18, 0, 21, 0);
		shift(3, 9, 0, 12, 0);
		shift(3, 13, 0, 14, 30);
		List<ReservedTime> times = dataService.getPossibleTimesForBuilding(building(Sector.RED), false);

		// Hour slots fill each shift from its start. 9:00 to 12:00 gives 9, 10 and 11, while 13:00
		// to 14:30 gives only 13:00, because 14:00 plus 60 minutes passes 14:30.
		assertEquals(Arrays.asList(at(1, 19, 0), at(1, 20, 0), at(3, 9, 0), at(3, 10, 0), at(3, 11, 0), at(3, 13, 0)), starts(times));
		for(ReservedTime rt : times) {
			// Every slot lasts the configured 60 minutes, expressed in milliseconds.
			assertEquals(60 * 60 * 1000, rt.getPeriodEnd().getTime() - rt.getPeriodStart().getTime());
		}
	}

	@Test
	public void bookedTimeBlocksItsSlotWithSectorPadding() {
		shift(3, 9, 0, 13, 0);
		// Books 10:00 to 11:00 in the 9:00 to 13:00 shift. With 30 minutes of same-sector padding,
		// 9:00 to 10:00 ends too close to the booking and 12:30 would end past 13:00, so RED keeps
		// only 11:30.
		assertNotNull(dataService.reserveTimeForBuilding(building(Sector.RED), at(3, 10, 0), at(3, 11, 0), false));

		// same sector: 30 minutes after the booked time
		assertEquals(Arrays.asList(at(3, 11, 30)), starts(dataService.getPossibleTimesForBuilding(building(Sector.RED), false)));
		// another sector: 60 minutes before and after it
		assertEquals(Arrays.asList(at(3, 12, 0)), starts(dataService.getPossibleTimesForBuilding(building(Sector.BLUE), false)));
		// a sector no schedule set serves has no times unless all sectors are asked for
		assertTrue(dataService.getPossibleTimesForBuilding(building(Sector.GOLD), false).isEmpty());
		// GOLD is served by no set, yet with all sectors it gets BLUE's result. The 60-minute
		// padding rules out 9:00 and 11:00, leaving 12:00.
		assertEquals(Arrays.asList(at(3, 12, 0)), starts(dataService.getPossibleTimesForBuilding(building(Sector.GOLD), true)));
	}

	@Test
	public void aFreeTimeIsBookedOnce() {
		shift(3, 9, 0, 12, 0);
		int id = building(Sector.RED);
		// The booking stores the building id and the RED sector's ordinal.
		ReservedTime booked = dataService.reserveTimeForBuilding(id, at(3, 10, 0), at(3, 11, 0), false);

		assertEquals(at(3, 10, 0), booked.getPeriodStart());
		assertEquals(Integer.valueOf(id), booked.getForeignId());
		assertEquals(Integer.valueOf(Sector.RED.ordinal()), booked.getForeignType());
		// The next reservation for the building is the same entity.
		assertEquals(booked, dataService.findNextReservationForBuilding(id));
		// A second booking of the same time returns null rather than throwing.
		assertNull(dataService.reserveTimeForBuilding(id, at(3, 10, 0), at(3, 11, 0), false));
		// outside every shift
		assertNull(dataService.reserveTimeForBuilding(id, at(3, 13, 0), at(3, 14, 0), false));
	}

	@Test
	public void periodsInARangeAreThoseThatOverlapIt() {
		shift(3, 8, 0, 9, 0);
		shift(3, 9, 0, 10, 0);
		shift(3, 11, 0, 12, 0);
		shift(3, 14, 0, 15, 0);
		// The range 9:00 to 11:30 picks 9:00 to 10:00 and 11:00 to 12:00. 8:00 to 9:00 only
		// touches the range start and 14:00 lies beyond its end, so neither counts.
		List<ReservationPeriod> found = dataService.basicReservationService.getPeriods(resource, at(3, 9, 0), at(3, 11, 30));

		assertEquals(2, found.size());
		assertEquals(at(3, 9, 0), found.get(0).getPeriodStart());
		assertEquals(at(3, 11, 0), found.get(1).getPeriodStart());
		// 9:30 to 11:01 overlaps the same two periods. Comparing as sets ignores their order.
		assertEquals(new HashSet<>(found), new HashSet<>(dataService.basicReservationService.getPeriods(resource, at(3, 9, 30), at(3, 11, 1))));
	}
}
