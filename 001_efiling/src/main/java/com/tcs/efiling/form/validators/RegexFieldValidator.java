package com.tcs.efiling.form.validators;

import com.tcs.efiling.form.validation.main.ValidationException;
import com.tcs.efiling.form.validation.main.Validator;
import com.tcs.efiling.form.validation.main.ValidatorInteface;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Validates the regex of file fields to check if they matches the required
 * criteria.
 * 
 */
public class RegexFieldValidator extends ValidatorInteface {
	/** The expression. */
	private String expression;

	@Override
	public void validate(String val, String name, Validator validator)
			throws ValidationException {
		// A missing value or missing expression passes without a check.
		if (val == null || expression == null) {
			return;
		}

		// The empty check is on the untrimmed value, so a blank value is trimmed to "" and must
		// still match.
		if (val.length() == 0) {
			return;
		}

		Pattern pattern;
		// Matching is always case-insensitive and on the trimmed value, since these flags are
		// local and have no setters.
		boolean caseSensitive = false;
		boolean trim = true;

		if (caseSensitive) {
			pattern = Pattern.compile(expression);
		} else {
			pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		}

		String compare;
		if (trim) {
			compare = val.trim();
		} else {
			compare = val;
		}

		// matches() needs the whole trimmed value to match. For example, " ab12 " passes
		// "[a-z]+\d+", and so does "AB12".
		Matcher matcher = pattern.matcher(compare);

		if (!matcher.matches()) {
			addFieldError(name, validator);
		}
	}

	/**
	 * Getter of expression.
	 * 
	 * @return the expression
	 */
	public String getExpression() {
		return expression;
	}

	/**
	 * Setter of expression.
	 * 
	 * @param expression
	 *            the expression to set
	 */
	public void setExpression(String expression) {
		this.expression = expression;
	}
}
