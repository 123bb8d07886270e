/*
 * Checks the validation rules of two forms against sample values. ValidationCacher is loaded once,
 * loadDoc picks the form, and each check fills the static Validator.HTML_ELEMENTS with the other
 * fields a rule reads before it collects messages from the static Validator.FIELD_ERRORS. Every
 * test shares both maps, so each check clears what it depends on first. The first two tests go
 * through errors, which replays a field's rules and then its table rule; the other three build
 * validators by hand or unmarshal one rule element.
 */
package com.tcs.efiling.form.validation.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tcs.efiling.form.main.ValidationCacher;
import com.tcs.efiling.form.main.WebServiceUtilSingle;
import com.tcs.efiling.form.validators.FileTypeValidator;
import com.tcs.efiling.form.validators.LongValidator;
import com.tcs.efiling.form.validators.RequiredIfGreaterValidator;
import com.tcs.efiling.form.validators.RequiredStringValidator;
import com.tcs.efiling.form.validators.TableValidator;

import java.io.File;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of the shipped forms' Validation.xml, loaded by ValidationCacher and run as
 * Validator runs them in a full pass (errors collected in FIELD_ERRORS).
 */
public class FormRulesTest {

	@BeforeClass
	public static void loadValidators() {
		// Loaded once for the class; each test then calls loadDoc for its own form before any rule
		// is read.
		ValidationCacher.load();
	}

	/** Runs the field's rules the way Validator.blur does, then its table rule for an empty cell. */
	static List<String> errors(String name, String value) throws Exception {
		Validator validator = new Validator();
		validator.isValidateCalled = true;
		// Cleared so that the returned messages come only from this call.
		Validator.FIELD_ERRORS.clear();
		// Row indexes are normalised, so "invoices[1].amount" looks up "invoices[0].amount" and
		// every row shares the rules stored for row 0; "pan" has no brackets and is unchanged.
		for (FieldValidatorRoot field : ValidationCacher.VALIDATION_MAP.get(name.replaceAll("\\[[0-9]*\\]", "[0]"))) {
			ValidatorInteface rule = field.getValidator();
			// Rule instances come from the shared cache and are reused across calls, so a failure
			// from an earlier value must not carry over.
			rule.resetHasErrors();
			rule.validate(value, name, validator);
			// isError holds only the latest rule's result, not an OR of all the rules run so far.
			validator.isError = rule.hasErrors();
			// Stops at the first failing short-circuit rule: "12a" fails the whole-number pattern,
			// and the range rule after it never parses the value.
			if (validator.isError && rule.shortCircuit) {
				break;
			}
		}
		// The table rule runs only when the field rules passed and the name has a row index.
		if (!validator.isError && name.indexOf('[') != -1) {
			validator.validateTable(name, value);
		}
		// Copied, so the list survives the next call's clear.
		return new ArrayList<String>(Validator.FIELD_ERRORS.values());
	}

	/**
	 * Called with no arguments it gives the empty list that a passing value produces.
	 */
	static List<String> list(String... messages) {
		List<String> list = new ArrayList<String>();
		for (String m : messages) {
			list.add(m);
		}
		return list;
	}

	@Test
	public void form15caRangeRegexAndTableRules() throws Exception {
		ValidationCacher.loadDoc("FORM15CA", "Current A.Y", "1.0");
		// part is the controlling field for the amount range: under A the limit is 1 to 500000.
		Validator.HTML_ELEMENTS.clear();
		Validator.HTML_ELEMENTS.put("part", "A");
		assertEquals(list("Under Part A the amount must be between 1 and 5,00,000"), errors("amount", "600000"));
		// 500000 passes, so the upper bound is inclusive.
		assertEquals(list(), errors("amount", "500000"));
		// a short-circuit regex keeps the range rule from parsing a bad number
		assertEquals(list("Amount must be a whole number of rupees"), errors("amount", "12a"));
		Validator.HTML_ELEMENTS.put("part", "B");
		// Under part B the range rule does not apply, so the same 600000 passes.
		assertEquals(list(), errors("amount", "600000"));

		assertEquals(list("PAN must be five letters, four digits and a letter, e.g. ABCDE1234F"), errors("pan", "ABC12"));
		// An empty PAN gives only the required message, not the pattern message as well.
		assertEquals(list("PAN of the remitter is required"), errors("pan", ""));

		// Row 1 has an invoice number but no amount, so its amount becomes required.
		Validator.HTML_ELEMENTS.put("invoices[1].invoiceNo", "INV-2");
		Validator.HTML_ELEMENTS.put("invoices[1].amount", "");
		assertEquals(list("Invoice amount is required when the row is filled"), errors("invoices[1].amount", ""));
		Validator.HTML_ELEMENTS.put("invoices[1].invoiceNo", "");
		// With both cells of the row empty, the row counts as unused and gives no error.
		assertEquals(list(), errors("invoices[1].amount", ""));
	}

