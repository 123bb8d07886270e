package com.tcs.efiling.form.validators;

import com.tcs.efiling.form.validation.main.ValidationException;
import com.tcs.efiling.form.validation.main.ValidationUtil;
import com.tcs.efiling.form.validation.main.Validator;
import com.tcs.efiling.form.validation.main.ValidatorInteface;

import java.math.BigDecimal;

/**
 * Makes this field required when the number in another field compares to conAttributeValue in the
 * way set by type.
 */
public class RequiredIfGreaterValidator extends ValidatorInteface {

	/** The con attribute name. */
	private String conAttributeName;

	/** The con attribute value. */
	private BigDecimal conAttributeValue;

	/**
	 * Comparison operator: 1 -> Greater Than, 0 -> Equal to, -1 -> Less than.
	 * 2 is the default and is treated as greater than.
	 */

	private int type = 2;

	@Override
	public void validate(String val, String name, Validator validator)
			throws ValidationException {

		// the default type 2 is handled as greater than
		if (type == 2) {
			// The default is rewritten to 1 on the first call, so getType returns 1 afterwards.
			type = 1;
		}

		String acctualConAttributeValue = validator.getFormValue(conAttributeName, name);

		BigDecimal actConVal = null;

		if (!ValidationUtil.isStringEmpty(acctualConAttributeValue)) {
			// The trimmed text is parsed as a BigDecimal. Non-numeric text cannot be compared, so
			// this field is then required.
			try {
				actConVal = new BigDecimal(acctualConAttributeValue.trim());
			} catch (NumberFormatException e) {
				if (ValidationUtil.isStringEmpty(val)) {
					addFieldError(name, validator);
				}
				return;
			}
		}

		// An empty controlling field places no requirement on this one.
		if (actConVal == null) {
			return;
		}
		// Check for greater than
		if (type == 1) {
			// compareTo ignores scale, so "5.0" equals 5. For example, conAttributeValue 1000 with
			// the other field at "1500" makes this field required. Any type other than 1, 0 or -1
			// checks nothing.
			if (actConVal.compareTo(conAttributeValue) > 0 && ValidationUtil.isStringEmpty(val)) {
				addFieldError(name, validator);
			}
		} else if (type == -1) {
			// Check for less than
			if (actConVal.compareTo(conAttributeValue) < 0 && ValidationUtil.isStringEmpty(val)) {
				addFieldError(name, validator);
			}
		} else if (type == 0) {
			// Check for equal to
			if (actConVal.compareTo(conAttributeValue) == 0 && ValidationUtil.isStringEmpty(val)) {
				addFieldError(name, validator);
			}
		}

	}

	/**
	 * Gets the con attribute name.
	 * 
	 * @return the conAttributeName
	 */
	public String getConAttributeName() {
		return conAttributeName;
	}

	/**
	 * Sets the con attribute name.
	 * 
	 * @param conAttributeName
	 *            the conAttributeName to set
	 */
	public void setConAttributeName(String conAttributeName) {
		this.conAttributeName = conAttributeName;
	}

	/**
	 * Gets the con attribute value.
	 * 
	 * @return the conAttributeValue
	 */
	public BigDecimal getConAttributeValue() {
		return conAttributeValue;
	}

	/**
	 * Sets the con attribute value.
	 * 
	 * @param conAttributeValue
	 *            the conAttributeValue to set
	 */
	public void setConAttributeValue(BigDecimal conAttributeValue) {
		this.conAttributeValue = conAttributeValue;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
