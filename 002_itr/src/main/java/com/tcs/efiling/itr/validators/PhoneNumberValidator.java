/*
 * Checks a phone number split over two form fields: the STD code, read through
 * getFormValue(stdCode, ...), and the number passed in as val. When either part is filled, their
 * combined length must be 10. After that, a leading zero in either part is reported with a message
 * key chosen by whether the STD field name contains "fax".
 */
package com.tcs.efiling.itr.validators;

import com.tcs.efiling.itr.validation.main.ValidationException;
import com.tcs.efiling.itr.validation.main.ValidationUtil;
import com.tcs.efiling.itr.validation.main.Validator;
import com.tcs.efiling.itr.validation.main.ValidatorInteface;

public class PhoneNumberValidator extends ValidatorInteface {

	private String stdCode;
	String initErrorCode="";
	@Override
	public void validate(String val, String name, Validator validator)
			throws ValidationException {
		String landlineNumber=null;
		// The base error code is captured on the first call, because setMessageKey below changes
		// it. Later length errors restore that code.
		if(initErrorCode.isEmpty())
			initErrorCode = getErrorCode();//so that message key is retrievd before update in case of Phone number fields
		if(val!=null)
		 landlineNumber = val.toString();
		
		String stdCodeField = validator.getFormValue(stdCode, name);
		String stdCodeValue = null;
		if(stdCodeField!=null)
		 stdCodeValue = stdCodeField.toString();
	
	   // "11" + "23456789" gives 10 and passes the length check, while "011" + "2345678" also
	   // gives 10 but fails on the leading zero of the code.
	   int phoneNumberLength = ValidationUtil.getLengthOfString(stdCodeValue)+ ValidationUtil.getLengthOfString(landlineNumber);	
		// When both parts are empty the length is 0 and nothing is checked.
		if(phoneNumberLength!=0){
		if(phoneNumberLength != 10 && phoneNumberLength != 0){
			
			
			setMessageKey(initErrorCode);
			addFieldError(name, validator);
		}else if(!ValidationUtil.isStringEmpty(stdCodeValue) && stdCodeValue.startsWith("0")){
				if(stdCode.contains("fax"))
					setMessageKey("userDtls.faxStdCode.Improper");
				else
				setMessageKey("userDtls.stdCode.Improper");
		// The STD code error is recorded under the STD field's name rather than under name.
		addFieldError(stdCode, validator);
		}else if(!ValidationUtil.isStringEmpty(landlineNumber) && landlineNumber.startsWith("0")){
			if(stdCode.contains("fax"))
			setMessageKey("userDtls.faxNumber.beginZero.Improper");
			else
				setMessageKey("userDtls.phoneNumber.beginZero.Improper");
			addFieldError(name, validator);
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
