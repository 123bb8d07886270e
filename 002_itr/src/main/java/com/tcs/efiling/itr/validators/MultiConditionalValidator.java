/*
 * Checks a field only when several other form fields each match their own pattern. The conditions
 * come from two '#'-separated lists that are paired by position. Once every condition matches, an
 * empty regex or "RADIO" makes the field required, and any other regex is applied to a non-empty
 * value only.
 */
package com.tcs.efiling.itr.validators;

import com.tcs.efiling.itr.validation.main.ValidationException;
import com.tcs.efiling.itr.validation.main.ValidationUtil;
import com.tcs.efiling.itr.validation.main.Validator;
import com.tcs.efiling.itr.validation.main.ValidatorInteface;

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
	public void validate(String fieldValue, String name, Validator validator)
			throws ValidationException {
		// Names "a#b" with values "Y#N" pair a with Y and b with N. The loop is bounded by the
		// number of values, so every value needs a name at the same index.
		String[] conAttributeName = conAttributeNames.split("#");
		String[] conAttributeValue = conAttributeValues.split("#");
		boolean flag = true;
		// checking conditions
		for (int i = 0; i < conAttributeValue.length; i++) {
			String acctualConAttribute = validator.getFormValue(
					conAttributeName[i], name);
			// Each condition value is used as a regex through String.matches, so it must match the
			// whole string. An empty condition field fails the condition and skips all checks.
			if (ValidationUtil.isStringEmpty(acctualConAttribute)
					|| !acctualConAttribute.matches(conAttributeValue[i])) {
				flag = false;
				break;
			}
		}
		// if condition pass check for mandatory and regx
		if (flag) {
			if (ValidationUtil.isStringEmpty(regex) || "RADIO".equals(regex)) {
				if (ValidationUtil.isStringEmpty(fieldValue)) {
					addFieldError(name, validator);
				}
				// for textfield
			} else {
				System.out.println("");
				// An empty value passes here, so a real regex does not make the field required.
				if (!ValidationUtil.isStringEmpty(fieldValue)
						&& !fieldValue.matches(regex)) {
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
