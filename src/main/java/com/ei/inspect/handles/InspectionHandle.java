/*
 * Shows one inspection, loaded by id through @Db, together with its building from DataService and
 * four option lists for the plumbing questions. Each option pairs a question member name with a
 * PlumbingStatus string and the label that Util.resolveQuestionStatus gives for that pair.
 */
package com.ei.inspect.handles;

import com.ei.inspect.data.Inspection;
import com.ei.inspect.data.PlumbingStatus;
import com.ei.inspect.services.DataService;
import com.ei.inspect.services.Util;
import com.ei.inspect.wobs.ListOption;
import com.emergentideas.webhandle.Location;
import com.emergentideas.webhandle.composites.db.Db;
import com.emergentideas.webhandle.output.Template;
import com.emergentideas.webhandle.output.Wrap;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;
import javax.ws.rs.GET;
import javax.ws.rs.Path;

public class InspectionHandle {
	@Resource
	protected DataService dataService;
	
	@Path("/inspection/{id:\\d+}")
	@GET
	@Wrap("app_page")
	@Template
	public Object showInspection(Location location, @Db("id") Inspection inspection) {

		populateOptions(location);
		
		location.add(inspection);
		location.put("building", dataService.getBuildingForInspection(inspection));
		return "mgmt/inspection/view";
	}
	
	/**
	 * Each list is a new ArrayList stored under its own key; l is reassigned rather than cleared,
	 * because clearing it would empty the list already put into the Location.
	 */
	protected void populateOptions(Location location) {
		List<ListOption> l = new ArrayList<ListOption>();
		l.add(createListOption("roofDrain", PlumbingStatus.PROPER));
		l.add(createListOption("roofDrain", PlumbingStatus.IMPROPER));
		l.add(createListOption("roofDrain", PlumbingStatus.UNDETERMINED));
		l.add(createListOption("roofDrain", PlumbingStatus.DNE));
		location.put("roofDrainOptions", l);


		l = new ArrayList<ListOption>();
		l.add(createListOption("seepageCollection", PlumbingStatus.PROPER));
		l.add(createListOption("seepageCollection", PlumbingStatus.IMPROPER));
		l.add(createListOption("seepageCollection", PlumbingStatus.UNDETERMINED));
		l.add(createListOption("seepageCollection", PlumbingStatus.DNE));
		location.put("seepageCollectionOptions", l);

		l = new ArrayList<ListOption>();
		l.add(createListOption("sump", PlumbingStatus.PROPER));
		l.add(createListOption("sump", PlumbingStatus.IMPROPER));
		// The sump list is the only one with FLEXHOSE and NO_PUMP, so it has six options against
		// four in each of the others, kept in insertion order.
		l.add(createListOption("sump", PlumbingStatus.FLEXHOSE));
		l.add(createListOption("sump", PlumbingStatus.UNDETERMINED));
		l.add(createListOption("sump", PlumbingStatus.NO_PUMP));
		l.add(createListOption("sump", PlumbingStatus.DNE));
		location.put("sumpOptions", l);

		l = new ArrayList<ListOption>();
		l.add(createListOption("footingDrain", PlumbingStatus.PROPER));
		l.add(createListOption("footingDrain", PlumbingStatus.IMPROPER));
		l.add(createListOption("footingDrain", PlumbingStatus.UNDETERMINED));
		l.add(createListOption("footingDrain", PlumbingStatus.DNE));
		location.put("footingDrainOptions", l);
	}
	
	protected ListOption createListOption(String member, PlumbingStatus status) {
		// The status's toString becomes the option value, and the display text depends on both the
		// member and the status, so the same status can be labelled differently per question.
		return new ListOption(member, status.toString(), Util.resolveQuestionStatus(member, status));
	}
}
