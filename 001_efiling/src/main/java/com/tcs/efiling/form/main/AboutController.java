/*
 * Backs the About dialog. FXML injects the logo, the labels and the assessment-year box. Callers
 * fill the labels through the String setters, then call showDialog on the Stage they passed to
 * setMyDialog.
 */
package com.tcs.efiling.form.main;

import com.tcs.efiling.form.config.Logger;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;

public class AboutController implements Initializable {

    static final Logger LOG = Logger.getLogger(AboutController.class);

    @FXML
    ImageView logoView;

    @FXML
    Label version;

    @FXML
    Label asstYear;

    @FXML
    Label itr;

    @FXML
    HBox asstYearHbox;

    /**
     * FXML does not inject this field, so it stays null until setMyDialog is called, and
     * showDialog must come after that.
     */
    Stage myDialog;

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        LOG.info("initialize starts");
    }

    public void showDialog() {
        myDialog.sizeToScene();
        myDialog.show();
    }

    public Stage getMyDialog() {
        return myDialog;
    }

    public void setMyDialog(Stage myDialog) {
        this.myDialog = myDialog;
    }

    public Label getAsstYear() {
        return asstYear;
    }

    /**
     * The getter returns the Label, but this setter only writes text into it, so it works only
     * once FXML loading has filled the field; setItr and setVersion follow the same pattern.
     */
    public void setAsstYear(String asstYear) {
        this.asstYear.setText(asstYear);
    }

    public Label getItr() {
        return itr;
    }

    public void setItr(String itr) {
        this.itr.setText(itr);
    }

    public Label getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version.setText(version);
    }

    public HBox getAsstYearHbox() {
        return asstYearHbox;
    }

    public void setAsstYearHbox(HBox asstYearHbox) {
        this.asstYearHbox = asstYearHbox;
    }

}
