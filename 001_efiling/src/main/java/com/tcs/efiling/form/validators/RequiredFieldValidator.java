/*
 * Adds a field error when the value is null or empty. A value of only spaces passes, because it is
 * not trimmed.
 */
package com.tcs.efiling.form.validators;

import com.tcs.efiling.form.validation.main.ValidationException;
import com.tcs.efiling.form.validation.main.Validator;
import com.tcs.efiling.form.validation.main.ValidatorInteface;

public class RequiredFieldValidator extends ValidatorInteface {

	@Override
	public void validate(String val, String name, Validator validator)
			throws ValidationException {
		if (val == null || (val != null && val.length() == 0)) {
			addFieldError(name, validator);
		}
	}

}
