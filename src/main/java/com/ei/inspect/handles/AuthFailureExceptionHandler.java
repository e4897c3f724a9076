/*
 * Maps each APIAuthFailureException to the api-auth-failure template, rendered with the body-only
 * response package.
 */
package com.ei.inspect.handles;

import com.ei.inspect.exceptions.APIAuthFailureException;
import com.emergentideas.webhandle.ExceptionHandler;
import com.emergentideas.webhandle.output.ResponsePackage;
import com.emergentideas.webhandle.output.Template;

public class AuthFailureExceptionHandler {
	
	@Template
	@ExceptionHandler(APIAuthFailureException.class)
	@ResponsePackage("body-only")
	public Object handleFailedAPIAuth(APIAuthFailureException exception) {
		return "api-auth-failure";
	}

}
