/*
 * Runs before a request to choose the menu template and role flag, checking administrators, then
 * staff, then residents; a user in several roles gets only the first match, and a user in none
 * gets neither key.
 */
package com.ei.inspect.handles;

import com.emergentideas.webhandle.Location;
import com.emergentideas.webhandle.PreRequest;

import javax.servlet.http.HttpServletRequest;

public class MenuInterceptor {
	@PreRequest
	public void determineMenuTemplate(HttpServletRequest request, Location location) {
		if(request.isUserInRole("administrators")) {
			location.put("menuTemplate", "app-menu");
			location.put("isAdmin", true);
		} else if(request.isUserInRole("staff")) {
			location.put("isStaff", true);
			location.put("menuTemplate", "staff-menu");
		} else if(request.isUserInRole("residents")) {
			location.put("isResident", true);
			location.put("menuTemplate", "resident-menu");
		}
	}
}
