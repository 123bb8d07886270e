/*
 * Checked exception for validation failures, optionally wrapping another exception.
 */
package com.tcs.efiling.itr.validation.main;

public class ValidationException extends Exception {

	public ValidationException() {

	}

	public ValidationException(Exception exception) {
		super(exception);
	}

}
