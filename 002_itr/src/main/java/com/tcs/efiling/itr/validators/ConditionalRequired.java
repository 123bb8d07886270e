/*
 * Makes a field required when the form field named by conAttributeName is non-empty and fully
 * matches conAttributeValue as a regular expression. The value itself is not otherwise checked.
 */
package com.tcs.efiling.itr.validators;

import com.tcs.efiling.itr.validation.main.ValidationException;
import com.tcs.efiling.itr.validation.main.ValidationUtil;
import com.tcs.efiling.itr.validation.main.Validator;
import com.tcs.efiling.itr.validation.main.ValidatorInteface;

public class ConditionalRequired extends ValidatorInteface {

	private String conAttributeName;
	private String conAttributeValue;

	@Override
	public void validate(String val, String name, Validator validator)
			throws ValidationException {
		String acctualConAttributeValue = validator.getFormValue(conAttributeName, name);
		if(!ValidationUtil.isStringEmpty(acctualConAttributeValue)){
			if(acctualConAttributeValue.matches(conAttributeValue)){
				// Only null or zero length counts as missing, so a value made only of spaces
				// satisfies the requirement.
				if(val == null || val.length()==0)
					addFieldError(name, validator);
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
