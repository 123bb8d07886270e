/*
 * Drives the running form program through FormTestSupport. The tests fill fields in the form page
 * by script, save and reopen a draft, and generate XML checked against the schema. They also read
 * the validation panel and accept the calculate prompt. Further tests reload form files, export
 * mappings, row cloning and encrypted files. The program is started once for the class. The tests
 * share its static state, so each test first opens or loads the form it needs.
 */
package com.tcs.efiling.form.main;

import static com.tcs.efiling.form.main.FormTestSupport.dialog;
import static com.tcs.efiling.form.main.FormTestSupport.fill;
import static com.tcs.efiling.form.main.FormTestSupport.generate;
import static com.tcs.efiling.form.main.FormTestSupport.main;
import static com.tcs.efiling.form.main.FormTestSupport.open;
import static com.tcs.efiling.form.main.FormTestSupport.page;
import static com.tcs.efiling.form.main.FormTestSupport.panel;
import static com.tcs.efiling.form.main.FormTestSupport.read;
import static com.tcs.efiling.form.main.FormTestSupport.value;
import static com.tcs.efiling.form.main.JavaFxTestSupport.fx;
import static com.tcs.efiling.form.main.JavaFxTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tcs.efiling.form.config.FormConfigUtil;
import com.tcs.efiling.form.config.PasswordBasedDecryptionUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The shipped form pages (FORM15CA, FORMBB) in the running form program: draft saved and
 * opened again, XML generated and schema-checked, full validation into the panel, calculate.
 */
public class FormDataTest {

	@BeforeClass
	public static void startProgram() throws Exception {
		FormTestSupport.startProgram();
	}

	/** F3/F4: a draft with three table rows saved, then opened again with its values and rows. */
	@Test
	public void draftSavedAndOpenedAgain() throws Exception {
		open("FORMBB", "2024-25");
		fill("pan=ABCDE1234F", "name=RAVI KUMAR", "dob=01/01/1980", "items[0].description=Rent", "items[0].amount=12000");
		// The table starts with one row; two more give the three rows that the reopen check
		// expects.
		page("addRow('itemTable'); addRow('itemTable')");
		fill("items[1].description=Water", "items[1].amount=3000", "items[2].description=Power", "items[2].amount=4500");
		File draft = generate(false);
		String text = read(draft);
		assertTrue(text.contains("savedraft=\"yes\""));
		// The date entered as 01/01/1980 is saved as 1980-01-01, and reopening the draft shows it
		// in the entered form again.
		assertTrue(text.contains("<Form:DOB>1980-01-01</Form:DOB>"));

		fx(() -> {
			// The marker is set before the import. Waiting until it is undefined proves the page
			// was reloaded, not merely that the view is still visible.
			page("window.stale = 1");
			main.startImport(draft);
			return null;
		});
		waitFor(() -> main.itrView.isVisible() && "undefined".equals(page("typeof stale")));
		assertEquals(3, page("document.getElementById('itemTable').tBodies[0].rows.length"));
		assertEquals("4500", value("items[2].amount"));
		assertEquals("Water", value("items[1].description"));
		assertEquals("01/01/1980", value("dob"));
		assertEquals("RAVI KUMAR", value("name"));
	}

	/** F5/F6: errors listed in the panel; a schema error shown; a good XML passes the schema. */
	@Test
	public void generatedXmlIsSchemaChecked() throws Exception {
		open("FORM15CA", "Current A.Y");
		fill("pan=ABCDE1234F", "name=Test Remitter", "pin=12345", "part=A", "remitteeName=Remittee Ltd", "country=US",
				"invoices[0].invoiceNo=INV-1", "invoices[0].amount=600000", "amount=600000");
		fx(() -> {
			main.saveFileAndValidate();
			return null;
		});
		// An amount of 600000 is above the 5,00,000 limit for Part A, so full validation lists
		// this message in the panel.
		waitFor(() -> panelText().contains("Under Part A the amount must be between 1 and 5,00,000"));

		fill("invoices[0].amount=400000", "amount=400000");
		File xml = generate(true);
		List<String> errors = FormCacher.schemeValidate(xml.getPath(), "FORM15CA", "Current A.Y", "1.0");
		// Here the pin is the value that differs from the passing run below, and the panel is
		// expected to name PinCode.
		assertFalse(errors.isEmpty());
		waitFor(() -> panelText().contains("PinCode"));

		fill("pin=560001");
		xml = generate(true);
		// The list's string form "[]" means the schema check found no error.
		assertEquals("[]", FormCacher.schemeValidate(xml.getPath(), "FORM15CA", "Current A.Y", "1.0").toString());
		String text = read(xml);
		assertTrue(text.contains("<Form:InvoiceNo>INV-1</Form:InvoiceNo>"));
		// Only a draft carries the savedraft marker; generated XML must not.
		assertFalse(text.contains("savedraft"));
	}

