/*
 * Backs a yes/no confirmation dialog. The caller sets the stage, the main controller and an int
 * type. yes() runs the action matching that type and then hides the stage, while no() only hides
 * it.
 */
package com.tcs.efiling.itr.main;

import com.tcs.efiling.itr.config.ITRConfigUtil;
import com.tcs.efiling.itr.config.Logger;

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
	int type;
	static final Logger LOG = Logger.getLogger(YesNoController.class);

	public void initialize(URL url, ResourceBundle rb) {
		LOG.info("initialize starts");

	}

	@FXML
	public void yes() {
		// Type 1 runs calculateTax() in itrEngine and shows a success dialog. Types 4, 5 and 6
		// call submitITR, loadHomePage and saveCPData. Any other value only closes the dialog.
		if (type == 1) {
			mainController.itrEngine.executeScript("calculateTax();");
			mainController.generateErrorDialog(ITRConfigUtil.getConfigProperty("msg.itr.calculation.success"),
					false);
		} else if (type == 4) {
			mainController.submitITR();
		} else if (type == 5) {
			mainController.loadHomePage();
		} else if (type == 6) {
			mainController.saveCPData();
		}
		myDialogStage.hide();
	}

	@FXML
	public void no() {
		myDialogStage.hide();
	}

	// get-set Methods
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
	 * errorText must already have been injected by FXML loading.
	 */
	public void setErrorText(String errorText) {
		this.errorText.setText(errorText);
	}
}
