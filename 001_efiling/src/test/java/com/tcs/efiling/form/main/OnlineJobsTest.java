/*
 * Runs the form program's online jobs (filing, prefill, bulk validation and submission, and the
 * update check) against the e-filing service. The service starts before the program and is stopped
 * after the last test. Filing tests go through openSubmitDialog, which writes the form XML to a
 * temp file, opens the Submit FORM dialog and types the credentials. Each test then fires the
 * dialog's controls and submits on the application thread, and successPage reads the resulting
 * page and closes it. Static fields such as WebServiceUtilSingle.pfxFile and
 * WebServiceUtilBulk.FILE_MAP are shared program state, so what one test puts there stays for
 * later tests.
 */
package com.tcs.efiling.form.main;

import static com.tcs.efiling.form.main.FormTestSupport.dialog;
import static com.tcs.efiling.form.main.FormTestSupport.main;
import static com.tcs.efiling.form.main.FormTestSupport.open;
import static com.tcs.efiling.form.main.FormTestSupport.page;
import static com.tcs.efiling.form.main.FormTestSupport.value;
import static com.tcs.efiling.form.main.JavaFxTestSupport.fx;
import static com.tcs.efiling.form.main.JavaFxTestSupport.startService;
import static com.tcs.efiling.form.main.JavaFxTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.tcs.efiling.form.config.FormConfigUtil;
import com.tcs.efiling.form.config.SchemaCheck;

import java.io.File;
import java.nio.file.Files;
import java.security.Security;

import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.EfilingService;
import stubs.WinMyProvider;

/**
 * The form program's online jobs (F7, F8, F10, F14) run through its dialogs and bulk page
 * against the e-filing stand-in, which the test starts on the address the shipped settings name.
 */
public class OnlineJobsTest {

	/**
	 * A FORM15CA return with a single invoice whose amount is the token AMOUNT. Each test swaps in
	 * its own value, so a non-numeric value such as "lots" gives a file the schema check rejects.
	 */
	static final String FORM15CA = "<Form:FORM15CA xmlns:Form=\"http://incometaxindiaefiling.gov.in/common\"><Form:Form_Details>"
			+ "<Form:FormName>FORM15CA</Form:FormName><Form:AssessmentYear>2024</Form:AssessmentYear><Form:SchemaVer>Ver1.0</Form:SchemaVer>"
			+ "</Form:Form_Details><Form:Remitter><Form:PAN>ABCDE1234F</Form:PAN><Form:Name>RAVI KUMAR</Form:Name>"
			+ "<Form:Email>ravi.kumar@example.com</Form:Email><Form:PinCode>560038</Form:PinCode><Form:Part>A</Form:Part></Form:Remitter>"
			+ "<Form:Remittance><Form:RemitteeName>Globex GmbH</Form:RemitteeName><Form:Country>US</Form:Country><Form:Invoices>"
			+ "<Form:Invoice><Form:InvoiceNo>INV-1</Form:InvoiceNo><Form:Amount>AMOUNT</Form:Amount></Form:Invoice></Form:Invoices>"
			+ "<Form:TotalAmount>250000</Form:TotalAmount></Form:Remittance></Form:FORM15CA>";
	/**
	 * Used as it is, with no token to replace.
	 */
	static final String FORMBB = "<Form:FORMBB xmlns:Form=\"http://incometaxindiaefiling.gov.in/common\"><Form:Form_Details>"
			+ "<Form:FormName>FORMBB</Form:FormName><Form:AssessmentYear>2024</Form:AssessmentYear></Form:Form_Details>"
			+ "<Form:Assessee><Form:PAN>ABCDE1234F</Form:PAN><Form:Name>RAVI KUMAR</Form:Name></Form:Assessee></Form:FORMBB>";
	static final String FORM10B = "<Form:FORM10B xmlns:Form=\"http://incometaxindiaefiling.gov.in/common\"><Form:Form_Details>"
			+ "<Form:FormName>FORM10B</Form:FormName><Form:AssessmentYear>2024</Form:AssessmentYear></Form:Form_Details>"
			+ "<Form:Trust><Form:PAN>FGHIJ5678K</Form:PAN><Form:Name>ASHA RAO TRUST</Form:Name></Form:Trust></Form:FORM10B>";

	/**
	 * Shared by every test in the class: set once in startProgramAndService and stopped once in
	 * stopService.
	 */
	static EfilingService service;

	@BeforeClass
	public static void startProgramAndService() throws Exception {
		service = startService();
		FormTestSupport.startProgram();
	}

	@AfterClass
	public static void stopService() {
		service.stop();
	}

