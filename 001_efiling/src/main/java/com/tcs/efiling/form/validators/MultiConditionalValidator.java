/*
 * Applies a check only when several other form fields all match. conAttributeNames and
 * conAttributeValues are parallel "#"-separated lists of field names and regular expressions. When
 * every listed field is non-empty and fully matches its pattern, the field is required (regex
 * empty or "RADIO") or, if filled, must fully match regex.
 */
package com.tcs.efiling.form.validators;

import com.tcs.efiling.form.validation.main.ValidationException;
import com.tcs.efiling.form.validation.main.ValidationUtil;
import com.tcs.efiling.form.validation.main.Validator;
import com.tcs.efiling.form.validation.main.ValidatorInteface;

public class MultiConditionalValidator extends ValidatorInteface {

	private String conAttributeNames;
	private String conAttributeValues;
	private String regex;

	public String getRegex() {
		return regex;
	}

	public void setRegex(String regex) {
		this.regex = regex;
	}

	@Override
	public void validate(String val, String name, Validator validator)
			throws ValidationException {

		// Example: names "a#b" with values "Y#1|2" need field a to match Y and field b to match 1
		// or 2. The loop runs over the values, so each value needs a name at the same index.
		String[] conAttributeName = conAttributeNames.split("#");
		String[] conAttributeValue = conAttributeValues.split("#");
		// all conditions must match for the field to be validated
		boolean conditionsMet = true;
		for (int i = 0; i < conAttributeValue.length; i++) {

			String acctualConAttribute = validator.getFormValue(
					conAttributeName[i], name);

			// An empty controlling field counts as an unmet condition and ends the loop.
			if (ValidationUtil.isStringEmpty(acctualConAttribute)) {

				conditionsMet = false;
				break;
			} else {

				// String.matches needs the whole text to match, so the pattern "Y" rejects "Yes".
				if (!acctualConAttribute.matches(conAttributeValue[i])) {
					conditionsMet = false;
					break;
				}
			}

		}
		if (conditionsMet) {

			if (ValidationUtil.isStringEmpty(regex) || "RADIO".equals(regex)) {

				if (ValidationUtil.isStringEmpty(val)) {
					addFieldError(name, validator);
				}
			} else {

				System.out.println("");
				// An empty value passes here; only the branch without a regex makes the field
				// required.
				if (!ValidationUtil.isStringEmpty(val)
						&& !val.matches(regex)) {

					addFieldError(name, validator);
				}

			}
		}

	}

	public String getConAttributeNames() {
		return conAttributeNames;
	}

	public void setConAttributeNames(String conAttributeNames) {
		this.conAttributeNames = conAttributeNames;
	}

	public String getConAttributeValues() {
		return conAttributeValues;
	}

	public void setConAttributeValues(String conAttributeValues) {
		this.conAttributeValues = conAttributeValues;
	}

}
