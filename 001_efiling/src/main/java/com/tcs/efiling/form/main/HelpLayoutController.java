/*
 * Runs the help window. When the FXML loader calls initialize, it sets up the embedded web view
 * and loads the first help page that the form configuration supplies. The owning stage must be
 * passed in through setMyDialogStage before show or hide is called, because both act on that
 * stage.
 */
package com.tcs.efiling.form.main;

import com.tcs.efiling.form.config.Form;
import com.tcs.efiling.form.config.FormConfigUtil;
import com.tcs.efiling.form.config.Logger;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebEvent;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

public class HelpLayoutController implements Initializable{
	
	static final Logger LOG = Logger.getLogger(HelpLayoutController.class);
	
	private Stage myDialogStage;
	private MainController mainController;
	@FXML
	WebView helpWebView;
	WebEngine helpEngine;
	
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		LOG.info("initialize starts");
		helpEngine = helpWebView.getEngine();
		// Keeps at most one entry in the engine's navigation history.
		helpEngine.getHistory().setMaxSize(1);
		
		// JavaScript alert() calls from the help page are only logged, so no alert dialog is
		// shown.
		helpEngine.setOnAlert(new EventHandler<WebEvent<String>>() {
			@Override
			public void handle(WebEvent<String> t) {
				LOG.info( "helpEngine alert: " + t);
			}
		});

		helpWebView.setContextMenuEnabled(false);
		
		initHelpPage();
		
		LOG.info("initialize ends");
	}
	
	/**
	 * To display dialog.
	 */
	public void show(){
		// Resizes the stage to the scene's preferred size before it is shown.
		myDialogStage.sizeToScene();
		myDialogStage.show();
	}
	
	/**
	 * To hide dialog.
	 */
	public void hide(){
		myDialogStage.hide();
	}
	
	public void initHelpPage(){
		try{
			String helpPage = null;
			String asstYear = null;
			String itrName = null;
			String ver = null;
			// Walks the configured forms in the map's iteration order. It stops at the first one
			// for which a help page exists for its name, assessment year and version. If no form
			// yields a page, helpPage stays null.
			for(Form itr: FormConfigUtil.FORM_CONFIG.values()){
				asstYear = itr.getAsstYear();
				itrName = itr.getName();
				ver = itr.getVersion().toString();
				helpPage = FormConfigUtil.getHelpPage(itrName, asstYear, ver);
				if (helpPage != null){
					break;
				}
			}
			LOG.info("initHelpPage starts with page: "+helpPage);
			helpEngine.load(helpPage);
			helpEngine.getLoadWorker().stateProperty().addListener(new ChangeListener<Worker.State>() {

                @Override
                public void changed(ObservableValue<? extends Worker.State> ov, Worker.State t, Worker.State t1) {
                	LOG.info("Stage changed in help "
                            + t + " " + t1);
                    
                    if (t1.equals(Worker.State.SUCCEEDED)) {
                    }
                }
            });
			
		} catch (Exception e){
			// Any failure, such as a form without a version, is logged and swallowed, so
			// initialize still finishes.
			LOG.error("initHelpPage ",e);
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

	public WebView getHelpWebView() {
		return helpWebView;
	}

	public void setHelpWebView(WebView helpWebView) {
		this.helpWebView = helpWebView;
	}

	public WebEngine getHelpEngine() {
		return helpEngine;
	}

	public void setHelpEngine(WebEngine helpEngine) {
		this.helpEngine = helpEngine;
	} 
	
}
