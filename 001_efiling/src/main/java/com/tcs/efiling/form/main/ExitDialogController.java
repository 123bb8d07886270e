/*
 * Backs an exit confirmation dialog: confirming ends the whole JavaFX application, while
 * cancelling only hides the dialog's own stage.
 */
package com.tcs.efiling.form.main;

import com.tcs.efiling.form.config.FormConfigUtil;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.stage.Stage;

public class ExitDialogController implements Initializable {

	/**
	 * Must be set before cancel is called.
	 */
	private Stage myDialogStage;
	MainController mainController;

	@FXML
	ImageView exitImg;

	/**
	 * A missing or unreadable image is printed and ignored, so the dialog still opens without its
	 * icon.
	 */
	@Override
	public void initialize(URL url, ResourceBundle rb) {
		try {
			exitImg.setImage(new Image(FormConfigUtil.getImage("toolbar/exit.png")));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Platform.exit stops the JavaFX runtime and every open window, not just this dialog.
	 */
	@FXML
	public void close() {
		Platform.exit();
	}

	@FXML
	public void cancel() {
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
}
