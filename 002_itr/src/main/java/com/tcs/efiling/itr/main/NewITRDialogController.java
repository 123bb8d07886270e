/*
 * Controller of the new-return dialog. It fills the ITR combo from ITRConfigUtil and refills the
 * year combo whenever the ITR changes. On confirm it checks the chosen pair and asks
 * MainController to open a blank return. openNewFormNew hides the dialog first; if
 * MainController's save control is enabled, it hands over to the save dialog instead, giving that
 * dialog this controller. setMyDialogStage and setMainController must be called before any action.
 */
package com.tcs.efiling.itr.main;

import com.tcs.efiling.itr.config.ITRConfigUtil;
import com.tcs.efiling.itr.config.Logger;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.stage.Stage;

public class NewITRDialogController implements Initializable {

    static Logger LOG = Logger.getLogger(NewITRDialogController.class);

    @FXML
    private ComboBox <String> asstYear;
    @FXML
    private ComboBox <String> itr;
    private Stage myDialogStage;
    @FXML
    Label newITRLabel;
    private MainController mainController;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        itr.getItems().addAll(ITRConfigUtil.getITRs());
        itr.valueProperty().addListener(new ChangeListener <String>() {
            @Override
            public void changed(ObservableValue observable, String oldValue, String newValue) {
                // The previous ITR's years are removed before the new ones are added, so the list
                // holds only the current ITR's years. On the first selection oldValue is null, and
                // this check relies on getAsstYearForITR returning null for it.
                if (ITRConfigUtil.getAsstYearForITR(oldValue) != null) {
                    asstYear.getItems().removeAll(ITRConfigUtil.getAsstYearForITR(oldValue));
                }
                asstYear.getItems().addAll(ITRConfigUtil.getAsstYearForITR(newValue));
                // Choosing an ITR therefore also picks its first listed year without another
                // click.
                asstYear.getSelectionModel().selectFirst();
            }
        });
    }

    public void openNewForm() {
        try {
            String itrName = itr.getValue();
            String yearName = asstYear.getValue();

            // No value and the placeholder texts count as no selection. The dialog is shown again
            // because openNewFormNew hid it.
            if (yearName == null || itrName == null
                    || yearName.equals("Select Assessment Year") || itrName.equals("Select ITR")) {
                newITRLabel.setText(ITRConfigUtil.getConfigProperty("error.select.itr"));
                myDialogStage.show();
                return;
            }

            // Both values are checked against the configuration again, so a pair it does not list
            // is rejected with the opening error.
            if (ITRConfigUtil.getITRs().contains(itrName) && ITRConfigUtil.getAsstYearForITR(itrName).contains(yearName)) {
                LOG.info("Opening ITR: " + itrName + " For AsstYear: " + yearName);
                String ver = ITRConfigUtil.getVersion(itrName, yearName);
                LOG.info("Version: " + ver);
                // no verification and identification details are passed for a new ITR
                try {
                    mainController.openNewITR(yearName, itrName, ver, null);
                    // The dialog closes only after openNewITR returns. If it throws, the error is
                    // only logged and the dialog stays hidden.
                    myDialogStage.close();
                } catch (Exception e) {
                    LOG.error("Error in openNewForm()", e);
                }
            } else {
                newITRLabel.setText(ITRConfigUtil.getConfigProperty("error.opening.new.itr"));
                myDialogStage.show();
                LOG.warn("Enter itr and assessment year");
            }
        } catch (Exception e) {
            newITRLabel.setText(ITRConfigUtil.getConfigProperty("error.opening.new.itr"));
            myDialogStage.show();
            LOG.error("Errir ub openNewForm", e);
        }
    }

    @FXML
    public void openNewFormNew(ActionEvent event) {
        myDialogStage.hide();
        // With the save control disabled, the form opens at once. Otherwise saveIfNot(2) shows the
        // save dialog, and that dialog's controller receives this controller.
        if (mainController.saveFile.isDisable()) {
            openNewForm();
        } else {
            SaveITRDialogController controller = mainController.saveIfNot(2);
            controller.setNewITRDialogController(this);
        }
    }

    @FXML
    public void colseDialog(ActionEvent event) {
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

    public String getAsstYear() {
        return asstYear.getValue();
    }

    public String getITR() {
        return itr.getValue();
    }

}
