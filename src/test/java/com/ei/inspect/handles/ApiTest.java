/*
 * Exercises the inspectors' device endpoints under /api/v1 through HTTP, mostly as the inspector
 * account: login replies, building and appointment listings, open-time calculation, the sync
 * endpoints and picture storage. One class-level fixture creates a RED building, a RED schedule
 * set with a 9:00 to 10:00 shift three days ahead, and a booking of that shift's first quarter
 * hour. Every test reads this shared state and several add to it. Lookups such as get(0) on the
 * building list and the single-appointment count therefore depend on what the other tests in the
 * class create.
 */
package com.ei.inspect.handles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ei.inspect.data.NoShow;
import com.fasterxml.jackson.databind.JsonNode;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.persistence.EntityManager;

import org.junit.BeforeClass;
import org.junit.Test;

// the inspectors' device API
public class ApiTest extends WebTestBase {
	/**
	 * Credentials in the name:password form that send turns into Basic auth.
	 */
	protected static final String INSPECTOR = "inspector:inspector";
	protected static int buildingId;

	// a building of the red sector, a schedule set of that sector with a shift in three days, and its first quarter hour booked
	@BeforeClass
	public static void createData() throws Exception {
		buildingId = createBuilding("ACC-1", "RED");
		int setId = createScheduleSet("RED");
		// Only the day part of at(3, 0, 0) is sent. The times come from startTime and endTime.
		post("admin:admin", "/inspection-schedule-set/" + setId + "/add-shift", "startDate=" + format("MM/dd/yyyy", at(3, 0, 0)) + "&startTime=09:00&endTime=10:00");

		// Written straight into the database, so the appointment exists before any test runs.
		book(setId, buildingId, at(3, 9, 0), at(3, 9, 15));
	}

	@Test
	public void connectionAndPasswordTests() throws Exception {
		// The connection test needs no login. The password test accepts admin and inspector, but
		// answers staff, anonymous and a wrong password with the same failure text.
		assertEquals("connection good", get(null, "/api/v1/connection-test").trim());
		assertEquals("connection good", get("admin:admin", "/api/v1/password-test").trim());
		assertEquals("connection good", get(INSPECTOR, "/api/v1/password-test").trim());
		assertEquals("authentication failed", get("staff:staff", "/api/v1/password-test").trim());
		assertEquals("authentication failed", get(null, "/api/v1/password-test").trim());
		assertEquals("authentication failed", get("inspector:wrong", "/api/v1/password-test").trim());
	}

	@Test
	public void allBuildings() throws Exception {
		JsonNode buildings = json(INSPECTOR, "/api/v1/building/all", null);
		assertEquals("ACC-1", buildings.get(0).get("sanitationAccount").asText());
		assertEquals("12 Elm St", buildings.get(0).get("buildingLocation").get("street1").asText());
		assertTrue(buildings.get(0).has("inspections"));
		// Staff are refused here just as on the password test.
		assertEquals("authentication failed", get("staff:staff", "/api/v1/building/all").trim());
	}

	@Test
	public void appointmentsAndTakenTimes() throws Exception {
		JsonNode appointments = json(INSPECTOR, "/api/v1/inspection-appointments/all", null);
		assertEquals(1, appointments.size());
		assertEquals("ACC-1", appointments.get(0).get("building").get("sanitationAccount").asText());
		// Times come back as epoch milliseconds, so they are compared with getTime() of the booked
		// start.
		assertEquals(at(3, 9, 0).getTime(), appointments.get(0).get("reservedTime").get("periodStart").asLong());
		assertEquals("RED", appointments.get(0).get("scheduleSet").get("sectors").get(0).asText());

		// Taken times are listed per yyyy-MM-dd day without a login. The fixture's day holds the
		// one booking and the next day holds none.
		JsonNode taken = json(null, "/api/v1/taken-inpsection-times/" + format("yyyy-MM-dd", at(3, 0, 0)), null);
		assertEquals(1, taken.size());
		assertEquals(buildingId, taken.get(0).get("building").get("id").asInt());
		assertEquals(0, json(null, "/api/v1/taken-inpsection-times/" + format("yyyy-MM-dd", at(4, 0, 0)), null).size());
	}

	@Test
	public void availableTimesKeepClearOfTheBookedOne() throws Exception {
		JsonNode times = json(null, "/api/v1/available-inpsection-times/" + buildingId, null);
		// 15 minute appointments in the 9:00 to 10:00 shift, the first one booked
		assertEquals(3, times.size());
		// With 9:00 to 9:15 taken, the three free slots are 9:15, 9:30 and 9:45. The first starts
		// at 9:15 and the last ends at 10:00.
		assertEquals(at(3, 9, 15).getTime(), times.get(0).get("periodStart").asLong());
		assertEquals(at(3, 10, 0).getTime(), times.get(2).get("periodEnd").asLong());

		// No schedule set serves GOLD. Without allSectors it gets no times; with allSectors=true
		// it is offered the same three RED slots.
		int gold = createBuilding("ACC-GOLD", "GOLD");
		assertEquals(0, json(null, "/api/v1/available-inpsection-times/" + gold + "?allSectors=false", null).size());
		assertEquals(3, json(null, "/api/v1/available-inpsection-times/" + gold + "?allSectors=true", null).size());
	}

