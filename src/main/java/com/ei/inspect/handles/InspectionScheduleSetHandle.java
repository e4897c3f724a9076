/*
 * Extends the generic CRUD handler for inspection schedule sets under /inspection-schedule-set,
 * adding sector selection, shifts and a day view of appointments across all sets. Each set is
 * linked to one ReservedResource in the reservation service, created after the set is saved and
 * later looked up by the set's id. Shifts are ReservationPeriods opened on that resource. Create
 * and edit posts rebuild the sector list from request parameters before the base class saves. The
 * addAssociatedData override puts the set's shifts, both as a list and grouped by month, into the
 * Location.
 */
package com.ei.inspect.handles;

import com.ei.inspect.data.InspectionScheduleSet;
import com.ei.inspect.data.Sector;
import com.ei.inspect.services.DataService;
import com.ei.inspect.services.ReservationPeriodMonthDay;
import com.ei.inspect.services.Util;
import com.ei.inspect.wobs.MonthGroup;
import com.ei.inspect.wobs.ScheduleSetDisplay;
import com.ei.reservation.data.ReservationPeriod;
import com.ei.reservation.data.ReservedResource;
import com.ei.reservation.data.ReservedTime;
import com.ei.reservation.services.BasicReservationService;
import com.ei.reservation.services.ReservationService;
import com.emergentideas.utils.DateUtils;
import com.emergentideas.webhandle.Inject;
import com.emergentideas.webhandle.InvocationContext;
import com.emergentideas.webhandle.Location;
import com.emergentideas.webhandle.NotNull;
import com.emergentideas.webhandle.apps.oak.crud.CRUDHandle;
import com.emergentideas.webhandle.assumptions.oak.RequestMessages;
import com.emergentideas.webhandle.assumptions.oak.interfaces.User;
import com.emergentideas.webhandle.composites.db.Db;
import com.emergentideas.webhandle.handlers.Handle;
import com.emergentideas.webhandle.handlers.HttpMethod;
import com.emergentideas.webhandle.output.Show;
import com.emergentideas.webhandle.output.Template;
import com.emergentideas.webhandle.output.Wrap;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;
import javax.annotation.security.RolesAllowed;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;

@javax.ws.rs.Path("/inspection-schedule-set")
@RolesAllowed({"administrators", "staff"})
public class InspectionScheduleSetHandle extends CRUDHandle<InspectionScheduleSet> {
	// Injected as the BasicReservationService implementation; it holds the resource and periods
	// behind each set's shifts.
	@Resource(type=BasicReservationService.class)
	protected ReservationService reservationService;
	@Resource
	protected DataService dataService;
	
	@Override
	public String getTemplatePrefix() {
		return "mgmt/inspection-schedule-set/";
	}
	
	@Handle(value="/{id:\\d+}", method=HttpMethod.POST)
	@Template
	@Wrap("app_page")
	public Object editPost(InvocationContext context, User user, @Db("id") @Inject InspectionScheduleSet focus, Location location, RequestMessages messages, HttpServletRequest request) {
		// Sectors are replaced before super.editPost saves, so the stored set matches exactly the
		// submitted sector parameters.
		setSectors(request, focus);
		return super.editPost(context, user, focus, location, messages);
	}
	
	@Handle(value="/create", method=HttpMethod.POST)
	@Template
	@Wrap("app_page")
	public Object createPost(InvocationContext context, @NotNull @Inject InspectionScheduleSet focus, Location location, RequestMessages messages, HttpServletRequest request) {
		setSectors(request, focus);
		Object o = super.createPost(context, focus, location, messages);
		// The resource is created after super.createPost because it is keyed by focus.getId(),
		// which is read only after the save.
		reservationService.createResource(focus.getId(), null);
		return o;
	}
	
	// sectors are submitted as parameters named "sector_" followed by the sector name
	protected void setSectors(HttpServletRequest request, InspectionScheduleSet focus) {
		// Clearing first means any sector not submitted is removed; e.g. a parameter named
		// sector_X adds Sector.valueOf("X").
		focus.getSectors().clear();
		for(Object key : request.getParameterMap().keySet()) {
			String s = key.toString();
			if(s.startsWith("sector_")) {
				s = s.substring(7);
				// valueOf throws IllegalArgumentException when the suffix is not a Sector constant
				// name, which aborts the whole post.
				focus.getSectors().add(Sector.valueOf(s));
			}
		}
	}
	
	@javax.ws.rs.Path("/shift/{id:\\d+}/delete")
	@POST
	public Object deleteShift(Integer id) {
		// The id in this path is a ReservationPeriod id, not a schedule set id.
		ReservationPeriod rp = entityManager.find(ReservationPeriod.class, id);
		if(rp == null) {
			return new Show("/inspection-schedule-set");
		}
		// The set id is read from the period's resource before removal, because the resource's
		// foreign id is the set to return to.
		int scheduleSetId = rp.getReservedResource().getForeignId();
		entityManager.remove(rp);
		
		
		return new Show("/inspection-schedule-set/" + scheduleSetId);
	}
	
