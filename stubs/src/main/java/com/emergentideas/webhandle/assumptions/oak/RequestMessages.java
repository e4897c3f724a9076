/* Stand-in for the webhandle framework (com.emergentideas.webhandle), which is not served: written from how this project calls it. */
package com.emergentideas.webhandle.assumptions.oak;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The messages a page shows; persistMessages() carries them across the next redirect. */
public class RequestMessages implements Serializable {
	protected List<String> successMessages = new ArrayList<String>();
	protected List<String> errorMessages = new ArrayList<String>();
	protected boolean persist;

	public List<String> getSuccessMessages() {
		return successMessages;
	}

	public List<String> getErrorMessages() {
		return errorMessages;
	}

	public void persistMessages() {
		persist = true;
	}

	public boolean isPersist() {
		return persist;
	}
}
