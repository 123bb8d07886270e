/*
 * Checks a date string against a SimpleDateFormat pattern, with dd/MM/yyyy as the default, and
 * against optional min and max bounds in that same pattern. ValidationUtil.isDateValid is applied
 * first in every case. Parsing and the min/max comparison follow when the form lookup for
 * conAttributeName returns non-null. They follow again for non-empty values when conAttributeName
 * is null. Every failed check adds a separate field error.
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

public class DateValidator extends ValidatorInteface {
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
			// Writing the default into the field means it stays in effect for later calls on the
			// same instance.
			dateFormat = "dd/MM/yyyy";
		}
		if (dateObject instanceof Date) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat,
					Locale.US);
			fieldValue = simpleDateFormat.format(dateObject);
		} else {
			fieldValue = (String) dateObject;
		}
		// Both the conditional field name and this field's name are passed to the lookup. Only
		// whether the result is null is used below.
		Object acctualConAttribute = validator.getFormValue(conAttributeName,
				name);

		if (!ValidationUtil.isDateValid(fieldValue, dateFormat)) {
			addFieldError(name, validator);
		}
		if (acctualConAttribute != null) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat,
					Locale.US);
			try {
				Date fieldDate = simpleDateFormat.parse(fieldValue);
				if (!ValidationUtil.isDateValid(fieldValue, dateFormat)) {
					addFieldError(name, validator);
				}
				// min is parsed with the field's own pattern, so it must be written in that
				// format. A date before min gives compareTo below zero and is reported, while the
				// same date as min is not.
				if (!ValidationUtil.isStringEmpty(min)) {
					if ((!ValidationUtil.isDateValid(fieldValue, dateFormat))
							|| fieldDate
									.compareTo(simpleDateFormat.parse(min)) < 0) {
						addFieldError(name, validator);
					}
				}
				// For max only a positive compareTo fails, so a date equal to max is accepted and
				// one day after it is reported.
				if (!ValidationUtil.isStringEmpty(max)) {
					if ((!ValidationUtil.isDateValid(fieldValue, dateFormat))
							|| fieldDate
									.compareTo(simpleDateFormat.parse(max)) > 0) {
						addFieldError(name, validator);
					}
				}
			} catch (ParseException e) {
				addFieldError(name, validator);
			}
		}
		// Runs only when no conditional name is configured. Null or empty values are skipped here,
		// so an unfilled optional date gets no range errors.
		if (conAttributeName == null) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat,
					Locale.US);

			if (fieldValue != null && !fieldValue.equals("")) {
				try {
					Date fieldDate = simpleDateFormat.parse(fieldValue);
					if (!ValidationUtil.isDateValid(fieldValue, dateFormat)) {
						addFieldError(name, validator);
					}
					if (!ValidationUtil.isStringEmpty(min)) {
						if ((!ValidationUtil.isDateValid(fieldValue, dateFormat))
								|| fieldDate.compareTo(simpleDateFormat
										.parse(min)) < 0) {
							addFieldError(name, validator);
						}
					}
					if (!ValidationUtil.isStringEmpty(max)) {
						if ((!ValidationUtil.isDateValid(fieldValue, dateFormat))
								|| fieldDate.compareTo(simpleDateFormat
										.parse(max)) > 0) {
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
