package com.ei.inspect.data;

import com.emergentideas.webhandle.assumptions.oak.interfaces.User;

import java.util.Arrays;
import java.util.Collection;

/**
 * Lets a Building act as the framework user for a resident. Identity comes from the sanitation
 * account and the building id.
 */
public class BuildingUser implements User {

	protected Building building;
	
	public BuildingUser(Building building) {
		this.building = building;
	}

	// the accounts are made up of the building sanitation account number
	// so that's appropriate
	@Override
	public String getProfileName() {
		return building.getSanitationAccount();
	}

	// we don't really have a full name per se
	// use the sanitation account number
	@Override
	public String getFullName() {
		return building.getSanitationAccount();
	}

	// we belong to the residents group
	@Override
	public Collection<String> getGroupNames() {
		return Arrays.asList(Constants.RESIDENTS_GROUP);
	}

	@Override
	public String getId() {
		// An unsaved building has a null id and yields the string "null".
		return building.getId() + "";
	}

	// no email is available
	@Override
	public String getEmail() {
		return null;
	}

	// always active
	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public String getAuthenticationSystem() {
		return "local";
	}

}
