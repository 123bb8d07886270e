/*
 * Reports an error when the value is null or has zero length. A value of only spaces, such as " ",
 * counts as present.
 */
package com.tcs.efiling.itr.validators;

import com.tcs.efiling.itr.validation.main.ValidationException;
import com.tcs.efiling.itr.validation.main.Validator;
import com.tcs.efiling.itr.validation.main.ValidatorInteface;

public class RequiredFieldValidator extends ValidatorInteface
{

    @Override
    public void validate(String val, String name, Validator validator)
        throws ValidationException
    {
        if(val == null || val != null && val.length() == 0)
            addFieldError(name, validator);
    }
}
