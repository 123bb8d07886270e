package com.tcs.efiling.form.main;

import static com.tcs.efiling.form.main.FormTestSupport.dialog;
import static com.tcs.efiling.form.main.FormTestSupport.main;
import static com.tcs.efiling.form.main.FormTestSupport.open;
import static com.tcs.efiling.form.main.FormTestSupport.page;
import static com.tcs.efiling.form.main.FormTestSupport.panel;
import static com.tcs.efiling.form.main.JavaFxTestSupport.fx;
import static com.tcs.efiling.form.main.JavaFxTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tcs.efiling.form.config.FormConfigUtil;

import java.io.StringReader;
import java.util.Arrays;

import javafx.scene.control.ComboBox;
import javafx.scene.control.ToggleButton;
import javafx.stage.WindowEvent;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * The form program's main window and its own screens, started as MainLoader starts it.
 */
public class MainWindowTest {

	@BeforeClass
	public static void startProgram() throws Exception {
		FormTestSupport.startProgram();
	}

	/** F1: the first configured form opens blank with its tab bar and the start-up message. */
	@Test
	public void startOpensTheFirstFormWithItsTabs() throws Exception {
		open(null, null);
		assertEquals("FORM 15CA", fx(() -> main.openedFORM.getText()));
		assertTrue(fx(() -> main.hboxMenu.getChildren().size()) >= 2);
		assertTrue(fx(() -> ((ToggleButton) main.hboxMenu.getChildren().get(0)).isSelected()));
		PopUpController popUp = (PopUpController) dialog("IMPORTANT !!!").getController();
		assertEquals(FormConfigUtil.getConfigProperty("itr.popup.msg"), fx(() -> popUp.getMsgText().getText()));
	}

	/** F2: New offers the four forms; after the save prompt the chosen one opens with its own buttons. */
	@Test
	public void newOffersTheFormsAndOpensTheChosenOne() throws Exception {
		open("FORM10B", "2024-25");
		assertFalse(fx(() -> main.generateXml.isVisible()));
		fx(() -> {
			main.newFile();
			return null;
		});
		NewFormDialog chooser = dialog("Select New FORM");
		@SuppressWarnings("unchecked")
		ComboBox<String> form = (ComboBox<String>) chooser.getScene().lookup("#itr");
		@SuppressWarnings("unchecked")
		ComboBox<String> year = (ComboBox<String>) chooser.getScene().lookup("#asstYear");
		assertTrue(fx(() -> form.getItems().containsAll(Arrays.asList("FORM15CA", "FORMBB", "FORM3CA3CD", "FORM10B"))));
		fx(() -> {
			form.getSelectionModel().select("FORMBB");
			((NewFORMDialogController) chooser.getController()).openNewFormNew(null);
			return null;
		});
		SaveFORMDialogController savePrompt = (SaveFORMDialogController) dialog("Save Form").getController();
		assertEquals("2024-25", fx(() -> year.getValue()));
		fx(() -> {
			savePrompt.cancel();
			return null;
		});
		waitFor(() -> main.itrView.isVisible() && main.loadFORMDone > 0);
		assertEquals("FORM BB   AY 2024-25", fx(() -> main.openedFORM.getText()));
		assertTrue(fx(() -> main.generateXml.isVisible() && main.preview.isVisible() && main.prefill.isVisible()));
		assertFalse(fx(() -> main.submitBulk.isVisible()));
		// FORM10B, a CA form, greys File > Generate XML; the next form gets it back
		assertFalse(fx(() -> main.menuGenerate.isDisable()));
	}

	/** F5: a bad value is listed in the side panel; its entry leads to the field; clear and hide work. */
	@Test
	public void validationPanelListsLeadsToFieldClearsAndHides() throws Exception {
		open(null, null);
		fx(() -> {
			page("var e = document.getElementsByName('pan')[0]; e.value = 'abc'; e.dispatchEvent(new FocusEvent('blur'))");
			main.nextPage();
			return null;
		});
		waitFor(() -> panel("document.getElementById('list').children.length").equals(1));
		assertEquals("block", fx(() -> page("document.getElementById('page2').style.display")));
		fx(() -> panel("document.getElementById('list').firstChild.click()"));
		assertEquals("block", fx(() -> page("document.getElementById('page1').style.display")));
		assertEquals("pan", fx(() -> page("document.activeElement.name")));
		fx(() -> {
			main.clearValidationError();
			return null;
		});
		assertEquals(0, fx(() -> panel("document.getElementById('list').children.length")));
		boolean shown = fx(() -> main.errorVbox.isVisible());
		fx(() -> {
			main.hideShowValidation();
			return null;
		});
		assertEquals(!shown, fx(() -> main.errorVbox.isVisible()));
	}

