/*
 * Handles the building pages for administrators and staff: searching, listing, creating and
 * editing buildings and their owner, resident and location records. GET handlers put data into the
 * Location and return a template name wrapped in app_page. POST handlers copy request parameters
 * onto an entity through ParmManipulator, then return a Show of that building's page. Buildings
 * are loaded with the injected EntityManager, and searches and reservation lookups go through
 * DataService. The edit handlers never call persist or merge, so their changes are saved only if
 * the found entity stays managed by the EntityManager.
 */
package com.ei.inspect.handles;

import com.ei.inspect.data.Building;
import com.ei.inspect.services.DataService;
import com.emergentideas.webhandle.Location;
import com.emergentideas.webhandle.assumptions.oak.ParmManipulator;
import com.emergentideas.webhandle.assumptions.oak.RequestMessages;
import com.emergentideas.webhandle.output.Show;
import com.emergentideas.webhandle.output.Template;
import com.emergentideas.webhandle.output.Wrap;

import java.util.List;

import javax.annotation.Resource;
import javax.annotation.security.RolesAllowed;
import javax.persistence.EntityManager;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;

import org.apache.commons.lang.StringUtils;

/**
 * Both roles reach every handler here, but editBuilding further limits which fields each role may
 * change.
 */
@RolesAllowed({"administrators", "staff"})
public class BuildingHandle {
	@Resource
	protected EntityManager entityManager;
	// Supplies the building searches, the full listing and the future-reservation lookup.
	@Resource
	protected DataService dataService;
	
	
	@javax.ws.rs.Path("/building")
	@Template
	@Wrap("app_page")
	public Object getBuilding(Location location) {
		return "mgmt/building/building-main";
	}
	
	@javax.ws.rs.Path("/building/search")
	@Template
	@Wrap("app_page")
	public Object getSearchResults(String acctNumber, String lastName, String houseNumber, Location location, RequestMessages messages) {
		List<Building> found = null;

		if(StringUtils.isNotBlank(acctNumber)) {
			found = dataService.getBuildingsBySanitationAccount(acctNumber);
		} else if(StringUtils.isNotBlank(lastName)) {
			found = dataService.getBuildingsByName(lastName);
		} else if(StringUtils.isNotBlank(houseNumber)) {
			found = dataService.getBuildingsByHouseNumber(houseNumber);
		}
		
		// found stays null when all three criteria are blank, or when the service returns null,
		// and then the search form is shown instead of the results page.
		if(found == null) {
			return "mgmt/building/search-buildings";
		}
		
		location.put("buildings", found);
		return "mgmt/building/found";
	}
	
	@javax.ws.rs.Path("/building/all")
	@Template
	@Wrap("app_page")
	public Object getAll(Location location, RequestMessages messages) {
		// Reuses the search results template, with no filter applied.
		location.put("buildings", dataService.getAllBuildings());

		return "mgmt/building/found";
	}
	
	@javax.ws.rs.Path("/building/create")
	@Template
	@GET
	@Wrap("app_page")
	public Object getCreateBuildingForm(Location location) {
		return "mgmt/building/create";
	}
	
	@javax.ws.rs.Path("/building/create")
	@Template
	@POST
	public Object createBuilding(ParmManipulator manip, Location location) {
		Building building = new Building();
		// Only these named Building properties are copied from the request, so other parameters
		// such as id cannot set fields on the new building.
		manip.inject(building, "sanitationAccount", "constructed", "buildingType", "backupHistory", "specialInstructions", "inspectorNotes", "exteriorGradeTowardsBuilding", "basement", "primaryParcelNumber", "secondaryParcelNumber", "sector");
		// Every matching parameter except id goes to the building location; this needs
		// getBuildingLocation to be non-null on a newly constructed Building.
		manip.injectExcept(building.getBuildingLocation(), "id");
		entityManager.persist(building);
		// The id is read after persist to build the redirect to this building's edit page.
		return new Show("/building/" + building.getId());
	}
	
	@javax.ws.rs.Path("/building/{id:\\d+}")
	@Template
	@GET
	@Wrap("app_page")
	public Object getEditBuildingForm(Integer id, Location location) {
		Building building = entityManager.find(Building.class, id);
		// add takes no key, unlike the put below, which stores the future reservations under
		// futureAppointments.
		location.add(building);
		
		location.put("futureAppointments", dataService.findFutureReservationsForBuilding(id));

		return "mgmt/building/edit";
	}
	
