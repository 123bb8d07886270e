package com.tcs.efiling.itr.validators;

import com.tcs.efiling.itr.validation.main.ValidationException;
import com.tcs.efiling.itr.validation.main.ValidationUtil;
import com.tcs.efiling.itr.validation.main.Validator;
import com.tcs.efiling.itr.validation.main.ValidatorInteface;

/**
 * Applies regex to the field only when the conditioning form value matches the conAttributeValue
 * pattern.
 */
public class ConditionalRegExValidator extends ValidatorInteface {
	private String conAttributeName;
	private String conAttributeValue;
	private String regex;

	@Override
	public void validate(String val, String name, Validator validator)
			throws ValidationException {
		Object field = val;
		String fieldValue = null;
		if (field != null)
		fieldValue = field.toString();
		Object acctualConAttribute = validator.getFormValue(conAttributeName, name);
		String acctualConAttributeValue = null;
		if (acctualConAttribute != null)
			acctualConAttributeValue = acctualConAttribute.toString();
		
		if(!ValidationUtil.isStringEmpty(acctualConAttributeValue)){
			// conAttributeValue is a regular expression here, matched against the whole condition
			// value.
			if(acctualConAttributeValue.matches(conAttributeValue)){
				// An empty field is not an error here. Only a non-empty value must match the whole
				// of regex.
				if( !ValidationUtil.isStringEmpty(fieldValue)) {
					if(!fieldValue.matches(regex))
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

	public String getRegex() {
		return regex;
	}

	public void setRegex(String regex) {
		this.regex = regex;
	}

}
