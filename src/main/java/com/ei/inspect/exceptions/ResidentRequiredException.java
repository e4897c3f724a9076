/*
 * Unchecked exception with no message, fields or constructors of its own.
 */
package com.ei.inspect.exceptions;

public class ResidentRequiredException extends RuntimeException {
}
