/*
 * JavaFX controller for a help window that shows a configured page in a WebView. FXML injects
 * helpWebView, then initialize takes its engine, caps history, logs page alerts, disables the
 * context menu and loads the help page. The dialog stage and main controller are supplied through
 * setters; show and hide use the stage, so it must be set before either is called, or they throw
 * NullPointerException.
 */
package com.tcs.efiling.itr.main;

import com.tcs.efiling.itr.config.ITRConfigUtil;
import com.tcs.efiling.itr.config.Logger;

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

public class HelpLayoutController implements Initializable {

    static final Logger LOG = Logger.getLogger(HelpLayoutController.class);

    private Stage myDialogStage;

    private MainController mainController;

    @FXML
    WebView helpWebView;

    /**
     * Assigned from helpWebView in initialize and null before it runs.
     */
    WebEngine helpEngine;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        LOG.info("initialize starts");

        helpEngine = helpWebView.getEngine();
        // Keeping one history entry stops the user from stepping back through earlier help pages.
        helpEngine.getHistory().setMaxSize(1);
        // JavaScript alert calls from the help page are only written to the log, not shown to the
        // user.
        helpEngine.setOnAlert(new EventHandler<WebEvent<String>>() {
            @Override
            public void handle(WebEvent<String> event) {
                LOG.info("helpEngine alert: " + event);
            }
        });
        helpWebView.setContextMenuEnabled(false);
        // Must come after helpEngine is assigned above, because initHelpPage loads through it.
        initHelpPage();
        LOG.info("initialize ends");
    }

    public void show() {
        // Fits the window to the scene's preferred size each time it is shown.
        myDialogStage.sizeToScene();
        myDialogStage.show();
    }

    public void hide() {
        myDialogStage.hide();
    }

    public void initHelpPage() {
        try {
            String helpPage = ITRConfigUtil.getHelpPage();
            LOG.info("initHelpPage starts with page: " + helpPage);
            helpEngine.load(helpPage);
            // Each call adds one more listener, so calling initHelpPage again logs every load
            // state change once per call made.
            helpEngine.getLoadWorker().stateProperty().addListener(new ChangeListener<Worker.State>() {
                @Override
                public void changed(ObservableValue<? extends Worker.State> ov, Worker.State oldState, Worker.State newState) {
                    LOG.info("Stage changed in help " + oldState + " " + newState);
                    if (newState.equals(Worker.State.SUCCEEDED)) {

                    }
                }
            });
        } catch (Exception e) {
            // Failures from the config lookup or the load are logged and swallowed, leaving the
            // view without a page.
            LOG.error("initHelpPage ", e);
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

    /**
     * Setting a new engine or view after initialize does not re-link them or reload the page.
     */
    public void setHelpEngine(WebEngine helpEngine) {
        this.helpEngine = helpEngine;
    }

}
