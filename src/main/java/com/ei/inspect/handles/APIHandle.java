/*
 * JSON web API under /api/v1 for inspection clients: it serves building, inspection and
 * appointment data from DataService, accepts posted JSON arrays of addresses, contacts, buildings,
 * inspections and no-shows to write back, and stores uploaded pictures in the inspectionImages
 * sink. Most endpoints first call isAllowed, which throws APIAuthFailureException unless the user
 * is in the administrators or inspectors role; AuthFailureExceptionHandler turns that into the
 * api-auth-failure page. Each sync endpoint builds its own ObjectMapper that ignores unknown JSON
 * properties, reads the whole body as a list, and returns the saved or updated objects in input
 * order. The only shared state is the lazily built composite date format.
 */
package com.ei.inspect.handles;

import com.ei.inspect.data.Address;
import com.ei.inspect.data.Building;
import com.ei.inspect.data.ContactInfo;
import com.ei.inspect.data.Inspection;
import com.ei.inspect.data.NoShow;
import com.ei.inspect.exceptions.APIAuthFailureException;
import com.ei.inspect.services.CompositeDateFormat;
import com.ei.inspect.services.DataService;
import com.ei.inspect.services.Util;
import com.ei.inspect.wobs.PictureUpload;
import com.ei.reservation.data.ReservedTime;
import com.emergentideas.utils.DateUtils;
import com.emergentideas.webhandle.Location;
import com.emergentideas.webhandle.files.StreamableResourceSink;
import com.emergentideas.webhandle.json.JSON;
import com.emergentideas.webhandle.output.ResponsePackage;
import com.emergentideas.webhandle.output.Template;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;

import org.apache.commons.codec.binary.Base64;

@Path("/api/v1")
public class APIHandle {
	@Resource
	protected StreamableResourceSink inspectionImages;
	@Resource
	protected DataService dataService;
	
	/**
	 * Built once on first use by getCompositeFormat and reused by every later inspection sync.
	 */
	protected DateFormat compositeFormat;
	
	/**
	 * Hands CompositeDateFormat a month/day/year format in the default time zone and a millisecond
	 * ISO-8601 timestamp format fixed to GMT.
	 */
	protected DateFormat getCompositeFormat() {
		if(compositeFormat == null) {
			DateFormat dfOne = new SimpleDateFormat("MM/dd/yyyy");
			DateFormat dfTwo = DateUtils.newDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "GMT");
			compositeFormat =  new CompositeDateFormat(dfOne, dfTwo);
		}
		
