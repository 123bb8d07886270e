/*
 * Validates a whole-number string against a range that defaults to zero through 99999999999999999.
 * When the form field named by conAttributeName equals conAttributeValue, the number becomes
 * required, so both a missing value and an out-of-range one are reported. Otherwise any value that
 * parsed is range-checked regardless of the condition, and null or blank input passes. Unparseable
 * input is reported under a separate number error code.
 */
package com.tcs.efiling.itr.validators;

import com.tcs.efiling.itr.validation.main.ValidationException;
import com.tcs.efiling.itr.validation.main.ValidationUtil;
import com.tcs.efiling.itr.validation.main.Validator;
import com.tcs.efiling.itr.validation.main.ValidatorInteface;

import java.math.BigInteger;

public class BigIntegerValidator extends ValidatorInteface {
	private static final BigInteger MIN_AMOUNT = BigInteger.ZERO;
	/**
	 * Seventeen nines, one less than the decimal validator's default maximum of 10^17.
	 */
	private static final BigInteger MAX_AMOUNT = BigInteger.valueOf(99999999999999999L);
	private String conAttributeName;
	private String conAttributeValue;
	private BigInteger minValue;
	private BigInteger maxValue;
	private Boolean mandatory;

	@Override
	public void validate(String val, String name, Validator validator)
			throws ValidationException {
		BigInteger fieldValue = null;
		if (val != null && val.trim().length()!= 0) {
			try {
				// Only an optional sign and decimal digits parse, so "1.5" or "1e3" goes to the
				// catch block.
				fieldValue = new BigInteger(val);
			}
			catch (Exception e) {
				// The error code is swapped for this one report and restored, so range errors
				// still use the configured code.
				String temp = getErrorCode();
				setErrorCode("error.number.invalid");
				addFieldError(name, validator);				
				setErrorCode(temp);
				return;
			}
		}
		String acctualConAttributeValue = validator.getFormValue(conAttributeName, name);
		if(this.mandatory == null)
			this.mandatory = false;
		BigInteger minValueTemp = MIN_AMOUNT;
		if (this.minValue != null)
			minValueTemp = this.minValue;
		BigInteger maxValueTemp = MAX_AMOUNT;
		if (this.maxValue != null)
			maxValueTemp = this.maxValue;		
		if(!ValidationUtil.isStringEmpty(acctualConAttributeValue) && acctualConAttributeValue.equals(conAttributeValue)){
			// A blank value leaves fieldValue null here, so a matching condition turns an empty
			// field into an error.
			if(fieldValue == null)
				addFieldError(name, validator);
			else if(fieldValue.compareTo(minValueTemp) < 0 || fieldValue.compareTo(maxValueTemp) > 0)
				addFieldError(name, validator);
		}else if(fieldValue != null){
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

	public BigInteger getMinValue() {
		return minValue;
	}

	public void setMinValue(BigInteger minValue) {
		this.minValue = minValue;
	}

	public BigInteger getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(BigInteger maxValue) {
		this.maxValue = maxValue;
	}

	public Boolean getMandatory() {
		return mandatory;
	}

	public void setMandatory(Boolean mandatory) {
		this.mandatory = mandatory;
	}

}
