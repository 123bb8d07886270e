/*
 * A Stage that loads the FXML at the given path into itself. It is owned by the given stage,
 * application-modal when modality is true, styled with utility.css, and hidden when Escape is
 * pressed. The controller created by FXMLLoader is exposed through getController for the caller to
 * cast and configure.
 */
package com.tcs.efiling.itr.main;

import com.tcs.efiling.itr.config.ITRConfigUtil;

import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class NewITRDialog extends Stage {

    private Object dialogController;
    private EventHandler<KeyEvent> eventHandler;

    public NewITRDialog(Stage owner, boolean modality, String titel, String path) {
        try {
            this.initOwner(owner);
            FXMLLoader loader = new FXMLLoader(this.getClass().getResource(path));
            Modality m = modality ? Modality.APPLICATION_MODAL : Modality.NONE;
            this.initModality(m);
            this.setTitle(titel);
            Parent root = (Parent) loader.load();
            Scene scene = new Scene(root);
            scene.getStylesheets().add(ITRConfigUtil.getCssPath("utility.css"));
            this.setScene(scene);
            this.dialogController = loader.getController();
            this.addEventHandler(KeyEvent.KEY_PRESSED, getEventHandlerC());
        } catch (Exception e) {
            // A failure anywhere above is only printed, and the stage is still constructed,
            // possibly without a scene. In that case getController returns null.
            e.printStackTrace();
        }
    }

    public EventHandler<KeyEvent> getEventHandlerC() {
        // The handler is created once and cached, so repeated calls return the same instance that
        // the constructor registered.
        if (eventHandler == null) {
            eventHandler = new EventHandler<KeyEvent>() {

                @Override
                public void handle(KeyEvent e) {
                    if (e.getCode() == KeyCode.ESCAPE) {
                        NewITRDialog.this.hide();
                    }
                }
            };

        }
        return eventHandler;
    }

    public Object getController() {
        return dialogController;
    }
}