	@Test
	public void inspectionsSyncAndPastInspections() throws Exception {
		// Each record carries the device's own id, which is returned as clientId beside the server
		// id. Dates arrive either as MM/dd/yyyy or as an ISO instant.
		JsonNode synced = json(INSPECTOR, "/api/v1/inspection/sync", "[{\"id\":55,\"buildingId\":" + buildingId + ",\"inspectionDate\":\"12/01/2026\",\"inspector\":\"Pat\",\"sump\":\"FLEXHOSE\",\"inspectionResult\":\"FAIL\"},"
				+ "{\"id\":56,\"buildingId\":" + buildingId + ",\"inspectionDate\":\"2026-12-02T10:00:00.000Z\",\"inspectionResult\":\"PASS\"}]");
		assertEquals(55, synced.get(0).get("clientId").asInt());
		// A slash date is read as a local calendar day, so formatting the returned milliseconds
		// back gives the same text.
		assertEquals(format("MM/dd/yyyy", new java.util.Date(synced.get(0).get("inspectionDate").asLong())), "12/01/2026");
		// The ISO form names its zone, so the stored instant is checked as a fixed millisecond
		// count whatever zone the test machine uses.
		assertEquals(1796205600000L, synced.get(1).get("inspectionDate").asLong());
		int id = synced.get(0).get("id").asInt();

		// The ids listing is plain text, so only a substring check is made.
		assertTrue(get(INSPECTOR, "/api/v1/past-inspections/ids").contains(String.valueOf(id)));
		JsonNode past = json(INSPECTOR, "/api/v1/past-inspections/inspection?ids=" + id + "," + synced.get(1).get("id").asInt(), null);
		assertEquals(2, past.size());
		assertEquals(buildingId, past.get(0).get("buildingId").asInt());
		assertEquals("authentication failed", get(null, "/api/v1/past-inspections/inspection?ids=" + id).trim());
		// After the sync, the listed building reports PASS, the result of the second synced
		// record.
		assertEquals("PASS", json(INSPECTOR, "/api/v1/building/all", null).get(0).get("buildingStatus").asText());
	}

	@Test
	public void addressContactAndBuildingSync() throws Exception {
		JsonNode building = json(INSPECTOR, "/api/v1/building/all", null).get(0);
		// The ids are taken from the listing so that the sync calls below update the rows already
		// linked to the building.
		int addressId = building.get("ownerAddress").get("id").asInt();
		int contactId = building.get("ownerContact").get("id").asInt();

		// The extra property is not a field of the address, yet the sync still succeeds and echoes
		// back the saved city.
		assertEquals("Lansing", json(INSPECTOR, "/api/v1/address/sync", "[{\"id\":" + addressId + ",\"street1\":\"1 Oak\",\"city\":\"Lansing\",\"extra\":1}]").get(0).get("city").asText());
		assertEquals("Lee", json(INSPECTOR, "/api/v1/contact/sync", "[{\"id\":" + contactId + ",\"firstName\":\"Ann\",\"lastName\":\"Lee\"}]").get(0).get("lastName").asText());
		assertEquals("has a dog", json(INSPECTOR, "/api/v1/building/sync", "[{\"id\":" + buildingId + ",\"inspectorNotes\":\"has a dog\",\"basement\":true}]").get(0).get("inspectorNotes").asText());

		building = json(INSPECTOR, "/api/v1/building/all", null).get(0);
		assertEquals("1 Oak", building.get("ownerAddress").get("street1").asText());
		assertEquals("Ann", building.get("ownerContact").get("firstName").asText());
		assertTrue(building.get("basement").asBoolean());
		// An anonymous sync gets the failure text in the body rather than being checked by status
		// code.
		assertEquals("authentication failed", send(null, "/api/v1/address/sync", "[]").body().trim());
	}

	@Test
	public void noShowSync() throws Exception {
		JsonNode synced = json(INSPECTOR, "/api/v1/noshow/sync", "[{\"id\":3,\"buildingId\":" + buildingId + ",\"inspectionDate\":\"2026-12-02T10:00:00.000Z\"}]");
		// The reply holds the server id, so the stored NoShow is read back through the test's own
		// factory on the same database to check its client and building ids.
		EntityManager em = factory.createEntityManager();
		NoShow stored = em.find(NoShow.class, synced.get(0).get("id").asInt());
		assertEquals(Integer.valueOf(3), stored.getClientId());
		assertEquals(Integer.valueOf(buildingId), stored.getBuildingId());
		em.close();
	}

	@Test
	public void savePicture() throws Exception {
		// The first picture has a data URL header and the second is bare base64. Both are written
		// under target/test-pictures, named by id with an extension taken from the mime type.
		assertEquals("connection good", send(INSPECTOR, "/api/v1/save-picture", "[{\"id\":\"p1\",\"mimeType\":\"image/png\",\"data\":\"data:image/png;base64,aGVsbG8=\"},{\"id\":\"p2\",\"mimeType\":\"image/jpeg\",\"data\":\"aGk=\"}]").body().trim());
		assertEquals("hello", new String(Files.readAllBytes(Paths.get("target/test-pictures/p1.png"))));
		assertEquals("hi", new String(Files.readAllBytes(Paths.get("target/test-pictures/p2.jpg"))));
		// An empty list is answered with status 500.
		assertEquals(500, send(INSPECTOR, "/api/v1/save-picture", "[]").statusCode());
		assertEquals("authentication failed", send(null, "/api/v1/save-picture", "[]").body().trim());
	}
}
