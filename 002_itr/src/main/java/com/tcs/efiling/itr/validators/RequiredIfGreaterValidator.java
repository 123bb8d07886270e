/*
 * Makes a field required depending on how a numeric condition field compares with a fixed
 * BigDecimal. The type selects the comparison: 1 for greater, -1 for less and 0 for equal.
 */
package com.tcs.efiling.itr.validators;

import com.tcs.efiling.itr.validation.main.ValidationException;
import com.tcs.efiling.itr.validation.main.ValidationUtil;
import com.tcs.efiling.itr.validation.main.Validator;
import com.tcs.efiling.itr.validation.main.ValidatorInteface;

import java.math.BigDecimal;

public class RequiredIfGreaterValidator extends ValidatorInteface
{

    private String conAttributeName;
    private BigDecimal conAttributeValue;
    /**
     * The constructor sets this to 2, and validate turns 2 into 1, so a type that was never set
     * acts as greater-than.
     */
    private int type;

    public RequiredIfGreaterValidator()
    {
        type = 2;
    }

    @Override
    public void validate(String val, String name, Validator validator)
        throws ValidationException
    {
        if(type == 2)
            type = 1;
        String acctualConAttributeValue = validator.getFormValue(conAttributeName, name);
        BigDecimal actConVal = null;
        if(!ValidationUtil.isStringEmpty(acctualConAttributeValue))
            try
            {
                // The value is trimmed before parsing. Text such as "abc" leaves actConVal null.
                actConVal = new BigDecimal(acctualConAttributeValue.trim());
            }
            catch(NumberFormatException e)
            {
                // a condition value that is no number is reported by its own field's validators
            }
        // A condition field that is missing or not numeric means nothing is checked.
        if(actConVal == null)
            return;
        if(type == 1)
        {
            // With conAttributeValue 0, type 1 and the condition field holding "5000", an empty
            // val is an error, since 5000 > 0. With "0" there is no error. compareTo ignores
            // scale, so "0.00" equals 0.
            if(actConVal.compareTo(conAttributeValue) > 0 && ValidationUtil.isStringEmpty(val))
                addFieldError(name, validator);
        } else
        if(type == -1)
        {
            if(actConVal.compareTo(conAttributeValue) < 0 && ValidationUtil.isStringEmpty(val))
                addFieldError(name, validator);
        } else
        if(type == 0 && actConVal.compareTo(conAttributeValue) == 0 && ValidationUtil.isStringEmpty(val))
            addFieldError(name, validator);
    }

    public String getConAttributeName()
    {
        return conAttributeName;
    }

    public void setConAttributeName(String conAttributeName)
    {
        this.conAttributeName = conAttributeName;
    }

    public BigDecimal getConAttributeValue()
    {
        return conAttributeValue;
    }

    public void setConAttributeValue(BigDecimal conAttributeValue)
    {
        this.conAttributeValue = conAttributeValue;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }
}
