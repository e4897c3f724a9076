/* Stand-in for the webhandle framework (com.emergentideas.webhandle), which is not served: written from how this project calls it. */
package com.emergentideas.webhandle;

import com.emergentideas.webhandle.assumptions.oak.RequestMessages;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/** What one request hands to the methods it calls. */
public class InvocationContext {
	protected HttpServletRequest request;
	protected Map<String, String> pathValues;
	protected Location location = new Location();
	protected RequestMessages messages;
	protected Throwable exception;
}