	/** F9 calculate: Yes in the confirmation fills the total from the table rows. */
	@Test
	public void calculateFillsTheTotal() throws Exception {
		open("FORMBB", "2024-25");
		page("addRow('itemTable')");
		// After one added row there are two rows, and calculate must fill the total with 1200 +
		// 300 = 1500.
		fill("items[0].amount=1200", "items[1].amount=300");
		fx(() -> {
			main.calculateFORM();
			return null;
		});
		YesNoController yesNo = (YesNoController) dialog("Calculate Tax").getController();
		fx(() -> {
			yesNo.yes();
			return null;
		});
		assertEquals("1500", fx(() -> value("totalAmount")));
	}

	/** Loading a second form file: the node lists, export mappings and new rows are its own. */
	@Test
	public void secondFormFileIsReadOnItsOwn() throws Exception {
		// loadDoc sets the XPath engine and its namespace prefixes, which the pan lookup below
		// uses.
		ValidationCacher.loadDoc("FORM15CA", "Current A.Y", "1.0");
		FormCacher.initDoc(form15ca("ABCDE1234F").getPath());
		assertEquals("ABCDE1234F", FormCacher.getEvalNodeList("pan").item(0).getTextContent());
		FormCacher.initDoc(form15ca("FGHIJ5678K").getPath());
		// A second initDoc must replace the first document, so the lookup returns the new PAN
		// rather than the one cached from before.
		assertEquals("FGHIJ5678K", FormCacher.getEvalNodeList("pan").item(0).getTextContent());

		File classes = new File(FormDataTest.class.getResource("/").toURI());
		File first = new File(classes, "FORM/TESTA/2024-25/1.0/Export_Multiple.properties");
		File second = new File(classes, "FORM/TESTB/2024-25/1.0/Export_Multiple.properties");
		first.getParentFile().mkdirs();
		second.getParentFile().mkdirs();
		Files.write(first.toPath(), "a-b=c-d".getBytes(StandardCharsets.UTF_8));
		Files.write(second.toPath(), "e-f=g-h".getBytes(StandardCharsets.UTF_8));
		try {
			assertTrue(FormConfigUtil.exportMultiple("TESTA", "2024-25", "1.0"));
			// Both hyphens become colons, so "a-b=c-d" is read as a:b=c:d. The second load must
			// replace this map rather than add to it.
			assertEquals("{a:b=c:d}", FormConfigUtil.EXPORT_MULTIPLE_VALUES.toString());
			assertTrue(FormConfigUtil.exportMultiple("TESTB", "2024-25", "1.0"));
			assertEquals("{e:f=g:h}", FormConfigUtil.EXPORT_MULTIPLE_VALUES.toString());
		} finally {
			FormConfigUtil.exportMultiple("TESTC", "2024-25", "1.0");
			first.delete();
			second.delete();
		}

		Document doc = FormCacher.getDocument(new ByteArrayInputStream(
				"<Items><Item><Amount name=\"items[0].amount\">1200</Amount></Item></Items>".getBytes(StandardCharsets.UTF_8)));
		Node row = doc.getDocumentElement().getFirstChild().cloneNode(true);
		// The cloned row keeps its structure, but its field's text is cleared and its name is
		// changed from items[0].amount to items[1].amount.
		FormUtil.changeNodeAttr(row, "items[1].amount");
		assertEquals("", row.getTextContent());
		assertEquals("items[1].amount", ((Element) row.getFirstChild()).getAttribute("name"));
	}

	/** A file named with its directory is decrypted from the prefixed file in that directory. */
	@Test
	public void encryptedFileFoundInItsDirectory() throws Exception {
		File dir = Files.createTempDirectory("encrypted").toFile();
		encrypt("PASSWORD_PLACEHOLDER", "folderHash=1", new File(dir, "E-Filing-Version.properties"));
		encrypt("PASSWORD_PLACEHOLDER1", "<html/>", new File(dir, "E-Filing-page.html"));
		// Asked for page.html, the decryptor reads the E-Filing- prefixed file in the same
		// directory and writes the plain text to page.html there.
		File page = new PasswordBasedDecryptionUtil().createTempDecreptedFile(new File(dir, "page.html").getPath());
		assertEquals(new File(dir, "page.html"), page);
		assertEquals("<html/>", read(page));
	}

	/**
	 * Writes the 8 salt bytes first and the PBE cipher text after them, with a fixed salt and
	 * iteration count. This is the layout the test expects the decryptor to read.
	 */
	static void encrypt(String password, String text, File file) throws Exception {
		byte[] salt = { 1, 2, 3, 4, 5, 6, 7, 8 };
		Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("PBEWithMD5AndDES")
				.generateSecret(new PBEKeySpec(password.toCharArray())), new PBEParameterSpec(salt, 91));
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(salt);
			out.write(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		}
	}

	static File form15ca(String pan) throws Exception {
		File file = File.createTempFile("form15ca", ".xml");
		file.deleteOnExit();
		// The smallest FORM15CA document with a PAN. It is bound to the Form prefix so that the
		// configured pan expression finds it.
		Files.write(file.toPath(), ("<Form:FORM15CA xmlns:Form=\"http://incometaxindiaefiling.gov.in/common\">"
				+ "<Form:Remitter><Form:PAN>" + pan + "</Form:PAN></Form:Remitter></Form:FORM15CA>").getBytes(StandardCharsets.UTF_8));
		return file;
	}

	static String panelText() throws Exception {
		return (String) panel("document.body.textContent");
	}
}
