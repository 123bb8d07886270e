/*
 * Drives the ITR program's main window through its screens. startProgram opens one Stage for the
 * whole class, and each test reaches the window through the shared main controller, the page() and
 * errorPanel() script calls, and dialog(), which finds an open dialog by its title. The class
 * shares one running program, so a test that needs a blank form calls reload() first; otherwise it
 * inherits whatever values, pages or tabs an earlier test left. Actions and reads go through fx
 * with lambdas that return a value, which is why the action lambdas end in return null. Checks on
 * results that show up later go through waitFor.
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
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.tcs.efiling.form.main.ExitDialogController;
import com.tcs.efiling.itr.config.ITRConfigUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import javafx.scene.control.ComboBox;
import javafx.scene.control.ToggleButton;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The ITR program's local jobs, started as MainLoader starts it and driven through its screens.
 */
public class MainWindowTest {

    /**
     * The one window opened in startProgram; closingTheWindowAsksForConfirmation fires its close
     * request on it.
     */
    static Stage stage;

    /**
     * Runs once for the class, so every test works on the same program, and JUnit's order decides
     * what state a test that skips reload() starts from.
     */
    @BeforeClass
    public static void startProgram() throws Exception {
        stage = ItrTestSupport.startNewProgram();
    }

    /** I1: the first ITR opens blank with its tab bar and the start-up message. */
    @Test
    public void startOpensItr1WithItsTabs() throws Exception {
        // The label is compared exactly, so the three spaces between form and year are part of the
        // rule.
        assertEquals("ITR-1   AY 2024-25", fx(() -> main.openedITR.getText()));
        // At least two tabs are required so that the page tests can move from the first page to
        // the second.
        assertTrue(fx(() -> main.hboxMenu.getChildren().size()) >= 2);
        assertTrue(fx(() -> ((ToggleButton) main.hboxMenu.getChildren().get(0)).getText().length() > 0));
        // The start-up popup is found by its exact title, so changing that title breaks this
        // lookup.
        PopUpController popUp = (PopUpController) dialog("IMPORTANT !!!").getController();
        String msg = ITRConfigUtil.getConfigProperty("itr.popup.msg");
        // Rejects the key text itself as the message, so the comparison below is made against
        // configured text.
        assertNotEquals("itr.popup.msg", msg);
        assertEquals(msg, fx(() -> popUp.getMsgText().getText()));
    }

    /** I2: New asks to save the open form, then opens the ITR and year picked in the chooser. */
    @Test
    public void newItrOpensTheChosenItrAfterTheSavePrompt() throws Exception {
        // Starts from a reloaded form, so the surname written next is the only unsaved change the
        // save prompt can be about.
        reload();
        fx(() -> {
            // Gives the open form an unsaved value, so that New has something to offer saving.
            page("byName('surName').value = 'OLD'");
            main.newFile();
            return null;
        });
        NewITRDialog chooser = dialog("Select New ITR");
        @SuppressWarnings("unchecked")
        ComboBox<String> itr = (ComboBox<String>) chooser.getScene().lookup("#itr");
        @SuppressWarnings("unchecked")
        ComboBox<String> year = (ComboBox<String>) chooser.getScene().lookup("#asstYear");
        fx(() -> {
            // Only the form is picked; the next assertion expects the year combo to be at 2024-25
            // without the test choosing it.
            itr.getSelectionModel().select("ITR-1");
            return null;
        });
        assertEquals("2024-25", fx(() -> year.getValue()));
        fx(() -> {
            ((NewITRDialogController) chooser.getController()).openNewFormNew(null);
            return null;
        });
        // The save prompt is cancelled, and the new form must still open, as the waitFor and the
        // blank surname below show.
        SaveITRDialogController savePrompt = (SaveITRDialogController) dialog("Save ITR Form").getController();
        fx(() -> {
            savePrompt.cancel();
            return null;
        });
        waitFor(() -> main.itrView.isVisible());
        // A blank surname shows that the new form replaced the one holding OLD.
        assertEquals("", fx(() -> page("byName('surName').value")));
        assertEquals("2024-25", main.getAsstYear());
    }

