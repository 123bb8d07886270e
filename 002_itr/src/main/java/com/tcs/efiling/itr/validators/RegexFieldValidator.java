/*
 * Checks a non-empty value against the configured expression, matching the whole trimmed string
 * and ignoring case. A null value, a null expression or an empty string is skipped.
 */
package com.tcs.efiling.itr.validators;

import com.tcs.efiling.itr.validation.main.ValidationException;
import com.tcs.efiling.itr.validation.main.Validator;
import com.tcs.efiling.itr.validation.main.ValidatorInteface;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexFieldValidator extends ValidatorInteface{

    private String expression;

    @Override
    public void validate(String val, String name, Validator validator) throws ValidationException {
        if((val == null) || (expression == null))
        {
            return;
        }
        if(val.length() == 0)
        {
            return;
        }
        // These flags are fixed locals, so matching is always case-insensitive and the value is
        // always trimmed.
        boolean caseSensitive =  false;
        boolean trim = true;
        Pattern pattern;
        if(caseSensitive)
            pattern = Pattern.compile(expression);
        else
            pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        String compare = val;
        if(trim)
            compare = compare.trim();
        // With the expression "[A-Z]{5}", the value " abcde " passes once it is trimmed and case
        // is ignored.
        Matcher matcher = pattern.matcher(compare);
        if(!matcher.matches())
            addFieldError(name, validator);
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }
}
