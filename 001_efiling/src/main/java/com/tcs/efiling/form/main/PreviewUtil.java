/*
 * Turns the filled-in form's DOM, held in the static doc, into a read-only preview.
 * addToFieldNameValue first copies field names and values from the live page, through its
 * getNameValsPreview script, into FIELD_VALUE. iterateNode then walks doc and replaces named
 * INPUT, SELECT and TEXTAREA controls with span elements showing those values. addResources
 * appends the preview script and stylesheet to the body, and print opens a finished file through
 * the host services. doc must be set and FIELD_VALUE filled before iterateNode runs.
 */
package com.tcs.efiling.form.main;

import com.tcs.efiling.form.config.FormConfigUtil;
import com.tcs.efiling.form.config.Logger;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.scene.web.WebEngine;

import netscape.javascript.JSObject;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PreviewUtil extends Task<Void>{

    public static final Logger LOG = Logger.getLogger(PreviewUtil.class);

    private File htmlFile;
    private File outputFile;
    private MainController mainController;

    @Override
    protected Void call() throws Exception {
        try {
            String htmlFilePath = htmlFile.getAbsolutePath();
            LOG.info("call starts with File: " + htmlFilePath);
            long time1 = System.currentTimeMillis();
            Platform.runLater(new Runnable() {

                public void run() {
                }
            });
            long time2 = System.currentTimeMillis();
            LOG.info("call ends : time taken: " + (time2 - time1));
        } catch (Exception e) {
            LOG.error("Error in call: ",e); 
        }
        return null;
    }



    /**
     * Both resources go at the end of the first element whose local name is exactly "BODY", in any
     * namespace. Their URLs come from configuration for the given itrName, asstYear and version.
     */
    public static void addResources(String itrName, String asstYear, String version) throws Exception {
        LOG.info("Adding resources: ");
        NodeList nodeList = doc.getElementsByTagNameNS("*", "BODY");
        Element script = doc.createElement("script");
        script.setAttribute("type", "text/javascript");
        script.setAttribute("src", FormConfigUtil.getPreviewScript(itrName, asstYear, version));
        script.setTextContent("   ");

        Element css = doc.createElement("link");
        css.setAttribute("rel", "stylesheet");
        css.setAttribute("href", FormConfigUtil.getPreviewCss(itrName, asstYear, version));

        nodeList.item(0).appendChild(script);
        nodeList.item(0).appendChild(css);
    }

    public static void main(String[] args) throws Exception {
    }

    /**
     * Keyed by field name in the order the page lists the fields. A later field with the same name
     * overwrites the value but keeps the key's first position.
     */
    static Map<String, String> FIELD_VALUE = new LinkedHashMap<String, String>();
    public static Document doc;

    /**
     * The map is cleared first so names from an earlier page don't carry over. The method is
     * synchronized on the class, so two callers can't fill the shared map at once. Slots of the
     * returned array that are strings are skipped. Each other slot is read as an object with name
     * and value members, and both are turned to text with toString.
     */
    public static synchronized void addToFieldNameValue(WebEngine itrEngine) {
        FIELD_VALUE.clear();
        long time1 = System.currentTimeMillis();
        JSObject jsObject=(JSObject)itrEngine.executeScript("getNameValsPreview();");
        int len=(int)jsObject.getMember("length");
        for (int i = 0; i < len; i++) {
            Object object = jsObject.getSlot(i);
            if(object instanceof String) {
                continue;
            }
            JSObject field = (JSObject)object;
            FIELD_VALUE.put(field.getMember("name").toString(), field.getMember("value").toString());
        }
        long time2 = System.currentTimeMillis();
        LOG.debug("Time taken in addToFieldNameValue(): " + (time2 - time1));
    }

    /**
     * A post-order walk: children are handled before their parent, so a control is replaced only
     * after everything beneath it.
     */
    public static void iterateNode(Node node) {
        if (node.getNodeType() != Node.TEXT_NODE) {
            NodeList nodeList = node.getChildNodes();
            // The length is read again on every pass because the recursive call can remove the
            // child it was given.
            for (int i = 0, nodeCount = nodeList.getLength(); i < nodeCount; i++, nodeCount = nodeList.getLength()) {
                Node nodeTemp = nodeList.item(i);
                if (nodeTemp.getNodeType() != Node.TEXT_NODE) {
                    iterateNode(nodeTemp);
                    // A control replaced by a span has left the list, so its next sibling now
                    // sits at index i.
                    if (nodeTemp.getParentNode() != node) {
                        i--;
                    }
                }
            }
        }
        if (node == null || node.getNodeType() != Node.ELEMENT_NODE) {

        } else {
            Element element = (Element)node;
            String name = element.getAttribute("name");
            // An element whose name is missing or only blanks has nothing to look up, so it stays
            // in place.
            if (name == null || name.trim().length() == 0) {
                return;
            }
            // Null when the page reported no field with this name.
            String val = FIELD_VALUE.get(name);
            // Every INPUT is removed. Names containing "chosenCheckBox", buttons and hidden inputs
            // vanish with nothing in their place. Each other input gets a span, which uses the
            // right-aligned class when the input's class equals "rightAlign", ignoring case.
            if ("INPUT".equals(node.getNodeName())) {
                if (name.indexOf("chosenCheckBox") == -1) {
                    String type = element.getAttribute("type");
                    if (type.equalsIgnoreCase("BUTTON") || type.equalsIgnoreCase("HIDDEN") ) {
                    } else {
                        Node span = doc.createElement("span");
                        Element spanEle = (Element)span;
                        String cssClass=element.getAttribute("class");
                        if(cssClass.equalsIgnoreCase("rightAlign"))
                            spanEle.setAttribute("class", "spanValRightAlign");   
                        else
                            spanEle.setAttribute("class", "eFSpanVal");
                        span.setTextContent(val);
                        // The span goes to the end of the parent rather than into the control's
                        // old spot, so it follows any later siblings.
                        node.getParentNode().appendChild(span);
                    }
                }
                node.getParentNode().removeChild(node);
            }
            else if ("SELECT".equals(node.getNodeName())) {
                Node span = doc.createElement("span");
                Element spanEle = (Element)span;
                spanEle.setAttribute("class", "eFSpanVal");
                span.setTextContent(val);
                node.getParentNode().appendChild(span);
                node.getParentNode().removeChild(node);
            }
            else if ("TEXTAREA".equals(node.getNodeName())) {
                Node span = doc.createElement("span");
                Element spanEle = (Element)span;
                spanEle.setAttribute("class", "eFSpanVal");
                span.setTextContent(val);
                node.getParentNode().appendChild(span);
                node.getParentNode().removeChild(node);
            }
        }
    }

    public static void print(File htmlTempFile) {
        try {
            // Hands the file's URL to the host platform to open; errors are only logged.
            MainLoader.hostServices.showDocument(htmlTempFile.toURI().toURL().toExternalForm());
        } catch (Exception e) {
            LOG.error("Error in print; ", e);
        }
    }

    public File getHtmlFile() {
        return htmlFile;
    }

    public void setHtmlFile(File htmlFile) {
        this.htmlFile = htmlFile;
    }

    public MainController getMainController() {
        return mainController;
    }

    public void setMainController(MainController mainController) {
        this.mainController = mainController;
    }

    public File getOutputFile() {
        return outputFile;
    }

    public void setOutputFile(File outputFile) {
        this.outputFile = outputFile;
    }


}
