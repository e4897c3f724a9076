/* Stand-in for the webhandle framework (com.emergentideas.webhandle), which is not served: written from how this project calls it. */
package com.emergentideas.webhandle.assumptions.oak.interfaces;

import java.util.Collection;

public interface User {
	public String getProfileName();

	public String getFullName();

	public Collection<String> getGroupNames();

	public String getId();

	public String getEmail();

	public boolean isActive();

	public String getAuthenticationSystem();
}
