/*
 * JavaFX entry point for the application: launch runs init on the launcher thread and then start
 * on the FX thread. init loads the configuration and the validation cache. start builds the main
 * window from MainFormLayout.fxml, sizes it to the primary screen's visual bounds and passes the
 * stage to MainController. Window close requests are routed through MainController.closeUtility.
 */
package com.tcs.efiling.itr.main;

import com.tcs.efiling.itr.config.ITRConfigUtil;
import com.tcs.efiling.itr.config.Logger;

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

public class MainLoader extends Application {

    final static Logger LOG = Logger.getLogger(MainLoader.class);
    Stage parentStage;
    static double width;

    public static HostServices hostServices;

    @Override
    public void start(Stage stage) throws Exception {
        LOG.info("MainLoader start method starts");
        long t1 = System.currentTimeMillis();
        try {
            Rectangle2D screenBounds = Screen.getPrimary().getVisualBounds();
            width = screenBounds.getWidth();
            // Set before the FXML is loaded, so windowWidth already holds the screen width while
            // MainController is being built.
            MainController.windowWidth = width;
            FXMLLoader loader = new FXMLLoader(getClass().getResource("MainFormLayout.fxml"));
            Parent root = (Parent) loader.load();
            Scene scene = new Scene(root);
            LOG.info("mainController.windowWidth new : " + MainController.windowWidth);
            MainController mainController = loader.getController();
            scene.getStylesheets().add(ITRConfigUtil.getCssPath("utility.css"));
            double maximumHeight = screenBounds.getHeight();

            // Height and width come from the visual bounds, which leave out areas such as a
            // taskbar, so the window fills the usable screen.
            stage.setHeight(maximumHeight);
            stage.setWidth(width);
            stage.setScene(scene);
            stage.setTitle("ITR Utility");
            mainController.setStage(stage);
            stage.getIcons().add(new Image(ITRConfigUtil.getImage("efiling_favicon.png")));
            stage.show();
            parentStage = stage;
            
            parentStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent event) {
                    MainController.closeUtility(parentStage);
                    // Consuming the event stops JavaFX from closing the window by itself, so
                    // whether the window closes is decided entirely by closeUtility.
                    event.consume();
                }
            });

            // Kept in a static field so other classes can reach it. It is set only after the
            // window is shown, so it is still null until start gets here.
            hostServices = getHostServices();

        } catch (Exception e) {
            LOG.error("error in starts");
            // The failure is logged and rethrown wrapped, so start ends early and the timing line
            // is skipped.
            throw new Exception(e);
        }
        long t2 = System.currentTimeMillis();
        LOG.info("MainLoader start method ends. Time taken: " + (t2 - t1));
    }

    @Override
    public void init() {
        LOG.info("init starts");
        long t1 = System.currentTimeMillis();
        try {
            ITRConfigUtil.initITRConfig();
            // An exception from either call is only logged, so start still runs with whatever was
            // loaded. If initITRConfig throws, ValidationCacher.load is skipped.
            ValidationCacher.load();
        } catch (Exception e) {
            LOG.error("error in init method", e);
        }
        long t2 = System.currentTimeMillis();
        LOG.info("init ends in " + (t2 - t1) + " ms.");
    }

    public static void main(String[] args) {
        launch(args);
    }

    public Stage getParentStage() {
        return parentStage;
    }
}
