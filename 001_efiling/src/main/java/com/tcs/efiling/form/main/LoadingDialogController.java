/*
 * Holds a loading dialog's message label and progress bar, which callers reach through the
 * getters, along with the stage that cancelDialog closes. setMyDialogStage must be called before
 * cancelDialog runs.
 */
package com.tcs.efiling.form.main;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.stage.Stage;

public class LoadingDialogController implements Initializable{

	private Stage myDialogStage;
	private MainController mainController;
	/**
	 * The FXML loader injects these two fields from the matching fx:id entries before initialize
	 * runs. initialize itself does nothing.
	 */
	@FXML
	Label message;
	@FXML
	ProgressBar progress;
	
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		
	}
	
	/**
	 * To close dialog on click of cancel button
	 */
	public void cancelDialog(){
		myDialogStage.close();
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


	public Label getMessage() {
		return message;
	}

	public void setMessage(Label message) {
		this.message = message;
	}

	public ProgressBar getProgress() {
		return progress;
	}

	public void setProgress(ProgressBar progress) {
		this.progress = progress;
	}
}
