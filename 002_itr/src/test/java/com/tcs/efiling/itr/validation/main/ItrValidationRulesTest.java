/*
 * Checks the shipped ITR-1 validation rules, and the helpers around them, without the window.
 * ValidationCacher loads the rules and then the ITR-1, 2024-25, 1.0 document. Values go into the
 * static Validator.HTML_ELEMENTS as text, as the page hands them over, and errors are read back
 * from the static Validator.FIELD_ERRORS. Both maps and the rule map are shared, so fullRun clears
 * the value and error maps before use, and a test that changes a shipped rule restores it in
 * finally. The last two tests cover ITRCacher reading and schema-checking a return file, and
 * CheckSumHelper's folder hash.
 */
package com.tcs.efiling.itr.validation.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tcs.efiling.itr.config.CheckSumHelper;
import com.tcs.efiling.itr.main.ITRCacher;
import com.tcs.efiling.itr.main.ValidationCacher;
import com.tcs.efiling.itr.validators.LongValidator;
import com.tcs.efiling.itr.validators.RequiredIfGreaterValidator;
import com.tcs.efiling.itr.validators.RequiredStringValidator;
import com.tcs.efiling.itr.validators.TableValidator;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;

import org.junit.Test;

/**
 * I6: the shipped ITR-1 rules, loaded through ValidationCacher, checked by the Validator run that
 * the full validation starts (values as the page hands them over).
 */
public class ItrValidationRulesTest {

    @Test
    public void fullValidationFlagsEachBrokenRuleOfItr1() throws Exception {
        // The rules are loaded first, then the document for this form, year and version; both come
        // before the run.
        ValidationCacher.load();
        ValidationCacher.loadDoc("ITR-1", "2024-25", "1.0");
        // Clears values left by other tests before the fields under test are set.
        Validator.HTML_ELEMENTS.clear();
        // Surname is empty, the PAN has 7 characters, 80C is 200000 against a cap of 150000, and
        // the TDS row has a TAN and tax but no deductor name. verPan is a full PAN and must stay
        // free of errors.
        Validator.HTML_ELEMENTS.put("surName", "");
        Validator.HTML_ELEMENTS.put("pan", "ABCDE12");
        Validator.HTML_ELEMENTS.put("pin", "110001");
        Validator.HTML_ELEMENTS.put("sec80C", "200000");
        Validator.HTML_ELEMENTS.put("verPan", "ABCDE1234F");
        // The table itself is entered under its own name with an empty value, as the table rule's
        // validate call below also receives it.
        Validator.HTML_ELEMENTS.put("TDSonSalary", "");
        Validator.HTML_ELEMENTS.put("TDSonSalary[0].tan", "DELA12345B");
        Validator.HTML_ELEMENTS.put("TDSonSalary[0].deductorName", "");
        Validator.HTML_ELEMENTS.put("TDSonSalary[0].taxDeducted", "9000");
        Validator validator = new Validator();
        // Set exactly as fullRun sets it, for the run that the full validation starts.
        validator.isValidateCalled = true;

        validator.call();

        // required, PAN pattern, number range and table rule: each with its own message
        assertEquals("Surname is required.", Validator.FIELD_ERRORS.get("surName"));
        // The PAN message is taken from the loaded rules through its key instead of being written
        // out.
        assertEquals(ValidationCacher.getError("pan.invalid"), Validator.FIELD_ERRORS.get("pan"));
        assertEquals("Deduction under section 80C cannot exceed 150000.", Validator.FIELD_ERRORS.get("sec80C"));
        assertEquals("Name of the deductor is required in this TDS row.",
                Validator.FIELD_ERRORS.get("TDSonSalary[0].deductorName"));
        // Four errors in all, so pin 110001 and the row's TAN and tax pass.
        assertEquals(4, Validator.FIELD_ERRORS.size());
        assertFalse(Validator.FIELD_ERRORS.containsKey("verPan"));
    }

    /** The rules loaded as at start, and a Validator as the full validation runs it. */
    private static Validator fullRun() {
        ValidationCacher.load();
        ValidationCacher.loadDoc("ITR-1", "2024-25", "1.0");
        Validator.HTML_ELEMENTS.clear();
        // Errors from earlier tests would otherwise count towards the sizes asserted below.
        Validator.FIELD_ERRORS.clear();
        Validator validator = new Validator();
        validator.isValidateCalled = true;
        return validator;
    }

