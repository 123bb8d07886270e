/*
 * Controls a yes/no confirmation dialog loaded from FXML. The opener sets type, mainController and
 * the stage, plus copyPasteController for type 7, before the dialog is shown. yes() runs the
 * MainController or CopyPasteController action that matches type and then hides the stage; no()
 * only hides it.
 */
package com.tcs.efiling.form.main;

import com.tcs.efiling.form.config.FormConfigUtil;
import com.tcs.efiling.form.config.Logger;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.stage.Stage;

public class YesNoController implements Initializable {

	private Stage myDialogStage;
	MainController mainController;

	@FXML
	Label errorText;

	/**
	 * Codes 1 and 3 to 7 each select an action in yes(); any other value only closes the dialog.
	 */
	int type;
	CopyPasteController copyPasteController;

	final static Logger LOG = Logger.getLogger(YesNoController.class);
	
	@Override
	public void initialize(URL url, ResourceBundle rb) {
		LOG.info("initialize starts");
				
	}

	@FXML
	public void yes() {

		if (type == 1) {
			// Runs calculateTax() in the form's script engine, then shows the success message with
			// a false flag.
			mainController.itrEngine.executeScript("calculateTax();");
			mainController
					.generateErrorDialog(FormConfigUtil.getConfigProperty("msg.itr.calculation.success"),false);

		} else if (type == 4) {
			mainController.submitFORM();
		} else if (type == 5) {
			mainController.loadHomePage();
		} else if (type == 6) {
			mainController.saveCPData();
		} else if (type == 3) {
			mainController.loadWebserviceHome();
		} else if (type == 7) {
			copyPasteController.hideDialog();
		} 

		// Runs after every branch, including a type that matches no action.
		myDialogStage.hide();
	}

	@FXML
	public void no() {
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Label getErrorText() {
		return errorText;
	}

	/**
	 * errorText is injected by FXML, so this works only after the FXML has loaded.
	 */
	public void setErrorText(String errorText) {
		this.errorText.setText(errorText);
	}

	public CopyPasteController getCopyPasteController() {
		return copyPasteController;
	}

	public void setCopyPasteController(CopyPasteController copyPasteController) {
		this.copyPasteController = copyPasteController;
	}

}
