/*
 * Turns a filled form page into a read-only preview. addToFieldNameValue runs a script in the live
 * WebEngine page and refills the shared static FIELD_VALUE map with name and value pairs.
 * iterateNode then walks the static DOM doc and replaces each named INPUT, SELECT and TEXTAREA
 * with a span that holds the mapped value. addResources appends a script and a stylesheet to the
 * first BODY element. doc must be assigned and FIELD_VALUE filled before iterateNode runs, since
 * it reads both; print then hands a file to the host to open.
 */
package com.tcs.efiling.itr.main;

import com.tcs.efiling.itr.config.ITRConfigUtil;
import com.tcs.efiling.itr.config.Logger;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import javafx.application.HostServices;
import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.scene.web.WebEngine;

import netscape.javascript.JSObject;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PreviewUtil extends Task<Void> {

    static final Logger LOG = Logger.getLogger(MainController.class);

    private File htmlFile;
    private File outputFile;

    private MainController mainController;

    /**
     * Logs the path and the time taken around a runLater post; runLater only queues the Runnable
     * and returns, so the time covers queuing alone. Any exception, including a missing htmlFile,
     * is logged and not rethrown, so the task ends with null.
     */
    @Override
    protected Void call() throws Exception {
        try {
            String htmlFilePath = htmlFile.getAbsolutePath();
            LOG.info("call starts with File: " + htmlFilePath);
            long time1 = System.currentTimeMillis();

            Platform.runLater(new Runnable() {

                @Override
                public void run() {
                }
            });
            long time2 = System.currentTimeMillis();
            LOG.info("call ends : time taken: " + (time2 - time1));

        } catch (Exception e) {
            LOG.error("Error in call: ", e);
        }

        return null;

    }

    /**
     * Requires doc to hold at least one BODY element in any namespace; otherwise item(0) is null
     * and the append throws to the caller.
     */
    public static void addResources(String itrName, String asstYear, String version) throws Exception {
        LOG.info("Adding resources: ");
        NodeList nodeList = doc.getElementsByTagNameNS("*", "BODY");

        Element script = doc.createElement("script");
        script.setAttribute("type", "text/javascript");
        script.setAttribute("src", ITRConfigUtil.getPreviewScript(itrName, asstYear, version));
        // Gives the script element text so it is not empty when the document is written out.
        script.setTextContent("   ");

        Element css = doc.createElement("link");
        css.setAttribute("rel", "stylesheet");
        css.setAttribute("href", ITRConfigUtil.getPreviewCss(itrName, asstYear, version));

        // Both elements go after the existing body content, the script first and then the
        // stylesheet link.
        nodeList.item(0).appendChild(script);
        nodeList.item(0).appendChild(css);

    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) throws Exception {
    }

    /**
     * Insertion order is kept, and a later entry with a repeated name overwrites the value but
     * keeps its first position.
     */
    static Map<String, String> FIELD_VALUE = new LinkedHashMap<>();
    /**
     * Edited in place by addResources and iterateNode, so it must be assigned before either is
     * called.
     */
    public static Document doc;

    /**
     * Must run on the JavaFX application thread, because WebEngine may only be used there;
     * synchronized stops two refills from mixing their entries.
     */
    public static synchronized void addToFieldNameValue(WebEngine itrEngine) {

        FIELD_VALUE.clear();

        long time1 = System.currentTimeMillis();

        JSObject jsObject = (JSObject) itrEngine.executeScript("getNameValsPreview();");

        int len = (Integer) jsObject.getMember("length");

        for (int i = 0; i < len; i++) {
            Object object = jsObject.getSlot(i);
            // Plain string entries in the script's array are skipped, and every other entry is
            // read as an object with name and value members.
            if (!(object instanceof String)) {
                JSObject field = (JSObject) object;

                FIELD_VALUE.put(field.getMember("name").toString(), field.getMember("value").toString());

            }
        }

        long time2 = System.currentTimeMillis();
        LOG.debug("Time taken in addToFieldNameValue(): " + (time2 - time1));

    }

    /**
     * Works post-order: a node's children are handled before the node itself, and text nodes are
     * never descended into.
     */
    public static void iterateNode(Node node) {

        if (node.getNodeType() != Node.TEXT_NODE) {
            NodeList nodeList = node.getChildNodes();

            int i = 0;

            int nodeCount = nodeList.getLength();

            while (i < nodeCount) {

                Node child = nodeList.item(i);

                if (child.getNodeType() != Node.TEXT_NODE) {
                    iterateNode(child);
                }
                // Visiting a child can append a span here and remove that child, which moves the
                // next child to this index; the index moves on only while the child stays.
                if (child.getParentNode() != null) {
                    i++;
                }
                // Example: the children are [A, B] and A is an input, so visiting A appends span S
                // and removes A, giving [B, S]. A's parent is now null, so i stays 0 and B is
                // visited next; S is visited later but has no name and is left unchanged.
                nodeCount = nodeList.getLength();
            }
        }

        if ((node != null) && (node.getNodeType() == Node.ELEMENT_NODE)) {

            Element element = (Element) node;

            String name = element.getAttribute("name");

            // getAttribute returns an empty string when the attribute is absent, so unnamed
            // elements are kept as they are.
            if ((name != null) && (name.trim().length() != 0)) {
                // A name missing from the map gives null, which leaves the new span empty.
                String val = FIELD_VALUE.get(name);

                if ("INPUT".equals(node.getNodeName())) {
                    // Checkbox-chooser, button and hidden inputs get no span but are still removed
                    // below.
                    if (name.indexOf("chosenCheckBox") == -1) {
                        String type = element.getAttribute("type");
                        if (!(type.equalsIgnoreCase("BUTTON") || type.equalsIgnoreCase("HIDDEN"))) {
                            Node span = doc.createElement("span");
                            Element spanEle = (Element) span;

                            String styleClass = element.getAttribute("class");
                            // Matches only a class attribute that equals rightAlign, ignoring
                            // case; a list such as "rightAlign wide" takes the default style.
                            if (styleClass.equalsIgnoreCase("rightAlign")) {
                                spanEle.setAttribute("class", "spanValRightAlign");
                            } else {
                                spanEle.setAttribute("class", "eFSpanVal");

                            }

                            span.setTextContent(val);
                            // The span goes to the end of the parent, not into the input's
                            // position, so it follows any later siblings.
                            node.getParentNode().appendChild(span);

                        }
                    }

                    node.getParentNode().removeChild(node);
                } else if ("SELECT".equals(node.getNodeName())) {
                    Node span = doc.createElement("span");
                    Element spanEle = (Element) span;

                    spanEle.setAttribute("class", "eFSpanVal");

                    span.setTextContent(val);
                    node.getParentNode().appendChild(span);

                    node.getParentNode().removeChild(node);
                } else if ("TEXTAREA".equals(node.getNodeName())) {
                    Node span = doc.createElement("span");
                    Element spanEle = (Element) span;
                    spanEle.setAttribute("class", "eFSpanVal");
                    span.setTextContent(val);
                    node.getParentNode().appendChild(span);

                    node.getParentNode().removeChild(node);
                }

            }

        }

    }


    /**
     * Opens the file's URL through the host services stored on MainLoader; failures are only
     * logged.
     */
    public static void print(File htmlTempFile) {
        try {
            HostServices services=MainLoader.hostServices;
            services.showDocument(htmlTempFile.toURI().toURL().toExternalForm());
        } catch (Exception e) {
            LOG.error("Error in print; ", e);
        }
    }

    /**
     * @return the htmlFile
     */
    public File getHtmlFile() {
        return htmlFile;
    }

    /**
     * @param htmlFile the htmlFile to set
     */
    public void setHtmlFile(File htmlFile) {
        // Must be set before the task runs, because call reads its path first.
        this.htmlFile = htmlFile;
    }

    /**
     * @return the mainController
     */
    public MainController getMainController() {
        return mainController;
    }

    /**
     * @param mainController the mainController to set
     */
    public void setMainController(MainController mainController) {
        this.mainController = mainController;
    }

    /**
     * @return the outputFile
     */
    public File getOutputFile() {
        return outputFile;
    }

    /**
     * @param outputFile the outputFile to set
     */
    public void setOutputFile(File outputFile) {
        this.outputFile = outputFile;
    }

}
