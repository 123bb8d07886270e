package com.tcs.efiling.itr.validation.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.tcs.efiling.itr.main.ValidationCacher;

import org.junit.Test;

/**
 * I6: the shipped ITR-1 rules, loaded through ValidationCacher, checked by the Validator run that
 * the full validation starts (values as the page hands them over).
 */
public class ItrValidationRulesTest {

    @Test
    public void fullValidationFlagsEachBrokenRuleOfItr1() throws Exception {
        ValidationCacher.load();
        ValidationCacher.loadDoc("ITR-1", "2024-25", "1.0");
        Validator.HTML_ELEMENTS.clear();
        Validator.HTML_ELEMENTS.put("surName", "");
        Validator.HTML_ELEMENTS.put("pan", "ABCDE12");
        Validator.HTML_ELEMENTS.put("pin", "110001");
        Validator.HTML_ELEMENTS.put("sec80C", "200000");
        Validator.HTML_ELEMENTS.put("verPan", "ABCDE1234F");
        Validator.HTML_ELEMENTS.put("TDSonSalary", "");
        Validator.HTML_ELEMENTS.put("TDSonSalary[0].tan", "DELA12345B");
        Validator.HTML_ELEMENTS.put("TDSonSalary[0].deductorName", "");
        Validator.HTML_ELEMENTS.put("TDSonSalary[0].taxDeducted", "9000");
        Validator validator = new Validator();
        validator.isValidateCalled = true;

        validator.call();

        // required, PAN pattern, number range and table rule: each with its own message
        assertEquals("Surname is required.", Validator.FIELD_ERRORS.get("surName"));
        assertEquals(ValidationCacher.getError("pan.invalid"), Validator.FIELD_ERRORS.get("pan"));
        assertEquals("Deduction under section 80C cannot exceed 150000.", Validator.FIELD_ERRORS.get("sec80C"));
        assertEquals("Name of the deductor is required in this TDS row.",
                Validator.FIELD_ERRORS.get("TDSonSalary[0].deductorName"));
        assertEquals(4, Validator.FIELD_ERRORS.size());
        assertFalse(Validator.FIELD_ERRORS.containsKey("verPan"));
    }
}
