package com.tcs.efiling.form.main;

import com.tcs.efiling.form.config.FormConfigUtil;
import com.tcs.efiling.form.config.Logger;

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

/**
 * Controller for the dialog that picks a form and an assessment year for a new form.
 */
public class NewFORMDialogController implements Initializable {
	
	static Logger LOG = Logger.getLogger(NewFORMDialogController.class);

	// Declaring FXML component
	@FXML
	private ComboBox<String> asstYear;
	@FXML
	private ComboBox<String> itr;
	
	private Stage myDialogStage;
	@FXML
	Label newFORMLabel;
	private MainController mainController; 
	
	/**
	 * Init method for NewFORMDialogController. Sets FORM and AssesstmentYear
	 * ComboBox items 
	 */
	public void initialize(URL fxmlFileLocation, ResourceBundle resources){
		
		itr.getItems().addAll(FormConfigUtil.getFORMs());
		
		// When Form ComboBox selections is changed, its corresponding Assesstment Year
		// ComboBox items gets added
		itr.valueProperty().addListener(new ChangeListener<String>() {
			@Override 
			public void changed(ObservableValue ov, String t, String t1) {
				// Swaps the year list: removes the previous form's years when it has any, adds the
				// new form's years, and preselects the first entry.
				if(FormConfigUtil.getAsstYearForFORM(t)!= null) {
				asstYear.getItems().removeAll(FormConfigUtil.getAsstYearForFORM(t));}
				asstYear.getItems().addAll(FormConfigUtil.getAsstYearForFORM(t1));
				asstYear.getSelectionModel().selectFirst();
			}    
			
		});
	}

	/**
	 * Opens a New Form Window based on selected FORM, Assesstment Year and Version 
	 * 
	 */
	public void openNewForm(){
		try {
			// If either combo box has no value, the equals calls below throw, and the outer catch
			// shows the dialog again with the opening error.
			String itrName = itr.getValue();
			String yearName = asstYear.getValue();
			if(yearName.equals("Select Assessment Year") || itrName.equals("Select FORM")){
				newFORMLabel.setText(FormConfigUtil.getConfigProperty("error.select.itr"));
				// Shown again because openNewFormNew hid the dialog before calling this method.
				myDialogStage.show();
			}else if(FormConfigUtil.getFORMs().contains(itrName)
					&& FormConfigUtil.getAsstYearForFORM(itrName).contains(yearName)){
				LOG.info("Opening FORM: " + itrName + " For AsstYear: "
						+ yearName);
				String ver = FormConfigUtil.getVersion(itrName, yearName);
				LOG.info("Version: " + ver);
				try {
					mainController.openNewFORM(yearName, itrName,ver,null);
					// The dialog closes only when openNewFORM returns without an exception.
					myDialogStage.close();
				} catch (Exception e) {
					LOG.error("Error in openNewForm()", e);
					newFORMLabel.setText(FormConfigUtil.getConfigProperty("error.opening.new.itr"));
					myDialogStage.show();
				}
			} else{
				newFORMLabel.setText(FormConfigUtil.getConfigProperty("error.opening.new.itr"));
				myDialogStage.show();
				LOG.warn("Enter itr and assessment year");
			}
		} catch (Exception e) {
			newFORMLabel.setText(FormConfigUtil.getConfigProperty("error.opening.new.itr"));
			myDialogStage.show();
			LOG.error("Errir ub openNewForm", e);
		}
	}
	
	/**
	 * If FORM is not saved, then a dialog is opened asking for FORM save 
	 * 
	 * @param event
	 */
	@FXML
	public void openNewFormNew(ActionEvent event){
		// Hidden first. It is shown again, with its message, only when openNewForm opens no form.
		myDialogStage.hide();
		// A disabled save control is treated as having nothing to save, so the form opens
		// directly.
		if(mainController.saveFile.isDisable()){
			openNewForm();
		}else {
			SaveFORMDialogController controller = mainController.saveIfNot(2);
			controller.setNewFORMDialogController(this);
		}
	}
	
	/**
	 * Closes the NewFormDialog
	 * 
	 * @param event
	 */
	@FXML
	public void colseDialog(ActionEvent event){
		myDialogStage.close();
	}
	
	@SuppressWarnings("javadoc")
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

	public String getFORM() {
		return itr.getValue();
	}
}
