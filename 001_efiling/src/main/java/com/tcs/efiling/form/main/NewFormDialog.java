package com.tcs.efiling.form.main;

import com.tcs.efiling.form.config.FormConfigUtil;

import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Modality;
import javafx.stage.Stage;

/**
 * Class for Creating a Dialog Window loaded from an FXML file.
 */
public class NewFormDialog extends Stage{

	private Object dialogController;
	private EventHandler<KeyEvent> eventHandler;
	
	/**
	 * Constructor for the Dialog Window.
	 * 
	 * @param owner 	Parent Stage
	 * @param modality	Boolean to set Modality
	 * @param title		Title of Stage
	 * @param fxmlPath	FXML Path
	 */
	public NewFormDialog(Stage owner, boolean modality, String title, String fxmlPath){
		// initOwner and initModality must run before the stage is first shown. If loading fails,
		// the error is only printed, and the dialog has no scene and a null controller.
		try {
			//Initiate Owner.
			initOwner(owner);
			FXMLLoader loader = new FXMLLoader(
					getClass().getResource(fxmlPath));
			
			// When true, input to every other window of the application is blocked until this
			// dialog closes.
			Modality m = modality ? Modality.APPLICATION_MODAL : Modality.NONE;
			
			//Set Modality.
			initModality(m);
			
			//Set Title of Stage.
			setTitle(title);
			
			//Load Scene.
			Parent root = (Parent) loader.load();
			
			//Create Scene.
			Scene scene = new Scene(root);
			scene.getStylesheets().add(FormConfigUtil.getCssPath("utility.css"));
			
			//Set Scene.
			setScene(scene);
			
			//Get Controller.
			dialogController = loader.getController();
			
			// Escape hides the dialog.
			addEventHandler(KeyEvent.KEY_PRESSED, getEventHandlerC());
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Handle called to escape from Dialog Window.
	 * 
	 * @return EventHandler attached to New FORM Dialog Window
	 */
	public EventHandler<KeyEvent> getEventHandlerC(){

		// Created once and cached, so every call returns the same instance and removeEventHandler
		// can detach it.
		if (eventHandler == null) {
			eventHandler = new EventHandler<KeyEvent>() {

				@Override
				public void handle(KeyEvent e) {
					if (e.getCode() == KeyCode.ESCAPE) {
						hide();
					}
				}
			};
		}

		return eventHandler;
	}
	
	/**
	 * To get Dialog Controller's Object.
	 * 
	 * @return Object of Controller.
	 */
	public Object getController(){
		// Callers cast this to the controller type the FXML declares. It is null if loading
		// failed.
		return dialogController;
	}
}
