/*
 * Shows the submission success page in a WebView and fills it with the submission details. The
 * static fields are set through the static setters before the FXML loads, because initialize runs
 * during loading and calls loadITRVPage straight away. A listener on the page load waits for the
 * first successful load. It then exposes this controller to the page as window.main and calls one
 * of two page functions with escaped values. ok closes the dialog.
 */
package com.tcs.efiling.form.main;

import com.tcs.efiling.form.config.FormConfigUtil;
import com.tcs.efiling.form.config.Logger;

import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

import netscape.javascript.JSObject;

public class SubmitFORMSuccessController implements Initializable {

    final static Logger LOG = Logger.getLogger(SubmitFORMSuccessController.class);
    private Stage myDialogStage;
    private MainController mainController;
    @FXML
    WebView formView;
    WebEngine webEngine;
    File itrvFile;
    String msg;

    /**
     * Shared by all instances and read only when the page finishes loading, so they must already
     * hold the current submission's details.
     */
    static String formName;
    static String transactionId;
    static String emailId;
    static String caEmailId; 
    static String ackNo;

    public void initialize(URL url, ResourceBundle rb) {
        LOG.info("initialize starts");
        try {
            webEngine = formView.getEngine();
            loadITRVPage();
        } catch (Exception e) {
            LOG.error("ERror:",e); 
            mainController.generateErrorDialog(e.getMessage(), true);
        }
    }

    /**
     * Counts handled loads. loadITRVPage resets it to 0, and the first SUCCEEDED event raises it,
     * so later successful loads of the same engine don't run the setup again.
     */
    static int loadHomePage = 0;

    public void loadITRVPage() throws Exception {
        LOG.info("loadITRVPage stats with transaction id " + transactionId + " ,email " + emailId + ",caEmailId:" + caEmailId + "formName:" + formName);

        webEngine.load(FormConfigUtil.getFormSuccessPage());

        loadHomePage = 0;
        webEngine.getLoadWorker().stateProperty().addListener(new ChangeListener<Worker.State>() {

            public void changed(ObservableValue<? extends Worker.State> observable, Worker.State oldState, Worker.State newState) {
                if (newState.equals(Worker.State.SUCCEEDED) && loadHomePage == 0) {
                    LOG.info("SUCCEEDED loading");
                    JSObject jsobj = (JSObject)webEngine.executeScript("window");
                    // With the controller exposed as main, page scripts can call its public
                    // methods, such as ok.
                    jsobj.setMember("main", SubmitFORMSuccessController.this);
                    loadHomePage++;



                    // The two flows call different page functions. When is15CA is set, setValues
                    // receives transactionId, formName, ackNo and emailId; otherwise
                    // enableSuccessMsg receives transactionId, emailId, caEmailId and formName.
                    if(WebServiceUtilSingle.is15CA){
                        webEngine.executeScript("setValues('" + escapeJs(transactionId) + "','" + escapeJs(formName) + "','" + escapeJs(ackNo) +  "','" + escapeJs(emailId) + "');");
                    }else{

                    // A formName starting with "F" loses its first four characters, so "Fabc123"
                    // becomes "123". The shared static field itself is changed.
                    if(formName.startsWith("F")){
                        formName=formName.substring(4);

                    }

                    webEngine.executeScript("enableSuccessMsg('" + escapeJs(transactionId) + "','" + escapeJs(emailId) + "','" + escapeJs(caEmailId) + "','" + escapeJs(formName) + "');");
                    }
                }
            }
        });
    }

    // escape for use inside a single-quoted JavaScript string
    private static String escapeJs(String value) {
        // A null value stays null, so concatenation writes the word null into the script. Each
        // character is escaped in a single pass, so nothing is escaped twice: "it's" becomes
        // "it\'s". CR, LF, U+2028 and U+2029 become escape sequences because each ends a line in
        // JavaScript and would break the string literal.
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    @FXML
    public void ok() {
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



    public void setItrvFile(File itrvFile) {
        this.itrvFile = itrvFile;
    }

    public WebView getFormView() {
        return formView;
    }

    public void setFormView(WebView formView) {
        this.formView = formView;
    }



    public static String getFormName() {
        return formName;
    }

    public static void setFormName(String formName) {
        SubmitFORMSuccessController.formName = formName;
    }

    public static String getTransactionId() {
        return transactionId;
    }

    public static void setTransactionId(String transactionId) {
        SubmitFORMSuccessController.transactionId = transactionId;
    }

    public static String getEmailId() {
        return emailId;
    }

    public static void setEmailId(String emailId) {
        SubmitFORMSuccessController.emailId = emailId;
    }

    public static int getLoadHomePage() {
        return loadHomePage;
    }

    public static void setLoadHomePage(int loadHomePage) {
        SubmitFORMSuccessController.loadHomePage = loadHomePage;
    }

    public static String getCaEmailId() {
        return caEmailId;
    }

    public static void setCaEmailId(String caEmailId) {
        SubmitFORMSuccessController.caEmailId = caEmailId;
    }

    public static String getAckNo() {
        return ackNo;
    }

    public static void setAckNo(String ackNo) {
        SubmitFORMSuccessController.ackNo = ackNo;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

}
