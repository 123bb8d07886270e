/*
 * Checks one date field against two other form fields. It reports an error when the value does not
 * match the date format, when it falls after the date in the field named by conAttributeNameLess,
 * or when it falls before the date in the field named by conAttributeNameMore. Both bound values
 * are read before any parsing, and an empty bound skips that side. Every failure, including a
 * bound that does not parse, is reported through addFieldError rather than by throwing.
 */
package com.tcs.efiling.itr.validators;

import com.tcs.efiling.itr.validation.main.ValidationException;
import com.tcs.efiling.itr.validation.main.ValidationUtil;
import com.tcs.efiling.itr.validation.main.Validator;
import com.tcs.efiling.itr.validation.main.ValidatorInteface;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateCompareValidator extends ValidatorInteface {

	private String dateFormat;
	private String conAttributeNameLess;
	private String conAttributeNameMore;
	
	@Override
	public void validate(String val, String name, Validator validator) throws ValidationException {
		
		// The bounds are looked up by the field names set through the two setters, using the name
		// of the field being checked.
		String conAttributeNameLessValue = validator.getFormValue(conAttributeNameLess,name);
		String conAttributeNameMoreValue = validator.getFormValue(conAttributeNameMore,name);
	
		Object dateObject = val;
		
		String fieldValue = null;
		
		// Falls back to dd/MM/yyyy when no format is set, and the fallback is stored in the field,
		// so later calls on this instance reuse it.
		if(ValidationUtil.isStringEmpty(dateFormat)){
			dateFormat = "dd/MM/yyyy";
		}
		
		if(dateObject instanceof Date){
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					dateFormat, Locale.US);
			fieldValue = simpleDateFormat.format(dateObject);			
		}else{
			fieldValue = (String)dateObject;
		}
		
		if (!ValidationUtil.isDateValid(fieldValue, dateFormat)) {
			addFieldError(name, validator);
		}
		
		if(!ValidationUtil.isStringEmpty(fieldValue)){
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					dateFormat, Locale.US);
			
			Date fieldDate;
			try {
				fieldDate = simpleDateFormat.parse(fieldValue);
				

				if (!ValidationUtil.isDateValid(fieldValue, dateFormat)) {
					addFieldError(name, validator);
				}

				if (!ValidationUtil.isStringEmpty(conAttributeNameLessValue)) {

					// With dd/MM/yyyy, a value of 15/03/2020 against a less-bound of 10/03/2020
					// gives compareTo greater than zero and an error, while an equal date passes.
					if (!ValidationUtil.isDateValid(fieldValue, dateFormat)
							|| fieldDate.compareTo(simpleDateFormat
									.parse(conAttributeNameLessValue)) > 0) {
						addFieldError(name, validator);
					}
				}
			
			} catch (ParseException e) {
				// Reached when either the field value or the less-bound fails to parse.
				addFieldError(name, validator);
			}
			
		}
		
		if(!ValidationUtil.isStringEmpty(fieldValue)){
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					dateFormat, Locale.US);
			
			Date fieldDate;
			try {
				
				fieldDate = simpleDateFormat.parse(fieldValue);
				
				if (!ValidationUtil.isDateValid(fieldValue, dateFormat)) {
					addFieldError(name, validator);
				}

				if (!ValidationUtil.isStringEmpty(conAttributeNameMoreValue)) {

					// This mirrors the less-bound check: a value earlier than the more-bound gives
					// compareTo below zero and an error, so 05/03/2020 fails against 10/03/2020.
					if (!ValidationUtil.isDateValid(fieldValue, dateFormat)
							|| fieldDate.compareTo(simpleDateFormat
									.parse(conAttributeNameMoreValue)) < 0) {
						addFieldError(name, validator);
					}
				}
			
			} catch (ParseException e) {
				addFieldError(name, validator);
			}
			
		}
	}

	public String getConAttributeNameLess() {
		return conAttributeNameLess;
	}

	public void setConAttributeNameLess(String conAttributeNameLess) {
		this.conAttributeNameLess = conAttributeNameLess;
	}

	public String getConAttributeNameMore() {
		return conAttributeNameMore;
	}

	public void setConAttributeNameMore(String conAttributeNameMore) {
		this.conAttributeNameMore = conAttributeNameMore;
	}
}
