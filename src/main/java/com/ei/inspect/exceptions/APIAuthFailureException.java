/*
 * Unchecked exception thrown by APIHandle.isAllowed when the caller lacks both API roles.
 */
package com.ei.inspect.exceptions;

public class APIAuthFailureException extends RuntimeException {
}