	/** F7, a form filed directly (FORM15CA): a wrong password shows the fault, then the page shows the new ack. */
	@Test
	public void form15caFiledDirectlyShowsItsAck() throws Exception {
		open("FORM15CA", "Current A.Y");
		// The wrong password is set here, so the first submit below must fail.
		SubmitFORMDialogController dialog = openSubmitDialog(FORM15CA.replace("AMOUNT", "250000"), "ABCDE1234F", "Wrong@123", "01/01/1980");
		fx(() -> {
			// Choosing No before submitting takes the path with no signature.
			dialog.radioNo.fire();
			dialog.submit();
			return null;
		});
		// Polls until the dialog shows the service's fault text; the same dialog is then reused
		// with the right password.
		waitFor(() -> "Invalid password for user ID ABCDE1234F.".equals(dialog.errorText.getText()));
		fx(() -> {
			dialog.password.setText("Test@1234");
			dialog.submit();
			return null;
		});
		// ackNo is a static field of the success controller, read after successPage has closed the
		// dialog.
		assertTrue(successPage().contains(SubmitFORMSuccessController.ackNo));
	}

	/** F7, an assessee's form (FORMBB) for a CA picked from the list the service gives, signed with the USB token. */
	@Test
	public void formbbFiledForACaFromTheFetchedList() throws Exception {
		// Adds the provider to the JVM's security providers before the USB token is chosen;
		// nothing here removes it, so it stays for the rest of the run.
		Security.addProvider(new WinMyProvider());
		open("FORMBB", "2024-25");
		SubmitFORMDialogController dialog = openSubmitDialog(FORMBB, "ABCDE1234F", "Test@1234", "01/01/1980");
		fx(() -> {
			dialog.fetchCA();
			return null;
		});
		// The CA list fills after fetchCA returns, so the test polls until the expected user
		// appears.
		waitFor(() -> dialog.getCaUserId().getItems().contains("CAUSER0001"));
		fx(() -> {
			dialog.getCaUserId().setValue("CAUSER0001");
			dialog.radioYes.fire();
			dialog.usbToken.fire();
			dialog.usbCombo.setValue("dsc");
			dialog.submit();
			return null;
		});
		String page = successPage();
		assertTrue(page.contains(SubmitFORMSuccessController.getTransactionId()));
		assertTrue(page.contains("ca.mehta@example.com"));
	}

	/** F7, a CA form (FORM10B) filed by a CA for an assessee, signed with the PFX. */
	@Test
	public void form10bFiledByACaForAnAssessee() throws Exception {
		open("FORM10B", "2024-25");
		SubmitFORMDialogController dialog = openSubmitDialog(FORM10B, "CAUSER0001", "Ca@12345", "10/10/1970");
		fx(() -> {
			((TextField) dialog.userId.getScene().lookup("#asPanTextId")).setText("FGHIJ5678K");
			((TextField) dialog.userId.getScene().lookup("#caPanText")).setText("KLMNO1234P");
			dialog.filingTypeCombo.setValue("Original");
			dialog.pfxtype.fire();
			// Set directly, so no file chooser is involved; the key field holds only the file
			// name. The static value carries into later tests.
			WebServiceUtilSingle.pfxFile = new File("stubs/dsc.p12");
			dialog.keyFile.setText("dsc.p12");
			dialog.passkey.setText("Dsc@1234");
			dialog.submit();
			return null;
		});
		String page = successPage();
		assertTrue(page.contains("asha.rao@example.com"));
		assertTrue(page.contains("ca.mehta@example.com"));
	}

	/** F8: FORMBB filled from the account, with the PAN-data address. */
	@Test
	public void formbbPrefilledFromTheAccount() throws Exception {
		open("FORMBB", "2024-25");
		fx(() -> {
			main.prefill();
			main.prefillController.userId.setText("ABCDE1234F");
			main.prefillController.password.setText("Test@1234");
			main.prefillController.dob.setText("01/01/1980");
			((RadioButton) main.prefillController.radioBox.getScene().lookup("#panAddr")).setSelected(true);
			main.prefillController.prefill();
			return null;
		});
		// The page fields fill after prefill() returns, so the test waits for the PAN before
		// reading the other values.
		waitFor(() -> "ABCDE1234F".equals(value("pan")));
		assertEquals("01/01/1980", value("dob"));
		assertEquals("Bengaluru", value("city"));
	}

