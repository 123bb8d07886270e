/*
 * Parses a field as a long. When the form field named by conAttributeName equals
 * conAttributeValue, the field becomes required and must lie within minValue to maxValue, which
 * default to Long.MIN_VALUE and MAX_AMOUNT. If that condition does not hold, only the fixed bounds
 * are checked, and only when a condition field name is configured and the field has a value.
 */
package com.tcs.efiling.form.validators;

import com.tcs.efiling.form.validation.main.ValidationException;
import com.tcs.efiling.form.validation.main.ValidationUtil;
import com.tcs.efiling.form.validation.main.Validator;
import com.tcs.efiling.form.validation.main.ValidatorInteface;

public class LongValidator extends ValidatorInteface {

	private static final Long MIN_AMOUNT = Long.MIN_VALUE;

	/**
	 * The default upper bound when maxValue is unset, and the fixed ceiling used when the
	 * condition does not hold.
	 */
	private static final Long MAX_AMOUNT = 99999999999999999L;

	private String conAttributeName;
	private String conAttributeValue;
	private Long minValue;
	private Long maxValue;
	private Boolean mandatory;
	

	@Override
	public void validate(String val, String name, Validator validator) throws ValidationException {

		Long fieldValue = null;

		// Empty or absent text leaves fieldValue null; whether that is an error depends on the
		// cases below.
		if (val == null || (val != null && val.length() == 0)) {
		} else {
			// Text that is not a plain whole number, e.g. "12.5" or "1,000", is a field error.
			try {
				fieldValue = Long.parseLong(val);
			} catch (NumberFormatException e) {
				addFieldError(name, validator);
				return;
			}
		}

		// The controlling field's current value picks which of the cases below applies.
		String acctualConAttributeValue = validator.getFormValue(conAttributeName,name);


		if (mandatory == null) {
			// not mandatory by default
			mandatory = false;
		}

		// Example: minValue 100 with maxValue unset gives bounds 100 to 99999999999999999, so with
		// the condition met 50 fails and 150 passes.
		Long lowerBound = MIN_AMOUNT;
		if (minValue != null) {
			lowerBound = minValue;
		}

		Long upperBound = MAX_AMOUNT;
		if (maxValue != null) {
			upperBound = maxValue;
		}

		
		// DIFFERENT CASES

		if (!ValidationUtil.isStringEmpty(acctualConAttributeValue) && acctualConAttributeValue.equals(conAttributeValue)) {

			// Reached only when the controlling value is non-empty and equals conAttributeValue;
			// an empty field is then an error.
			if (fieldValue == null) {
				// case1:conditional pass is satisfied and no value given
				addFieldError(name, validator);
			} else if (fieldValue.compareTo(lowerBound) < 0 || fieldValue.compareTo(upperBound) > 0) {
				// case2:
				// 1)conditional pass is satisfied
				// 2)number cross the boundary condition
				addFieldError(name, validator);
			}

		} else if (!ValidationUtil.isStringEmpty(conAttributeName) && fieldValue != null && (fieldValue.compareTo(MIN_AMOUNT) < 0 || fieldValue.compareTo(MAX_AMOUNT) > 0)) {
			// case3
			// number cross the boundary condition.
			addFieldError(name, validator);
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