	@javax.ws.rs.Path("/{id:\\d+}/add-shift")
	@POST
	public Object addShift(Date startDate, Date startTime, Date endTime, Integer id, RequestMessages messages) {
		if(startDate == null || startTime == null || endTime == null) {
			messages.getErrorMessages().add("A start date, start time, and end time must all be specified.");
			// The message is persisted so that it survives the redirect to the set page.
			messages.persistMessages();
			return new Show("/inspection-schedule-set/" + id);
		}

		// Both ends take their day from startDate, so a shift cannot span two days; e.g. 09:00 and
		// 17:00 open 09:00 to 17:00 on startDate.
		Date start = DateUtils.combineDateAndTime(startDate, startTime);
		Date end = DateUtils.combineDateAndTime(startDate, endTime);
		
		// Looks the resource up by the set id, the same link createPost used to create it.
		ReservedResource rr = reservationService.getResourceByLink(id, null);
		reservationService.openPeriod(rr, start, end);
		
		return new Show("/inspection-schedule-set/" + id);
	}
	
	@POST
	@javax.ws.rs.Path("/{id:\\d+}/duplicate-shifts")
	public Object duplicateShifts(Date sourceDate, Date destinationDate, Integer repeat, Integer id, RequestMessages messages) throws ParseException {
		if(sourceDate == null || destinationDate == null || repeat == null) {
			messages.getErrorMessages().add("A source date, a destination date, and the number of days to repeat must all be set.");
			messages.persistMessages();
			return new Show("/inspection-schedule-set/" + id);
		}
		
		// The source day's periods, as the reservation service returns them for that day's range,
		// act as a template for each copied day.
		ReservedTime rt = Util.createDayRange(sourceDate);
		ReservedResource rr = reservationService.getResourceByLink(id, null);
		List<ReservationPeriod> periods = reservationService.getPeriods(rr, rt.getPeriodStart(), rt.getPeriodEnd());
		
		// Each pass copies the template onto destinationDate and then moves it forward one day;
		// e.g. repeat 3 from a Monday fills Monday, Tuesday and Wednesday, while zero or less
		// copies nothing.
		while(repeat > 0) {
			for(ReservationPeriod rp : periods) {
				// Only the time of day is kept from each source period; its date is replaced by
				// the destination date.
				Date start = DateUtils.combineDateAndTime(destinationDate, rp.getPeriodStart());
				Date end = DateUtils.combineDateAndTime(destinationDate, rp.getPeriodEnd());
				reservationService.openPeriod(rr, start, end);
			}
			
			destinationDate = org.apache.commons.lang.time.DateUtils.add(destinationDate, Calendar.DAY_OF_YEAR, 1);
			repeat--;
		}
		return new Show("/inspection-schedule-set/" + id);
	}
	
	@javax.ws.rs.Path("/all/day-of-appointments")
	@GET
	@Wrap("app_page")
	@Template
	public Object showDayOfAppointmentsForm(Location location) throws ParseException {
		return "mgmt/search-for-day-of-appointments";
	}

	@javax.ws.rs.Path("/all/day-of-appointments")
	@POST
	@Wrap("app_page")
	@Template
	public Object showDayOfAppointments(String date, Location location) throws ParseException {
		try {
			// The shared formatter is cloned because DateFormat instances are not thread-safe.
			Date d = ((DateFormat)Util.US_DATE_FORMATTER.clone()).parse(date);
			return showDayOfAppointments(d, location);
		} catch (Exception e) {
			return showDayOfAppointmentsForm(location);
		}
		
	}
	
	@javax.ws.rs.Path("/all/day-of-appointments/{date}")
	@GET
	@Wrap("app_page")
	@Template
	public Object showDayOfAppointmentsByDate(String date, Location location) throws ParseException {
		// Unlike the POST form, an unparseable date here is not caught and propagates as a
		// ParseException.
		Date d = ((DateFormat)Util.YEAR_MONTH_DAY_FORMATTER.clone()).parse(date);
		return showDayOfAppointments(d, location);
	}
	
	protected String showDayOfAppointments(Date d, Location location) throws ParseException {
		ReservedTime range = Util.createDayRange(d);
		List<ScheduleSetDisplay> displays = dataService.getReservedTimesDisplay(range.getPeriodStart(), range.getPeriodEnd());
		location.put("displays", displays);
		// previous and next are one day either side of the range start, so the page can step
		// between days.
		location.put("previous", org.apache.commons.lang.time.DateUtils.add(range.getPeriodStart(), Calendar.DAY_OF_YEAR, -1));
		location.put("next", org.apache.commons.lang.time.DateUtils.add(range.getPeriodStart(), Calendar.DAY_OF_YEAR, 1));
		location.put("current", range.getPeriodStart());
		
		return "mgmt/inspection-schedule-set/day-of-appointments";
	}

	@Override
	protected void addAssociatedData(InvocationContext context, InspectionScheduleSet focus, Location location) {
		// A set with no id yet has no linked resource, so only the base class data is added.
		if(focus != null && focus.getId() != null) {
			ReservedResource rr = reservationService.getResourceByLink(focus.getId(), null);
			List<ReservationPeriod> periods = reservationService.getPeriods(rr);
			List<MonthGroup> groups = Util.createMonthGroups(periods, new ReservationPeriodMonthDay());
			location.put("groups", groups);
			location.put("shifts", periods);
		}
		
		super.addAssociatedData(context, focus, location);
	}
}
