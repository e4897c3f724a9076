/*
 * Tests two things: importing previous data from CSV and picture files in a temp folder, and a
 * resident using an imported password to book a time. The import test writes building, account and
 * inspection files, posts the folder paths, and checks the results through the admin pages. It
 * then imports passwords, logs in with one, and checks that no file in the folder stays open. The
 * booking test adds a shift, gives one building a password, then books, rebooks and inspects the
 * booking from the resident, staff and device sides.
 */
package com.ei.inspect.handles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.Test;

// the data import, and a resident booking an inspection
public class ResidentAndImportTest extends WebTestBase {
	protected static final String ADMIN = "admin:admin";

	/**
	 * Writes the text into the folder and returns the file's path as a string for use in a form
	 * field.
	 */
	protected static String write(Path folder, String name, String text) throws Exception {
		return Files.write(folder.resolve(name), text.getBytes()).toString();
	}

	/**
	 * Paths go into form bodies, so they are URL-encoded as UTF-8.
	 */
	protected static String encode(String s) throws Exception {
		return java.net.URLEncoder.encode(s, "UTF-8");
	}

	// how many files in the folder this process still holds open
	protected static long openFilesIn(Path folder) throws Exception {
		// toRealPath resolves links so the folder matches the targets /proc reports. The count can
		// only work where /proc/self/fd exists, as on Linux.
		Path real = folder.toRealPath();
		try(Stream<Path> handles = Files.list(Paths.get("/proc/self/fd"))) {
			return handles.filter(handle -> {
				try {
					// Each fd entry is a link to an open file. Entries whose link cannot be read
					// are counted as outside the folder.
					return Files.readSymbolicLink(handle).startsWith(real);
				} catch(Exception e) {
					return false;
				}
			}).count();
		}
	}

	@Test
	public void importPreviousDataAndPasswords() throws Exception {
		Path old = Files.createTempDirectory("old-data");
		// A sibling folder that the test does not create receives the copied pictures.
		Path pictures = old.resolveSibling(old.getFileName() + "-pictures");
		// The building rows are keyed B1 and B2. The accounts file maps these keys to the account
		// numbers OLD-7 and OLD-8 checked later.
		write(old, "building.csv", "B1,P-9,5 Pine St,,Springfield,IL,62701,red,yes,no,residential - single family,04/01/1955,Ada Owner,1 Main,,Flint,MI,48501,555,ada@example.com,none,knock\n"
				+ "B2,P-10,7 Fir St,,Springfield,IL,62701,blue,no,yes,commercial,,Bob Builder,,,,,,,,,\n");
		write(old, "accounts.csv", "B1,OLD-7,Rita Resident,,,,,,,555-1,rita@example.com\nB2,OLD-8,Bob Builder,,,,,,,,\n");
		// The inspection row names the picture files d1.png and p1.jpg, which the import copies
		// into the pictures folder.
		write(old, "inspection.csv", "B1,I1,03/02/2010,Pat,no roof drain,,there is a pit with no pump,04/01/2010,district follow up,fix it,Rita,d1.png,,,p1.jpg\n");
		write(old, "d1.png", "PNGDATA");
		write(old, "p1.jpg", "JPGDATA");

		assertEquals("/import", post(ADMIN, "/import/previous-data", "oldDataDirectory=" + encode(old.toString()) + "&newPicturesDirectory=" + encode(pictures.toString())));
		String page = get(ADMIN, "/import");
		assertTrue(page.contains("The previous data has been imported."));
		assertTrue(page.contains(">OLD-7</a> 5 Pine St") && page.contains(">OLD-8</a> 7 Fir St"));
		assertEquals("PNGDATA", new String(Files.readAllBytes(pictures.resolve("d1.png"))));
		assertEquals("JPGDATA", new String(Files.readAllBytes(pictures.resolve("p1.jpg"))));

		page = get(ADMIN, "/building/all");
		// The list shows the imported owner and a FOLLOWUP status.
		assertTrue(page.contains("OLD-7") && page.contains("Ada Owner") && page.contains("FOLLOWUP"));
		String building = get(ADMIN, page.replaceAll("(?s).*href=\"(/building/\\d+)\">OLD-7.*", "$1"));
		// The lowercase red becomes RED, and the construction date keeps its MM/dd/yyyy form.
		assertTrue(building.contains("Resident: Rita Resident, 555-1 rita@example.com") && building.contains("Sector: RED") && building.contains("value=\"04/01/1955\""));
		assertTrue(get(ADMIN, building.replaceAll("(?s).*href=\"(/inspection/\\d+)\".*", "$1")).contains("<dd>no roof drain</dd>"));

		// The file holds a password for OLD-7 only. Afterwards the import page still lists OLD-8
		// but no longer OLD-7.
		post(ADMIN, "/import/passwords", "passwordFile=" + encode(write(old, "passwords.csv", "OLD-7,s3cret\n")));
		page = get(ADMIN, "/import");
		assertTrue(page.contains("The passwords have been imported.") && page.contains(">OLD-8<"));
		assertFalse(page.contains(">OLD-7<"));
		// The account number and the new password log in as the resident.
		assertTrue(get("OLD-7:s3cret", "/resident").contains("Building OLD-7"));
		// No file in the old folder may be left open after both imports.
		assertEquals(0, openFilesIn(old));

		// A missing file and an empty path each leave a Could not read message, and the post still
		// redirects to /import.
		post(ADMIN, "/import/passwords", "passwordFile=" + encode(new File(old.toFile(), "missing.csv").toString()));
		assertTrue(get(ADMIN, "/import").contains("Could not read"));
		assertEquals("/import", post(ADMIN, "/import/passwords", "passwordFile="));
		assertTrue(get(ADMIN, "/import").contains("Could not read"));
		assertEquals(403, send("staff:staff", "/import", null).statusCode());
	}