		return compositeFormat;
	}
	
	/**
	 * The building id must be all digits to match the path; allSectors is passed to DataService as
	 * given.
	 */
	@Path("/available-inpsection-times/{id:\\d+}")
	@GET
	@JSON("deep")
	public Object getAvailableInspectionTimesForBuilding(Integer id, boolean allSectors, Location location) {
		// ignore the location
		return dataService.getPossibleTimesForBuilding(id, allSectors);
	}
	
	
	@Path("/taken-inpsection-times/{date}")
	@GET
	@JSON("deep")
	public Object getTakenInspectionTimes(Date date) throws ParseException {
		// Util.createDayRange turns the requested date into a ReservedTime whose start and end
		// bound the query.
		ReservedTime day = Util.createDayRange(date);
		return dataService.getInspectionDisplays(day.getPeriodStart(), day.getPeriodEnd());
	}
	
	@Path("/connection-test")
	@Template
	@ResponsePackage("body-only")
	public Object connectionTest() {
		return "connection-good";
	}
	
	@Path("/password-test")
	@Template
	@ResponsePackage("body-only")
	public Object passwordTest(HttpServletRequest request) {
		// will throw an exception if we don't have the appropriate role
		isAllowed(request);
		// Reached only when isAllowed did not throw, so this body confirms both the connection and
		// an API role.
		return "connection-good";
	}
	
	@Path("/building/all")
	@GET
	@JSON({"deep", "default"})
	public Object getAllBuildings(HttpServletRequest request) {
		isAllowed(request);
		
		return dataService.getAllBuildings();
	}
	
	@Path("/inspection-appointments/all")
	@GET
	@JSON("default")
	public Object getAllInspectionAppointments(HttpServletRequest request) {
		isAllowed(request);
		
		// The window starts 24 hours before the call and ends one year after that start, covering
		// one day back and just under a year ahead; Calendar.add rolls months and years over
		// correctly.
		Calendar c = Calendar.getInstance();
		c.add(GregorianCalendar.DAY_OF_MONTH, -1);
		Date start = c.getTime();
		
		c.add(GregorianCalendar.YEAR, 1);
		Date end = c.getTime();
		return dataService.getInspectionDisplays(start, end);
	}
	
	@Path("/past-inspections/inspection")
	@JSON("default")
	public Object getPastInspections(HttpServletRequest request, String ids) {
		isAllowed(request);
		// ids is a comma-separated list such as 3,7,12, giving [3, 7, 12]; a blank entry, a space
		// beside a number or any non-digit makes Integer.parseInt throw NumberFormatException, and
		// a missing parameter fails at split.
		String[] parts = ids.split(",");
		List<Integer> intParts = new ArrayList<Integer>();
		for(int i = 0; i < parts.length; i++) {
			intParts.add(Integer.parseInt(parts[i]));
		}
		
		return dataService.getInspections(intParts);
	}
	
	@Path("/past-inspections/ids")
	@GET
	@JSON("default")
	public Object getPastInspectionIds(HttpServletRequest request) {
		isAllowed(request);
		List<Integer> ids = new ArrayList<Integer>();
		// Loads every inspection and returns just their ids, in the order DataService gives them.
		for(Inspection insp : dataService.getAllInspections()) {
			ids.add(insp.getId());
		}
		
		return ids;
	}
	
	@Path("/address/sync")
	@POST
	@JSON({"deep", "default"})
	public Object syncAddresses(HttpServletRequest request) throws JsonParseException, JsonMappingException, IOException {
		isAllowed(request);
		
		List<Address> result = new ArrayList<Address>();
		
		
		ObjectMapper om = new ObjectMapper();
		// Ignoring unknown properties lets clients send fields these classes lack without failing
		// the request; a body that is not a JSON array of addresses still throws.
		om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		List<Address> l = om.readValue(request.getInputStream(), new TypeReference<List<Address>>(){});
		for(Address a : l) {
			// The result holds what updateAddress returns for each posted address, in the same
			// order.
			result.add(dataService.updateAddress(a));
		}
		
		return result;
	}
	
	@Path("/contact/sync")
	@POST
	@JSON({"deep", "default"})
	public Object syncContacts(HttpServletRequest request) throws JsonParseException, JsonMappingException, IOException {
		isAllowed(request);
		
		List<ContactInfo> result = new ArrayList<ContactInfo>();

		ObjectMapper om = new ObjectMapper();
		om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		List<ContactInfo> l = om.readValue(request.getInputStream(), new TypeReference<List<ContactInfo>>(){});
		for(ContactInfo a : l) {
			result.add(dataService.updateContactInfo(a));
		}
		
		return result;
	}
	
	@Path("/building/sync")
	@POST
	@JSON({"deep", "default"})
	public Object syncBuildings(HttpServletRequest request) throws JsonParseException, JsonMappingException, IOException {
		isAllowed(request);
		
		List<Building> result = new ArrayList<Building>();
		
		ObjectMapper om = new ObjectMapper();
		om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		List<Building> l = om.readValue(request.getInputStream(), new TypeReference<List<Building>>(){});
		for(Building a : l) {
			result.add(dataService.updateBuilding(a));
		}
		
		return result;
	}
	
	@Path("/inspection/sync")
	@POST
	@JSON({"deep", "default"})
	public Object syncInspections(HttpServletRequest request) throws JsonParseException, JsonMappingException, IOException {
		isAllowed(request);
		List<Inspection> result = new ArrayList<Inspection>();
		
		ObjectMapper om = new ObjectMapper();
		// Must be set before readValue so inspection date fields parse with the composite format;
		// the other sync endpoints use Jackson's default date handling.
		om.setDateFormat(getCompositeFormat());
		om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		List<Inspection> l = om.readValue(request.getInputStream(), new TypeReference<List<Inspection>>(){});
		for(Inspection a : l) {
			result.add(dataService.updateInspection(a));
		}

		return result;
	}
	
	@Path("/noshow/sync")
	@POST
	@JSON({"deep", "default"})
	public Object syncNoShow(HttpServletRequest request) throws JsonParseException, JsonMappingException, IOException {
		isAllowed(request);
		List<NoShow> result = new ArrayList<NoShow>();
		
		ObjectMapper om = new ObjectMapper();
		om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		List<NoShow> l = om.readValue(request.getInputStream(), new TypeReference<List<NoShow>>(){});
		for(NoShow a : l) {
			// The posted id is the client's own numbering; it is kept in clientId and id is
			// cleared so the save does not use the client's number as the record's id.
			a.setClientId(a.getId());
			a.setId(null);
			dataService.save(a);
			// The same objects are returned after save, so the client gets them back with clientId
			// filled in.
			result.add(a);
		}

		return result;
	}
	
	@Path("/save-picture")
	@POST
	@Template
	@ResponsePackage("body-only")
	public Object savePicture(HttpServletRequest request) throws JsonParseException, JsonMappingException, IOException {
		isAllowed(request);
		
		ObjectMapper om = new ObjectMapper();
		om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		List<PictureUpload> l = om.readValue(request.getInputStream(), new TypeReference<List<PictureUpload>>(){});
		
		boolean wrote = false;
		for(PictureUpload pu : l) {
			// Only image/png, in any letter case, gets a .png name; every other or missing MIME
			// type is written as .jpg, and each file is named after the upload's id.
			if("image/png".equalsIgnoreCase(pu.getMimeType())) {
				inspectionImages.write(pu.getId() + ".png", getBytes(pu));
			}
			else {
				inspectionImages.write(pu.getId() + ".jpg", getBytes(pu));
			}
			wrote = true;
		}
		
		// An empty JSON array writes nothing and is rejected here instead of being reported as
		// success.
		if(!wrote) {
			throw new IllegalArgumentException("Got no data to write for picture.");
		}
		
		return "connection-good";
	}
	
	protected byte[] getBytes(PictureUpload upload) {
		String s = upload.getData();
		
		// strip a data URL prefix up to the first comma
		int index = s.indexOf(',');
		// With no comma indexOf returns -1, so substring(0) keeps the whole string; plain Base64
		// input works too, e.g. data:image/png;base64,AAAA decodes just AAAA.
		s = s.substring(index + 1);
		
		return Base64.decodeBase64(s);
	}
	
	/**
	 * Never returns false: it returns true or throws APIAuthFailureException, so callers ignore
	 * the result and rely on the throw to stop the request.
	 */
	protected boolean isAllowed(HttpServletRequest request) {
		if(request.isUserInRole("administrators") || request.isUserInRole("inspectors")) {
			return true;
		}
		
		throw new APIAuthFailureException();
	}
}
