/*
 * Flags a non-empty value unless it is four digits, a hyphen and two digits, and the two-digit
 * year follows the last two digits of the first year.
 */
package com.tcs.efiling.itr.validators;

import com.tcs.efiling.itr.validation.main.ValidationException;
import com.tcs.efiling.itr.validation.main.Validator;
import com.tcs.efiling.itr.validation.main.ValidatorInteface;

public class AssessmentYearValidator extends ValidatorInteface {
	@Override
	public void validate(String fieldValue, String name, Validator validator)
			throws ValidationException {
		if (fieldValue != null) {
			if (fieldValue.length()!=0) {
			if (fieldValue.matches("^[0-9]{4}[-][0-9]{2}$")) {
				// Characters 3-4 and 6-7 are compared: for 1234-35 they give 34 and 35, a
				// difference of 1, so no error is added.
				int asstYearOne = Integer.parseInt(fieldValue.substring(2, 4));
				int asstYearTwo  = Integer.parseInt(fieldValue.substring(5));			
				// -99 accepts a century rollover such as 1999-00
				if( (asstYearTwo - asstYearOne) != 1 && (asstYearTwo-asstYearOne) != -99 ) {
					// The error code is swapped only for this report, then restored so later
					// failures of this instance use the configured code.
					String temp = getErrorCode();
					setErrorCode("error.asstYear.not.consecutive");
					addFieldError(name, validator);
					setErrorCode(temp);
				}
			} else {
				addFieldError(name, validator);
			}
		}
		}
	}
}
