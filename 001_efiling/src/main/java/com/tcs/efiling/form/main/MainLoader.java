/*
 * Starts the JavaFX application. The runtime calls init first, which loads the form configuration
 * and the validation cache. start then builds the main window from MainFormLayout.fxml and sizes
 * it to the primary screen's visual bounds. It also routes the window's close request to
 * MainController and publishes the host services in a static field.
 */
package com.tcs.efiling.form.main;

import com.tcs.efiling.form.config.FormConfigUtil;
import com.tcs.efiling.form.config.Logger;

import javafx.application.Application;
import javafx.application.HostServices;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Rectangle2D;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

/**
 * This is the main class of the FORM Utility
 * 
 */
public class MainLoader extends Application{

	final static Logger LOG = Logger.getLogger(MainLoader.class);
			Stage parentStage;
		static double width;
		public static HostServices hostServices;

		public void start(Stage itrPrimStage) throws Exception {
			LOG.info("MainLoader start method starts");
			long time1 = System.currentTimeMillis();
			try {
				Rectangle2D rectangle2d = Screen.getPrimary().getVisualBounds();
				
				width =rectangle2d.getWidth();
				
				// Set before the FXML is loaded, so the MainController created during that load
				// can already read the screen width.
				MainController.windowWidth = width;

				FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource(
						"MainFormLayout.fxml"));
				Parent root = (Parent) fxmlLoader.load();
				Scene myScene = new Scene(root);
				
				LOG.info("mainController.windowWidth new : " + MainController.windowWidth);
				MainController controller = fxmlLoader.getController();
				
				myScene.getStylesheets().add(FormConfigUtil.getCssPath("utility.css"));

				double height = rectangle2d.getHeight();

				itrPrimStage.setHeight(height);
				itrPrimStage.setWidth(width);
				itrPrimStage.setScene(myScene);
				itrPrimStage.setTitle("FORM Utility");
				
				controller.setStage(itrPrimStage);
				itrPrimStage.getIcons().add(
						new Image(FormConfigUtil.getImage("efiling_favicon.png")));
				itrPrimStage.show();
				parentStage = itrPrimStage;

				// Consuming the event stops JavaFX's default close. The window stays open unless
				// MainController.closeUtility shuts it.
				parentStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
					public void handle(WindowEvent we) {
						MainController.closeUtility(parentStage);
						we.consume();
					}
				});

				// This is stored last, so hostServices stays null until start has fully succeeded.
				hostServices = getHostServices();
			} catch (Exception e) {
				LOG.error("error in starts");
				throw new Exception(e);
			}
			long time2 = System.currentTimeMillis();
			LOG.info("MainLoader start method ends. Time taken: "
					+ (time2 - time1));

		}

		/**
		 * The JavaFX runtime calls this before start. Errors are only logged, so start still runs
		 * even if the configuration failed to load.
		 */
		public void init() {
			LOG.info("init starts");
			long time1 = System.currentTimeMillis();
			try {
				FormConfigUtil.initFORMConfig();	
				ValidationCacher.load();
			} catch (Exception e) {
				LOG.error("error in init method",e);
			}
			long time2 = System.currentTimeMillis();
			LOG.info("init ends in " + (time2 - time1) + " ms.");
		}

		public static void main(String[] args) {
			launch(args);
		}

		public Stage getParentStage() {
			return parentStage;
		}
		
}