	@Test
	public void residentBooksAnOpenTime() throws Exception {
		int id = createBuilding("RES-1", "RED");
		int setId = createScheduleSet("RED");
		post(ADMIN, "/inspection-schedule-set/" + setId + "/add-shift", "startDate=" + format("MM/dd/yyyy", at(3, 0, 0)) + "&startTime=09:00&endTime=10:00");
		// The password file sits in its own temp folder and gives only RES-1 a login.
		post(ADMIN, "/import/passwords", "passwordFile=" + encode(write(Files.createTempDirectory("pw"), "passwords.csv", "RES-1,pw1\n")));

		String resident = "RES-1:pw1";
		String page = get(resident, "/resident");
		assertTrue(page.contains("Building RES-1") && page.contains("No inspection is scheduled.") && page.contains("/resident\">My inspection"));
		String first = format("MM/dd/yyyy h:mm a", at(3, 9, 0));
		// The 9:00 to 10:00 shift is offered as values in MM/dd/yyyy h:mm a form, from 9:00
		// through 9:45.
		assertTrue(page.contains("value=\"" + first + "\"") && page.contains("value=\"" + format("MM/dd/yyyy h:mm a", at(3, 9, 45)) + "\""));

		// The formatted times contain spaces, slashes and colons, so they are URL-encoded.
		String booking = "start=" + encode(first) + "&end=" + encode(format("MM/dd/yyyy h:mm a", at(3, 9, 15)));
		assertEquals("/resident", post(resident, "/resident/reserve", booking));
		page = get(resident, "/resident");
		assertTrue(page.contains("Your inspection has been scheduled.") && page.contains("Your inspection: " + format("MMMM d, h:mm a", at(3, 9, 0))));
		// The booked 9:00 start is no longer offered.
		assertFalse(page.contains("value=\"" + first + "\""));

		// Booking the same time again gives a message instead of a second appointment, as the
		// count of one below confirms.
		post(resident, "/resident/reserve", booking);
		assertTrue(get(resident, "/resident").contains("That time is no longer available."));

		// Staff see the booked time followed by its cancel form.
		assertTrue(get(ADMIN, "/building/" + id).contains(format("MMMM d, h:mm a", at(3, 9, 0)) + " <form method=\"post\" action=\"/appointment/"));
		JsonNode appointments = json("inspector:inspector", "/api/v1/inspection-appointments/all", null);
		assertEquals(1, appointments.size());
		assertEquals("RES-1", appointments.get(0).get("building").get("sanitationAccount").asText());
		// Staff get 403 on the resident page, and a wrong resident password gets 401.
		assertEquals(403, send("staff:staff", "/resident", null).statusCode());
		assertEquals(401, send("RES-1:wrong", "/resident", null).statusCode());
	}
}