    /** I3 and I4: a saved draft opens again with its values and added table rows. */
    @Test
    public void draftIsSavedAndOpenedAgain() throws Exception {
        reload();
        // The temp file is the draft's target and is deleted when the JVM exits.
        File draft = File.createTempFile("itr", ".draft");
        draft.deleteOnExit();
        String saved = ITRConfigUtil.getConfigProperty("msg.xml.draft.saved.success");
        fx(() -> {
            // A second TDSonSalary row is filled, so the draft holds an added table row and not
            // only the first one.
            page("byName('surName').value = 'KUMAR'; setValues('TDSonSalary[0].tan', 'BLRA12345B', '0');"
                    + " setValues('TDSonSalary[1].tan', 'MUMB54321C', '0')");
            // Clears any earlier message, so the waitFor below can only match the text this save
            // produces.
            if (main.errorController != null) {
                main.errorController.getErrorText().setText("");
            }
            // outputFileSave points saveFile at the temp file instead of a chosen one.
            main.outputFileSave = draft;
            main.saveFile();
            return null;
        });
        // The success message is read from the error panel's text, which carries the save result
        // as well as errors.
        waitFor(() -> main.errorController != null && saved.equals(main.errorController.getErrorText().getText()));
        // Reads the file itself to prove the added row's TAN was written, apart from how the draft
        // loads back.
        assertTrue(new String(Files.readAllBytes(draft.toPath()), "UTF-8").contains("MUMB54321C"));
        // Reloading before the draft opens blanks the page, so the values checked afterwards can
        // only come from the draft.
        reload();
        fx(() -> {
            main.openDraft(draft.getAbsolutePath());
            return null;
        });
        waitFor(() -> main.itrView.isVisible());
        assertEquals("KUMAR", fx(() -> page("byName('surName').value")));
        assertEquals("MUMB54321C", fx(() -> page("byName('TDSonSalary[1].tan').value")));
    }

    /** I4: a file that is not XML is refused with the program's message. */
    @Test
    public void importOfAFileThatIsNotXmlIsRefused() throws Exception {
        // Plain text under an .xml name, so the refusal must come from the content and not from
        // the extension.
        File bad = File.createTempFile("itr", ".xml");
        bad.deleteOnExit();
        Files.write(bad.toPath(), "not a return".getBytes("UTF-8"));
        fx(() -> {
            main.startImport(bad);
            return null;
        });
        // The shown text must be exactly the configured error.xml.import.invalid message.
        assertEquals(ITRConfigUtil.getConfigProperty("error.xml.import.invalid"),
                fx(() -> main.errorController.getErrorText().getText()));
        // Holding the text is not enough; the error dialog must also be showing.
        assertTrue(fx(() -> main.errorMyDialog.isShowing()));
    }

    /** I4: a return of another form or year than the open one opens as its own form, with its values. */
    @Test
    public void importOfAnotherFormsReturnOpensItWithItsValues() throws Exception {
        reload();
        File xml = File.createTempFile("itr", ".xml");
        xml.deleteOnExit();
        // OnlineJobsTest.RETURN is an ITR-1 return with AssessmentYear 2024 and surname KUMAR.
        Files.write(xml.toPath(), OnlineJobsTest.RETURN.getBytes("UTF-8"));
        fx(() -> {
            // as when an earlier year's form is the open one
            main.setAsstYear("2023-24");
            main.startImport(xml);
            return null;
        });
        waitFor(() -> main.itrView.isVisible());
        // The year moves from the 2023-24 set above to 2024-25, taken from the return and not from
        // the open form.
        assertEquals("2024-25", main.getAsstYear());
        assertEquals("KUMAR", fx(() -> page("byName('surName').value")));
    }

