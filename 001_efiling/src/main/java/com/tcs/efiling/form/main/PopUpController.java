package com.tcs.efiling.form.main;

import com.tcs.efiling.form.config.Logger;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * Message popup. Clicking OK can run a stored script in the main form's engine.
 */
public class PopUpController implements Initializable{

	static final Logger LOG = Logger.getLogger(PopUpController.class);
	@FXML
	Label msgText;

	private Stage myDialogStage;
	MainController mainController;
	String javascript;

	public void initialize(URL location, ResourceBundle resources) {

	}
	
	/**
	 * To display dialog.
	 * @param text The dialog displays that value.
	 */
	public void showDialog(String text){
		// The text goes in first, so the stage is sized for it and not for the cleared label.
		msgText.setText(text);
		myDialogStage.sizeToScene();
		myDialogStage.show();
		LOG.info("javascript: to run: " + javascript);
	}

	/**
	 * To display dialog.
	 * @param text The dialog displays that value.
	 */
	public void showDialogMin(String text){
		LOG.info("showDialogMin");
		myDialogStage.sizeToScene();
		// A fixed 300 by 150 size replaces the size chosen by sizeToScene.
		myDialogStage.setHeight(150.0);
		myDialogStage.setWidth(300.0);                            
		myDialogStage.show();
		msgText.setText(text);
	}
	/**
	 * To hide dialog after click on OK button.
	 * OK button click executes the scripts asigned to javascript variable.
	 */
	@FXML
	public void hideDialog(){
		// javascript must be set before OK is clicked. A blank script runs nothing. A script error
		// is only logged, and the dialog still clears and hides.
		if(javascript.trim().length() != 0){
			try {
				LOG.info("executin javascript: " + javascript);
				MainController.itrEngine.executeScript(javascript);
			} catch (Exception e) {
				LOG.error("hideDialog error ",e);
			}
		}
		msgText.setText("");
		myDialogStage.hide();
	}
	/**
	 * To set the style of the dialog stage.
	 * @param style javafx.stage.StageStyle values like TRANSPARENT,UNDECORATED,UNIFIED,UTILITY etc..,
	 */
	public void decorate(StageStyle style){
		// initStyle is only allowed before the stage is first shown.
		myDialogStage.initStyle(style);
	}

	public Label getMsgText() {
		return msgText;
	}

	public void setMsgText(Label msgText) {
		this.msgText = msgText;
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

	public String getJavascript() {
		return javascript;
	}

	public void setJavascript(String javascript) {
		this.javascript = javascript;
	}
	
}
