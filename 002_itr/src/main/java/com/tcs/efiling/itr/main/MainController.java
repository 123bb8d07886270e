/*
 * Hosts a tax form as an HTML page in a WebView and drives it from the toolbar, the menus and a
 * set of dialogs. openNewITR checks the requested form and year, stores them, and calls
 * loadITRView. When the page reports SUCCEEDED, a state listener runs the setup once: it exposes
 * the validator, ITRUtil, this controller and the copy-paste controller to the page's JavaScript,
 * loads the validation panel, fills the form from an imported file if one is given, and builds the
 * tab buttons. Saving and submitting read the field values through the engine and hand them to an
 * ITRUtil that writes the XML on a background thread. Most steps share state held in fields: the
 * open form's name, year and version, the load counter, the import file, and the static loadFlag
 * that switches off the loading dialog and the start-up popup after a failed load.
 */
package com.tcs.efiling.itr.main;

import com.tcs.efiling.form.main.AboutController;
import com.tcs.efiling.form.main.ExitDialogController;
import com.tcs.efiling.itr.config.ITR;
import com.tcs.efiling.itr.config.ITRConfigUtil;
import com.tcs.efiling.itr.config.Logger;
import com.tcs.efiling.itr.validation.main.Validator;

import java.io.File;
import java.net.URL;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.concurrent.Worker;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.DragEvent;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebEvent;
import javafx.scene.web.WebView;
import javafx.stage.FileChooser;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import netscape.javascript.JSObject;

import org.w3c.dom.html.HTMLAnchorElement;
import org.xml.sax.SAXParseException;

/**
 * Main controller for the ITR utility.
 */
public class MainController implements Initializable {

    /**
     * Shared by all instances; every method logs its progress and failures through it.
     */
    static final Logger LOG = Logger.getLogger(MainController.class);
    @FXML
    WebView itrView;
    /**
     * Taken from itrView once in initialize. Every call into the form page's JavaScript goes
     * through this engine.
     */
    WebEngine itrEngine;
    @FXML
    Button newFile;
    @FXML
    Button saveFile;
    @FXML
    Button importXml;
    @FXML
    Button saveAsDraft;
    @FXML
    Button generateXml;
    @FXML
    Button previous;
    @FXML
    Button next;
    @FXML
    Button calculate;
    @FXML
    Button prefill;
    @FXML
    ScrollPane scrollPane;
    @FXML
    MenuItem menuNextPage;
    @FXML
    MenuItem menuPreviousPage;
    @FXML
    MenuItem menuImport;
    @FXML
    MenuItem menuSaveAll;
    @FXML
    MenuItem menuSave;
    @FXML
    MenuItem menuPrefill;
    @FXML
    MenuItem menuCalculate;
    @FXML
    MenuItem menuClearError;
    @FXML
    MenuItem menuGenerate;
    @FXML
    MenuItem menuUpdate;
    @FXML
    MenuItem hideShow;
    @FXML
    Text openedITR;
    @FXML
    HBox hboxMenu;
    @FXML
    WebView formITRErrView;
    /**
     * Engine of the validation panel. loadErrorView reads it again from formITRErrView on each
     * form load.
     */
    WebEngine formITRErrEngine;
    /**
     * Reset to 0 at the start of each validateITR run.
     */
    @FXML
    ProgressBar vaidationBar;
    /**
     * The validation side panel. hideShowValidation looks at its visibility to decide whether to
     * hide the panel or show it.
     */
    @FXML
    VBox errorVbox;
    @FXML
    HBox hboxItr;
    public static File generateXmlFile;
    /**
     * Draft XML file.
     */
    File outputFileDraft;
    /**
     * Saved draft XML file.
     */
    File outputFileSave;
    /**
     * Imported XML file.
     */
    File outputFileImport;
    /**
     * output file for submit
     */
    File outputFileSubmit;
    /**
     * Opened ITR name for loading.
     */
    String itrName;
    /**
     * ITR version
     */
    String version;
    /**
     * Opened Assessment year for loading.
     */
    String asstYear;
    /**
     * Created in initialize and exposed to the form page as "ju" on each load. generateXml builds
     * a new ITRUtil for each save instead of using this one.
     */
    ITRUtil itrUtil;
    /**
     * Validator for the opened ITR form.
     */
    Validator validator;
    /**
     * Static and only read in this class. hideShowValidation derives the form and panel widths
     * from it.
     */
    static double windowWidth;
    /**
     * submitITR sets it to true and saveFile sets it to false. generateXml passes it to the
     * ITRUtil that writes the file.
     */
    public boolean generateXmlFlag;
    /**
     * Enables schema validation of the generated XML.
     */
    boolean validateSchemaFlag = false;
    /**
     * Replaced each time loadingDialog runs. The page-load handler closes the dialog through it.
     */
    LoadingDialogController loadingController;
    /**
     * Set by setStage. closeUtility() uses it as the owner of the exit dialog.
     */
    Stage parentStage;
    Thread updateThread;
    public boolean submitItrFlag = false;
    /**
     * Gets a reference back to this controller at the end of initialize.
     */
    WebServiceUtil webServiceUtil = new WebServiceUtil();

    /**
     * Loaded on starting of
     * utility.<p>------------------------------------------------------
     *
     * @param url
     * @param rb
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Runs after the FXML fields are injected, so every @FXML control used below is already
        // set.
        LOG.debug("initialize starts");
        long time1 = System.currentTimeMillis();

        // Registers this controller with ITRConfigUtil before the form page and dialogs are set
        // up.
        ITRConfigUtil.setMainController(this);
        itrView.setContextMenuEnabled(false);
        // Consumes every drag-over without accepting a transfer mode, so nothing dragged onto the
        // form is accepted as a drop.
        itrView.setOnDragOver(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {
                event.consume();
            }
        });
        formITRErrView.setContextMenuEnabled(false);
        itrEngine = itrView.getEngine();
        // Keeps the engine's navigation history to a single entry.
        itrEngine.getHistory().setMaxSize(1);
        formITRErrEngine = formITRErrView.getEngine();

        // Only starts loading the first configured form. The page finishes later, and the setup
        // then runs in the state listener that loadITRView registers.
        loadHomePage();

        loadToolBar();
        itrUtil = new ITRUtil();
        // Keeps the form buttons disabled until the load handler calls changeButtonStatus(false).
        changeButtonStatus(true);
        // Builds the shared message popup now, because generateMsgDialog only reuses it and never
        // creates it.
        generateMsgDialogController();
        // Taken before webServiceUtil is wired, so the logged time leaves that step out.
        long time2 = System.currentTimeMillis();

        webServiceUtil.setMainController(this);
        LOG.debug("initialize ends: time taken: " + (time2 - time1));
    }

    /**
     * Open link in default browser
     *
     * @param url : url path to be opened
     */
    public void openLink(String url) {
        // Hands the URL to the static host services held by MainLoader.
        MainLoader.hostServices.showDocument(url);
    }

    /**
     * Shows success dialog for submit ITR
     *
     * @param text
     * @param file
     */
    public void generateSubmitITRSuccess(String text, File file) {
        // Builds a new dialog on every call and gives it the file to offer to the user.
        NewITRDialog myDialog = new NewITRDialog(null, true, "Submit ITR Success", "SubmitITRSuccess.fxml");
        SubmitITRSuccessController submitITRSuccessController = (SubmitITRSuccessController) myDialog.getController();
        submitITRSuccessController.setMyDialogStage(myDialog);
        submitITRSuccessController.setMainController(this);
        submitITRSuccessController.setItrvFile(file);
        myDialog.sizeToScene();
        myDialog.show();
    }

