/*
 * Reports an error when a date field does not parse with the configured format, which defaults to
 * dd/MM/yyyy, or when it parses to a moment after the current time.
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

public class NotFutureDateValidor extends ValidatorInteface {
	
	private String dateFormat;
	
	@Override
	public void validate(String val, String name, Validator validator) throws ValidationException {
		Date now = new Date();
		
		Date fieldValue = null;
			
		if(ValidationUtil.isStringEmpty(dateFormat)){
			dateFormat = "dd/MM/yyyy";
		}
		
		try {
			// Empty input is accepted without parsing.
			if (!ValidationUtil.isStringEmpty(val)) {

				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						dateFormat, Locale.US);
				fieldValue = simpleDateFormat.parse(val);
				
				// The parsed date is midnight of that day in the default time zone, while now
				// carries the time of day, so today's date passes and tomorrow's fails.
				if (fieldValue.after(now)) {
					System.out.println("inside error");
					addFieldError(name, validator);
				}			
			}
			
		} catch (ParseException e) {
			addFieldError(name, validator);
		}
		
	}


	public String getDateFormat() {
		return dateFormat;
	}


	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

}
