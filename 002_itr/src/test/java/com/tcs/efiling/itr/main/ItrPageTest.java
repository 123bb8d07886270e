/*
 * Starts the ITR program once for the class through ItrTestSupport and reloads a blank first ITR
 * at the start of each test, so one test's values don't reach the next. Page scripts and
 * controller calls run on the JavaFX thread through fx. waitFor polls for results that arrive
 * asynchronously, such as validation panel entries and pasted grid cells. Dialogs are found by
 * their title and answered through their YesNoController.
 */
package com.tcs.efiling.itr.main;

import static com.tcs.efiling.form.main.JavaFxTestSupport.fx;
import static com.tcs.efiling.form.main.JavaFxTestSupport.waitFor;
import static com.tcs.efiling.itr.main.ItrTestSupport.dialog;
import static com.tcs.efiling.itr.main.ItrTestSupport.errorPanel;
import static com.tcs.efiling.itr.main.ItrTestSupport.main;
import static com.tcs.efiling.itr.main.ItrTestSupport.page;
import static com.tcs.efiling.itr.main.ItrTestSupport.reload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tcs.efiling.itr.config.ITRConfigUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javafx.scene.input.Clipboard;
import javafx.scene.input.DataFormat;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The shipped ITR-1 page driven through the program: calculate (I5), generate the schema-checked
 * XML (I7) and copy-paste rows into its table (I12).
 */
public class ItrPageTest {

    @BeforeClass
    public static void startProgram() throws Exception {
        // Reuses the program if another test class already started it.
        ItrTestSupport.startProgram();
    }

    /** I5: Calculate, confirmed, fills income, tax and taxes paid from the page's fields and rows. */
    @Test
    public void calculateFillsIncomeTaxAndRefund() throws Exception {
        reload();
        // setValues takes a field name, a value and '0'; the row fields use indexed names such as
        // TDSonSalary[1].taxDeducted.
        fx(() -> page("setValues('salary','850000','0'); setValues('houseProperty','-20000','0');"
                + " setValues('otherSources','15000','0'); setValues('sec80C','150000','0'); setValues('sec80D','25000','0');"
                + " setValues('TDSonSalary[0].taxDeducted','45000','0'); setValues('TDSonSalary[1].taxDeducted','9000','0')"));
        fx(() -> {
            // Opens a dialog titled Calculate Tax; the calculation runs once it is confirmed.
            main.calculateITR();
            return null;
        });
        YesNoController confirm = (YesNoController) dialog("Calculate Tax").getController();
        fx(() -> {
            confirm.yes();
            return null;
        });
        // 850000 − 20000 + 15000 = 845000, less deductions of 150000 + 25000 = 175000, gives
        // 670000.
        assertEquals("670000", fx(() -> page("byName('totalIncome').value")));
        assertEquals("48360", fx(() -> page("byName('grossTaxLiability').value")));
        // The two TDS rows sum to 45000 + 9000 = 54000.
        assertEquals("54000", fx(() -> page("byName('totalTaxesPaid').value")));
        // The refund is taxes paid less tax due: 54000 − 48360 = 5640.
        assertEquals("5640", fx(() -> page("byName('refundDue').value")));
        // On success the panel shows the configured success message.
        assertEquals(ITRConfigUtil.getConfigProperty("msg.itr.calculation.success"),
                fx(() -> main.errorController.getErrorText().getText()));
    }

