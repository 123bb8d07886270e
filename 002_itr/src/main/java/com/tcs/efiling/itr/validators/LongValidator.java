/*
 * Checks a field as a whole number against optional bounds, and the bounds can depend on another
 * form field's value. validate parses the text with Long.parseLong and reads the condition field
 * through validator.getFormValue. It then takes one of three branches: the condition matches, no
 * condition is configured, or a condition is configured but does not match. Each failure is
 * reported through the inherited addFieldError.
 */
package com.tcs.efiling.itr.validators;

import com.tcs.efiling.itr.validation.main.ValidationException;
import com.tcs.efiling.itr.validation.main.ValidationUtil;
import com.tcs.efiling.itr.validation.main.Validator;
import com.tcs.efiling.itr.validation.main.ValidatorInteface;

public class LongValidator extends ValidatorInteface {

	private static final Long MIN_AMOUNT = Long.MIN_VALUE;
	/**
	 * Upper bound used when maxValue is null, and the only upper bound in the branch where the
	 * condition does not match.
	 */
	private static final Long MAX_AMOUNT = 99999999999999999L;

	private String conAttributeName;
	private String conAttributeValue;
	private Long minValue;
	private Long maxValue;
	private Boolean mandatory;

	@Override
	public void validate(String val, String name, Validator validator)
			throws ValidationException {
		Long fieldValue = null;
		if (val != null && val.length() != 0) {
			try {
				fieldValue = Long.parseLong(val);
			} catch (NumberFormatException e) {
				// Text that is not a whole number, such as "12a" or "1.5", records an error and
				// returns, so no bound check runs.
				addFieldError(name, validator);
				return;
			}
		}

		String acctualConAttributeValue = validator.getFormValue(
				conAttributeName, name);

		if (mandatory == null) {
			mandatory = false;
		}
		// Unset bounds fall back to Long.MIN_VALUE and MAX_AMOUNT, so setting only minValue still
		// caps the value at MAX_AMOUNT.
		Long minValueTemp = MIN_AMOUNT;
		if (minValue != null) {
			minValueTemp = minValue;
		}
		Long maxValueTemp = MAX_AMOUNT;
		if (maxValue != null) {
			maxValueTemp = maxValue;
		}

		// When the condition matches, the field becomes required. For example, with
		// conAttributeValue "Y" and the condition field holding "Y", an empty value is an error
		// and so is any value outside the bounds.
		if (!ValidationUtil.isStringEmpty(acctualConAttributeValue)
				&& acctualConAttributeValue.equals(conAttributeValue)) {
			if (fieldValue == null) {
				addFieldError(name, validator);
			} else if ((fieldValue.compareTo(minValueTemp) < 0)
					|| (fieldValue.compareTo(maxValueTemp) > 0)) {
				addFieldError(name, validator);
			}

		} else if (ValidationUtil.isStringEmpty(conAttributeName)) {
			// with no condition the configured limits apply
			if (fieldValue != null
					&& ((fieldValue.compareTo(minValueTemp) < 0)
							|| (fieldValue.compareTo(maxValueTemp) > 0))) {
				addFieldError(name, validator);
			}
		} else {
			// if condition does not match, only check the overall limits
			if (!ValidationUtil.isStringEmpty(conAttributeName)
					&& fieldValue != null
					&& ((fieldValue.compareTo(MIN_AMOUNT) < 0)
							|| (fieldValue.compareTo(MAX_AMOUNT) > 0))) {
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

	public Long getMinValue() {
		return minValue;
	}

	public void setMinValue(Long minValue) {
		this.minValue = minValue;
	}

	public Long getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(Long maxValue) {
		this.maxValue = maxValue;
	}

	public Boolean getMandatory() {
		return mandatory;
	}

	public void setMandatory(Boolean mandatory) {
		this.mandatory = mandatory;
	}

}
