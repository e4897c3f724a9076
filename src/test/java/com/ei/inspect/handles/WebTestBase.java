/*
 * Starts the webapp once per test class in embedded Jetty on a free port. System properties point
 * it at a fresh in-memory H2 database and a picture folder. A second EntityManagerFactory opens
 * the same database so tests can read and write rows directly. The static helpers send requests
 * with Basic auth over one shared cookie-keeping client, return redirect paths from POSTs, create
 * buildings and schedule sets through the admin forms, and build dates relative to today.
 */
package com.ei.inspect.handles;

import com.ei.reservation.data.ReservedResource;
import com.ei.reservation.data.ReservedTime;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;

// the app from src/main/webapp in embedded Jetty, on an in-memory database of its own
public abstract class WebTestBase {
	protected static Server server;
	protected static String base;
	protected static EntityManagerFactory factory;
	// with a cookie for the messages carried across a redirect
	protected static HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

	@BeforeClass
	public static void start() throws Exception {
		// nanoTime gives each class its own database. DB_CLOSE_DELAY=-1 keeps it alive between
		// connections, so the app and the test factory see the same data.
		String url = "jdbc:h2:mem:" + System.nanoTime() + ";DB_CLOSE_DELAY=-1";
		// Both properties are set before server.start() so that they are in place while the webapp
		// starts.
		System.setProperty("inspect.db.url", url);
		System.setProperty("inspectionImages", "target/test-pictures");
		// Port 0 lets the system pick a free port, which is read back from the first connector
		// below.
		server = new Server(0);
		WebAppContext app = new WebAppContext("src/main/webapp", "/");
		// Parent-first class loading makes the webapp load classes from the test classpath.
		app.setParentLoaderPriority(true);
		server.setHandler(app);
		server.start();
		base = "http://localhost:" + ((ServerConnector)server.getConnectors()[0]).getLocalPort();
		// Overrides the persistence unit's JDBC URL with the one the app was given.
		factory = Persistence.createEntityManagerFactory("inspect", Collections.singletonMap("javax.persistence.jdbc.url", url));
	}

	@AfterClass
	public static void stop() throws Exception {
		factory.close();
		server.stop();
	}

	// user is "name:password" or null; a body is sent as a form unless it starts with [
	protected static HttpResponse<String> send(String user, String path, String body) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path));
		if(user != null) {
			// The name:password pair is base64-encoded from UTF-8 bytes, as Basic auth requires.
			request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(user.getBytes(StandardCharsets.UTF_8)));
		}
		if(body != null) {
			// JSON is detected only by a leading [, so every JSON body sent here is an array.
			request.header("Content-Type", body.startsWith("[") ? "application/json" : "application/x-www-form-urlencoded");
			// Any body makes the request a POST; without one it stays a GET.
			request.POST(HttpRequest.BodyPublishers.ofString(body));
		}
		// HttpClient does not follow redirects by default, so the Location header of a redirect
		// stays readable.
		return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	protected static String get(String user, String path) throws Exception {
		return send(user, path, null).body();
	}

	protected static JsonNode json(String user, String path, String body) throws Exception {
		return new ObjectMapper().readTree(send(user, path, body).body());
	}

	// the path a POST redirects to
	protected static String post(String user, String path, String form) throws Exception {
		// Throws if the response has no Location header. Only the path is kept, so base plus
		// /building/7 gives /building/7.
		return URI.create(send(user, path, form).headers().firstValue("Location").get()).getPath();
	}

	protected static int createBuilding(String account, String sector) throws Exception {
		String path = post("admin:admin", "/building/create", "sanitationAccount=" + account + "&buildingType=SINGLE_FAMILY&sector=" + sector + "&street1=12+Elm+St&city=Springfield");
		// The new id is what follows /building/ in the redirect path.
		return Integer.parseInt(path.substring("/building/".length()));
	}

	protected static int createScheduleSet(String... sectors) throws Exception {
		// For RED and BLUE the join gives sector_RED=on&sector_BLUE=on. With no sectors it sends
		// sector_=on.
		String path = post("admin:admin", "/inspection-schedule-set/create", "sector_" + String.join("=on&sector_", sectors) + "=on");
		return Integer.parseInt(path.substring("/inspection-schedule-set/".length()));
	}

	// hour:minute, days from today
	public static Date at(int days, int hour, int minute) {
		// Uses the default zone and today's date. For example, at(3, 9, 0) is 9:00 three days
		// ahead with seconds and milliseconds zeroed, so equal calls give equal Dates.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	// a booked time of the schedule set for the building, stored as the resident's booking stores it
	protected static void book(int setId, int buildingId, Date start, Date end) {
		EntityManager em = factory.createEntityManager();
		em.getTransaction().begin();
		ReservedTime rt = new ReservedTime();
		// The schedule set's resource is found by foreignId alone. getSingleResult throws unless
		// exactly one row matches.
		rt.setReservedResource(em.createQuery("select rr from ReservedResource rr where rr.foreignId = :id", ReservedResource.class).setParameter("id", setId).getSingleResult());
		rt.setPeriodStart(start);
		rt.setPeriodEnd(end);
		rt.setForeignId(buildingId);
		rt.setForeignType(1);
		em.persist(rt);
		em.getTransaction().commit();
		em.close();
	}

	protected static String format(String pattern, Date d) {
		// Uses a new SimpleDateFormat in the default zone, the same zone at() uses.
		return new java.text.SimpleDateFormat(pattern).format(d);
	}
}