    /** I7: the generated XML holds the filled rows (blank row dropped); its schema error shows in the panel. */
    @Test
    public void generatedXmlIsSchemaCheckedIntoThePanel() throws Exception {
        reload();
        File out = File.createTempFile("itr", ".xml");
        out.deleteOnExit();
        fx(() -> {
            // addRow leaves a third TDS row blank, and calculateTax fills the computed fields
            // before the XML is generated.
            page("var v = {surName: 'KUMAR', pan: 'ABCDE1234F', dob: '01/01/1980', resNo: '12 MG Road', city: 'Delhi',"
                    + " state: '07', pin: '110001', email: 'ravi@example', returnFileSec: '11', salary: '850000',"
                    + " verName: 'Ravi Kumar', verPan: 'ABCDE1234F', verPlace: 'Delhi', verDate: '15/07/2024',"
                    + " 'TDSonSalary[0].tan': 'DELA12345B', 'TDSonSalary[0].deductorName': 'Acme', 'TDSonSalary[0].taxDeducted': '45000',"
                    + " 'TDSonSalary[1].tan': 'MUMB54321C', 'TDSonSalary[1].deductorName': 'Beta', 'TDSonSalary[1].taxDeducted': '9000'};"
                    + " for (var n in v) setValues(n, v[n], '0'); addRow('TDSonSalary'); calculateTax()");
            // what Generate does once the validation has passed and the file is chosen
            main.generateXmlFlag = true;
            main.setValidateSchemaFlag(true);
            main.generateXml(out);
            return null;
        });
        // Waits until the panel's entries hold the key schema.error0, showing that at least one
        // schema error reached it.
        waitFor(() -> (Boolean) errorPanel("'schema.error0' in entries"));
        String xml = new String(Files.readAllBytes(out.toPath()), "UTF-8");
        // A date entered as dd/mm/yyyy is written as yyyy-mm-dd.
        assertTrue(xml.contains("<ITRForm:DOB>1980-01-01</ITRForm:DOB>"));
        assertTrue(xml.contains("<ITRForm:TAN>MUMB54321C</ITRForm:TAN>"));
        // Splitting on the opening tag gives one more piece than there are tags, so 2 means the
        // blank row was dropped.
        assertEquals(2, xml.split("<ITRForm:TDSonSalary>").length - 1);
        // Validates the written file directly against the ITR-1, 2024-25, 1.0 schema.
        List<String> errors = ITRCacher.schemeValidate(out.getAbsolutePath(), "ITR-1", "2024-25", "1.0");
        assertFalse(errors.isEmpty());
        for (String error : errors) {
            // Every error must name the email value set in the script, so it is the only field
            // that fails.
            assertTrue(error, error.contains("ravi@example"));
        }
    }

    /** I12: rows pasted into the grid from a spreadsheet go into the table when saved. */
    @Test
    public void pastedRowsAreCopiedIntoTheTable() throws Exception {
        reload();
        // Clicks the page's button whose onclick handler starts with cp.importTable, which opens
        // the grid for its table.
        fx(() -> page("document.querySelector('button[onclick^=\"cp.importTable\"]').click()"));
        CopyPasteController cp = main.copyPasteController;
        fx(() -> {
            // Two HTML rows of four cells each, as a spreadsheet copy puts on the clipboard.
            Clipboard.getSystemClipboard().setContent(java.util.Collections.singletonMap(DataFormat.HTML,
                    "<table><tr><td>dela12345b</td><td>Acme</td><td>850000</td><td>45000</td></tr>"
                    + "<tr><td>MUMB54321C</td><td>Beta Industries</td><td>120000</td><td>9000</td></tr></table>"));
            // what the grid page does on Ctrl+V in its first cell
            return cp.engine.executeScript("j.copyData('1', '0', '500')");
        });
        // copyData parses the paste asynchronously, so the test waits for the second row's name to
        // appear in the grid.
        waitFor(() -> "Beta Industries".equals(cp.engine.executeScript("document.getElementById('grid').rows[2].cells[2].firstChild.value")));
        fx(() -> {
            // saveData only asks; confirming the dialog writes the rows.
            cp.saveData();
            return null;
        });
        YesNoController confirm = (YesNoController) dialog("Confirmation").getController();
        fx(() -> {
            confirm.yes();
            return null;
        });
        // Exactly two body rows: the grid's empty rows are not copied.
        assertEquals(2, fx(() -> page("document.getElementById('TDSonSalary').tBodies[0].rows.length")));
        // The TAN was pasted in lower case and is expected in upper case in the table.
        assertEquals("DELA12345B", fx(() -> page("byName('TDSonSalary[0].tan').value")));
        assertEquals("Beta Industries", fx(() -> page("byName('TDSonSalary[1].deductorName').value")));
        assertEquals("9000", fx(() -> page("byName('TDSonSalary[1].taxDeducted').value")));
    }
}
