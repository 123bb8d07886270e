package com.tcs.efiling.itr.main;

/**
 * The form utility's error dialog, kept with the ITR MainController that opened it.
 * setMyDialogStage must be called before showDialog or close, because both use the stage.
 */
public class ErrorDialogController extends com.tcs.efiling.form.main.ErrorDialogController {

    private MainController mainController;
    int type;

    public void setMainController(MainController mainController) {
        this.mainController = mainController;
    }

    public void setType(int type) {
        this.type = type;
    }
}
