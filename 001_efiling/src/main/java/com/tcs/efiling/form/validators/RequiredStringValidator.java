package com.tcs.efiling.form.validators;

import com.tcs.efiling.form.validation.main.ValidationException;
import com.tcs.efiling.form.validation.main.Validator;
import com.tcs.efiling.form.validation.main.ValidatorInteface;

/**
 * Required validator.
 */
public class RequiredStringValidator extends ValidatorInteface {

	/** The do trim. */
	private boolean doTrim;

	@Override
	public void validate(String val, String name, Validator validator) throws ValidationException {
		// A field absent from the form counts as empty.
		String s = val == null ? "" : val;
		// With doTrim a blank value such as "  " fails. Without it, that value passes.
		if (doTrim) {
			s = s.trim();
		}

		if (s.length() == 0) {
			addFieldError(name, validator);
		}
	}

	/**
	 * Getter of the do trim.
	 * 
	 * @return the doTrim
	 */
	public boolean isDoTrim() {
		return doTrim;
	}

	/**
	 * Setter of the do trim.
	 * 
	 * @param doTrim
	 *            the doTrim to set
	 */
	public void setDoTrim(boolean doTrim) {
		this.doTrim = doTrim;
	}
}
