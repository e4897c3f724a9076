/* Stand-in for the webhandle framework (com.emergentideas.webhandle), which is not served: written from how this project calls it. */
package com.emergentideas.webhandle.output;

/** A redirect to the url. */
public class Show {
	protected String url;

	public Show(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
