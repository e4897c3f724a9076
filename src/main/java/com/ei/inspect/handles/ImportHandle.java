/*
 * Web endpoints, open only to the administrators role, for loading earlier data. A GET page lists
 * the buildings that ImportService reports as having blank passwords. Two POSTs pass a path string
 * to ImportService, then each adds a success or an error message, persists the messages and shows
 * the import page again.
 */
package com.ei.inspect.handles;

import com.ei.inspect.services.ImportService;
import com.emergentideas.webhandle.Location;
import com.emergentideas.webhandle.assumptions.oak.RequestMessages;
import com.emergentideas.webhandle.output.Show;
import com.emergentideas.webhandle.output.Template;
import com.emergentideas.webhandle.output.Wrap;

import java.io.IOException;

import javax.annotation.Resource;
import javax.annotation.security.RolesAllowed;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;

@RolesAllowed({"administrators"})
public class ImportHandle {
	@Resource
	protected ImportService importService;
	
	@Path("/import")
	@GET
	@Template
	@Wrap("app_page")
	public Object showImport(Location location) {
		location.put("buildings", importService.getBuildingsWithBlankPasswords());
		return "import";
	}
	
	@Path("/import/previous-data")
	@POST
	public Object importPreviousData(String oldDataDirectory, String newPicturesDirectory, RequestMessages messages) {
		try {
			importService.importPreviousData(oldDataDirectory, newPicturesDirectory);
			messages.getSuccessMessages().add("The previous data has been imported.");
		}
		catch(IOException e) {
			messages.getErrorMessages().add("Could not read " + e.getMessage());
		}
		messages.persistMessages();
		return new Show("/import");
	}
	
	@Path("/import/passwords")
	@POST
	public Object importPasswords(String passwordFile, RequestMessages messages) {
		try {
			importService.importOldPasswords(passwordFile);
			messages.getSuccessMessages().add("The passwords have been imported.");
		}
		catch(IOException e) {
			messages.getErrorMessages().add("Could not read " + e.getMessage());
		}
		messages.persistMessages();
		return new Show("/import");
	}
}
