/*
 * Puts the progress bar injected from the FXML into indeterminate mode as soon as the controller
 * is initialized, so it animates without a progress value.
 */
package com.tcs.efiling.form.main;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ProgressBar;

public class PreLoaderController implements Initializable {

	@FXML
	ProgressBar bar;
	
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		bar.setProgress(ProgressBar.INDETERMINATE_PROGRESS);
	}


}
