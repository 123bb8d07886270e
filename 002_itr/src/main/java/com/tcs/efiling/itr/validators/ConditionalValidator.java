package com.tcs.efiling.itr.validators;

import com.tcs.efiling.itr.validation.main.ValidationException;
import com.tcs.efiling.itr.validation.main.ValidationUtil;
import com.tcs.efiling.itr.validation.main.Validator;
import com.tcs.efiling.itr.validation.main.ValidatorInteface;

/**
 * Runs only while the form value named by conAttributeName exactly equals conAttributeValue.
 * Unlike the regex-based conditional checks, no pattern is applied to the condition value.
 */
public class ConditionalValidator extends ValidatorInteface {
	private String conAttributeName;
	private String conAttributeValue;
	private String regex;

	@Override
	public void validate(String fieldValue, String name, Validator validator)
			throws ValidationException {
		String acctualConAttributeValue = validator.getFormValue(conAttributeName, name);
		if(!ValidationUtil.isStringEmpty(acctualConAttributeValue)){
			if(acctualConAttributeValue.equals(conAttributeValue)){
				/*If regex is not set (or is "RADIO") the field is treated as a
				  check box / radio validation: an empty value logs the error.
				  Otherwise the field content is validated against the regex.
				*/

				if(ValidationUtil.isStringEmpty(regex) || "RADIO".equals(regex)){
					if(ValidationUtil.isStringEmpty(fieldValue))
						addFieldError(name, validator);
				}else{
					// In regex mode an empty field passes. Only a non-empty value must match regex
					// in full.
					if( !ValidationUtil.isStringEmpty(fieldValue)) {
						if(!fieldValue.matches(regex))
							addFieldError(name, validator);
					}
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
