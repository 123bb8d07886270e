/*
 * Controls a dialog offering to save the current return. saveITR() saves through MainController
 * and then runs the same follow-up as cancel(), which hides the dialog and continues according to
 * type. type, and for type 2 the new-form controller, must be set before either button is used.
 */
package com.tcs.efiling.itr.main;

import com.tcs.efiling.itr.config.ITRConfigUtil;
import com.tcs.efiling.itr.config.Logger;

import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.stage.Stage;

public class SaveITRDialogController implements Initializable {

private Stage myDialogStage;
	
	MainController mainController;
	
	NewITRDialogController newITRDialogController;
	
	/**
	 * Picks the follow-up after the dialog closes: 2 opens a new form, 3 loads the home page, and
	 * 4 asks for a file and imports it. Any other value only hides the dialog.
	 */
	int type;
	
	@FXML
	ImageView exitImg;
	
	static final Logger LOG =  Logger.getLogger(SaveITRDialogController.class);
	
	public void initialize(URL url, ResourceBundle rb) {
		try {
			// A missing image is only logged, so the dialog still opens.
			exitImg.setImage(new Image(ITRConfigUtil.getImage("toolbar/exit.png")));
		} catch(Exception e) {
			LOG.error("error in initialize: ",e);
		}
	}
	
	@FXML
	public void hide() {
		myDialogStage.hide();
	}

	@FXML
	public void saveITR() {
		LOG.info("saveITR starts saving file");
		
		mainController.saveFile();
		
		// Routing through cancel makes the chosen follow-up happen both after saving and after
		// declining.
		cancel();
	}
	
	@FXML
	public void cancel() {
		myDialogStage.hide();
		
		if(type == 2) {
			LOG.debug("type 2: load new itr home");
			newITRDialogController.openNewForm();
		} else if(type == 3){
			LOG.debug("type 3: load new itr home");
			mainController.loadHomePage();
		} else if(type == 4){			
			File file = mainController.openFileDialog(false,".open",null);			
			mainController.startImport(file);
		}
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public NewITRDialogController getNewITRDialogController() {
		return newITRDialogController;
	}

	public void setNewITRDialogController(NewITRDialogController newITRDialogController) {
		this.newITRDialogController = newITRDialogController;
	}
	
	
}