	/** F15: next and previous move between the pages and switch themselves off at the ends. */
	@Test
	public void nextAndPreviousMoveBetweenPages() throws Exception {
		open(null, null);
		fx(() -> {
			main.nextPage();
			return null;
		});
		assertEquals("block", fx(() -> page("document.getElementById('page2').style.display")));
		assertFalse(fx(() -> main.previous.isDisable()));
		assertTrue(fx(() -> main.next.isDisable()));
		// a tab back to the first page: the buttons follow the page it shows
		fx(() -> {
			((ToggleButton) main.hboxMenu.getChildren().get(0)).fire();
			return null;
		});
		assertFalse(fx(() -> main.next.isDisable()));
		assertTrue(fx(() -> main.previous.isDisable()));
		fx(() -> {
			main.nextPage();
			main.prevPage();
			return null;
		});
		assertEquals("block", fx(() -> page("document.getElementById('page1').style.display")));
		assertTrue(fx(() -> main.previous.isDisable()));
	}

	/** F17: help opens its page. */
	@Test
	public void helpShowsTheHelpPage() throws Exception {
		fx(() -> {
			main.openHelp();
			return null;
		});
		waitFor(() -> "Help".equals(main.helpController.getHelpEngine().getTitle()));
		assertTrue(fx(() -> main.helpController.getMyDialogStage().isShowing()));
	}

	/** F18: about names the open form, its year and version, and leaves the form's year alone. */
	@Test
	public void aboutNamesTheOpenFormAndKeepsItsYear() throws Exception {
		open(null, null);
		fx(() -> {
			main.about();
			return null;
		});
		assertEquals("FORM 15CA", fx(() -> main.aboutController.getItr().getText()));
		assertEquals("1.0", fx(() -> main.aboutController.getVersion().getText()));
		assertEquals("Current A.Y", main.getAsstYear());
		open("FORMBB", "2024-25");
		fx(() -> {
			main.about();
			return null;
		});
		assertEquals("FORM BB", fx(() -> main.aboutController.getItr().getText()));
		assertEquals("2024-25", fx(() -> main.aboutController.getAsstYear().getText()));
		fx(() -> {
			main.aboutController.getMyDialog().hide();
			return null;
		});
	}

	/** F9: the preview turns every control into its value, also controls side by side with no text between. */
	@Test
	public void previewReplacesAdjacentControls() throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(
				"<HTML><BODY><DIV><INPUT name=\"a\" type=\"text\"/><INPUT name=\"b\" type=\"text\"/><SELECT name=\"c\"/></DIV></BODY></HTML>")));
		PreviewUtil.FIELD_VALUE.clear();
		PreviewUtil.FIELD_VALUE.put("a", "1");
		PreviewUtil.FIELD_VALUE.put("b", "2");
		PreviewUtil.FIELD_VALUE.put("c", "3");
		PreviewUtil.doc = doc;
		PreviewUtil.iterateNode(doc);
		assertEquals(0, doc.getElementsByTagName("INPUT").getLength() + doc.getElementsByTagName("SELECT").getLength());
		assertEquals("123", doc.getElementsByTagName("DIV").item(0).getTextContent());
	}

	/** F19: closing the window asks first; No keeps the program open. */
	@Test
	public void closingTheWindowAsksForConfirmation() throws Exception {
		fx(() -> {
			main.parentStage.fireEvent(new WindowEvent(main.parentStage, WindowEvent.WINDOW_CLOSE_REQUEST));
			return null;
		});
		NewFormDialog confirm = dialog("Confirm Exit");
		fx(() -> {
			((ExitDialogController) confirm.getController()).cancel();
			return null;
		});
		assertFalse(fx(() -> confirm.isShowing()));
		assertTrue(fx(() -> main.parentStage.isShowing()));
	}
}
