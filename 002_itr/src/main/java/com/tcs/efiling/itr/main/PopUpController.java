/*
 * Controller of a message popup. showDialog sizes and shows the stage, then sets the text.
 * hideDialog, bound from FXML, runs the stored script in MainController's itrEngine, then clears
 * the text and hides. javascript must be non-null when hideDialog runs, because it is trimmed
 * without a check.
 */
package com.tcs.efiling.itr.main;

import com.tcs.efiling.itr.config.Logger;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class PopUpController implements Initializable {

    final static Logger LOG = Logger.getLogger(PopUpController.class);
    @FXML
    Label msgText;
    private Stage myDialogStage;
    MainController mainController;
    String javascript;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }

    public void showDialog(String text) {
        myDialogStage.sizeToScene();
        myDialogStage.show();
        msgText.setText(text);
        LOG.info("javascript: to run: " + javascript);
    }

    @FXML
    public void hideDialog() {
        // A blank or whitespace-only script is skipped. Script errors are only logged, so the
        // popup still clears and hides.
        if (javascript.trim().length() != 0) {
            try {
                LOG.info("executin javascript: " + javascript);
                mainController.itrEngine.executeScript(javascript);
            } catch (Exception e) {
                LOG.error("hideDialog error ", e);
            }
        }
        msgText.setText("");
        myDialogStage.hide();
    }

    public void decorate(StageStyle style) {
        // Stage.initStyle may only be called before the stage is first shown, so decorate must
        // come before showDialog.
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
