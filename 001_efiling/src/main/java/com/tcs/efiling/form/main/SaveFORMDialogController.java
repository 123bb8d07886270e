/*
 * Controls the dialog that asks whether to save the current form before another action. saveFORM
 * saves through the main controller and then runs cancel, so saving and declining both go on to
 * the pending action chosen by type. hide closes the dialog without that action. The caller must
 * set the stage, the main controller and the type, and for type 2 the new-form controller.
 */
package com.tcs.efiling.form.main;

import com.tcs.efiling.form.config.FormConfigUtil;
import com.tcs.efiling.form.config.Logger;

import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.stage.Stage;

public class SaveFORMDialogController implements Initializable {

    private Stage myDialogStage;
    MainController mainController;
    NewFORMDialogController newFORMDialogController;
    int type;

    @FXML    
    ImageView exitImg;
    final static Logger LOG = Logger.getLogger(SaveFORMDialogController.class);

    public void initialize(URL url, ResourceBundle rb) {
        try {
            // If the image fails to load, the error is only logged and the dialog opens without
            // the exit icon.
            exitImg.setImage(new Image(FormConfigUtil.getImage("toolbar/exit.png")));
        } catch (Exception e) {
            LOG.error("error in initialize: ",e); 
        }
    }

    @FXML
    public void hide() {
        myDialogStage.hide();
    }

    @FXML
    public void saveFORM() {
        LOG.info("saveFORM starts saving file");
        // The save finishes before cancel runs, so the pending action starts only after saveFile
        // returns.
        mainController.saveFile();
        cancel();
    }

    @FXML
    public void cancel() {
        myDialogStage.hide();
        // 2 opens a new form, 3 loads the home page, and 4 asks for an .xml or .draft file, as
        // importXmlDialog does, and imports it. Any other value only hides the dialog.
        if (type == 2) {
            LOG.debug("type 2: load new itr home");
            newFORMDialogController.openNewForm();
        } else if (type == 3) {
            LOG.debug("type 3: load new itr home");
            mainController.loadHomePage();
        } else if (type == 4) {
            // The file chosen in the open dialog goes straight to startImport.
            File file = mainController.openFileDialog(false, ".open", null);
            mainController.startImport(file);
        }        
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

    public NewFORMDialogController getNewFORMDialogController() {
        return newFORMDialogController;
    }

    public void setNewFORMDialogController(NewFORMDialogController newFORMDialogController) {
        this.newFORMDialogController = newFORMDialogController;
    }

}
