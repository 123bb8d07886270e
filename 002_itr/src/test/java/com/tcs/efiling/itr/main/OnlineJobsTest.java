/*
 * Runs the ITR program's online jobs (prefill, signed submission and the update check) through
 * their dialogs against the local EfilingService. startService brings the service up before the
 * program starts, and stopService shuts it down after the class. Each test fills a dialog's fields
 * through fx, triggers the action and then reads the result from a controller: the error text, the
 * success dialog's static ack number and DSC flag, or the downloaded zip. openSubmitDialog
 * prepares the submit dialog for the two signing tests.
 */
package com.tcs.efiling.itr.main;

import static com.tcs.efiling.form.main.JavaFxTestSupport.fx;
import static com.tcs.efiling.form.main.JavaFxTestSupport.startService;
import static com.tcs.efiling.form.main.JavaFxTestSupport.waitFor;
import static com.tcs.efiling.itr.main.ItrTestSupport.dialog;
import static com.tcs.efiling.itr.main.ItrTestSupport.main;
import static com.tcs.efiling.itr.main.ItrTestSupport.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.tcs.efiling.itr.config.ITRConfigUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Security;
import java.util.zip.ZipFile;

import javafx.scene.control.RadioButton;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.EfilingService;
import stubs.WinMyProvider;

/**
 * The ITR program's online jobs (I8-I11) run through its dialogs against the e-filing stand-in,
 * which the test starts on the address the shipped settings name.
 */
public class OnlineJobsTest {

    /**
     * An ITR-1 return for PAN ABCDE1234F with AssessmentYear 2024. The service accepts it for
     * 2024-25 because sameYear compares only the first four characters, and it matches elements by
     * local name, so the ITRForm prefix makes no difference. MainWindowTest imports the same text.
     */
    static final String RETURN = "<ITRForm:ITR xmlns:ITRForm=\"http://incometaxindiaefiling.gov.in/master\"><ITRForm:ITR1>"
            + "<ITRForm:Form_ITR1><ITRForm:FormName>ITR-1</ITRForm:FormName><ITRForm:AssessmentYear>2024</ITRForm:AssessmentYear>"
            + "</ITRForm:Form_ITR1><ITRForm:PersonalInfo><ITRForm:AssesseeName><ITRForm:FirstName>RAVI</ITRForm:FirstName>"
            + "<ITRForm:SurNameOrOrgName>KUMAR</ITRForm:SurNameOrOrgName></ITRForm:AssesseeName><ITRForm:PAN>ABCDE1234F</ITRForm:PAN>"
            + "<ITRForm:DOB>1980-01-01</ITRForm:DOB></ITRForm:PersonalInfo><ITRForm:Verification><ITRForm:Declaration>"
            + "<ITRForm:AssesseeVerPAN>ABCDE1234F</ITRForm:AssesseeVerPAN></ITRForm:Declaration></ITRForm:Verification>"
            + "</ITRForm:ITR1></ITRForm:ITR>";

    /**
     * Kept so that stopService can shut the server after the class.
     */
    static EfilingService service;

    @BeforeClass
    public static void startProgramAndService() throws Exception {
        // The service is started before the program that calls it.
        service = startService();
        ItrTestSupport.startProgram();
    }

    @AfterClass
    public static void stopService() {
        service.stop();
    }

    /** I8: a wrong password shows the service's fault; the right one fills the page from the account. */
    @Test
    public void prefillFillsTheReturnFromTheAccount() throws Exception {
        fx(() -> {
            main.prefill();
            PrefillItrDialogController dialog = main.prefillController;
            // The id is lower case; login upper-cases UserId before looking it up, so the account
            // used is ABCDE1234F.
            dialog.userId.setText("abcde1234f");
            dialog.password.setText("Wrong@123");
            dialog.dob.setText("01/01/1980");
            ((RadioButton) dialog.radioBox.getScene().lookup("#panAddr")).setSelected(true);
            dialog.prefill();
            return null;
        });
        // login's exact fault text must reach the dialog's error label, with the id upper-cased.
        waitFor(() -> "Invalid password for user ID ABCDE1234F.".equals(main.prefillController.errorText.getText()));
        fx(() -> {
            // Only the password changes; the id, date of birth and address choice stay as set
            // above.
            main.prefillController.password.setText("Test@1234");
            main.prefillController.prefill();
            return null;
        });
        // The PAN is awaited first; the other fields are read once it has arrived.
        waitFor(() -> "ABCDE1234F".equals(field("pan")));
        // The service sends DOB as 1980-01-01, and the page must show it back as 01/01/1980.
        assertEquals("01/01/1980", field("dob"));
        assertEquals("29", field("state"));
        // Salary is the service's total of IncChrgSal over the account's salaryTds rows.
        assertEquals("1100000", field("salary"));
        assertEquals("MUMB54321C", field("TDSonSalary[1].tan"));
    }

