/*
 * Shows the page that follows a successful submission in a WebView and lets the user save the
 * acknowledgement PDF. The static transactionId, emailId and dscFlag must be set before the dialog
 * loads, because initialize() loads the page and the first finished load passes them to the page's
 * enableWithDsc script. The controller is also placed on the page's window as "main", so page
 * script can call its public methods. One of those is downloadITRV(), which copies the first entry
 * of the itrvFile archive into a chosen file.
 */
package com.tcs.efiling.itr.main;

import com.tcs.efiling.itr.config.ITRConfigUtil;
import com.tcs.efiling.itr.config.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.zip.ZipFile;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

import netscape.javascript.JSObject;

public class SubmitITRSuccessController implements Initializable{
	
	static final Logger LOG =  Logger.getLogger(SubmitITRSuccessController.class);

	private Stage myDialogStage;
	
	private MainController mainController;
	
	@FXML
	WebView itrvView;
	
	WebEngine webEngine;
	
	File itrvFile;

	/**
	 * Static, so values given through the setters before the FXML loads are ready when initialize
	 * runs.
	 */
	static String ackNo;
	
	static String transactionId;
	
	
	static String emailId;
	
	static String dscFlag;
	
	public void initialize(URL url, ResourceBundle rb)  {
		LOG.info("initialize starts");
		
		try {
			webEngine = itrvView.getEngine();
						
			loadITRVPage();
			
		}catch(Exception e) {
			// Any failure while starting the page load is shown as an error dialog rather than
			// thrown to the loader.
			mainController.generateErrorDialog(ITRConfigUtil.getConfigProperty("error.itrv.display"),true);
		}
	}
	
	/**
	 * Counts handled page loads so the SUCCEEDED branch runs once per loadITRVPage call; it is
	 * reset to 0 before each listener is added.
	 */
	static int loadHomePage = 0;

	// Escapes a value for use inside a single-quoted JavaScript string
	private static String escapeJs(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&' || c < 0x20 || c == 0x2028 || c == 0x2029) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	public void loadITRVPage() throws Exception{
		
		LOG.info("loadITRVPage stats with transaction id "+transactionId+" ,email "+emailId);
		
		webEngine.load(ITRConfigUtil.getItrvPage());
		
		loadHomePage = 0;
		webEngine.getLoadWorker().stateProperty().addListener(
		        new ChangeListener<Worker.State>() {
		            @Override 
		            public void changed(ObservableValue<? extends Worker.State> ov, Worker.State oldValue, Worker.State newValue) {
		                // Later state changes, such as a reload of the same engine, do nothing
		                // once the counter is above zero.
		                if (newValue.equals(Worker.State.SUCCEEDED) && loadHomePage == 0) {
		                	
		        				JSObject jsobj = (JSObject) webEngine.executeScript("window");
		        				
		        				// Exposes this controller to page script as window.main.
		        				jsobj.setMember("main", SubmitITRSuccessController.this);       				       				
		        				
		        				++loadHomePage;
		        				webEngine.executeScript("enableWithDsc('"+escapeJs(dscFlag)+"','"+escapeJs(transactionId)+"','"+escapeJs(emailId)+"');");
		                }
		            }
		        });
	}
	
	@FXML
	public void downloadITRV() {
		try {
			LOG.info("downloadITRV starts");
			File outputFile = null;
			// Only the save dialog's title depends on dscFlag: "Y" asks for an acknowledgement
			// file and anything else for an ITR-V file.
			if("Y".equals(dscFlag)) {
				outputFile = mainController.openFileDialog(true, ".pdf", "Save acknowledgement pdf");
			}else {
				outputFile = mainController.openFileDialog(true, ".pdf", "Save ITR-V pdf");
			}
			
			if(outputFile == null)
				return ;
			// The check ignores case, so "ack.PDF" is kept and "ack" becomes "ack.pdf".
			if(!outputFile.getName().toUpperCase().endsWith(".PDF"))
				outputFile = new File(outputFile.getAbsolutePath()+".pdf");
			
			// Only the first entry of the archive is copied, byte by byte, and all three resources
			// are closed on exit, even after an error.
			try (ZipFile zipFile = new ZipFile(itrvFile);
					InputStream  fis = zipFile.getInputStream(zipFile.entries().nextElement());
					FileOutputStream fos = new FileOutputStream(outputFile)) {

				int read = 0;
				while((read = fis.read()) != -1) {
					fos.write(read);
				}
			}
			
			// Tells the page the save finished; this step is skipped when the copy throws, since
			// the error is only logged.
			webEngine.executeScript("saveITRVDone();");
			
		}catch(Exception e) {
			LOG.error("downloadITRV error ",e);
		}
	}

	@FXML
	public void ok(){
		myDialogStage.hide();
	}
	public Stage getMyDialogStage() {
		return myDialogStage;
	}

	public void setMyDialogStage(Stage myDialogStage) {
		this.myDialogStage = myDialogStage;
	}

	public MainController getMainController() {
		return mainController;
	}

	public void setMainController(MainController mainController) {
		this.mainController = mainController;
	}

	public void setItrvFile(File itrvFile) {
		this.itrvFile = itrvFile;
	}

	public WebView getItrvView() {
		return itrvView;
	}

	public void setItrvView(WebView itrvView) {
		this.itrvView = itrvView;
	}

	public static String getAckNo() {
		return ackNo;
	}

	public static void setAckNo(String ackNo) {
		SubmitITRSuccessController.ackNo = ackNo;
	}

	public static String getTransactionId() {
		return transactionId;
	}

	public static void setTransactionId(String transactionId) {
		SubmitITRSuccessController.transactionId = transactionId;
	}

	public static String getEmailId() {
		return emailId;
	}

	public static void setEmailId(String emailId) {
		SubmitITRSuccessController.emailId = emailId;
	}

	public static int getLoadHomePage() {
		return loadHomePage;
	}

	public static void setLoadHomePage(int loadHomePage) {
		SubmitITRSuccessController.loadHomePage = loadHomePage;
	}

	public static String getDscFlag() {
		return dscFlag;
	}

	public static void setDscFlag(String dscFlag) {
		SubmitITRSuccessController.dscFlag = dscFlag;
	}
}
