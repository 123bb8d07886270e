package com.tcs.efiling.itr.main;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.stage.Stage;

/**
 * setMyDialogStage must be called before showDialog or close, because both use the stage.
 */
public class ErrorDialogController implements Initializable {
	
	
	private Stage myDialogStage;
    private MainController mainController;
    int type;
    
    /**
     * Injected by FXMLLoader. setErrorText replaces the injected label.
     */
    @FXML
    Label errorText;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }
    
    public void showDialog() {
    	myDialogStage.show();
    }

    @FXML
    public void close() {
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

	public void setType(int type) {
		this.type = type;
	}

	public Label getErrorText() {
		return errorText;
	}

	public void setErrorText(Label errorText) {
		this.errorText = errorText;
	}
}