	/** F10: three FORM15CA files validated, the one with a schema error flagged, the other two submitted with their own acks. */
	@Test
	public void bulkFlagsTheBadFileAndSubmitsTheOthers() throws Exception {
		fx(() -> {
			main.loadWebserviceHome();
			return null;
		});
		// A static counter on MainController; a value above zero is taken as the bulk page having
		// loaded.
		waitFor(() -> MainController.loadWebserviceHome > 0);
		// File 2 gets "lots", which is not a number, so it is the one flagged; files 1 and 3 stay
		// valid.
		String[] amounts = { "250000", "lots", "120000" };
		for (int i = 0; i < 3; i++) {
			File xml = File.createTempFile("15CA", ".xml");
			xml.deleteOnExit();
			Files.writeString(xml.toPath(), FORM15CA.replace("AMOUNT", amounts[i]));
			SchemaCheck sc = new SchemaCheck();
			sc.setFormFile(xml);
			// Serials "1" to "3" key both FILE_MAP and the rows of the bulk page.
			String sn = String.valueOf(i + 1);
			fx(() -> {
				WebServiceUtilBulk.FILE_MAP.put(sn, sc);
				return page("setFormFile('" + sn + "','" + xml.getName() + "')");
			});
		}
		page("validateFiles()");
		// Waits for the status of row 3; row 2's status column must then name the bad value.
		waitFor(() -> "Valid".equals(page("cell('3',5).textContent")));
		assertTrue(((String) page("cell('2',5).textContent")).contains("lots"));
		fx(() -> {
			// Index 1 is zero-based, so this ticks row 2, the flagged file, which deleteFiles then
			// removes before submitting.
			page("document.getElementsByName('fileCheck')[1].checked = true");
			main.webServiceUtilBulk.deleteFiles();
			page("document.getElementsByName('userId')[0].value = 'ABCDE1234F'");
			page("document.getElementsByName('password')[0].value = 'Test@1234'");
			page("document.getElementsByName('dob')[0].value = '01/01/1980'");
			return page("el('dscNo').checked = true; submitAll()");
		});
		waitFor(() -> ((String) page("cell('3',6).textContent")).startsWith("Acknowledgement No."));
		assertTrue(((String) page("cell('1',6).textContent")).startsWith("Acknowledgement No."));
		// Each remaining file must get its own acknowledgement, so rows 1 and 3 must differ.
		assertNotEquals(page("cell('1',6).textContent"), page("cell('3',6).textContent"));
	}

	/** F10: a malformed file among those validated is reported in the error dialog, not only logged. */
	@Test
	public void bulkValidationReportsAMalformedFile() throws Exception {
		fx(() -> {
			main.loadWebserviceHome();
			return null;
		});
		waitFor(() -> MainController.loadWebserviceHome > 0);
		File xml = File.createTempFile("15CA", ".xml");
		xml.deleteOnExit();
		// Keeps only the first 200 characters, leaving elements unclosed, so the file cannot be
		// parsed at all.
		Files.writeString(xml.toPath(), FORM15CA.substring(0, 200));
		SchemaCheck sc = new SchemaCheck();
		sc.setFormFile(xml);
		fx(() -> {
			// Cleared first so only this file is validated, not entries left by the earlier bulk
			// test.
			WebServiceUtilBulk.FILE_MAP.clear();
			WebServiceUtilBulk.FILE_MAP.put("1", sc);
			return page("setFormFile('1','" + xml.getName() + "')");
		});
		page("validateFiles()");
		// Passes only once the error dialog is showing with the program's client-side error
		// prefix, so a fault that is only logged times out.
		waitFor(() -> main.errorMyDialog != null && main.errorMyDialog.isShowing()
				&& main.errorController.getErrorText().getText().startsWith("Error at cliet side"));
		fx(() -> {
			main.errorController.close();
			WebServiceUtilBulk.FILE_MAP.clear();
			return null;
		});
	}

	/** F14: the update check answers for the open form. */
	@Test
	public void updateCheckAnswers() throws Exception {
		open("FORMBB", "2024-25");
		fx(() -> {
			main.updateFORM();
			return null;
		});
		// The expected answer is the latest version named in the program's settings.
		String latest = FormConfigUtil.getConfigProperty("itr.version.latest");
		waitFor(() -> latest.equals(main.updateController.updateText.getText()));
	}

	/**
	 * Returns the open dialog with the user, password and date of birth already typed; the caller
	 * picks the signing options and submits.
	 */
	static SubmitFORMDialogController openSubmitDialog(String xml, String user, String password, String dob) throws Exception {
		File file = File.createTempFile("FORM", ".xml");
		file.deleteOnExit();
		Files.writeString(file.toPath(), xml);
		fx(() -> {
			// The dialog files whatever outputFileSubmit names, so it must be set before the
			// dialog opens.
			main.outputFileSubmit = file;
			main.OpenSubmitDialog();
			return null;
		});
		SubmitFORMDialogController dialog = (SubmitFORMDialogController) dialog("Submit FORM").getController();
		fx(() -> {
			dialog.userId.setText(user);
			dialog.password.setText(password);
			dialog.dob.setText(dob);
			return null;
		});
		return dialog;
	}

	/** The text of the success page, once it shows; the dialog is closed. */
	static String successPage() throws Exception {
		SubmitFORMSuccessController success = (SubmitFORMSuccessController) dialog("Submit FORM Success").getController();
		String[] text = new String[1];
		waitFor(() -> {
			// Returns an empty string while the body has not been created yet.
			text[0] = (String) success.formView.getEngine().executeScript("document.body ? document.body.innerText : ''");
			// Done only once the text has an '@'; a page without one fails after the 30-second
			// wait.
			return text[0].contains("@");
		});
		fx(() -> {
			success.ok();
			return null;
		});
		// The text was captured before ok() closed the dialog.
		return text[0];
	}
}
