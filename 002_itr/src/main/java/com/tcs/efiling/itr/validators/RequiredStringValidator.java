/*
 * Reports an error when the value is null or empty. When doTrim is set, a value of only whitespace
 * also counts as empty.
 */
package com.tcs.efiling.itr.validators;

import com.tcs.efiling.itr.validation.main.ValidationException;
import com.tcs.efiling.itr.validation.main.Validator;
import com.tcs.efiling.itr.validation.main.ValidatorInteface;

public class RequiredStringValidator extends ValidatorInteface{

    private boolean doTrim;

    @Override
    public void validate(String val, String name, Validator validator) throws ValidationException {
        // Null is treated as "", so trim and length are safe to call.
        String value = val == null ? "" : val;
        if(doTrim)
            value = value.trim();
        if(value.length() == 0)
            addFieldError(name, validator);
    }

    public boolean isDoTrim() {
        return doTrim;
    }

    public void setDoTrim(boolean doTrim) {
        this.doTrim = doTrim;
    }

}