    @Test
    public void numberRulesReportBadInputAsFieldErrors() throws Exception {
        Validator validator = fullRun();
        // Range 0 to 150000, with the message under sec80C.invalid.
        LongValidator upTo150000 = new LongValidator();
        upTo150000.setMinValue(0L);
        upTo150000.setMaxValue(150000L);
        upTo150000.setMessageKey("sec80C.invalid");
        // 1500.50 lies within the range but is not whole, and it gets the same message as 200000
        // above the cap; 90000 adds nothing.
        upTo150000.validate("1500.50", "decimal", validator);
        upTo150000.validate("200000", "tooHigh", validator);
        upTo150000.validate("90000", "inRange", validator);
        assertEquals("Deduction under section 80C cannot exceed 150000.", Validator.FIELD_ERRORS.get("decimal"));
        assertEquals("Deduction under section 80C cannot exceed 150000.", Validator.FIELD_ERRORS.get("tooHigh"));

        RequiredStringValidator required = new RequiredStringValidator();
        required.setMessageKey("surName.required");
        // A null value counts as missing for the required rule.
        required.validate(null, "surName", validator);
        assertEquals("Surname is required.", Validator.FIELD_ERRORS.get("surName"));

        // Salary carries a thousands comma. After this call the count is still 3 (decimal, tooHigh
        // and surName), so the rule adds no error for the empty otherSources.
        Validator.HTML_ELEMENTS.put("salary", "12,000");
        RequiredIfGreaterValidator ifSalary = new RequiredIfGreaterValidator();
        ifSalary.setConAttributeName("salary");
        ifSalary.setConAttributeValue(BigDecimal.ZERO);
        ifSalary.setMessageKey("amount.invalid");
        ifSalary.validate("", "otherSources", validator);
        assertEquals(3, Validator.FIELD_ERRORS.size());
    }

    @Test
    public void tableRuleFollowsItsConditionOnEveryRun() throws Exception {
        Validator validator = fullRun();
        // The table rule applies only when hasTds is Y, with tableMandatory N; both of row 0's
        // mandatory columns are empty.
        TableValidator ifTds = new TableValidator();
        ifTds.setMandatoryFieldNames("tan,deductorName");
        ifTds.setConAttributeName("hasTds");
        ifTds.setConAttributeValue("Y");
        ifTds.setTableMandatory("N");
        Validator.HTML_ELEMENTS.put("TDSonSalary[0].tan", "");
        Validator.HTML_ELEMENTS.put("TDSonSalary[0].deductorName", "");
        Validator.HTML_ELEMENTS.put("hasTds", "Y");
        ifTds.validate("", "TDSonSalary", validator);
        // With hasTds Y, both empty columns of row 0 are reported.
        assertEquals(2, Validator.FIELD_ERRORS.size());
        Validator.FIELD_ERRORS.clear();
        // Flipping hasTds to N on the same rule object must drop the check, so the condition is
        // read afresh on each run.
        Validator.HTML_ELEMENTS.put("hasTds", "N");
        ifTds.validate("", "TDSonSalary", validator);
        assertTrue(Validator.FIELD_ERRORS.isEmpty());

        // no tableMandatory configured: a half-filled row is checked, on the full run and on blur
        String nameRequired = "Name of the deductor is required in this TDS row.";
        // A rule with only the mandatory names and no condition. Row 0 now has a TAN but no name,
        // so the half-filled row gets the name error. remove clears it again for the blur check.
        TableValidator plain = new TableValidator();
        plain.setMandatoryFieldNames("tan,deductorName");
        Validator.HTML_ELEMENTS.put("TDSonSalary[0].tan", "DELA12345B");
        plain.validate("", "TDSonSalary", validator);
        assertEquals(nameRequired, Validator.FIELD_ERRORS.remove("TDSonSalary[0].deductorName"));
        // The shipped TDSonSalary rule, the first in its list, is changed in place. It is set back
        // to N in finally because the rule map is shared with the other tests.
        TableValidator shipped = (TableValidator) ValidationCacher.VALIDATION_MAP.get("TDSonSalary").get(0).getValidator();
        shipped.setTableMandatory(null);
        try {
            // A blur on one row field must apply the table rule to that row and report the error
            // under the field's full name.
            validator.blur(null, "TDSonSalary[0].deductorName", "");
        } finally {
            shipped.setTableMandatory("N");
        }
        assertEquals(nameRequired, Validator.FIELD_ERRORS.get("TDSonSalary[0].deductorName"));
    }