	@Test
	public void form10bAttachmentRules() throws Exception {
		ValidationCacher.loadDoc("FORM10B", "2024-25", "1.0");
		File big = File.createTempFile("report", ".pdf");
		big.deleteOnExit();
		try (RandomAccessFile raf = new RandomAccessFile(big, "rw")) {
			// 5242881 is 5 × 1024 × 1024 + 1, one byte over the 5 MB limit in the message.
			raf.setLength(5242881);
		}
		// The file is registered under the field's name before the rules run on its path.
		WebServiceUtilSingle.ALL_ATTACHMENTS.put("auditReport", big);
		assertEquals(list("The audit report must not be empty or larger than 5 MB"), errors("auditReport", big.getPath()));
		// A path ending in .txt fails only the type rule.
		assertEquals(list("The audit report must be a PDF file"), errors("auditReport", "/tmp/notes.txt"));
		try (RandomAccessFile raf = new RandomAccessFile(big, "rw")) {
			// Shrunk to 1 KB, which is inside the limit, so the same file then passes both rules.
			raf.setLength(1024);
		}
		assertEquals(list(), errors("auditReport", big.getPath()));
		// Removed because the map is static and would otherwise reach later tests.
		WebServiceUtilSingle.ALL_ATTACHMENTS.remove("auditReport");
	}

	/** A value that is absent or not a number gives the rule's field error, not an exception. */
	@Test
	public void badOrAbsentValuesGiveFieldErrors() throws Exception {
		ValidationCacher.loadDoc("FORM15CA", "Current A.Y", "1.0");
		Validator validator = new Validator();
		validator.isValidateCalled = true;
		Validator.FIELD_ERRORS.clear();
		Validator.HTML_ELEMENTS.clear();
		LongValidator whole = new LongValidator();
		whole.setMessageKey("Amount must be a whole number");
		whole.validate("12.5", "amount", validator);
		RequiredStringValidator required = new RequiredStringValidator();
		required.setMessageKey("Name is required");
		// A null value gives the required message and does not throw.
		required.validate(null, "name", validator);
		FileTypeValidator type = new FileTypeValidator();
		type.setRegex("pdf");
		// A null file name adds no message: the expected list holds three entries, none of them
		// from this rule.
		type.validate(null, "auditReport", validator);
		// The controlling field is not a number, yet the rule still reports its own message.
		Validator.HTML_ELEMENTS.put("income", "12a");
		RequiredIfGreaterValidator ifGreater = new RequiredIfGreaterValidator();
		ifGreater.setConAttributeName("income");
		ifGreater.setConAttributeValue(new BigDecimal("1000"));
		ifGreater.setMessageKey("Source is required");
		ifGreater.validate("", "source", validator);
		// Messages arrive in call order.
		assertEquals(list("Amount must be a whole number", "Name is required", "Source is required"),
				new ArrayList<String>(Validator.FIELD_ERRORS.values()));
	}

	/** One table rule run for several forms: each run follows its own controlling field. */
	@Test
	public void tableRuleFollowsEachFormsControllingField() throws Exception {
		ValidationCacher.loadDoc("FORM15CA", "Current A.Y", "1.0");
		Validator validator = new Validator();
		validator.isValidateCalled = true;
		TableValidator table = new TableValidator();
		table.setConAttributeName("part");
		table.setConAttributeValue("A");
		table.setMandatoryFieldNames("invoiceNo,amount");
		// With the table not mandatory, errors come only from the conditional check on the rows'
		// mandatory cells.
		table.setTableMandatory("N");
		Validator.HTML_ELEMENTS.clear();
		Validator.HTML_ELEMENTS.put("invoices[0].invoiceNo", "");
		Validator.HTML_ELEMENTS.put("invoices[0].amount", "");
		Validator.HTML_ELEMENTS.put("part", "A");
		Validator.FIELD_ERRORS.clear();
		// The table name is passed without an index; both mandatory cells of the empty row 0 are
		// flagged under their own indexed names.
		table.validate("", "invoices", validator);
		assertEquals("[invoices[0].invoiceNo, invoices[0].amount]", Validator.FIELD_ERRORS.keySet().toString());
		Validator.HTML_ELEMENTS.put("part", "B");
		Validator.FIELD_ERRORS.clear();
		// Under part B the same empty row passes.
		table.validate("", "invoices", validator);
		assertEquals("[]", Validator.FIELD_ERRORS.keySet().toString());
		Validator.HTML_ELEMENTS.remove("part");
		// With part absent the row also passes; FIELD_ERRORS is not cleared here because the run
		// before left it empty.
		table.validate("", "invoices", validator);
		assertEquals("[]", Validator.FIELD_ERRORS.keySet().toString());
	}

	/** The short-circuit attribute may come before the type attribute. */
	@Test
	public void shortCircuitBeforeTypeIsKept() throws Exception {
		// short-circuit is written before type, the order this test checks.
		String xml = "<field-validator short-circuit=\"true\" type=\"required\"><message key=\"pan.required\"/></field-validator>";
		FieldValidatorRoot root = (FieldValidatorRoot) JAXBContext.newInstance(FieldValidatorRoot.class).createUnmarshaller()
				.unmarshal(new StringReader(xml));
		assertTrue(root.getValidator().isShortCircuit());
		assertEquals("pan.required", root.getValidator().getErrorCode());
	}
}
