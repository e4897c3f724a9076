/*
 * Drives the staff HTML pages over HTTP and checks the markup by substring. It covers building
 * search, creation and editing, the owner, resident and location forms, cancelling an appointment,
 * the inspection view, schedule sets with their sectors and shifts, and the daily appointment
 * list. Each test creates its own buildings and schedule sets through the helpers, so tests share
 * the per-class database without relying on one another's rows. Redirect paths returned by post
 * supply the new ids, and regexes pull form actions out of pages for the next request.
 */
package com.ei.inspect.handles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;

// the staff pages
public class PagesTest extends WebTestBase {
	/**
	 * Admin and staff differ in which building fields they may save, and admin alone opens the
	 * full building list.
	 */
	protected static final String ADMIN = "admin:admin";
	protected static final String STAFF = "staff:staff";

	/**
	 * Splits on the quoted text with limit -1 so that trailing empty pieces are kept. For example,
	 * "a,b," split on "," gives three pieces, so the count is 2. Quoting stops characters such as
	 * "." from acting as regex.
	 */
	protected static int count(String text, String part) {
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void buildingSearchAndLists() throws Exception {
		int id = createBuilding("SRCH-1", "RED");
		// Gives the building an owner last name for the name search below to match.
		post(ADMIN, "/building/" + id + "/owner", "lastName=Lovelace");

		String main = get(STAFF, "/building");
		assertTrue(main.contains("Find a building") && main.contains("/inspection-schedule-set"));
		// A part of the account, SRCH, finds SRCH-1, and the result links to the building's page.
		assertTrue(get(STAFF, "/building/search?acctNumber=SRCH").contains("/building/" + id + "\">SRCH-1"));
		assertTrue(get(STAFF, "/building/search?lastName=Lovel").contains("SRCH-1"));
		// houseNumber is matched against the street line that createBuilding sets.
		assertTrue(get(STAFF, "/building/search?houseNumber=12+Elm").contains("SRCH-1"));
		assertTrue(get(STAFF, "/building/search?acctNumber=NOPE").contains("No buildings found."));
		// A term that is only a space shows the search form again instead of a result list.
		assertTrue(get(STAFF, "/building/search?acctNumber=+").contains("Find a building"));
		assertTrue(get(ADMIN, "/building/all").contains("SRCH-1"));
		// No credentials give 401. The inspector account is known but not allowed here, so it gets
		// 403.
		assertEquals(401, send(null, "/building/all", null).statusCode());
		assertEquals(403, send("inspector:inspector", "/building/all", null).statusCode());
	}

	@Test
	public void createBuilding() throws Exception {
		assertTrue(get(ADMIN, "/building/create").contains("name=\"sanitationAccount\""));
		// post returns the redirect path, which is the new building's page.
		String path = post(ADMIN, "/building/create", "sanitationAccount=NEW-1&constructed=05/01/1950&buildingType=COMMERCIAL&basement=true&sector=BLUE&street1=7+Oak+Ave&city=Lansing");
		String page = get(ADMIN, path);
		assertTrue(page.contains("Building NEW-1") && page.contains("7 Oak Ave") && page.contains("Lansing") && page.contains("Sector: BLUE"));
		// The constructed date comes back as MM/dd/yyyy. The type select starts with the chosen
		// COMMERCIAL entry, followed by SINGLE_FAMILY.
		assertTrue(page.contains("value=\"05/01/1950\"") && page.contains("<option value=\"COMMERCIAL\">commercial</option><option value=\"SINGLE_FAMILY\">"));
		// The boolean select shows the chosen yes first, then a list that starts with true again.
		assertTrue(page.contains("<option value=\"true\">yes</option><option value=\"true\">"));
	}

	@Test
	public void administratorsSaveEveryFieldStaffOnlyNotes() throws Exception {
		int id = createBuilding("RULE-1", "RED");
		// Staff send a new account along with the notes. The page keeps RULE-1 but shows both
		// notes, so only the note fields were saved.
		String page = send(STAFF, "/building/" + id, "sanitationAccount=STAFF-1&specialInstructions=call+first&inspectorNotes=side+door").body();
		assertTrue(page.contains("Building has been updated.") && page.contains("Building RULE-1"));
		assertTrue(page.contains(">call first<") && page.contains(">side door<"));

		// An administrator changes the account, the type and the basement flag. The empty
		// exteriorGradeTowardsBuilding leaves that select on its blank option.
		page = send(ADMIN, "/building/" + id, "sanitationAccount=ADMIN-1&buildingType=INDUSTRIAL&inspectorNotes=dog&basement=false&exteriorGradeTowardsBuilding=").body();
		// A false boolean select leads with no and is then followed by the list starting at true.
		assertTrue(page.contains("Building ADMIN-1") && page.contains(">dog<") && page.contains("<option value=\"false\">no</option><option value=\"true\">"));
		assertTrue(page.contains("<option value=\"INDUSTRIAL\">industrial</option>") && page.contains("<select name=\"exteriorGradeTowardsBuilding\"><option value=\"\">"));
	}

	@Test
	public void ownerResidentAndLocationForms() throws Exception {
		int id = createBuilding("FORM-1", "RED");
		assertTrue(get(STAFF, "/building/" + id + "/owner").contains("Edit Owner"));
		assertTrue(get(STAFF, "/building/" + id + "/resident").contains("Edit Resident"));
		assertTrue(get(STAFF, "/building/" + id + "/building-location").contains("value=\"12 Elm St\""));

		// Saving the owner redirects back to the building page.
		assertEquals("/building/" + id, post(STAFF, "/building/" + id + "/owner", "firstName=Ada&lastName=Owner&street1=1+Main&city=Flint"));
		post(STAFF, "/building/" + id + "/resident", "firstName=Rita&lastName=Resident&phone=555-1212");
		// The sector is set on the location form, and the building page then shows GOLD.
		post(STAFF, "/building/" + id + "/building-location", "street1=14+Elm+St&primaryParcelNumber=P-77&sector=GOLD");
		String page = get(STAFF, "/building/" + id);
		assertTrue(page.contains("Owner: Ada Owner") && page.contains("1 Main, Flint"));
		assertTrue(page.contains("Resident: Rita Resident, 555-1212"));
		assertTrue(page.contains("Location: 14 Elm St") && page.contains("Sector: GOLD") && page.contains("P-77"));
		// The owner form is filled from the saved owner.
		assertTrue(get(STAFF, "/building/" + id + "/owner").contains("value=\"Ada\""));
	}

	@Test
	public void cancelAnAppointment() throws Exception {
		int id = createBuilding("APPT-1", "RED");
		int setId = createScheduleSet("RED");
		// The reservation is written to the database directly. The building page shows it in MMMM
		// d, h:mm a form.
		book(setId, id, at(3, 9, 0), at(3, 9, 15));
		String page = get(STAFF, "/building/" + id);
		String shown = format("MMMM d, h:mm a", at(3, 9, 0));
		assertTrue(page.contains(shown));

		// (?s) lets .* span lines. The greedy prefix picks the last cancel action on the page,
		// which here is the only one.
		String appointment = page.replaceAll("(?s).*action=\"(/appointment/\\d+/cancel)\".*", "$1");
		assertEquals("/building/" + id, post(STAFF, appointment, ""));
		// Once cancelled, the appointment's time text is gone from the page.
		assertFalse(get(STAFF, "/building/" + id).contains(shown));
	}

	@Test
	public void inspectionPage() throws Exception {
		int id = createBuilding("INSP-1", "RED");
		// The inspection is created through the device sync API, and its returned server id
		// addresses the staff page.
		JsonNode synced = json("inspector:inspector", "/api/v1/inspection/sync", "[{\"id\":1,\"buildingId\":" + id + ",\"inspectionDate\":\"11/30/2026\",\"roofDrain\":\"PROPER\",\"sump\":\"NO_PUMP\",\"inspectionResult\":\"FAIL\"}]");
		String page = get(STAFF, "/inspection/" + synced.get(0).get("id").asInt());
		assertTrue(page.contains("Inspection of 11/30/2026") && page.contains("INSP-1") && page.contains("FAIL"));
		// Coded answers such as PROPER and NO_PUMP are shown as their long descriptions.
		assertTrue(page.contains("<dd>it is properly constructed to discharge to open air or storm system</dd>"));
		assertTrue(page.contains("<dd>there is a pit with no pump</dd>"));
		// Codes the record did not choose, such as DNE and FLEXHOSE, still appear as code: text
		// pairs.
		assertTrue(page.contains("DNE: no footing drain") && page.contains("FLEXHOSE: pump has the capability"));
		assertTrue(get(STAFF, "/building/" + id).contains("/inspection/" + synced.get(0).get("id").asInt() + "\">11/30/2026"));
	}

	@Test
	public void scheduleSetsWithSectors() throws Exception {
		// The create form offers exactly 15 checkboxes.
		assertEquals(15, count(get(STAFF, "/inspection-schedule-set/create"), "type=\"checkbox\""));
		int id = createScheduleSet("RED", "BLUE");
		String edit = get(STAFF, "/inspection-schedule-set/" + id);
		assertTrue(edit.contains("name=\"sector_RED\" checked") && edit.contains("name=\"sector_BLUE\" checked"));
		assertTrue(get(STAFF, "/inspection-schedule-set").contains("/inspection-schedule-set/" + id + "\">"));

		// Posting only sector_GOLD replaces the set's sectors. GOLD becomes checked and RED does
		// not, because an unsent checkbox counts as unchecked.
		edit = send(STAFF, "/inspection-schedule-set/" + id, "sector_GOLD=on").body();
		assertTrue(edit.contains("Saved.") && edit.contains("name=\"sector_GOLD\" checked"));
		assertFalse(edit.contains("name=\"sector_RED\" checked"));
	}

	@Test
	public void shifts() throws Exception {
		int id = createScheduleSet("RED");
		String set = "/inspection-schedule-set/" + id;
		String day = format("MM/dd/yyyy", at(3, 0, 0));
		assertEquals(set, post(STAFF, set + "/add-shift", "startDate=" + day + "&startTime=09:00&endTime=12:30"));
		String edit = get(STAFF, set);
		// The edit page shows the shift's weekday name with its day number, plus the month and
		// year.
		assertTrue(edit.contains(format("EEEE", at(3, 0, 0)) + " " + format("d", at(3, 0, 0))) && edit.contains(format("MMMM yyyy", at(3, 0, 0))));
		// Times are shown as h:mm with a single a or p, so 12:30 appears as 12:30 p.
		assertTrue(edit.contains(day + " 9:00 a to 12:30 p"));

		// Copying the source day to two days starting at day 5 adds shifts on days 5 and 6, making
		// three in all.
		post(STAFF, set + "/duplicate-shifts", "sourceDate=" + day + "&destinationDate=" + format("MM/dd/yyyy", at(5, 0, 0)) + "&repeat=2");
		edit = get(STAFF, set);
		assertEquals(3, count(edit, "9:00 a to 12:30 p"));
		assertTrue(edit.contains(format("MM/dd/yyyy", at(6, 0, 0)) + " 9:00 a"));

		// The lazy .*? stops at the first delete action, so the earliest listed shift is removed
		// and two remain.
		String shift = edit.replaceAll("(?s).*?action=\"(/inspection-schedule-set/shift/\\d+/delete)\".*", "$1");
		assertEquals(set, post(STAFF, shift, ""));
		assertEquals(2, count(get(STAFF, set), "9:00 a to 12:30 p"));

		// With endTime missing the shift is refused. The error reaches the next page through the
		// client's cookie.
		post(STAFF, set + "/add-shift", "startDate=" + day + "&startTime=09:00");
		assertTrue(get(STAFF, set).contains("A start date, start time, and end time must all be specified."));
		// An empty destination date is refused the same way, and the shift count stays at two.
		post(STAFF, set + "/duplicate-shifts", "sourceDate=" + day + "&destinationDate=&repeat=1");
		edit = get(STAFF, set);
		assertTrue(edit.contains("A source date, a destination date, and the number of days to repeat must all be set."));
		assertEquals(2, count(edit, "9:00 a to 12:30 p"));
	}

	@Test
	public void dayOfAppointments() throws Exception {
		int id = createBuilding("DAY-1", "RED");
		book(createScheduleSet("RED"), id, at(3, 10, 0), at(3, 10, 15));
		String path = "/inspection-schedule-set/all/day-of-appointments";
		assertTrue(get(STAFF, path).contains("name=\"date\""));
		// An unparsable date just shows the date form again.
		assertTrue(send(STAFF, path, "date=not+a+date").body().contains("name=\"date\""));

		String page = send(STAFF, path, "date=" + format("MM/dd/yyyy", at(3, 0, 0))).body();
		// The posted day lists the booking as its full start followed by the end in h:mm a form.
		assertTrue(page.contains(format("MMMM d, h:mm a", at(3, 10, 0)) + " to 10:15 a") && page.contains("DAY-1"));
		page = get(STAFF, path + "/" + format("yyyy-MM-dd", at(3, 0, 0)));
		assertTrue(page.contains("Appointments of " + format("MM/dd/yyyy", at(3, 0, 0))) && page.contains("DAY-1"));
		// The day page links to the previous and next days by yyyy-MM-dd.
		assertTrue(page.contains(path + "/" + format("yyyy-MM-dd", at(2, 0, 0)) + "\">Previous") && page.contains(path + "/" + format("yyyy-MM-dd", at(4, 0, 0)) + "\">Next"));
		// A day with no bookings says so instead of listing nothing.
		assertTrue(get(STAFF, path + "/" + format("yyyy-MM-dd", at(4, 0, 0))).contains("No appointments."));
	}
}
