/*
 * Makes a field required when a sibling form field holds a triggering value, treating
 * conAttributeValue as a full-string regular expression. When conAttributeValue is null, the
 * equals branch runs instead. A non-empty form value never equals null, so that branch raises no
 * error.
 */
package com.tcs.efiling.itr.validators;

import com.tcs.efiling.itr.validation.main.ValidationException;
import com.tcs.efiling.itr.validation.main.ValidationUtil;
import com.tcs.efiling.itr.validation.main.Validator;
import com.tcs.efiling.itr.validation.main.ValidatorInteface;

public class ConditionalRequiredStringValidator extends ValidatorInteface {
	private String conAttributeName;
	private String conAttributeValue;

	@Override
	public void validate(String val, String name, Validator validator)
			throws ValidationException {
		Object field = val;
		String fieldValue = null;
		if (field != null)
			fieldValue = field.toString();
		// Going through Object only guards against null, since toString on a String returns the
		// same text.
		Object acctualConAttribute = validator.getFormValue(conAttributeName,
				name);
		String acctualConAttributeValue = null;
		if (acctualConAttribute != null)
			acctualConAttributeValue = acctualConAttribute.toString();

		// The null check is needed because String.matches throws NullPointerException when given a
		// null pattern.
		if (conAttributeValue != null) {
			if (!ValidationUtil.isStringEmpty(acctualConAttributeValue)) {
				if (acctualConAttributeValue.matches(conAttributeValue)) {
					// With conAttributeValue "A|B", a sibling value "B" together with an empty
					// field gives an error, while a sibling value "C" gives none.
					if (ValidationUtil.isStringEmpty(fieldValue))
						addFieldError(name, validator);
				}
			}
		} else {
			if (!ValidationUtil.isStringEmpty(acctualConAttributeValue)) {
				if (acctualConAttributeValue.equals(conAttributeValue)) {
					if (ValidationUtil.isStringEmpty(fieldValue))
						addFieldError(name, validator);
				}
			}
		}

	}

	public String getConAttributeName() {
		return conAttributeName;
	}

	public void setConAttributeName(String conAttributeName) {
		this.conAttributeName = conAttributeName;
	}

	public String getConAttributeValue() {
		return conAttributeValue;
	}

	public void setConAttributeValue(String conAttributeValue) {
		this.conAttributeValue = conAttributeValue;
	}

}
