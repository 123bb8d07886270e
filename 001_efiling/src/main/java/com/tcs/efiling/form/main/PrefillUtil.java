/*
 * Fetches prefill data for a form from a SOAP web service and pushes the returned values into the
 * form page shown in a WebView. As a JavaFX Task, call runs sendRequest on a worker thread.
 * sendRequest marshals the shared static request into a SOAP body, posts it to the configured URL
 * and flattens the reply into XML_VALUES through collectXmlValues. Every change to the page and
 * dialogs is handed to the FX thread with Platform.runLater. Before the task runs,
 * setMainController, setPrefillController and setItrEngine must be called, because the callbacks
 * use all three.
 */
package com.tcs.efiling.form.main;

import com.tcs.efiling.form.config.FormConfigUtil;
import com.tcs.efiling.form.config.Logger;
import com.tcs.efiling.form.config.PrefillRequestForms;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.scene.web.WebEngine;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PrefillUtil extends Task<Void>{

    private static final Logger LOG = Logger.getLogger(PrefillUtil.class);

    static SOAPConnectionFactory soapConnectionFactory;
    static SOAPConnection soapConnection;
    static String url = "";
    String xml;
    MainController mainController;
    PrefillFormDialogController prefillController;
    File itrFile;
    String error;
    String result = "";
    File pfxFile;
    Node itrNode;
    WebEngine itrEngine;

    static JAXBContext prefillContext = null;
    /**
     * There is one request object for the whole class, and the six-argument constructor writes
     * into it. A request therefore always carries the values of the last instance built.
     */
    static PrefillRequestForms prefillRequest = new PrefillRequestForms();
    static {
        init();
    }
    public PrefillUtil() {
    }

    public PrefillUtil(String userId, String password, String dob, String formName , String asstYear, String addrFlag) {
        prefillRequest.setUserId(userId);
        prefillRequest.setPassword(password);
        prefillRequest.setDob(dob);
        prefillRequest.setFormName(formName);
        prefillRequest.setAsstYear(asstYear);
        prefillRequest.setAddrFlag(addrFlag);
    }

    /**
     * Runs once, from the static block, when the class loads. A failure is only logged and leaves
     * the URL empty or the context null; a later sendRequest then fails inside its own catch,
     * which shows the message in an error dialog.
     */
    public static void init() {
        try {
            soapConnectionFactory = SOAPConnectionFactory.newInstance();
            soapConnection = soapConnectionFactory.createConnection();
            url = FormConfigUtil.getConfigProperty( "webservice.url");
            prefillContext = JAXBContext.newInstance(PrefillRequestForms.class);
            LOG.info("webservie url: " + url);
        } catch (Exception e) {
            LOG.error("Error in init",e); 
        }
    }

    @Override
    protected Void call() throws Exception {
        try {
            LOG.info("call starts ");
            long startTime = System.currentTimeMillis();
            sendRequest();
            long endTime = System.currentTimeMillis();
            LOG.info("call ends Time taken:" + (endTime - startTime));
        } catch (Exception e) {
            LOG.error("Error in call",e);
        }
        return null;
    }

    public void sendRequest() {
        LOG.info("sendRequest starts");
        try {
            MessageFactory messageFactory = MessageFactory.newInstance();
            SOAPMessage request = messageFactory.createMessage();
            SOAPPart soapPart = request.getSOAPPart();
            SOAPEnvelope envelope = soapPart.getEnvelope();
            SOAPBody soapBody = envelope.getBody();

            Marshaller marshaller = prefillContext.createMarshaller();
            marshaller.marshal(prefillRequest, soapBody);

            CommonUtil.writeSoapToLog(LOG, request);

            SOAPMessage response = soapConnection.call(request, url);

            CommonUtil.writeSoapToLog(LOG, response);

            SOAPBody resBody = response.getSOAPPart().getEnvelope().getBody();
            SOAPFault soapFault = resBody.getFault();
            LOG.info("Soap fault: " + soapFault);
            // A fault carries no prefill data. Its fault string, prefixed with "Fault: ", is
            // stored in the error field so the FX-thread runnable can show it, and the progress
            // bar is set to complete.
            if (soapFault != null) {
                soapFault.getFaultActor();
                error = soapFault.getFaultString();
                soapFault.getFaultCode();
                error = "Fault: " + error;
                Platform.runLater(new Runnable() {

                    public void run() {
                        prefillController.progress.setProgress(1d);
                        prefillController.errorText.setText(error);
                    }       
                });
            }        
            else {
                // Only the first PrefillResponseXML element is used. Its subtree is flattened with
                // the root path "FORMBB", so a key of ValidationCacher.XPATH_TO_FIELD matches only
                // if it starts with that path.
                itrNode = resBody.getElementsByTagName("PrefillResponseXML").item(0);
                // Cleared before each parse because collectXmlValues appends to the existing lists
                // and would otherwise mix in values from an earlier response.
                XML_VALUES.clear();
                collectXmlValues(itrNode, "FORMBB");
                LOG.info("XML_VALUES: " + XML_VALUES);
                LOG.info("mainController.itrName: " + mainController.itrName);
                Platform.runLater(new Runnable() {

                    public void run() {
                        Iterator<String> iter = XML_VALUES.keySet().iterator();
                        while(iter.hasNext()) {
                            String key = iter.next();
                            List<String> vals = XML_VALUES.get(key);
                            for (int i = 0; i < vals.size(); i++) {
                                String val = vals.get(i);
                                // escape for use inside a single-quoted JavaScript string
                                String jsVal = val.replace("\\", "\\\\").replace("'", "\\'");
                                try {
                                    // A key holding "[0]" names a repeating field, so the i-th
                                    // value goes to row i: three values for "x[0].y" are sent as
                                    // "x[0].y", "x[1].y" and "x[2].y". Other keys send each of
                                    // their values in turn to the same name. A failing script call
                                    // is logged and skipped so the remaining values still load.
                                    if (key.indexOf("[0]") != -1) {
                                        itrEngine.executeScript("setValues('" + key.replace("[0]", "[" +  i + "]") + "','" + jsVal + "','0')");
                                    } else {
                                        itrEngine.executeScript("setValues('" + key + "','" + jsVal + "','0')");
                                    }
                                } catch (Exception e) {
                                    LOG.error("Error setting " + key + " val:" + val);
                                }
                            }
                        }
                        // Runs only after every value has been set. prefill() runs in the page,
                        // then the progress dialog is closed and a success message from
                        // configuration is shown.
                        itrEngine.executeScript("prefill();");
                        prefillController.progress.setProgress(1d);
                        prefillController.cancel();
                        mainController.generateErrorDialog(FormConfigUtil.getConfigProperty("msg.prefill.success"), false);
                        LOG.info("Prefill done successfully");
                    }
                });
            }
        }
        catch (Exception e) {
            LOG.error("Error in sendRequest: ",e);
            Platform.runLater(new Runnable() {

                public void run() {
                    mainController.getVaidationBar().setProgress(1d);
                    mainController.generateErrorDialog(e.getMessage(), true);
                }
            });
        }
        LOG.info("sendrequest ends");
    }

    /**
     * Maps each field name to all values found for it, in document order. collectXmlValues fills
     * it, and the runnable reads it later on the FX thread.
     */
    static Map<String, List<String>> XML_VALUES = new HashMap<String, List<String>>();
    /**
     * Walks the subtree depth first and builds a slash path from the root name plus each element's
     * local name, with any namespace prefix removed: "ns:Income" under the root gives
     * "FORMBB/Income". An element with at most one child node counts as a leaf. Its path is looked
     * up in XPATH_TO_FIELD and its text is added to that field's list. Unmapped paths are ignored,
     * and a repeated path appends another value.
     */
    public static void collectXmlValues(Node node, String nodeName) {
        if (node.getNodeType() != Node.TEXT_NODE) {
            NodeList nodeList = node.getChildNodes();
            for (int i = 0, nodeCount = nodeList.getLength(); i < nodeCount; i++, nodeCount = nodeList.getLength()) {
                Node nodeTemp = nodeList.item(i);
                String name = nodeTemp.getNodeName();
                if (name.contains(":")) {
                    name = name.substring(name.lastIndexOf(":") + 1);
                }
                if (nodeTemp.getNodeType() != Node.TEXT_NODE) {
                    collectXmlValues(nodeTemp, nodeName + "/" + name);
                }
            }
        }
        if (node == null || node.getNodeType() != Node.ELEMENT_NODE || node.getChildNodes().getLength() > 1) {

        } else {
            String fieldName = ValidationCacher.XPATH_TO_FIELD.get(nodeName);
            String val = node.getTextContent();
            // The form wants DD/MM/YYYY, but dates arrive as YYYY-MM-DD. substring(8) gives the
            // day, 5 to 7 the month and 0 to 4 the year.
            if (val.matches("^[0-9]{4}(-)[0-9]{2}(-)[0-9]{2}$")) { //yyyy-MM-dd > dd/MM/yyyy
                val = val.substring(8) + "/" + val.substring(5, 7) + "/" + val.substring(0, 4);
            }
            LOG.debug("fieldname: " + fieldName + ",nodeName: " + nodeName + ",val: " + val);
            if (fieldName != null) {
                if (XML_VALUES.containsKey(fieldName)) {
                   List<String> oldList = XML_VALUES.get(fieldName);
                   oldList.add(val);
                } else {
                   List<String> newList = new ArrayList<String>();
                   newList.add(val);
                   XML_VALUES.put(fieldName, newList);
                }
            }
        }
    }

    public MainController getMainController() {
        return mainController;
    }

    public void setMainController(MainController mainController) {
        this.mainController = mainController;
    }

    public PrefillFormDialogController getPrefillController() {
        return prefillController;
    }

    public void setPrefillController(PrefillFormDialogController prefillController) {
        this.prefillController = prefillController;
    }

    public WebEngine getItrEngine() {
        return itrEngine;
    }

    public void setItrEngine(WebEngine itrEngine) {
        this.itrEngine = itrEngine;
    }


}
