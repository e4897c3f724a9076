/*
 * Endpoints for residents. One page shows the resident's building with its next reservation and
 * its open inspection times, and a POST books a start and end time for that building. Both go
 * through getBuilding, which turns the signed-in user into a building or throws, so neither
 * endpoint runs for other kinds of user.
 */
package com.ei.inspect.handles;

import com.ei.inspect.data.Building;
import com.ei.inspect.data.BuildingUser;
import com.ei.inspect.exceptions.ResidentRequiredException;
import com.ei.inspect.services.DataService;
import com.emergentideas.webhandle.Location;
import com.emergentideas.webhandle.assumptions.oak.RequestMessages;
import com.emergentideas.webhandle.assumptions.oak.interfaces.User;
import com.emergentideas.webhandle.output.Show;
import com.emergentideas.webhandle.output.Template;
import com.emergentideas.webhandle.output.Wrap;

import java.util.Date;

import javax.annotation.Resource;
import javax.annotation.security.RolesAllowed;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;

@RolesAllowed({"residents"})
public class ResidentHandle {
	@Resource
	protected DataService dataService;
	
	@Path("/resident")
	@GET
	@Template
	@Wrap("app_page")
	public Object showBuilding(User user, Location location) {
		Building building = getBuilding(user);
		location.add(building);
		location.put("nextAppointment", dataService.findNextReservationForBuilding(building.getId()));
		location.put("openTimes", dataService.getPossibleTimesForBuilding(building.getId(), false));
		return "resident";
	}
	
	@Path("/resident/reserve")
	@POST
	public Object reserve(User user, Date start, Date end, RequestMessages messages) {
		Building building = getBuilding(user);
		// A null result is taken to mean the slot is already taken; any non-null result counts as
		// booked.
		if(dataService.reserveTimeForBuilding(building.getId(), start, end, false) == null) {
			messages.getErrorMessages().add("That time is no longer available. Please choose another.");
		}
		else {
			messages.getSuccessMessages().add("Your inspection has been scheduled.");
		}
		messages.persistMessages();
		return new Show("/resident");
	}
	
	// Any user that is not a BuildingUser gets ResidentRequiredException, and that includes null,
	// since instanceof is false for null. For any other user, the user's own id is used as the
	// building id for the lookup.
	protected Building getBuilding(User user) {
		if(!(user instanceof BuildingUser)) {
			throw new ResidentRequiredException();
		}
		return dataService.getBuilding(user.getId());
	}
}