    /** I9/I10 with a PFX: a wrong passkey is refused; then the signed return gets an ITR-V PDF naming its new ack. */
    @Test
    public void pfxSignedReturnGetsAnItrvNamingItsAck() throws Exception {
        SubmitItrDialogController dialog = openSubmitDialog();
        fx(() -> {
            // radioYes picks DSC and pfxtype picks a key file. pfxFile is set directly on
            // WebServiceUtil to stubs/dsc.p12, relative to the working directory, while keyFile
            // holds only the name shown.
            dialog.radioYes.fire();
            dialog.pfxtype.fire();
            WebServiceUtil.pfxFile = new File("stubs/dsc.p12");
            dialog.keyFile.setText("dsc.p12");
            dialog.passkey.setText("Wrong@99");
            dialog.submit();
            return null;
        });
        // The message is read straight after submit without waiting, so it must already be set
        // when that call returns.
        assertEquals("Please enter valid DSC password", fx(() -> dialog.errorText.getText()));
        fx(() -> {
            dialog.passkey.setText("Dsc@1234");
            dialog.submit();
            return null;
        });
        SubmitITRSuccessController success = (SubmitITRSuccessController) dialog("Submit ITR Success").getController();
        // getAckNo and getDscFlag are static and hold the values of the last successful
        // submission.
        String ack = SubmitITRSuccessController.getAckNo();
        assertEquals("Y", SubmitITRSuccessController.getDscFlag());
        try (ZipFile zip = new ZipFile(success.itrvFile)) {
            // The ITR-V is a zip whose first entry is the PDF. ISO_8859_1 maps each byte to one
            // char, so the binary PDF survives as a string for the prefix and text checks.
            String pdf = new String(zip.getInputStream(zip.entries().nextElement()).readAllBytes(), StandardCharsets.ISO_8859_1);
            assertTrue(pdf.startsWith("%PDF"));
            assertTrue(pdf.contains("Acknowledgement Number: " + ack));
        }
        fx(() -> {
            // Closes the success dialog, so the next test's dialog lookup finds a fresh one.
            success.ok();
            return null;
        });
    }

    /** I9 with the USB token (the Windows-MY stand-in): signed by alias and accepted with another ack. */
    @Test
    public void tokenSignedReturnIsAccepted() throws Exception {
        // Adds the WinMyProvider security provider before the token path looks up its keys.
        Security.addProvider(new WinMyProvider());
        // Each accepted submission takes the next value of the service's counter, so the ack after
        // this submit must differ from the one before.
        String before = SubmitITRSuccessController.getAckNo();
        SubmitItrDialogController dialog = openSubmitDialog();
        fx(() -> {
            dialog.radioYes.fire();
            dialog.usbToken.fire();
            // The token key is chosen by its alias, dsc.
            dialog.usbCombo.setValue("dsc");
            dialog.submit();
            return null;
        });
        SubmitITRSuccessController success = (SubmitITRSuccessController) dialog("Submit ITR Success").getController();
        assertNotEquals(before, SubmitITRSuccessController.getAckNo());
        assertEquals("Y", SubmitITRSuccessController.getDscFlag());
        fx(() -> {
            success.ok();
            return null;
        });
    }

    /** I11: the shipped version is the latest; an older one gets the update file downloaded. */
    @Test
    public void updateCheckTellsLatestAndDownloadsForAnOlderVersion() throws Exception {
        fx(() -> {
            main.updateITR();
            return null;
        });
        // The expected text is the configured itr.version.latest message, which the shipped
        // version must get.
        String latest = ITRConfigUtil.getConfigProperty("itr.version.latest");
        waitFor(() -> latest.equals(main.updateController.updateText.getText()));
        // A separate UpdateUtil asking for version 0.9 is called directly, so the service answers
        // with a download Location while the dialog shows the result.
        UpdateUtil older = new UpdateUtil();
        older.setItr("ITR-1");
        older.setAsstYear("2024-25");
        older.setVersion("0.9");
        older.call();
        waitFor(() -> main.updateController.getDownload().isVisible());
        try (ZipFile zip = new ZipFile(main.updateController.downloadedFile)) {
            // README.txt is the single entry that the service's file handler puts in an update
            // package.
            assertTrue(new String(zip.getInputStream(zip.getEntry("README.txt")).readAllBytes()).contains("ITR-1.2024, version"));
        }
        fx(() -> {
            main.updateController.cancelUpdate();
            return null;
        });
    }

    /**
     * Each signing test gets its own temp copy of RETURN as outputFileSubmit, and the dialog with
     * the account password already filled; the DSC choices are left to the caller.
     */
    static SubmitItrDialogController openSubmitDialog() throws Exception {
        File xml = File.createTempFile("ITR", ".xml");
        xml.deleteOnExit();
        Files.writeString(xml.toPath(), RETURN);
        fx(() -> {
            main.outputFileSubmit = xml;
            main.OpenSubmitDialog();
            return null;
        });
        SubmitItrDialogController dialog = (SubmitItrDialogController) dialog("Submit ITR").getController();
        fx(() -> {
            dialog.password.setText("Test@1234");
            return null;
        });
        return dialog;
    }

    /**
     * Takes the first element with the full name, so a table field is looked up as, for example,
     * TDSonSalary[1].tan.
     */
    static String field(String name) throws Exception {
        return (String) page("document.getElementsByName('" + name + "')[0].value");
    }
}
