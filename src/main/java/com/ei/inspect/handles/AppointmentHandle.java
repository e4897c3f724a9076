/*
 * Lets administrators and staff cancel an appointment: @Db loads the ReservedTime for the id in
 * the path, BasicReservationService deletes it, and the user is shown the page of the building it
 * belonged to.
 */
package com.ei.inspect.handles;

import com.ei.inspect.services.DataService;
import com.ei.reservation.data.ReservedTime;
import com.ei.reservation.services.BasicReservationService;
import com.emergentideas.webhandle.composites.db.Db;
import com.emergentideas.webhandle.output.Show;

import javax.annotation.Resource;
import javax.annotation.security.RolesAllowed;
import javax.ws.rs.POST;
import javax.ws.rs.Path;

@RolesAllowed({"administrators", "staff"})
public class AppointmentHandle {

	@Resource
	protected DataService dataService;
	@Resource
	protected BasicReservationService basicReservationService;
	
	
	@Path("/appointment/{id:\\d+}/cancel")
	@POST
	public Object cancelAppointment(@Db("id") ReservedTime appt) {
		// foreignId holds the building id and is read before the delete; for example 42 leads to
		// /building/42.
		int buildingId = appt.getForeignId();
		basicReservationService.deleteReservation(appt);
		
		return new Show("/building/" + buildingId);
	}
}