    /**
     * Stays null until the first updateITR call. After that, updateITR reuses this controller
     * instead of building a new dialog.
     */
    UpdateController updateController = null;
    PrefillItrDialogController prefillController;

    /**
     * Sets the static main-controller reference before the dialog is built. The stage is returned
     * without being shown, so the caller decides when to show it.
     */
    public Stage createUpdateController() {
        UpdateController.setMainController(this);
        NewITRDialog myDialog = new NewITRDialog(null, true, "Update Utility", "UpdateDialog.fxml");
        updateController = (UpdateController) myDialog.getController();
        updateController.setMyDialogStage(myDialog);
        myDialog.sizeToScene();
        return myDialog;
    }

    @FXML
    public void updateITR() {
        // The first call builds and shows the dialog. Later calls ask the existing controller to
        // open its window again.
        if (updateController == null) {
            Stage myDialog = createUpdateController();
            myDialog.show();
        } else {
            updateController.openUpdateWindow();
        }
    }

    /**
     * Built together with prefillController on the first prefill call and kept for later calls.
     */
    NewITRDialog prefillMyDialog = null;

    /**
     * Opens the prefill ITR dialog.
     */
    @FXML
    public void prefill() {
        // The dialog opens only when ITRUtil.isConnected() returns true. Otherwise the
        // connectivity error is shown.
        if (ITRUtil.isConnected()) {
            try {
                MainLoader mainLoader = new MainLoader();
                Stage parent = mainLoader.getParentStage();
                // The dialog is created once. The year, form name and engine below are set again
                // on every call, so a reused dialog matches the form that is open now.
                if (this.prefillController == null) {
                    prefillMyDialog = new NewITRDialog(parent, true, "Prefill ITR", "PrefillITRDialog.fxml");
                    this.prefillController
                            = (PrefillItrDialogController) prefillMyDialog.getController();

                    this.prefillController.setMyDialogStage(prefillMyDialog);
                    this.prefillController.setMainController(this);
                }
                this.prefillController.getAsstYear().setText(asstYear);
                this.prefillController.getItr().setText(itrName);
                this.prefillController.setItrEngine(itrEngine);
                prefillMyDialog.sizeToScene();
                prefillMyDialog.show();
            } catch (Exception e) {
                LOG.error("Error in prefill: ", e);
                generateErrorDialog(ITRConfigUtil.getConfigProperty("error.prefill"), true);
            }
        } else {
            LOG.error("submit error : Failed to connect");
            generateErrorDialog("Please check your Internet connectivity ", true);
        }

    }

