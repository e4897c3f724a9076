/* Stand-in for the webhandle framework (com.emergentideas.webhandle), which is not served: written from how this project calls it. */
package com.emergentideas.webhandle.handlers;

public enum HttpMethod {
	GET,
	POST
}