    /** I4: rows of a table inside a table keep their field names from the tenth outer row on. */
    @Test
    public void importedInnerTableRowsPastTheTenthOuterRowKeepTheirNames() throws Exception {
        // Builds <T> with eleven <O> rows, each with one <I><V> whose text runs from v0 to v10.
        // The last row has index 10, the first index with two digits.
        StringBuilder xml = new StringBuilder("<T>");
        for (int i = 0; i < 11; i++) {
            xml.append("<O><I><V>v").append(i).append("</V></I></O>");
        }
        org.w3c.dom.Document doc = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new java.io.ByteArrayInputStream(xml.append("</T>").toString().getBytes("UTF-8")));
        List<String> tenth = fx(() -> {
            // Maps the V path to a field name whose row indexes are filled in per row. It is
            // registered only for this test and removed in finally, so the shared static map is
            // left as it was.
            ValidationCacher.XPATH_TO_FIELD.put("/T/O/I/V", "O[0].I[0].v");
            try {
                // Both static maps are cleared, so values from an earlier import cannot add to the
                // result.
                ITRUtil.IMPORT_KEY_VAL_MAP.clear();
                ITRUtil.IMPORT_HTML_FIELD_VALUE.clear();
                // Walks the whole document from its root with empty prefixes; the next call turns
                // the V path's values into per-row field values.
                ITRUtil.iterateNodeImportXml(doc, "", "");
                ITRUtil.putValuesToHTMLForTable("/T/O/I/V", null);
                // Row 10 must be named O[10].I[0].v and hold the list [v10]; a wrongly built index
                // would give null or another row's value.
                return ITRUtil.IMPORT_HTML_FIELD_VALUE.get("O[10].I[0].v");
            } finally {
                ValidationCacher.XPATH_TO_FIELD.remove("/T/O/I/V");
            }
        });
        assertEquals(Collections.singletonList("v10"), tenth);
    }

    /** The preview turns every named control into its value, also side by side and after a hidden one. */
    @Test
    public void previewReplacesAdjacentControls() throws Exception {
        // Three text inputs and a hidden one: a and b sit side by side, and c comes right after
        // the hidden h.
        org.w3c.dom.Document doc = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new java.io.ByteArrayInputStream(("<BODY><P><INPUT name='a' type='text'/><INPUT name='b' type='text'/>"
                        + "<INPUT name='h' type='hidden'/><INPUT name='c' type='text'/></P></BODY>").getBytes("UTF-8")));
        // h gets no value, and the expected text ABC shows that it contributes nothing.
        PreviewUtil.FIELD_VALUE.clear();
        PreviewUtil.FIELD_VALUE.put("a", "A");
        PreviewUtil.FIELD_VALUE.put("b", "B");
        PreviewUtil.FIELD_VALUE.put("c", "C");
        // The static doc is set to the document that is walked, so the replacements and the checks
        // below work on the same tree.
        PreviewUtil.doc = doc;
        PreviewUtil.iterateNode(doc);
        // No INPUT may remain, the hidden one included, and the body's text must be the three
        // values in document order.
        assertEquals(0, doc.getElementsByTagName("INPUT").getLength());
        assertEquals("ABC", doc.getDocumentElement().getTextContent());
    }

    /** I6: a wrong PAN is listed in the side panel; its entry leads to the field; clear and hide work. */
    @Test
    public void validationPanelListsLeadsToFieldClearsAndHides() throws Exception {
        reload();
        fx(() -> {
            // ABCDE is too short for a PAN. A blur is dispatched after the value is set, as when a
            // user leaves the field, before nextPage moves on.
            page("var e = byName('pan'); e.value = 'ABCDE'; e.dispatchEvent(new FocusEvent('blur'))");
            main.nextPage();
            return null;
        });
        // Exactly one entry is expected in the panel's list, for the PAN.
        waitFor(() -> errorPanel("document.getElementById('list').children.length").equals(1));
        // Clicking the entry must show page1 and put focus on the pan input, as the next two
        // checks require.
        fx(() -> errorPanel("document.getElementById('list').firstChild.click()"));
        assertEquals("block", fx(() -> page("document.getElementById('page1').style.display")));
        assertEquals("pan", fx(() -> page("document.activeElement.name")));
        fx(() -> {
            main.clearValidationError();
            return null;
        });
        assertEquals(0, fx(() -> errorPanel("document.getElementById('list').children.length")));
        // The current visibility is recorded first because hideShowValidation toggles it; the test
        // only requires that it flips.
        boolean shown = fx(() -> main.errorVbox.isVisible());
        fx(() -> {
            main.hideShowValidation();
            return null;
        });
        assertEquals(!shown, fx(() -> main.errorVbox.isVisible()));
    }

    /** I13: next, previous and the tab bar move between pages and keep each other in step. */
    @Test
    public void nextPreviousAndTabsMoveBetweenPages() throws Exception {
        reload();
        fx(() -> {
            // The first nextPage must show page2, select the second tab and enable previous.
            main.nextPage();
            return null;
        });
        assertEquals("block", fx(() -> page("document.getElementById('page2').style.display")));
        assertTrue(fx(() -> ((ToggleButton) main.hboxMenu.getChildren().get(1)).isSelected()));
        assertFalse(fx(() -> main.previous.isDisable()));
        int tabs = fx(() -> main.hboxMenu.getChildren().size());
        // The loop starts at 2 because one nextPage has already run. With 5 tabs it runs three
        // times, moving from page2 to page5, so the last page is shown and next is disabled.
        for (int i = 2; i < tabs; i++) {
            fx(() -> {
                main.nextPage();
                return null;
            });
        }
        assertTrue(fx(() -> main.next.isDisable()));
        fx(() -> {
            ((ToggleButton) main.hboxMenu.getChildren().get(0)).fire();
            return null;
        });
        assertFalse(fx(() -> main.next.isDisable()));
        fx(() -> {
            // prevPage on the first page keeps page1 shown and leaves previous disabled.
            main.prevPage();
            return null;
        });
        assertEquals("block", fx(() -> page("document.getElementById('page1').style.display")));
        assertTrue(fx(() -> main.previous.isDisable()));
    }

    /** I13: after a form with fewer tabs opens, the tab bar scrolls by that form's tabs. */
    @Test
    public void tabScrollUsesTheTabsOfTheFormOpenedLast() throws Exception {
        reload();
        fx(() -> {
            // Replaces the tab bar with two tabs built in the page, each an anchor whose onclick
            // calls showPage for page1 or page2, as a form with two pages would supply.
            main.addToTabMenu(page("var tabs = [];"
                    + " for (var i = 1; i <= 2; i++) { var a = document.createElement('a'); a.textContent = 'Tab ' + i;"
                    + " a.setAttribute('onclick', \"showPage('page\" + i + \"')\"); tabs.push(a); } tabs"));
            return null;
        });
        // Waits until layout has placed the second tab, because the scroll position is worked out
        // from real positions.
        waitFor(() -> ((ToggleButton) main.hboxMenu.getChildren().get(1)).getLayoutX() > 0);
        fx(() -> {
            main.scrollToTab("page2");
            return null;
        });
        assertTrue(fx(() -> ((ToggleButton) main.hboxMenu.getChildren().get(1)).isSelected()));
        // With only two tabs, scrolling to the last one must put the horizontal scroll exactly at
        // its end, 1.0.
        assertEquals(1.0, fx(() -> main.scrollPane.getHvalue()), 0.0);
        // Reloads so that later tests get the form's own tabs back.
        reload();
    }

    /** I14: help opens its page. */
    @Test
    public void helpShowsTheHelpPage() throws Exception {
        fx(() -> {
            main.openHelp();
            return null;
        });
        // The help page counts as open once its web engine reports the title ITR Utility Help.
        waitFor(() -> "ITR Utility Help".equals(main.helpController.getHelpEngine().getTitle()));
        assertTrue(fx(() -> main.helpController.getMyDialogStage().isShowing()));
    }

    /** I15: about names the ITR, its year and version. */
    @Test
    public void aboutNamesItrYearAndVersion() throws Exception {
        fx(() -> {
            main.about();
            return null;
        });
        // Form, year and version are each read from their own label in the about dialog.
        assertEquals("ITR-1", fx(() -> main.aboutController.getItr().getText()));
        assertEquals("2024-25", fx(() -> main.aboutController.getAsstYear().getText()));
        assertEquals("1.0", fx(() -> main.aboutController.getVersion().getText()));
    }

    /** I16: closing the window asks first; No keeps the program open. */
    @Test
    public void closingTheWindowAsksForConfirmation() throws Exception {
        fx(() -> {
            // A close request is fired on the stage, as the window's close button would do, so the
            // program's close handling runs.
            stage.fireEvent(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST));
            return null;
        });
        NewITRDialog confirm = dialog("Confirm Exit");
        fx(() -> {
            ((ExitDialogController) confirm.getController()).cancel();
            return null;
        });
        // cancel closes only the confirmation dialog, and the main stage stays showing.
        assertFalse(fx(() -> confirm.isShowing()));
        assertTrue(fx(() -> stage.isShowing()));
    }
}