    /**
     * Loads images for tool buttons and adds listener for disabling button and
     * mapping menu item with button.
     */
    public void loadToolBar() {
        // Loads the button images and then attaches listeners. If any image fails to load, the
        // catch below skips every later step, so none of the listeners after it are attached.
        try {
            Image nextImage = new Image(ITRConfigUtil.getImage("toolbar/next.png"));
            Image previousImage = new Image(ITRConfigUtil.getImage("toolbar/previous.png"));
            Image newFileImage = new Image(ITRConfigUtil.getImage("toolbar/newFile.png"));
            Image saveFileImage = new Image(ITRConfigUtil.getImage("toolbar/saveFile.png"));
            Image saveAllImage = new Image(ITRConfigUtil.getImage("toolbar/saveAll.png"));
            Image importXmlImage = new Image(ITRConfigUtil.getImage("toolbar/openFile.png"));
            Image prefillImage = new Image(ITRConfigUtil.getImage("toolbar/prefill.png"));
            Image submitItrImage = new Image(ITRConfigUtil.getImage("toolbar/submit.png"));
            Image calcualteItrImage = new Image(ITRConfigUtil.getImage("toolbar/re_calculate.jpg"));
            newFile.setGraphic(new ImageView(newFileImage));
            importXml.setGraphic(new ImageView(importXmlImage));
            saveFile.setGraphic(new ImageView(saveAllImage));
            saveAsDraft.setGraphic(new ImageView(saveFileImage));
            prefill.setGraphic(new ImageView(prefillImage));
            generateXml.setGraphic(new ImageView(submitItrImage));
            calculate.setGraphic(new ImageView(calcualteItrImage));

            previous.setGraphic(new ImageView(previousImage));
            next.setGraphic(new ImageView(nextImage));

            // saveFile has two disable listeners, this one and one further down, and both run on
            // each change. When saveFile is enabled the header shows the name and year; when it is
            // disabled the header is cleared.
            saveFile.disableProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> ov, Boolean oldValue, Boolean newValue) {
                    if (!newValue) {
                        openedITR.setText(itrName + "   " + asstYear);
                    } else {
                        openedITR.setText("");
                    }
                }
            });

            // This listener and the ones below copy each button's disabled state onto its menu
            // item, so a menu entry is never usable while its button is not.
            importXml.disableProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> ov, Boolean oldValue, Boolean newValue) {
                    if (newValue) {
                        menuImport.setDisable(true);
                    } else {
                        menuImport.setDisable(false);
                    }
                }
            });
            prefill.disableProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> ov, Boolean oldValue, Boolean newValue) {
                    if (newValue) {
                        menuPrefill.setDisable(true);
                    } else {
                        menuPrefill.setDisable(false);
                    }
                }
            });
            generateXml.disableProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> ov, Boolean oldValue, Boolean newValue) {
                    if (newValue) {
                        menuGenerate.setDisable(true);
                    } else {
                        menuGenerate.setDisable(false);
                    }
                }
            });

            calculate.disableProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> ov, Boolean oldValue, Boolean newValue) {
                    if (newValue) {
                        menuCalculate.setDisable(true);
                    } else {
                        menuCalculate.setDisable(false);
                    }
                }
            });
            previous.disableProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> ov, Boolean oldValue, Boolean newValue) {
                    if (newValue) {
                        menuPreviousPage.setDisable(true);
                    } else {
                        menuPreviousPage.setDisable(false);
                    }
                }
            });
            next.disableProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> ov, Boolean oldValue, Boolean newValue) {
                    if (newValue) {
                        menuNextPage.setDisable(true);
                    } else {
                        menuNextPage.setDisable(false);
                    }
                }
            });
            // saveFile controls both the Save and the Save All menu items.
            saveFile.disableProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> ov, Boolean oldValue, Boolean newValue) {
                    if (newValue) {
                        menuSave.setDisable(true);
                        menuSaveAll.setDisable(true);
                    } else {
                        menuSave.setDisable(false);
                        menuSaveAll.setDisable(false);
                    }
                }
            });
        } catch (Exception e) {
            LOG.error("Error in loadToolBar()", e);
        }
    }

    /**
     * Enables or disables toolbar buttons.
     *
     * @param flag
     */
    public void changeButtonStatus(boolean flag) {

        // true disables and false enables these six buttons. calculate, importXml and newFile are
        // not changed here. The listeners from loadToolBar make the menu items follow.
        saveFile.setDisable(flag);
        generateXml.setDisable(flag);
        previous.setDisable(flag);
        next.setDisable(flag);
        prefill.setDisable(flag);
        saveAsDraft.setDisable(flag);
    }

    /**
     * Calculates ITR and shows confirmation dialog.<p>
     */
    @FXML
    public void calculateITR() {
        try {
            LOG.info("calculateITR starts");
            // Installs the page's focus hook before the confirmation dialog opens. YesNoController
            // decides what type 1 does when the user confirms.
            addItrViewFocus();
            generateYesNoDialog("Calculate Tax", 1, null);
        } catch (Exception e) {
            LOG.error("Error in calculateITR", e);
            generateErrorDialog(ITRConfigUtil.getConfigProperty("error.itr.calculation"), false);
        }
    }
    /**
     * Built on the first about call. The year, form name and version are passed only when the
     * dialog is first built, and later calls show it as it is.
     */
    AboutController aboutController = null;

    @FXML
    public void about() {
        LOG.info("about stats");
        if (aboutController == null) {
            NewITRDialog myDialog
                    = new NewITRDialog(null, true, "About ITR Utility",
                            "About.fxml");
            aboutController = (AboutController) myDialog.getController();
            aboutController.setMyDialog(myDialog);
            aboutController.setAsstYear(asstYear);
            aboutController.setItr(ITRConfigUtil.getFormName(itrName));
            aboutController.setVersion(ITRConfigUtil.getFormVersion(itrName));
        }
        aboutController.showDialog();
        LOG.info("about ends");
    }
    PopUpController popUpController;
    CopyPasteController copyPasteController;

    /**
     * Genrates YESNO dialog for different functionalities.<p>
     *
     * @param title - title of dailog
     * @param type - identifier for different operations
     */
    public void generateYesNoDialog(String title, int type, String errorTextYesNo) {
        // Builds a new yes/no dialog on every call. The type tells YesNoController which operation
        // to run. A null errorTextYesNo leaves the dialog's own text unchanged.
        try {
            LOG.info("calculateITR starts");
            NewITRDialog myDialog
                    = new NewITRDialog(null, true, title,
                            "YesNoDialog.fxml");
            myDialog.sizeToScene();
            myDialog.show();
            YesNoController yesNo = (YesNoController) myDialog.getController();
            yesNo.setMyDialogStage(myDialog);
            yesNo.setMainController(this);
            if (errorTextYesNo != null) {
                yesNo.setErrorText(errorTextYesNo);
            }
            yesNo.setType(type);

        } catch (Exception e) {
            LOG.error("Error in calculateITR", e);
            generateErrorDialog(ITRConfigUtil.getConfigProperty("error.itr.calculation"), false);
        }
    }

    /**
     * Genrates msg dialog with message for different functionalities and
     * executes given javascript after ok button.<p>
     *
     * @param msg
     * @param javascript
     */
    public void generateMsgDialog(String msg, String javascript) {
        try {
            LOG.info("generateMsgDialog starts");
            // Needs popUpController to have been created by generateMsgDialogController, which
            // initialize calls. The script is stored before the dialog is shown.
            popUpController.setJavascript(javascript);
            popUpController.showDialog(msg);
        } catch (Exception e) {
            // Failures are only logged; no error dialog is shown here.
            LOG.error("Error in calculateITR", e);
        }

    }

    /**
     * Builds a separate decorated popup on every call, with an empty script, a 14-point message
     * font and the configured start-up message. The load handler calls it while loadFlag is false.
     */
    public void startUpPopup() {
        NewITRDialog myDialog
                = new NewITRDialog(null, true, "IMPORTANT !!!",
                        "PopUp.fxml");
        PopUpController popUpStartController = (PopUpController) myDialog.getController();
        popUpStartController.setMyDialogStage(myDialog);
        popUpStartController.setMainController(this);
        popUpStartController.setJavascript("");
        popUpStartController.decorate(StageStyle.DECORATED);
        popUpStartController.getMsgText().setFont(new Font(14));
        popUpStartController.showDialog(ITRConfigUtil.getConfigProperty("itr.popup.msg"));
    }

    /**
     * Genrates msg dialogController with message .<p>
     *
     */
    public void generateMsgDialogController() {
        // Creates the single undecorated popup that generateMsgDialog reuses for all messages.
        try {
            LOG.info("calculateITR starts");
            NewITRDialog myDialog
                    = new NewITRDialog(null, true, "Message Dialogue",
                            "PopUp.fxml");
            popUpController = (PopUpController) myDialog.getController();
            popUpController.setMyDialogStage(myDialog);
            popUpController.decorate(StageStyle.UNDECORATED);
            popUpController.setMainController(this);
            // Removes the key-press handler that the dialog exposes through getEventHandlerC, so
            // that handler no longer reacts to key presses on this popup.
            myDialog.removeEventHandler(KeyEvent.KEY_PRESSED, myDialog.getEventHandlerC());
        } catch (Exception e) {
            LOG.error("Error in calculateITR", e);
            generateErrorDialog(ITRConfigUtil.getConfigProperty("error.itr.calculation"), false);
        }
    }

    /**
     * Enables copy/paste functionality for textboxes
     */
    public void generateCopy() {
        try {
            LOG.info("generateCopy starts");
            // The controller is built once. loadITRView calls this method before each load, so the
            // load handler can pass it to the page as "cp".
            if (copyPasteController == null) {
                NewITRDialog myDialog
                        = new NewITRDialog(null, true, "", "CopyPaste.fxml");
                copyPasteController = (CopyPasteController) myDialog.getController();
                copyPasteController.setMyDialogStage(myDialog);
                copyPasteController.setMainController(this);
            }
        } catch (Exception e) {
            LOG.error("Error in generateCopy", e);
            generateErrorDialog(ITRConfigUtil.getConfigProperty("error.itr.generateCopy"), false);
        }
    }

    /**
     * Resets the opened ITR name and assessment year.
     */
    public void loadEmptyITRPage() {
        try {
            // An empty itrName makes the page-load handler skip all form setup, because it checks
            // itrName.length() first.
            itrName = "";
            asstYear = "";
        } catch (Exception e) {
            LOG.error("Error in loadEmptyITRPage()", e);
        }
    }
    /**
     * Cache for getITRHomeLinks. An empty string means it has not been built yet.
     */
    String ITR_HOME_LINKS = "";
    static int loadHomePage, utility_opened;

    /**
     * For getting ITR home page links.
     *
     * @return
     */
    public String getITRHomeLinks() {
        LOG.debug("getITRHomeLinks starts: ");
        // Once built, the string is returned without reading the configuration again.
        if (ITR_HOME_LINKS.length() != 0) {
            return ITR_HOME_LINKS;
        }
        try {
            Map<String, Set<String>> itrsByYear = ITRConfigUtil.ASSTYEAR_ITR;
            LOG.info("ASSTYEAR_ITR: " + itrsByYear);
            // Format is the year count, then for each year "year,itr1,itr2,::". For example,
            // {Y1=[A,B], Y2=[C]} builds "2::", then "2::Y1,A,B,::", then "2::Y1,A,B,::Y2,C,::". An
            // empty map gives "0::", which is cached as well.
            ITR_HOME_LINKS = itrsByYear.size() + "::";
            for (String key : itrsByYear.keySet()) {
                String itrs = "";
                Set<String> itrNames = itrsByYear.get(key);
                for (String itr : itrNames) {
                    itrs += itr + ",";
                }
                ITR_HOME_LINKS += key + "," + itrs + "::";
            }
        } catch (Exception e) {
            LOG.error("Errror in getITRHomeLinks()", e);
        }
        LOG.info("getITRHomeLinks: " + ITR_HOME_LINKS);
        return ITR_HOME_LINKS;
    }

    /**
     * Each field keeps the current listener so that the next load can remove it before adding a
     * new one.
     */
    ChangeListener<Worker.State> homeListener;
    ChangeListener<Worker.State> errListener;

    /**
     * Opens the first configured ITR that has an HTML form.
     */
    public void loadHomePage() {
        try {
            String homeAsstYear = null, homeItrName = null, homeVersion = null;
            // Stops at the first configured form that has an HTML file. If none has one, the
            // values of the last entry visited are passed on. With an empty configuration all
            // three values stay null.
            for (ITR itr : ITRConfigUtil.ITR_CONFIG.values()) {
                homeAsstYear = itr.getAsstYear();
                homeItrName = itr.getName();
                homeVersion = itr.getVersion().toString();
                String htmlFile = ITRConfigUtil.getHtmlFile(homeItrName, homeAsstYear, homeVersion);
                if (htmlFile != null) {
                    break;
                }
            }
            openNewITR(homeAsstYear, homeItrName, homeVersion, null);
            return;
        } catch (Exception e) {
            LOG.error("Error in loadHomePage()", e);
        }
    }

    /**
     * ############## Start of XML Generation section ##############
     * Validates ITR Form.
     */
    @FXML
    public void sbumitITR() {
        LOG.debug("sbumitITR starts");
        // Marks this validation run as a submission; saveFileAndValidate sets the same static flag
        // to true for a save. Whichever call set it last decides the mode.
        Validator.IS_SAVE = false;
        validateITR();
        LOG.debug("sbumitITR ends");
    }

    /**
     * Validates ITR Form.
     */
    @FXML
    public void validateITR() {
        LOG.debug("validateITR starts");
        // Both saving and submitting go through here, so both need connectivity. The panel is
        // shown and the bar reset before the page's validateForm() starts.
        if (ITRUtil.isConnected()) {
            showValidation();
            vaidationBar.setProgress(0.0);
            itrEngine.executeScript("validateForm();");
        } else {
            LOG.error("submit error : Failed to connect");
            generateErrorDialog("Please check your Internet connectivity ", true);
        }
    }

    /**
     * Generates the XML into a temporary file for submission.<p>
     */
    @FXML
    public void submitITR() {
        LOG.info("submit itr starts");
        try {
            // createTempFile adds its own unique part to the prefix. The random int can be
            // negative, giving a prefix such as "ITR-42".
            SecureRandom secureRandom = new SecureRandom();
            // Both flags are set before generateXml, so the ITRUtil built there receives
            // generateXmlFlag as true.
            submitItrFlag = true;
            generateXmlFlag = true;
            outputFileSubmit = File.createTempFile("ITR" + secureRandom.nextInt(), ".xml");
            generateXml(outputFileSubmit);
        } catch (Exception e) {
            generateErrorDialog(ITRConfigUtil.getConfigProperty("error.itr.webservice"), true);
            LOG.error("Error in submitITR", e);
        }
    }

    /**
     * ############## Start of XML Import/READ section ##############
     */
    String htmlFileName = null;
    /**
     * Static. Set to true when the load handler fails. While it is true, openNewITR shows no
     * loading dialog and the handler shows no start-up popup.
     */
    static boolean loadFlag;
    /**
     * A single error dialog is built on first use and reused for all later errors.
     */
    ErrorDialogController errorController;
    NewITRDialog errorMyDialog;

    public void openNewITR(String asstYear, String itrName, String ver, File importXml) {
        LOG.info("openNewITR starts with values: asstYear:" + asstYear + ",itr:" + itrName
                + ",ver:" + ver + ",importXml:" + importXml);
        // The form stays hidden until the load handler has finished its setup and shows it again.
        itrView.setVisible(false);
        long time1 = System.currentTimeMillis();

        boolean errorFlag = false;
        // Accepts only a form name that is configured together with the requested assessment year.
        // Anything else goes straight to the error path.
        if (ITRConfigUtil.getITRs().contains(itrName) && ITRConfigUtil.getAsstYearForITR(itrName).contains(asstYear)) {
            LOG.info("Opening ITR: " + itrName + " For AsstYear: " + asstYear);
            String htmlFile = ITRConfigUtil.getHtmlFile(itrName, asstYear, ver);
            try {
                // A new form and an import both update the stored name, year and version, which
                // the load handler reads.
                this.itrName = itrName;
                this.asstYear = asstYear;
                this.version = ver;
                // A null importXml opens a blank form. A file makes the load handler fill the form
                // from it.
                if (importXml == null) {
                    loadITRView(htmlFile, null);
                } else {
                    loadITRView(htmlFile, importXml);
                }
                // Cleared so that the next saveFile asks for a new draft path instead of
                // overwriting the previous form's file.
                outputFileSave = null;
            } catch (Exception e) {
                errorFlag = true;
                generateErrorDialog(ITRConfigUtil.getConfigProperty("error.opening.itr"), true);
                LOG.error("Error in openNewITR()", e);
            }
        } else {
            errorFlag = true;
            LOG.warn("Enter Valid itr and assessment year");
        }

        // For a valid form, the loading dialog is shown unless an earlier load failed (loadFlag is
        // true). The load handler closes it when setup finishes.
        if (!errorFlag) {
            if (loadFlag) {
                LOG.info("Xml imported is invalid");
            } else {
                loadingDialog();
            }
        } else {
            generateErrorDialog(ITRConfigUtil.getConfigProperty("error.opening.itr"), true);
        }
        long time2 = System.currentTimeMillis();
        LOG.info("Time taken in openNewITR(): " + (time2 - time1));
    }

    @FXML
    public void importXmlDialog() {
        LOG.info("importXmlDialog starts");
        // Type 4 tells the save dialog to continue with an import after it closes.
        saveIfNot(4);
        LOG.info("importXmlDialog ends");
    }

    /**
     * Parses the XML, then opens new ITR and loads imported XML values.
     *
     * @param file : generated by user using FileDialogChooser.
     */
    public void startImport(File file) {
        try {
            if (file != null) {
                // Parses the chosen file first. The form name and year are then read through
                // itrUtil. A null file does nothing.
                ITRCacher.initDoc(file.getAbsolutePath());
                String importItr = itrUtil.getITRName();
                String importAsstYear = itrUtil.getAsstYear();
                String ver = ITRConfigUtil.getVersion(importItr, importAsstYear);
                openNewITR(importAsstYear, importItr, ver, file);
            }
        } catch (SAXParseException saxEx) {
            LOG.error("startImport error : ", saxEx);
            generateErrorDialog(ITRConfigUtil.getConfigProperty("error.xml.import.invalid"), true);
        } catch (Exception e) {
            LOG.error("startImport error : ", e);
            generateErrorDialog(ITRConfigUtil.getConfigProperty("error.invalid.asstyear.itr"), true);
        }
    }

    /**
     * ############## End of XML Import/READ section ##############
     */
    /**
     * ############## Start of XML Write/Save XML section ##############
     */
    public void openDraft(String filePath) {
        LOG.debug("openDraft called");
        File file = new File(filePath);
        // A path that does not exist is only logged, and no dialog is shown.
        if (file.exists()) {
            try {
                ITRCacher.initDoc(file.getAbsolutePath());
                String importItr = itrUtil.getITRName();
                String importAsstYear = itrUtil.getAsstYear();
                // The name and year are stored here from the draft. openNewITR sets them again
                // only if the pair is configured, so an unconfigured pair stays in these fields.
                this.itrName = importItr;
                this.asstYear = importAsstYear;
                LOG.info("importItr: " + importItr + "importAsstYear: " + importAsstYear);
                String ver = ITRConfigUtil.getVersion(importItr, importAsstYear);
                LOG.info("Version: ver: " + ver);
                openNewITR(importAsstYear, importItr, ver, file);
            } catch (Exception e) {
                generateErrorDialog(ITRConfigUtil.getConfigProperty("itr.opening.draft.error"), true);
                LOG.error("openDraft error", e);
            }
        } else {
            LOG.warn("File does not exist.");
        }
    }

    @FXML
    public void newFile() {
        LOG.info("newFile starts");
        // Only the exact value "N" sends the user through the save prompt with type 3. Any other
        // value, including a missing one, opens the new-form dialog directly.
        if ("N".equals(ITRConfigUtil.getConfigProperty("itr.utility.dev.mode"))) {
            saveIfNot(3);
        } else {
            MainLoader mainLoader = new MainLoader();
            Stage parent = mainLoader.getParentStage();
            NewITRDialog myDialog = new NewITRDialog(parent,
                    true, "Select New ITR", "NewITRDialog.fxml");
            myDialog.sizeToScene();
            myDialog.show();

            NewITRDialogController controller
                    = (NewITRDialogController) myDialog.getController();
            controller.setMyDialogStage(myDialog);
            controller.setMainController(this);
        }
        LOG.info("newFile ends");
    }

    /**
     * Adds focus listener from java to JS by passing JS function.
     */
    public void addItrViewFocus() {
        // Calls the page's setOnFocusDoc(). calculateITR calls this before asking for
        // confirmation.
        itrEngine.executeScript("setOnFocusDoc()");
    }

    public void loadingDialog() {
        // Creates a new loading dialog on every call and replaces loadingController, which the
        // load handler later closes.
        MainLoader mainLoader = new MainLoader();
        Stage parent = mainLoader.getParentStage();
        String text = "Loading ITR";
        NewITRDialog myDialog = new NewITRDialog(parent,
                true, text, "Loading.fxml");
        myDialog.sizeToScene();
        myDialog.show();
        loadingController = (LoadingDialogController) myDialog.getController();
        loadingController.setMyDialogStage(myDialog);
        loadingController.setMainController(this);
    }

    /**
     * type true gives the title "Error" and red text. type false gives "Message" and black text.
     */
    public ErrorDialogController generateErrorDialog(String error, boolean type) {
        String text = "Error";
        if (!type) {
            text = "Message";
        }
        // The dialog is built on the first call. Later calls only change its title, colour and
        // text, and show it again.
        if (this.errorController == null) {
            MainLoader mainLoader = new MainLoader();
            Stage parent = mainLoader.getParentStage();
            errorMyDialog = new NewITRDialog(parent,
                    true, text, "ErrorDialog.fxml");
            errorController = (ErrorDialogController) errorMyDialog.getController();
            errorController.setMyDialogStage(errorMyDialog);
            errorMyDialog.sizeToScene();
        }

        if (type) {
            errorController.getErrorText().setTextFill(Color.RED);
        } else {
            errorController.getErrorText().setTextFill(Color.BLACK);
        }
        errorMyDialog.setTitle(text);
        errorController.getErrorText().setText(error);
        errorController.showDialog();
        errorController.setMainController(this);
        return errorController;
    }

    /**
     * Save ITR forms only after validation function.
     */
    @FXML
    public void saveFileAndValidate() {
        // Marks the run as a save. The page's validation then decides whether saving goes ahead.
        Validator.IS_SAVE = true;
        validateITR();
    }
    /**
     * Set to true by saveFile just before it writes a draft.
     */
    boolean saveDraft = false;

    /**
     * Stay 0 until hideShowValidation first computes them from windowWidth.
     */
    double vboxActWidth, webViewActWidth;
    /**
     * Set by loadITRView on each load. The load handler reads it to decide whether to import and
     * whether to enable calculate.
     */
    File importXmlFile;

    /**
     * Saves the ITR form as draft, asking for the file path if none is set or
     * the previous file no longer exists.
     */
    @FXML
    public void saveFile() {
        // false marks this output as a draft, as opposed to the submission XML.
        generateXmlFlag = false;
        // Asks for a path when none is set yet, or when the previous file has been removed from
        // disk. The chooser appends ".draft" when the chosen name lacks it.
        if (outputFileSave == null) {
            outputFileSave = openFileDialog(true, ".draft", null);
        } else {
            if (!outputFileSave.exists()) {
                outputFileSave = null;
                outputFileSave = openFileDialog(true, ".draft", null);
            }
        }
        // A cancelled chooser leaves outputFileSave null, and nothing is written.
        if (outputFileSave != null) {
            saveDraft = true;
            generateXml(outputFileSave);
        }
    }

    /**
     * Collects the form values and generates the XML file in a background
     * thread.
     *
     * @param outputFile
     */
    public void generateXml(File outputFile) {
        long time1 = System.currentTimeMillis();
        // Reads the PAN from the form page through its getPan() function.
        String pan = (String) itrEngine.executeScript("getPan()");
        // A new ITRUtil is built for each save and given the form, year, version and flags.
        ITRUtil iTRUtil = new ITRUtil();
        iTRUtil.setSchemaValidationFlag(validateSchemaFlag);
        iTRUtil.setMainController(this);
        iTRUtil.setPan(pan);
        iTRUtil.setAsstYear(asstYear);
        iTRUtil.setItrName(itrName);
        iTRUtil.setGenerateXmlFlag(generateXmlFlag);
        String ver = ITRConfigUtil.getVersion(itrName, asstYear);
        iTRUtil.setVer(ver);
        // The engine is used here, before the thread starts, because a WebEngine may only be
        // called on the JavaFX application thread.
        iTRUtil.addToFieldNameValue(itrEngine);
        // The output path is passed through a static method rather than set on this instance.
        ITRUtil.setOutputfilePath(outputFile.getAbsolutePath());
        Thread itrUtilTrhread = new Thread(iTRUtil);
        // Returns as soon as the worker starts, so the logged time covers only the setup.
        itrUtilTrhread.start();
        long time2 = System.currentTimeMillis();
        LOG.info("Time taken to start generateXml(): " + (time2 - time1));
    }

    /**
     * Show and hide validation panel.
     */
    @FXML
    public void hideShowValidation() {
        LOG.info("hideShowValidation starts");
        // Computed once, on the first call. For example, a windowWidth of 1000 gives 790 for the
        // form and 170 for the panel.
        if (webViewActWidth == 0) {
            webViewActWidth = windowWidth * 0.79;
            vboxActWidth = windowWidth * 0.17;
            LOG.info("webViewActWidth in: " + webViewActWidth + ",vboxActWidth:  "
                    + vboxActWidth + ",mainController.windowWidth: " + windowWidth);
        }
        // Toggles the panel. loadITRView also calls this method, so each form load toggles the
        // panel as well.
        if (errorVbox.isVisible()) {
            hideValidation();
        } else {
            showValidation();
        }
        LOG.info("hideShowValidation ends");
    }

    /**
     * For hiding Validations and showing ITR by using JavaFX methods
     * inseatad of
     * Java Script.
     * <p>
     */
    public void hideValidation() {
        LOG.info("hide validation");
        errorVbox.setVisible(false);
        // Setting both the preferred and minimum width to 0 lets the form take the whole window
        // width.
        errorVbox.setPrefWidth(0);
        errorVbox.setMinWidth(0);
        itrView.setPrefWidth(windowWidth);
        hideShow.setText("Show Validation");
    }

    /**
     * For showing Validations and hiding ITR by using JavaFX methods instead of
     * Java Script.
     * <p>------------------------------------------------------
     */
    public void showValidation() {
        LOG.info("show validation");
        errorVbox.setVisible(true);
        // Uses the widths from hideShowValidation. Before its first call both widths are still 0.
        errorVbox.setPrefWidth(vboxActWidth);
        itrView.setPrefWidth(webViewActWidth);
        hideShow.setText("Hide Validation");
    }

    /**
     * Moves focus to next page of opened ITR form.
     * <p>------------------------------------------------------
     */
    @FXML
    public void nextPage() {
        // The page returns false when there is no page after the one it moved to, so Next is
        // disabled. Previous is enabled because the form has moved forward.
        boolean flag = (boolean) itrEngine.executeScript("gotoNextPage()");
        if (!flag) {
            next.setDisable(true);
        }
        previous.setDisable(false);
    }

    /**
     * Moves focus to previous page of opened ITR form.
     * <p>------------------------------------------------------
     */
    @FXML
    public void prevPage() {
        // Mirrors nextPage: false from the page disables Previous, and Next is always enabled
        // again.
        boolean flag = (boolean) itrEngine.executeScript("gotoPrevPage()");
        if (!flag) {
            previous.setDisable(true);
        }
        next.setDisable(false);
    }
    /**
     * Set to 0 at the start of each load and to 1 once the load handler has done its setup.
     */
    int loadITRDone = 0;

    public void disableLoadButtons() {
        // Only the calculate button is changed by this method.
        calculate.setDisable(true);
    }

    public void enableLoadButtons() {
        calculate.setDisable(false);
    }

    /**
     * Loads ITR webview with given ITR and assessment year.
     * <p>------------------------------------------------------
     */
    public void loadITRView(String htmlPath, File importFile) {
        long time1 = System.currentTimeMillis();
        // Creates the copy-paste controller before loading, so "cp" can be given to the page in
        // the handler.
        generateCopy();
        hideShowValidation();
        importXmlFile = importFile;
        loadITRDone = 0;
        LOG.debug("loading itr view: : " + itrName + " " + asstYear);
        // Loading runs asynchronously. The setup happens in the state listener registered below.
        itrEngine.load(htmlPath);
        LOG.debug("loading itr view: : " + htmlPath + " " + itrEngine.getDocument());
        // Page alert() calls are only logged, not shown to the user.
        itrEngine.setOnAlert(new EventHandler<WebEvent<String>>() {
            @Override
            public void handle(WebEvent<String> event) {
                LOG.info("itrEngine alert: " + event);
            }
        });
        // Setup runs once per load. loadITRView resets loadITRDone to 0, and the first SUCCEEDED
        // that sees 0 increments it. Any later SUCCEEDED report then returns early. The listener
        // of the previous load is removed, so only this load's listener runs.
        if (homeListener != null) {
            itrEngine.getLoadWorker().stateProperty().removeListener(homeListener);
        }
        itrEngine.getLoadWorker().stateProperty()
                .addListener(homeListener = new ChangeListener<Worker.State>() {
                    @Override
                    public void changed(ObservableValue<? extends Worker.State> ov,
                            Worker.State oldValue, Worker.State newValue) {
                        LOG.debug("State change of ITR Form: old:" + oldValue + ",new:" + newValue);
                        try {
                            // Only SUCCEEDED is handled. Other states, including failure and
                            // cancellation, are only logged.
                            if (newValue.equals(Worker.State.SUCCEEDED)) {
                                if (loadITRDone != 0) {
                                    return;
                                } else {
                                    long time1 = System.currentTimeMillis();
                                    // With an empty itrName nothing is set up, and loadITRDone
                                    // stays 0.
                                    if (itrName.length() != 0) {
                                        JSObject jsobj = (JSObject) itrEngine.executeScript("window");
                                        String ver = ITRConfigUtil.getVersion(itrName, asstYear);
                                        // Loads the sample XML for this form and version, then
                                        // builds a new Validator and gives it to itrUtil.
                                        ITRCacher.initDoc(ITRConfigUtil.getSampleXmlFile(itrName, asstYear, ver));
                                        validator = new Validator();
                                        itrUtil.setValidator(validator);
                                        ValidationCacher.loadDoc(itrName, asstYear, ver);
                                        validator.setMainController(MainController.this);
                                        // The page's scripts reach Java through these names: "j"
                                        // is the validator, "ju" is itrUtil, "main" is this
                                        // controller and "cp" is the copy-paste controller.
                                        jsobj.setMember("j", validator);
                                        jsobj.setMember("ju", itrUtil);
                                        jsobj.setMember("main", MainController.this);
                                        jsobj.setMember("cp", copyPasteController);
                                        changeButtonStatus(false);
                                        loadErrorView();
                                        // The import runs after the members are exposed and the
                                        // error view is loading, and before the page's loadFn()
                                        // runs.
                                        if (importXmlFile != null) {
                                            itrUtil.importXml(itrEngine, importXmlFile.getAbsolutePath());
                                            generateErrorDialog(ITRConfigUtil.getConfigProperty("msg.import.success"),
                                                    false);
                                        }
                                        itrEngine.executeScript("loadFn()");
                                        // Counted before the remaining steps. If a later step
                                        // throws, the catch still runs, but the setup is not
                                        // repeated for this load.
                                        loadITRDone++;
                                        loadingController.cancelDialog();
                                        openedITR.setText(itrName + "   AY " + asstYear);
                                        long time2 = System.currentTimeMillis();
                                        // calculate stays disabled for a blank form and is enabled
                                        // when the form was filled from an imported file.
                                        disableLoadButtons();
                                        if (importXmlFile != null) {
                                            enableLoadButtons();
                                        }
                                        // Builds the tab buttons from the anchors that the page's
                                        // getAllTabs() returns.
                                        addToTabMenu(itrEngine.executeScript("getAllTabs();"));
                                        //Show webView after loading everything.
                                        itrView.setVisible(true);
                                        if (!loadFlag) {
                                            startUpPopup();
                                        }
                                        LOG.info("time taken in changed : " + (time2 - time1));
                                    }
                                }
                            }
                        } catch (Exception e) {

                            LOG.error("error in changed: ", e);
                            // Sets loadFlag before reopening the home page, so that reload shows
                            // no loading dialog and no start-up popup. The error is then reported.
                            loadFlag = true;
                            loadHomePage();
                            generateErrorDialog(ITRConfigUtil.getConfigProperty("error.invalid.asstyear.itr"), true);
                        }
                    }
                });
    }

    /**
     * Displays Submit ITR dialog.<p>
     * ------------------------------------------------------
     */
    @FXML
    public void OpenSubmitDialog() {

        // The static main-controller reference is set before the dialog is built. dscMandatory is
        // called before the stage is handed to the controller.
        SubmitItrDialogController.setMainController(this);
        NewITRDialog myDialog
                = new NewITRDialog(null, true, "Submit ITR", "SubmitITR.fxml");
        myDialog.sizeToScene();
        myDialog.show();
        SubmitItrDialogController submitcontroller
                = (SubmitItrDialogController) myDialog.getController();
        submitcontroller.dscMandatory();
        submitcontroller.setMyDialogStage(myDialog);
    }
    ToggleGroup group = null;
    /**
     * Maps each tab label to its onclick script. Two tabs with the same label share one entry, and
     * both run the script of the later tab.
     */
    private static final Map<String, String> TAB_NAME_VALUE = new HashMap<>();
    /**
     * Maps each page id to its tab button, in the order the tabs were added.
     */
    private static final Map<String, ToggleButton> SCROLL_BUTTON = new LinkedHashMap<>();
    /**
     * Width used to scale scroll positions. 0 means scrollToTab computes it again.
     */
    private double totalScrollWidth = 0;

    /**
     * Add Tabs name for scrolling.
     *
     * @param obj
     */
    public void addToTabMenu(Object obj) {
        // Resets the scroll width, both maps and the scroll position, so nothing from the previous
        // form is left.
        totalScrollWidth = 0;
        TAB_NAME_VALUE.clear();
        SCROLL_BUTTON.clear();
        scrollPane.setHvalue(0);
        JSObject tabs = (JSObject) obj;
        // Reads the length of the JavaScript array of anchors.
        int length = (int) tabs.getMember("length");
        ObservableList<Node> tabButtons = hboxMenu.getChildren();
        // tabButtons is this same children list, so the buttons added below go straight into hboxMenu.
        hboxMenu.getChildren().clear();
        EventHandler<ActionEvent> tabActionHandler = new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                String text = ((ToggleButton) event.getSource()).getText();
                String action = TAB_NAME_VALUE.get(text);
                itrEngine.executeScript(action);
                // A tab can leave the last or first page, so both buttons are enabled again.
                next.setDisable(false);
                previous.setDisable(false);
            }
        };
        group = new ToggleGroup();
        for (int i = 0; i < length; i++) {
            JSObject aTag = (JSObject) tabs.getSlot(i);
            HTMLAnchorElement anchor = (HTMLAnchorElement) aTag;
            // Removes newlines and then collapses each run of whitespace into one space. For
            // example, "Part\n  A\tIncome" becomes "Part  A\tIncome" and then "Part A Income".
            String name = anchor.getTextContent().replaceAll("\n", "").replaceAll("[\\s]+", " ");
            String onClick = anchor.getAttribute("onclick");
            ToggleButton button = new ToggleButton(name);
            button.setToggleGroup(group);
            button.setMinWidth(90);
            button.setOnAction(tabActionHandler);
            // The first tab starts selected.
            if (i == 0) {
                button.setSelected(true);
            }
            TAB_NAME_VALUE.put(name, onClick);
            tabButtons.add(button);
            // The key is the text between the first and last single quote of onclick. For example,
            // "gotoTab('page3')" gives "page3".
            SCROLL_BUTTON.put(onClick.substring(onClick.indexOf("'") + 1, onClick.lastIndexOf("'")), button);
        }
    }

    public void scrollToTab(String page) {
        // Measured from the last tab, which is assumed to be "page" plus the tab count; with five
        // tabs it reads "page5". If the buttons have not been laid out yet, the value stays 0 and
        // is measured again on the next call.
        if (totalScrollWidth == 0) {
            totalScrollWidth = SCROLL_BUTTON.get("page" + SCROLL_BUTTON.size()).layoutXProperty().get();
        }
        ToggleButton button = SCROLL_BUTTON.get(page);
        button.setSelected(true);
        // Scrolls in proportion to the tab's position. For example, a tab at x 450 with the last
        // tab at x 900 gives a scroll value of 0.5, and the last tab gives 1.
        scrollPane.setHvalue((button.layoutXProperty().get()) / totalScrollWidth);
    }

    /**
     * Save ITR dialog for different functionalities.<p>
     *
     * @param type - identifier for the functionality to run after saving
     * ------------------------------------------------------
     */
    public SaveITRDialogController saveIfNot(int type) {
        // type tells SaveITRDialogController what to do after the save prompt: newFile passes 3
        // and importXmlDialog passes 4. The controller is returned to the caller.
        LOG.info("saveIfNot starts: type: " + type);
        MainLoader mainLoader = new MainLoader();
        Stage parent = mainLoader.getParentStage();
        NewITRDialog myDialog
                = new NewITRDialog(parent, true, "Save ITR Form", "SaveITRDialog.fxml");
        myDialog.sizeToScene();

        SaveITRDialogController controller
                = (SaveITRDialogController) myDialog.getController();
        controller.setMyDialogStage(myDialog);
        controller.setMainController(this);
        controller.setType(type);
        myDialog.show();
        LOG.info("saveIfNot after shows: ");
        return controller;
    }

    /**
     * Clears the errors shown in the validation panel.
     */
    @FXML
    public void clearValidationError() {
        // Calls the panel page's clearError() function.
        formITRErrEngine.executeScript("clearError();");
    }

    public void loadErrorView() {
        try {
            // Loads the validation page again on every form load.
            formITRErrEngine = formITRErrView.getEngine();
            formITRErrEngine.setOnAlert(new EventHandler<WebEvent<String>>() {
                @Override
                public void handle(WebEvent<String> event) {
                    LOG.info("formITRErrEngine alert: " + event);
                }
            });
            formITRErrEngine.load(ITRConfigUtil.getErrPage());
            // The listener of the previous load is removed, so listeners do not pile up.
            if (errListener != null) {
                formITRErrEngine.getLoadWorker().stateProperty().removeListener(errListener);
            }
            formITRErrEngine.getLoadWorker().stateProperty()
                    .addListener(errListener = new ChangeListener<Worker.State>() {
                        @Override
                        public void changed(ObservableValue<? extends Worker.State> ov, Worker.State oldValue, Worker.State newValue) {
                            if (newValue.equals(Worker.State.SUCCEEDED)) {
                                JSObject jsobj = (JSObject) formITRErrEngine.executeScript("window");
                                // On the panel page "j" is this controller, while on the form page
                                // it is the validator. The member is set again on every SUCCEEDED.
                                jsobj.setMember("j", MainController.this);
                            }
                        }
                    });
        } catch (Exception e) {
            // Failures are printed to the console rather than to LOG.
            e.printStackTrace();
        }
    }

    /**
     * Focus particular field in opened ITR.<p>
     * ------------------------------------------------------
     *
     * @param name
     */
    public void focusField(String name) {
        // Passes the field name as a single-quoted string literal to the page's focusTabJava.
        itrEngine.executeScript("focusTabJava('" + name + "')");
    }

    /**
     * Returns resource url for FXML design.<p>
     * ------------------------------------------------------
     *
     * @param path
     * @return
     */
    public String getResourceURL(String path) {
        // The path is resolved relative to this class. A path that is not found makes getResource
        // return null, and the call then throws NullPointerException.
        return getClass().getResource(path).toExternalForm();
    }

    /**
     * Shows the exit confirmation dialog.<p>
     * ------------------------------------------------------
     */
    @FXML
    public void closeUtility() {
        // Uses the stage given to setStage as the owner of the exit dialog.
        closeUtility(parentStage);
    }

    /**
     * initDirectory remembers the folder of the last chosen file, so the next chooser opens there.
     * tempFile holds the last result.
     */
    File initDirectory = null, tempFile;

    /**
     * For opening file dialog for various types
     *
     * @param type : defines if type is open or save
     * @param extension : extension of file.
     * @param title : title for dialog.
     * @return
     */
    public File openFileDialog(boolean type, String extension, String title) {
        FileChooser fileChooser = new FileChooser();
        FileChooser.ExtensionFilter extFilter = null;
        // extension may list several entries separated by commas. Each entry adds one filter
        // chosen by a keyword it contains; for example, ".pfx,.p12" adds two .PFX/.P12 filters.
        String[] ext = extension.split(",");
        for (String exten : ext) {
            if (exten.toUpperCase().indexOf("DRAFT") != -1) {
                extFilter
                        = new FileChooser.ExtensionFilter(
                                "DRAFT File (" + exten + ")", "*" + exten);
            } else if (exten.toUpperCase().indexOf("PFX") != -1 || exten.toUpperCase().indexOf("P12") != -1) {
                extFilter
                        = new FileChooser.ExtensionFilter(
                                ".PFX/.P12 File (" + exten + ")", "*" + exten);
            } else if (exten.toUpperCase().indexOf("ZIP") != -1) {
                extFilter = new FileChooser.ExtensionFilter("ZIP File (" + exten + ")", "*" + exten);
            } else if (exten.toUpperCase().indexOf("PDF") != -1) {
                extFilter = new FileChooser.ExtensionFilter("PDF File (" + exten + ")", "*" + exten);
            } else if (exten.toUpperCase().indexOf("EXE") != -1) {
                extFilter = new FileChooser.ExtensionFilter("EXE File (" + exten + ")", "*" + exten);
            } else if (exten.toUpperCase().indexOf("CSV") != -1) {
                extFilter = new FileChooser.ExtensionFilter("CSV File (" + exten + ")", "*" + exten);
            } else if (exten.toUpperCase().indexOf("XML") != -1) {
                extFilter
                        = new FileChooser.ExtensionFilter("XML File (*.xml)", "*.xml");
            } else if (exten.toUpperCase().indexOf("OPEN") != -1) {
                extFilter
                        = new FileChooser.ExtensionFilter("XML File (*.xml,*.draft)", "*.xml", "*.draft");
            }
            fileChooser.getExtensionFilters().add(extFilter);
        }
        fileChooser.setInitialDirectory(initDirectory);
        // true means a save dialog and false means an open dialog. A non-null title replaces the
        // default title.
        if (type) {
            fileChooser.setTitle("Save ITR(XML) File.");
        } else {
            if (extension.toUpperCase().indexOf("PFX") != -1) {
                fileChooser.setTitle("Open .PFX/.P12 File.");
            } else {
                fileChooser.setTitle("Open ITR(XML) File.");
            }
        }
        if (title != null) {
            fileChooser.setTitle(title);
        }

        if (type) {
            tempFile = fileChooser.showSaveDialog(null);
            if (tempFile != null) {
                String file = tempFile.getAbsolutePath();
                // Appends the whole extension argument when the path does not already end with it,
                // ignoring case. For example, "return" becomes "return.draft", while "a.DRAFT" is
                // kept as it is.
                if (!file.toUpperCase().endsWith(extension.toUpperCase())) {
                    tempFile = new File(file + extension);
                }
            }
        } else {
            tempFile = fileChooser.showOpenDialog(null);
        }
        // Only a file whose parent is an existing directory updates the remembered folder.
        if (tempFile != null && tempFile.getParentFile().isDirectory()) {
            initDirectory = tempFile.getParentFile();
        }
        return tempFile;
    }

    HelpLayoutController helpController;

    /**
     * Help panel
     */
    @FXML
    public void openHelp() {
        // Built once. It fills the screen's full visible height and half its width; for example,
        // 1920 by 1040 gives a 960-wide, 1040-high panel.
        if (this.helpController == null) {
            MainLoader mainLoader = new MainLoader();
            Stage parent = mainLoader.getParentStage();

            NewITRDialog myDialog = new NewITRDialog(parent, false, "Help", "HelpLayout.fxml");
            Rectangle2D rectangle2D = Screen.getPrimary().getVisualBounds();
            double height = rectangle2D.getHeight();
            double width = rectangle2D.getWidth();
            myDialog.setHeight(height);
            myDialog.setWidth(width / 2);
            helpController = (HelpLayoutController) myDialog.getController();
            helpController.setMyDialogStage(myDialog);
            helpController.setMainController(this);
        }
        helpController.show();
    }

    public String getItrName() {
        return itrName;
    }

    public void setItrName(String itrName) {
        this.itrName = itrName;
    }

    public String getAsstYear() {
        return asstYear;
    }

    public void setAsstYear(String asstYear) {
        this.asstYear = asstYear;
    }

    public WebView getFormITRErrView() {
        return formITRErrView;
    }

    public void setFormITRErrView(WebView formITRErrView) {
        this.formITRErrView = formITRErrView;
    }

    public WebEngine getFormITRErrEngine() {
        return formITRErrEngine;
    }

    public void setFormITRErrEngine(WebEngine formITRErrEngine) {
        this.formITRErrEngine = formITRErrEngine;
    }

    public ITRUtil getItrUtil() {
        return itrUtil;
    }

    public void setItrUtil(ITRUtil itrUtil) {
        this.itrUtil = itrUtil;
    }

    public WebEngine getItrEngine() {
        return itrEngine;
    }

    public void setItrEngine(WebEngine itrEngine) {
        this.itrEngine = itrEngine;
    }

    public ProgressBar getVaidationBar() {
        return vaidationBar;
    }

    public void setVaidationBar(ProgressBar vaidationBar) {
        this.vaidationBar = vaidationBar;
    }

    public Button getGenerateXml() {
        return generateXml;
    }

    public boolean isValidateSchemaFlag() {
        return validateSchemaFlag;
    }

    public void setValidateSchemaFlag(boolean validateSchemaFlag) {
        this.validateSchemaFlag = validateSchemaFlag;
    }

    /**
     * Returns the disabled state of the generateXml button, not the generateXmlFlag field.
     */
    public boolean getGenerateXmlFlag() {
        return generateXml.isDisable();
    }

    public static void closeUtility(Stage parentStage) {

        // Builds a new exit dialog each time. A null parentStage leaves the dialog without an
        // owner stage.
        NewITRDialog myDialog
                = new NewITRDialog(parentStage, true, "Confirm Exit",
                        "ExitDialog.fxml");
        myDialog.sizeToScene();
        myDialog.show();
        ExitDialogController exitDialogController
                = (ExitDialogController) myDialog.getController();
        exitDialogController.setMyDialogStage(myDialog);
    }

    public void setStage(Stage stage) {
        parentStage = stage;
    }

    public void enableCalculate() {
        // Has the same effect as enableLoadButtons.
        calculate.setDisable(false);
    }

    public String getVersion() {
        return version;
    }

    public void saveCPData() {
        // Delegates to the copy-paste controller, which exists only after generateCopy has built
        // it.
        copyPasteController.saveCPData();
    }
}
