/*
 * Backs the JavaFX dialog that checks for and delivers a newer version of the utility. When the
 * FXML loader initializes it, it starts an UpdateUtil task on its own thread unless one is already
 * running. That task later fills in downloadedFile, fileType and location and shows the download
 * link. The user then saves the file through download(). The static mainController and the dialog
 * stage must be set before these methods run, because each of them uses one or the other without a
 * null check.
 */
package com.tcs.efiling.itr.main;

import com.tcs.efiling.itr.config.ITRConfigUtil;
import com.tcs.efiling.itr.config.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.stage.Stage;

public class UpdateController implements Initializable{
	
	static final Logger LOG = Logger.getLogger(UpdateController.class);
	private Stage myDialogStage;
	/**
	 * Shared by every instance and read by startUpdate during initialize, so setMainController has
	 * to be called before the FXML is loaded.
	 */
	static MainController mainController;
	
	@FXML
    ProgressIndicator progessbar;
	
	boolean updateProgress = false;
	/**
	 * Extension supplied by the update task; it is used both for the save dialog and as the suffix
	 * forced onto the chosen file name.
	 */
	String fileType;
	
	@FXML
	Hyperlink download;
	
	@FXML
	Label updateText;
	
	@FXML
	Button updateButton;
	
	File downloadedFile;
	
	String location;
	
	public void initialize(URL url, ResourceBundle rb) {
		
		LOG.debug("initialize starts");
		try {
			// The flag is set by the task itself, so a dialog opened while a check is still
			// running does not start a second one.
			if(!UpdateUtil.UPDATE_RUNNING){
				startUpdate();
			}
		} catch (Exception e) {
			LOG.error("Error in initialize()", e);
		}
	}
	
	public void openUpdateWindow() {
		
		myDialogStage.show();
       
    }
	
	@FXML
    public void cancelUpdate(){
		myDialogStage.hide();
		
		
	}
	@FXML
	public void download(){
		
		LOG.info("download starts");
		try{
		File saveFile = mainController.openFileDialog(true, fileType, "Save New ITR Version");
		if(saveFile!=null){
			// The path is lowercased before the check, so with a fileType of ".jar" a chosen name
			// "NEW.JAR" is kept and "new" becomes "new.jar".
			if(!saveFile.getAbsolutePath().toLowerCase().endsWith(fileType)){
				saveFile = new File(saveFile.getAbsolutePath()+fileType);
			}
			
			// Copies the temporary download byte by byte; both streams are closed even when the
			// copy fails. A null downloadedFile makes the constructor throw, and that error ends
			// in the dialog below.
			try (FileInputStream fis  = new FileInputStream(downloadedFile);
					FileOutputStream fos = new FileOutputStream(saveFile)) {
			
				int read=0;
			
				while((read = fis.read())!=-1){
					fos.write(read);
				}
			}
			
           // Runs only after the copy has finished, so on failure the dialog stays open behind the
           // error message.
           myDialogStage.hide();
		   mainController.generateErrorDialog(ITRConfigUtil.getConfigProperty("file.download.saved.successfully"), false);
		}
		}catch(Exception e){
			LOG.error("error in downoad ",e);
		       mainController.generateErrorDialog(ITRConfigUtil.getConfigProperty("error.reading.downloaded.file"), true);
		}
		
		LOG.info("download ends");
	}
	/**
	 * Passes the ITR name, assessment year and version from the main controller, plus the hash, to
	 * the task. It also registers this controller so the task can update its widgets when it ends.
	 * Running it on a new thread keeps the FX thread free during network I/O.
	 */
	public void startUpdate(){
		
		LOG.info("startUpdate starts");
		
		updateProgress = true;
		UpdateUtil updateUtil = new UpdateUtil();
		updateUtil.setMainController(mainController);
		
		updateUtil.setItr(mainController.itrName);
		updateUtil.setAsstYear(mainController.asstYear);
		updateUtil.setVersion(mainController.version);
		updateUtil.setHash(CommonUtil.getHash());
		updateUtil.setUpdateController(this);
		
		
		// A JavaFX Task is a Runnable, so a plain Thread can run it directly.
		Thread thread = new Thread(updateUtil);
		thread.start();
		
		LOG.info("startUpdate ends");
	}

	@FXML
	public void update() {
		LOG.info("update() starts ");

		myDialogStage.hide();
		
		LOG.info("update thread stats with updateLst:  ");
		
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

	public static void setMainController(MainController controller) {
		mainController = controller;
	}

	public Label getUpdateText() {
		return updateText;
	}

	public void setUpdateText(Label updateText) {
		this.updateText = updateText;
	}

	public File getDownloadedFile() {
		return downloadedFile;
	}
	public void setDownloadedFile(File downloadedFile) {
		this.downloadedFile = downloadedFile;
	}
	public Hyperlink getDownload() {
		return download;
	}
	public void setDownload(Hyperlink download) {
		this.download = download;
	}
	public String getFileType() {
		return fileType;
	}
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}

}
