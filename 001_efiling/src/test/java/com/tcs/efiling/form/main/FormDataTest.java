package com.tcs.efiling.form.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The shipped form pages (FORM15CA, FORMBB) in the running form program: draft saved and
 * opened again, XML generated and schema-checked, full validation into the panel, calculate.
 */
public class FormDataTest {

	static MainController main;

	@BeforeClass
	public static void startProgram() throws Exception {
		main = MainController.getInstance();
		if (main != null) {
			return;
		}
		try {
			Platform.startup(() -> { });
		} catch (IllegalStateException alreadyStarted) {
			// another test class started the toolkit
		}
		Platform.setImplicitExit(false);
		MainLoader loader = new MainLoader();
		loader.init();
		fx(() -> {
			loader.start(new Stage());
			return null;
		});
		main = MainController.getInstance();
		waitFor(() -> main.itrView.isVisible());
	}

	/** F3/F4: a draft with three table rows saved, then opened again with its values and rows. */
	@Test
	public void draftSavedAndOpenedAgain() throws Exception {
		open("FORMBB", "2024-25");
		fill("pan=ABCDE1234F", "name=RAVI KUMAR", "dob=01/01/1980", "items[0].description=Rent", "items[0].amount=12000");
		page("addRow('itemTable'); addRow('itemTable')");
		fill("items[1].description=Water", "items[1].amount=3000", "items[2].description=Power", "items[2].amount=4500");
		File draft = generate(false);
		String text = new String(Files.readAllBytes(draft.toPath()), StandardCharsets.UTF_8);
		assertTrue(text.contains("savedraft=\"yes\""));
		assertTrue(text.contains("<Form:DOB>1980-01-01</Form:DOB>"));

		fx(() -> {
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
		waitFor(() -> panelText().contains("Under Part A the amount must be between 1 and 5,00,000"));

		fill("invoices[0].amount=400000", "amount=400000");
		File xml = generate(true);
		List<String> errors = FormCacher.schemeValidate(xml.getPath(), "FORM15CA", "Current A.Y", "1.0");
		assertFalse(errors.isEmpty());
		waitFor(() -> panelText().contains("PinCode"));

		fill("pin=560001");
		xml = generate(true);
		assertEquals("[]", FormCacher.schemeValidate(xml.getPath(), "FORM15CA", "Current A.Y", "1.0").toString());
		String text = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
		assertTrue(text.contains("<Form:InvoiceNo>INV-1</Form:InvoiceNo>"));
		assertFalse(text.contains("savedraft"));
	}

	/** F9 calculate: Yes in the confirmation fills the total from the table rows. */
	@Test
	public void calculateFillsTheTotal() throws Exception {
		open("FORMBB", "2024-25");
		page("addRow('itemTable')");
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

	static void open(String form, String year) throws Exception {
		fx(() -> {
			main.openNewFORM(year, form, "1.0", null);
			return null;
		});
		waitFor(() -> main.itrView.isVisible() && main.loadFORMDone > 0);
	}

	static void fill(String... pairs) throws Exception {
		for (String pair : pairs) {
			String[] p = pair.split("=", 2);
			page("document.getElementsByName('" + p[0] + "')[0].value = '" + p[1] + "'");
		}
	}

	/** Saves a draft (false) or generates the XML (true) as the program does after validation. */
	static File generate(boolean xml) throws Exception {
		File file = File.createTempFile("form", xml ? ".xml" : ".draft");
		file.deleteOnExit();
		fx(() -> {
			main.getVaidationBar().setProgress(0);
			main.generateXmlFlag = xml;
			main.saveDraft = !xml;
			main.setValidateSchemaFlag(xml);
			main.generateXml(file);
			return null;
		});
		waitFor(() -> main.getVaidationBar().getProgress() == 1);
		return file;
	}

	static String value(String name) throws Exception {
		return (String) page("document.getElementsByName('" + name + "')[0].value");
	}

	static String panelText() {
		return (String) MainController.formErrEngine.executeScript("document.body.textContent");
	}

	static Object page(String script) throws Exception {
		return fx(() -> MainController.itrEngine.executeScript(script));
	}

	/** The newest showing dialog with this title. */
	static NewFormDialog dialog(String title) throws Exception {
		NewFormDialog[] found = new NewFormDialog[1];
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof NewFormDialog && w.isShowing() && title.equals(((Stage) w).getTitle())) {
					found[0] = (NewFormDialog) w;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	static <T> T fx(Callable<T> call) throws Exception {
		if (Platform.isFxApplicationThread()) {
			return call.call();
		}
		FutureTask<T> task = new FutureTask<>(call);
		Platform.runLater(task);
		return task.get(30, TimeUnit.SECONDS);
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!fx(condition)) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(100);
		}
	}
}
