/*
 * Checks a landline or fax number together with its STD code, which is read from the form field
 * named by stdCode. If both are empty, the check passes. Otherwise their combined length must be
 * 10, and neither part may start with 0. Each failure sets a message key before adding the error.
 */
package com.tcs.efiling.form.validators;

import com.tcs.efiling.form.validation.main.ValidationException;
import com.tcs.efiling.form.validation.main.ValidationUtil;
import com.tcs.efiling.form.validation.main.Validator;
import com.tcs.efiling.form.validation.main.ValidatorInteface;

public class PhoneNumberValidator extends ValidatorInteface {

	private String stdCode;

	/**
	 * Saves the configured error code on the first call, because the failure branches below
	 * overwrite the message key.
	 */
	String initErrorCode = "";

	@Override
	public void validate(String val, String name, Validator validator)
			throws ValidationException {

		String landlineNumber = null;

		if (initErrorCode.isEmpty()) {
			initErrorCode = getErrorCode();
		}

		if (val != null) {
			landlineNumber = val.toString();
		}

		String stdCodeField = validator.getFormValue(stdCode, name);

		String stdCodeValue = null;
		if (stdCodeField != null) {
			stdCodeValue = stdCodeField.toString();
		}

		// Example: STD "22" with number "12345678" gives 10 and goes on to the leading-zero
		// checks, while "22" with "1234567" gives 9 and fails.
		int phoneNumberLength = ValidationUtil.getLengthOfString(stdCodeValue)
				+ ValidationUtil.getLengthOfString(landlineNumber);

		if (phoneNumberLength == 0) {
			// not proceed further if no data provided for both fields
		} else {

			// STD code and number together must have 10 digits
			if (phoneNumberLength != 10 && phoneNumberLength != 0) {

				setMessageKey(initErrorCode);
				addFieldError(name, validator);

			} else {

				// validate 0 at begin of STD
				if (!ValidationUtil.isStringEmpty(stdCodeValue)
						&& stdCodeValue.startsWith("0")) {

					// A stdCode field name containing "fax" selects the fax message. This error is
					// added to the STD field, not to this field.
					if (stdCode.contains("fax")) {
						setMessageKey("userDtls.faxStdCode.Improper");
					} else {
						setMessageKey("userDtls.stdCode.Improper");
					}
					addFieldError(stdCode, validator);
				} else {

					// validate 0 at begin of Landline number
					if (!ValidationUtil.isStringEmpty(landlineNumber)
							&& landlineNumber.startsWith("0")) {

						if (stdCode.contains("fax")) {
							setMessageKey("userDtls.faxNumber.beginZero.Improper");
						} else {
							setMessageKey("userDtls.phoneNumber.beginZero.Improper");
						}
						addFieldError(name, validator);
					}
				}
			}
		}

	}

	public String getStdCode() {
		return stdCode;
	}

	public void setStdCode(String stdCode) {
		this.stdCode = stdCode;
	}

}
