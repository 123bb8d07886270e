/*
 * Parses a trimmed numeric string and reports a range error when it falls outside the configured
 * or default bounds. The range check runs when the form field named by conAttributeName equals
 * conAttributeValue, or when no conditional field is named. If a named field holds any other
 * value, the check is skipped. Unparseable text is reported under a separate number error code,
 * and null or blank input returns without any error.
 */
package com.tcs.efiling.itr.validators;

import com.tcs.efiling.itr.validation.main.ValidationException;
import com.tcs.efiling.itr.validation.main.ValidationUtil;
import com.tcs.efiling.itr.validation.main.Validator;
import com.tcs.efiling.itr.validation.main.ValidatorInteface;

import java.math.BigDecimal;

public class BigDecimalValidator extends ValidatorInteface {
	
	private static final BigDecimal MIN_AMOUNT = BigDecimal.ZERO;
	/**
	 * This is the default upper bound, 10^17, used when maxValue is unset. The default lower bound
	 * is zero, so negative amounts fail unless minValue is set.
	 */
	private static final BigDecimal MAX_AMOUNT = BigDecimal.valueOf(1E17);
	private String conAttributeName;
	private String conAttributeValue;
	private BigDecimal minValue;
	private BigDecimal maxValue;
	private Boolean mandatory;

	@Override
	public void validate(String val, String name, Validator validator)
			throws ValidationException {
		BigDecimal fieldValue = null;
		if (val != null && val.trim().length()!= 0) {
			try {
				fieldValue = new BigDecimal(val.trim());
			}
			catch (Exception e) {
				String temp = getErrorCode();
				setErrorCode("error.number.invalid");
				addFieldError(name, validator);
				setErrorCode(temp);
				return;
			}
		} else if (fieldValue == null) {
			return;
		}
		String acctualConAttributeValue = validator.getFormValue(conAttributeName, name);
		if(this.mandatory == null)
			this.mandatory = false;
		BigDecimal minValueTemp = MIN_AMOUNT;
		if (this.minValue != null)
			minValueTemp = this.minValue;
		BigDecimal maxValueTemp = MAX_AMOUNT;
		if (this.maxValue != null)
			maxValueTemp = this.maxValue;		
		// The match is exact and case-sensitive. An empty or different form value falls to the
		// next branch, which checks the range only when no conditional field name is configured.
		if(!ValidationUtil.isStringEmpty(acctualConAttributeValue) && acctualConAttributeValue.equals(conAttributeValue)){			
			if(fieldValue.compareTo(minValueTemp) < 0 || fieldValue.compareTo(maxValueTemp) > 0){
				addFieldError(name, validator);
			}
		}else if(ValidationUtil.isStringEmpty(conAttributeName) && fieldValue != null){
			if(fieldValue.compareTo(minValueTemp) < 0 || fieldValue.compareTo(maxValueTemp) > 0)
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

	public BigDecimal getMinValue() {
		return minValue;
	}

	public void setMinValue(BigDecimal minValue) {
		this.minValue = minValue;
	}

	public BigDecimal getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(BigDecimal maxValue) {
		this.maxValue = maxValue;
	}

	public Boolean getMandatory() {
		return mandatory;
	}

	public void setMandatory(Boolean mandatory) {
		this.mandatory = mandatory;
	}

}