    /** A schema-valid ITR-1 file with one TDS row. */
    private static File itrFile(String tan) throws Exception {
        File file = File.createTempFile("itr", ".xml");
        file.deleteOnExit();
        // Only the TAN varies, so two files made here differ in that single value.
        Files.write(file.toPath(), ("<ITR xmlns='http://incometaxindiaefiling.gov.in/master'><ITR1>"
                + "<Form_ITR1><FormName>ITR-1</FormName><AssessmentYear>2024</AssessmentYear><SchemaVer>Ver1.0</SchemaVer></Form_ITR1>"
                + "<PersonalInfo><AssesseeName><SurNameOrOrgName>KUMAR</SurNameOrOrgName></AssesseeName><PAN>ABCDE1234F</PAN>"
                + "<Address><ResidenceNo>12</ResidenceNo><CityOrTownOrDistrict>Delhi</CityOrTownOrDistrict><StateCode>07</StateCode>"
                + "<PinCode>110001</PinCode></Address><DOB>1980-01-01</DOB></PersonalInfo>"
                + "<FilingStatus><ReturnFileSec>11</ReturnFileSec></FilingStatus>"
                + "<ITR1_IncomeDeductions><GrossTotIncome>0</GrossTotIncome><DeductUndChapVIA><TotalChapVIADeductions>0"
                + "</TotalChapVIADeductions></DeductUndChapVIA><TotalIncome>0</TotalIncome></ITR1_IncomeDeductions>"
                + "<ITR1_TaxComputation><TotalTaxPayable>0</TotalTaxPayable><Rebate87A>0</Rebate87A><EducationCess>0</EducationCess>"
                + "<GrossTaxLiability>0</GrossTaxLiability></ITR1_TaxComputation>"
                + "<TaxPaid><TotalTaxesPaid>0</TotalTaxesPaid><BalTaxPayable>0</BalTaxPayable></TaxPaid><Refund><RefundDue>0</RefundDue></Refund>"
                + "<TDSonSalaries><TDSonSalary><TAN>" + tan + "</TAN><EmployerOrDeductorName>Acme</EmployerOrDeductorName>"
                + "<TotalTDSSal>0</TotalTDSSal></TDSonSalary><TotalTDSonSalaries>0</TotalTDSonSalaries></TDSonSalaries>"
                + "<Verification><Declaration><AssesseeVerName>Ravi</AssesseeVerName><AssesseeVerPAN>ABCDE1234F</AssesseeVerPAN>"
                + "</Declaration><Place>Delhi</Place><Date>2024-07-15</Date></Verification></ITR1></ITR>").getBytes("UTF-8"));
        return file;
    }

    @Test
    public void eachReturnFileIsReadAndSchemaCheckedAfresh() throws Exception {
        // Only the rule loading is needed here; the Validator that fullRun returns is unused.
        fullRun();
        File first = itrFile("DELA12345B");
        File second = itrFile("MUMB54321C");
        ITRCacher.initDoc(first.getAbsolutePath());
        assertEquals("DELA12345B", ITRCacher.getEvalNodeList("TDSonSalary[0].tan").item(0).getTextContent());
        // Reading the second file must replace the first, so the same lookup returns the second
        // TAN.
        ITRCacher.initDoc(second.getAbsolutePath());
        assertEquals("MUMB54321C", ITRCacher.getEvalNodeList("TDSonSalary[0].tan").item(0).getTextContent());

        // A path that does not exist must set schemaErrorMsg. The valid file afterwards must bring
        // it back to null, so a message does not carry over from an earlier check.
        ITRCacher.schemeValidate(first.getAbsolutePath() + ".gone", "ITR-1", "2024-25", "1.0");
        assertNotNull(ITRCacher.schemaErrorMsg);
        assertTrue(ITRCacher.schemeValidate(second.getAbsolutePath(), "ITR-1", "2024-25", "1.0").isEmpty());
        assertNull(ITRCacher.schemaErrorMsg);
    }

    @Test
    public void folderHashLeavesSubfoldersToTheirOwnHash() throws Exception {
        // The folder holds one file. Its hash is taken before and after an empty images subfolder
        // is added, and the two must match.
        File folder = Files.createTempDirectory("ITR-1").toFile();
        File file = new File(folder, "ITR.xml");
        Files.write(file.toPath(), "<ITR/>".getBytes("UTF-8"));
        String fileOnly = CheckSumHelper.consolidatedFolderHash(folder);
        File sub = new File(folder, "images");
        sub.mkdir();
        try {
            assertEquals(fileOnly, CheckSumHelper.consolidatedFolderHash(folder));
        } finally {
            // Deleted innermost first, since File.delete removes a folder only once it is empty.
            sub.delete();
            file.delete();
            folder.delete();
        }
    }
}
