/*
 * Runs the update check on a background thread as soon as the dialog is initialised. It posts the
 * open form's name, year, version and a hash to the configured URL, then unmarshals the reply into
 * a Download. It either reports that the utility is current or downloads the new file to a
 * temporary file. Each UI change goes back to the JavaFX thread through Platform.runLater. The
 * download button then copies that temporary file to a place the user picks. setMainController
 * must run before the dialog is loaded, because initialize reads the form details from that shared
 * static controller.
 */
package com.tcs.efiling.form.main;

import com.tcs.efiling.form.config.FormConfigUtil;
import com.tcs.efiling.form.config.Logger;
import com.tcs.efiling.itr.config.Download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.stage.Stage;

import javax.xml.bind.JAXBContext;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;

/**
 * Update dialog of the form utility: asks the update server (itr.config.url) whether a newer
 * version of the utility exists for the open form, downloads it if so and lets the user save it.
 */
public class UpdateController implements Initializable {

	static final Logger LOG = Logger.getLogger(UpdateController.class);
	private Stage myDialogStage;
	/**
	 * Static and shared by every instance, so it must be set through setMainController before FXML
	 * loading calls initialize.
	 */
	static MainController mainController;

	@FXML
	ProgressIndicator progessbar;

	@FXML
	Hyperlink download;

	@FXML
	Label updateText;

	@FXML
	Button updateButton;

	File downloadedFile;

	String fileType;

	/**
	 * The form values and the hash are read here on the JavaFX thread and passed in as finals, so
	 * the worker thread does not read mainController itself.
	 */
	public void initialize(URL url, ResourceBundle rb) {
		LOG.debug("initialize starts");
		final String itr = mainController.itrName;
		final String asstYear = mainController.asstYear;
		final String version = mainController.version;
		final String hash = CommonUtil.getHash();
		new Thread(() -> checkUpdate(itr, asstYear, version, hash)).start();
	}

	void checkUpdate(String itr, String asstYear, String version, String hash) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(FormConfigUtil.getConfigProperty("itr.config.url")).openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("User-Agent", "Java_Utility");
			OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
			// Only the first four characters of the year are sent, so "2024-25" goes out as
			// asstYear=2024. The values are written without URL encoding, so they must not contain
			// '&' or '='.
			out.write("itr=" + itr + "&asstYear=" + asstYear.substring(0, 4) + "&version=" + version + "&hash=" + hash);
			out.close();
			// parse the server response without resolving external entities
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			parserFactory.setNamespaceAware(true);
			parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Download answer;
			try (InputStream in = connection.getInputStream()) {
				answer = (Download) JAXBContext.newInstance(Download.class).createUnmarshaller()
						.unmarshal(new SAXSource(parserFactory.newSAXParser().getXMLReader(), new InputSource(in)));
			}
			// "Y" from the server means the running version is already the latest, and nothing is
			// downloaded. Any other value, including null, takes the download branch.
			if ("Y".equals(answer.getCurentVersion())) {
				Platform.runLater(() -> {
					progessbar.setProgress(1d);
					updateText.setText(FormConfigUtil.getConfigProperty("itr.version.latest"));
				});
			} else {
				// The server's file type becomes the temp file's suffix, and the same value is
				// later used as the extension of the saved file.
				File file = File.createTempFile("FORM_Update", answer.getFileType());
				try (InputStream in = new URL(answer.getLocation()).openStream()) {
					Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				// downloadedFile and fileType are assigned on the JavaFX thread, the same thread
				// that later runs download(), and only after the copy has finished.
				Platform.runLater(() -> {
					downloadedFile = file;
					fileType = answer.getFileType();
					progessbar.setProgress(1d);
					progessbar.setVisible(false);
					download.setVisible(true);
					updateText.setText(FormConfigUtil.getConfigProperty("itr.version.new.downloaded"));
				});
			}
		} catch (Exception e) {
			LOG.error("Error in checkUpdate()", e);
			// Any failure in the request, the parsing or the download leaves the progress
			// indicator as it was and shows only the error text.
			Platform.runLater(() -> updateText.setText(FormConfigUtil.getConfigProperty("error.reading.downloaded.file")));
		}
	}

	public void openUpdateWindow() {
		myDialogStage.show();
	}

	@FXML
	public void cancelUpdate() {
		myDialogStage.hide();
	}

	@FXML
	public void download() {
		LOG.info("download starts");
		try {
			// downloadedFile is null until a download has completed. In that case the copy below
			// throws, and the error dialog is shown instead.
			File saveFile = mainController.openFileDialog(true, fileType, "Save New FORM Version");
			if (saveFile != null) {
				// The file type is appended when the chosen path does not already end with it.
				// Only the path is lower-cased for this comparison, not fileType.
				if (!saveFile.getAbsolutePath().toLowerCase().endsWith(fileType)) {
					saveFile = new File(saveFile.getAbsolutePath() + fileType);
				}
				try (FileOutputStream fos = new FileOutputStream(saveFile)) {
					Files.copy(downloadedFile.toPath(), fos);
				}
				myDialogStage.hide();
				mainController.generateErrorDialog(FormConfigUtil.getConfigProperty("file.download.saved.successfully"), false);
			}
		} catch (Exception e) {
			LOG.error("error in download ", e);
			mainController.generateErrorDialog(FormConfigUtil.getConfigProperty("error.reading.downloaded.file"), true);
		}
	}

	@FXML
	public void update() {
		myDialogStage.hide();
	}

	public void setMyDialogStage(Stage myDialogStage) {
		this.myDialogStage = myDialogStage;
	}

	public static void setMainController(MainController mainControllers) {
		mainController = mainControllers;
	}
}
