package com.tcs.efiling.itr.main;

import static com.tcs.efiling.form.main.JavaFxTestSupport.fx;
import static com.tcs.efiling.form.main.JavaFxTestSupport.startToolkit;
import static com.tcs.efiling.form.main.JavaFxTestSupport.waitFor;

import com.tcs.efiling.form.main.JavaFxTestSupport;
import com.tcs.efiling.itr.config.ITRConfigUtil;

import javafx.stage.Stage;

/**
 * The ITR program as its tests drive it: started as MainLoader starts it, its first ITR loaded
 * again, its page and error panel scripted, its dialogs found by title.
 */
final class ItrTestSupport {

    /** The controller of the program started last, set by startProgram and startNewProgram. */
    static MainController main;

    private ItrTestSupport() {
    }

    /** Starts the program as MainLoader starts it, unless another test class did, and waits for its page. */
    static void startProgram() throws Exception {
        startToolkit();
        if (ITRConfigUtil.getMainController() == null) {
            startLoader();
        }
        waitForProgram();
    }

    /** Starts the program as MainLoader starts it, even if another test class did, and waits for its page. */
    static Stage startNewProgram() throws Exception {
        startToolkit();
        Stage stage = startLoader();
        waitForProgram();
        return stage;
    }

    private static Stage startLoader() throws Exception {
        MainLoader loader = new MainLoader();
        loader.init();
        return fx(() -> {
            Stage stage = new Stage();
            loader.start(stage);
            return stage;
        });
    }

    private static void waitForProgram() throws Exception {
        main = ITRConfigUtil.getMainController();
        waitFor(() -> main.itrView.isVisible());
    }

    /** Loads the first ITR again, blank, as at start-up. */
    static void reload() throws Exception {
        fx(() -> {
            main.loadHomePage();
            return null;
        });
        waitFor(() -> main.itrView.isVisible());
    }

    /** Runs the script in the ITR page. */
    static Object page(String script) throws Exception {
        return fx(() -> main.itrEngine.executeScript(script));
    }

    /** Runs the script in the validation panel. */
    static Object errorPanel(String script) throws Exception {
        return fx(() -> main.formITRErrEngine.executeScript(script));
    }

    /** The newest showing dialog of the program with this title. */
    static NewITRDialog dialog(String title) throws Exception {
        return JavaFxTestSupport.dialog(NewITRDialog.class, title);
    }
}
