/*
 * Checks a date string against a SimpleDateFormat pattern, defaulting to dd/MM/yyyy, and against
 * optional min and max dates written in the same pattern. The value first goes through
 * ValidationUtil.isDateValid unconditionally. The parse and range checks then run if the form
 * lookup for conAttributeName returns non-null. They run again for a non-empty value if no
 * conditional name is configured. Each failing check adds its own field error.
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

public class DateTypeValidator extends ValidatorInteface {
	
	private String dateFormat;
	private String min;
	private String max;
	private String conAttributeName;
	private String conAttributeValue;

	@Override
	public void validate(String val, String name, Validator validator)
			throws ValidationException {
		Object dateObject = val;
		String fieldValue = null;
		if (ValidationUtil.isStringEmpty(dateFormat)) {
			// The default is stored in the field, so it persists for every later call on this
			// instance.
			dateFormat = "dd/MM/yyyy";
		}
		if (dateObject instanceof Date) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, Locale.US);
			fieldValue = simpleDateFormat.format(dateObject);
		} else {
			fieldValue = (String) dateObject;
		}
		Object acctualConAttribute = validator.getFormValue(conAttributeName, name);

		if (!ValidationUtil.isDateValid(fieldValue, dateFormat)) {
			addFieldError(name, validator);
		}
		// Any non-null sibling value enables these checks, whatever that value is.
		if (acctualConAttribute != null) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, Locale.US);
			try {
				Date fieldDate = simpleDateFormat.parse(fieldValue);
				if (!ValidationUtil.isDateValid(fieldValue, dateFormat)) {
					addFieldError(name, validator);
				}
				if (!ValidationUtil.isStringEmpty(min)) {
					// The min bound is parsed with the same pattern as the field. A value one day
					// earlier than min gives a negative compareTo and an error. A value equal to
					// min passes, because only negative results fail.
					if ((!ValidationUtil.isDateValid(fieldValue,
							dateFormat))
							|| fieldDate.compareTo(simpleDateFormat.parse(min)) < 0) {
						addFieldError(name, validator);
					}
				}
				if (!ValidationUtil.isStringEmpty(max)) {
					if ((!ValidationUtil.isDateValid(fieldValue,
							dateFormat))
							|| fieldDate.compareTo(simpleDateFormat.parse(max)) > 0) {
						addFieldError(name, validator);
					}
				}
			} catch (ParseException e) {
				addFieldError(name, validator);
			}
		}
		// This branch handles use without a conditional field. It skips null or empty values, so
		// an optional date is range-checked only when filled in.
		if(conAttributeName==null) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, Locale.US);

			if (fieldValue != null && !fieldValue.equals("")) {
				try {
					Date fieldDate = simpleDateFormat.parse(fieldValue);
					if (!ValidationUtil.isDateValid(fieldValue, dateFormat)) {
						addFieldError(name, validator);
					}
					if (!ValidationUtil.isStringEmpty(min)) {
						if ((!ValidationUtil.isDateValid(fieldValue,
								dateFormat))
								|| fieldDate.compareTo(simpleDateFormat.parse(min)) < 0) {
							addFieldError(name, validator);
						}
					}
					if (!ValidationUtil.isStringEmpty(max)) {
						// The max bound works the other way round: only a positive compareTo
						// fails, so a value equal to max is accepted.
						if ((!ValidationUtil.isDateValid(fieldValue,
								dateFormat))
								|| fieldDate.compareTo(simpleDateFormat.parse(max)) > 0) {
							addFieldError(name, validator);
						}
					}
				} catch (ParseException e) {
					addFieldError(name, validator);
				}
			}
		}
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	public String getMin() {
		return min;
	}

	public void setMin(String min) {
		this.min = min;
	}

	public String getMax() {
		return max;
	}

	public void setMax(String max) {
		this.max = max;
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
