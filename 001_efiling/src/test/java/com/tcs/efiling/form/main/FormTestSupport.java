package com.tcs.efiling.form.main;

import static com.tcs.efiling.form.main.JavaFxTestSupport.fx;
import static com.tcs.efiling.form.main.JavaFxTestSupport.startToolkit;
import static com.tcs.efiling.form.main.JavaFxTestSupport.waitFor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javafx.stage.Stage;

/**
 * The form program as its tests drive it: started once as MainLoader starts it, a form opened,
 * its page and validation panel scripted, fields filled and read, a draft or the XML generated.
 */
final class FormTestSupport {

	/** The running program's controller, set by startProgram. */
	static MainController main;

	private FormTestSupport() {
	}

	/** Starts the program as MainLoader starts it, unless another test class did, and waits for its page. */
	static void startProgram() throws Exception {
		main = MainController.getInstance();
		if (main != null) {
			return;
		}
		startToolkit();
		MainLoader loader = new MainLoader();
		loader.init();
		fx(() -> {
			loader.start(new Stage());
			return null;
		});
		main = MainController.getInstance();
		waitFor(() -> main.itrView.isVisible());
	}

	/** Opens the form, or with null the first configured form as at start-up. */
	static void open(String form, String year) throws Exception {
		fx(() -> {
			if (form == null) {
				main.loadHomePage();
			} else {
				main.openNewFORM(year, form, "1.0", null);
			}
			return null;
		});
		waitFor(() -> main.itrView.isVisible() && main.loadFORMDone > 0);
	}

	/** Runs the script in the form page. */
	static Object page(String script) throws Exception {
		return fx(() -> MainController.itrEngine.executeScript(script));
	}

	/** Runs the script in the validation panel. */
	static Object panel(String script) throws Exception {
		return fx(() -> MainController.formErrEngine.executeScript(script));
	}

	/** Sets each named field of the page, given as name=value. */
	static void fill(String... pairs) throws Exception {
		for (String pair : pairs) {
			String[] p = pair.split("=", 2);
			page("document.getElementsByName('" + p[0] + "')[0].value = '" + p[1] + "'");
		}
	}

	/** The value of the first field of the page with this name. */
	static String value(String name) throws Exception {
		return (String) page("document.getElementsByName('" + name + "')[0].value");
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

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** The newest showing dialog of the program with this title. */
	static NewFormDialog dialog(String title) throws Exception {
		return JavaFxTestSupport.dialog(NewFormDialog.class, title);
	}
}
