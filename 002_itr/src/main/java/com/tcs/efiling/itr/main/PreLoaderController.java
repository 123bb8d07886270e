/*
 * Sets the injected progress bar to indeterminate as soon as FXML wires it, so it animates without
 * any progress value being reported.
 */
package com.tcs.efiling.itr.main;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ProgressBar;

public class PreLoaderController implements Initializable {

    @FXML
    ProgressBar bar;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        bar.setProgress(ProgressBar.INDETERMINATE_PROGRESS);
    }
}