	@javax.ws.rs.Path("/building/{id:\\d+}")
	@Template
	@POST
	@Wrap("app_page")
	public Object editBuilding(
			ParmManipulator manip, 
			Integer id, 
			Location location, 
			RequestMessages messages,
			HttpServletRequest request,
			String exteriorGradeTowardsBuilding,
			String basement
	) {
		Building building = entityManager.find(Building.class, id);
		
		// Administrators get the admin branch even if they are also staff, because it is checked
		// first; a user in neither role changes nothing but still sees the success message.
		if(request.isUserInRole("administrators")) {
			manip.inject(building, "sanitationAccount", "constructed", "buildingType", "specialInstructions", "inspectorNotes");

			// These two fields are overwritten only when a non-blank value is submitted, so an
			// empty choice keeps the stored value rather than clearing it.
			if(StringUtils.isNotBlank(exteriorGradeTowardsBuilding)) {
				manip.inject(building, "exteriorGradeTowardsBuilding");
			}
			if(StringUtils.isNotBlank(basement)) {
				manip.inject(building, "basement");
			}
		} else if(request.isUserInRole("staff")) {
			manip.inject(building, "specialInstructions", "inspectorNotes");
		}
		
		messages.getSuccessMessages().add("Building has been updated.");
		// Renders the edit form directly rather than redirecting, which reloads the building and
		// its future reservations.
		return getEditBuildingForm(id, location);
	}
	
	@javax.ws.rs.Path("/building/{id:\\d+}/owner")
	@Template
	@GET
	@Wrap("app_page")
	public Object getEditBuildingOwnerForm(Integer id, Location location) {
		Building building = entityManager.find(Building.class, id);
		// actionPostfix names the sub-path of the matching POST handler, and the show flags decide
		// which parts of the shared edit-contact template appear.
		location.put("actionPostfix", "owner");
		location.put("buildingId", id);
		location.put("title", "Edit Owner");
		location.put("showContact", true);
		location.put("showAddress", true);
		
		location.add(building.getOwnerAddress());
		location.add(building.getOwnerContact());
		return "mgmt/building/edit-contact";
	}
	
	@javax.ws.rs.Path("/building/{id:\\d+}/owner")
	@Template
	@POST
	public Object editBuildingOwner(ParmManipulator manip, Integer id, Location location) {
		Building building = entityManager.find(Building.class, id);
		// Both records read the same parameters, except id, so any property name they share
		// receives the same submitted value.
		manip.injectExcept(building.getOwnerAddress(), "id");
		manip.injectExcept(building.getOwnerContact(), "id");
		return new Show("/building/" + id);
	}
	
	
	@javax.ws.rs.Path("/building/{id:\\d+}/resident")
	@Template
	@GET
	@Wrap("app_page")
	public Object getEditBuildingResidentForm(Integer id, Location location) {
		Building building = entityManager.find(Building.class, id);
		
		location.put("title", "Edit Resident");
		location.put("actionPostfix", "resident");
		location.put("buildingId", id);
		location.put("showContact", true);
		// Only the contact part of the shared template is used here, because the resident has no
		// address.
		location.put("showAddress", false);
		
		location.add(building.getResidentContact());
		
		return "mgmt/building/edit-contact";
	}
	
	@javax.ws.rs.Path("/building/{id:\\d+}/resident")
	@Template
	@POST
	public Object editBuildingResident(ParmManipulator manip, Integer id, Location location) {
		Building building = entityManager.find(Building.class, id);
		manip.injectExcept(building.getResidentContact(), "id");
		return new Show("/building/" + id);
	}
	
	@javax.ws.rs.Path("/building/{id:\\d+}/building-location")
	@Template
	@GET
	@Wrap("app_page")
	public Object getEditBuildingLocationForm(Integer id, Location location) {
		Building building = entityManager.find(Building.class, id);
		location.put("actionPostfix", "building-location");
		location.put("buildingId", id);
		location.put("title", "Edit Building Location");
		location.put("showContact", false);
		location.put("showAddress", true);
		
		// The building itself is added as well, because this template also edits the parcel
		// numbers and sector stored on Building.
		location.add(building);
		location.add(building.getBuildingLocation());

		return "mgmt/building/edit-contact-with-building-properties";
	}
	
	@javax.ws.rs.Path("/building/{id:\\d+}/building-location")
	@Template
	@POST
	public Object editBuildingLocation(ParmManipulator manip, Integer id, Location location) {
		Building building = entityManager.find(Building.class, id);
		manip.injectExcept(building.getBuildingLocation(), "id");
		// These match the building fields shown by the location form above; all other Building
		// properties are left untouched.
		manip.inject(building, "primaryParcelNumber", "secondaryParcelNumber", "sector");
		return new Show("/building/" + id);
	}
}
