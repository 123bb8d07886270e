/*
 * Checked exception for validation failures, optionally wrapping a cause, as getErrorMsg does for
 * XPath errors.
 */
package com.tcs.efiling.form.validation.main;

public class ValidationException extends Exception {

	/**
	 * Constructor
	 */
	public ValidationException() {
		super();
	}
	
	/**
	 * Constructor w/param
	 */
	public ValidationException(Exception e) {
		super(e);
	}
}
