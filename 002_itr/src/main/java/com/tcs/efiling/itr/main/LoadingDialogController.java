/*
 * Holds a loading dialog's message label and progress bar, both injected from FXML, along with the
 * stage and MainController handed in by the code that opens it. Nothing here updates the controls;
 * callers reach them through the getters.
 */
package com.tcs.efiling.itr.main;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.stage.Stage;

public class LoadingDialogController implements Initializable {

    /**
     * setMyDialogStage must be called before cancelDialog, which otherwise throws
     * NullPointerException on the null stage.
     */
    private Stage myDialogStage;
    private MainController mainController;
    @FXML
    Label message;
    @FXML
    ProgressBar progress;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }

    public void cancelDialog() {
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
