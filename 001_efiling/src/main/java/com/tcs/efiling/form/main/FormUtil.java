/*
 * Moves form data between a JavaFX WebEngine page and XML documents in both directions. On save,
 * addToFieldNameValue gathers page values into FIELD_VALUE, and call(), run as a background Task,
 * has generateXmlModified clone table rows into the shared template xmlDoc, fill named nodes,
 * strip the name attributes and write outputfilePath, after which deleteEmptyNodes reloads and
 * prunes that file before schema validation. On import, importXml walks the import document into
 * IMPORT_KEY_VAL_MAP, putValuesToHTML maps the paths to indexed field names, and setValuesInForm
 * sends each value to the page script. Nearly all state is static and shared, including
 * mainController, which must be set before the save and import paths run.
 */
package com.tcs.efiling.form.main;

import com.tcs.efiling.form.config.FormConfigUtil;
import com.tcs.efiling.form.config.Logger;
import com.tcs.efiling.form.validation.main.ValidationUtil;
import com.tcs.efiling.form.validation.main.Validator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.scene.control.ProgressBar;
import javafx.scene.web.WebEngine;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;

import netscape.javascript.JSObject;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.html.HTMLInputElement;
import org.w3c.dom.html.HTMLSelectElement;
import org.w3c.dom.html.HTMLTableElement;
import org.w3c.dom.html.HTMLTextAreaElement;

/**
 * Extends Task<Void> so that call() can run the save on a worker thread; the result is always
 * null, and progress is shown through the controller's bar rather than through the Task's own
 * progress.
 */
public class FormUtil extends Task<Void> {

    public static final Logger LOG = Logger.getLogger(FormUtil.class);

    private Validator validator;

    /**
     * Field name to its page values in page order; a name that occurs several times keeps every
     * value. addToFieldNameValue rebuilds it, addTableToDoc reads its keys, and setNodeValues
     * consumes each list from the front, so it has to be refilled before each save.
     */
    static Map<String, List<String>> FIELD_VALUE = new LinkedHashMap();

    /**
     * Shared by every instance; setMainController writes this static, and both the constructor and
     * the background save reach the page and the dialogs through it.
     */
    static MainController mainController;

    /**
     * Target of every save: generateXmlModified writes here, and deleteEmptyNodes and the schema
     * check read the same file back.
     */
    static String outputfilePath;

    String itrName;

    String asstYear;

    String ver;

    String pan;

    final int barToBeUpdatedCount = 30;

    boolean schemaValidationFlag = false;

    boolean isSchemaFlag = false;

    /**
     * for import xml.
     */
    public static Map<String, Object> IMPORT_XML_MAP = new HashMap<>();

    public static Map<String, String> HTML_FIELD_MAP = new HashMap();

    public FormUtil() {

    }

    /**
     * Records the form identifiers, loads the shared template for them and runs the page's
     * beforeSave() script, which needs mainController already set; failures are only printed, so
     * the instance can exist with those steps undone.
     */
    public FormUtil(String itrName, String asstYear, String ver) {
        try {
            this.asstYear = asstYear;
            this.itrName = itrName;
            this.ver = ver;
            // Replaces the static xmlDoc, seen by all instances, with the template FormCacher
            // returns for this form, year and version.
            xmlDoc = FormCacher.getDocument(FormConfigUtil.getSampleXmlFile(itrName, asstYear, ver));
            runBeforeSave();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Manual entry point: loads validation data for one form and applies modifyXmlDoc to one
     * indexed field name against a document read from a local file; any exception is printed.
     */
    public static void main(String[] args) {
        try {
            ValidationCacher.loadDoc("FORM3CB3CD", "2014-15", "1.0");
            Document doc = FormCacher.getDocument("file:\\C:\\Users\\user\\Desktop\\abcddddd.xml");
            modifyXmlDoc("form3CdFirmAopDetailPK.3cb7a[1].firmAopDesc", doc);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * add field name and value into the map.
     *
     * @param itrEngine
     */
    synchronized public void addToFieldNameValue(WebEngine itrEngine) {
        // Rebuilt from scratch on each call. getNameVals() in the page returns an array-like
        // object of entries with name and value members; names seen again append to their list, so
        // two fields named a.b holding 1 and 2 give a.b -> [1, 2], handed later to successive a.b
        // nodes by setNodeValues.
        FIELD_VALUE.clear();
        long time1 = System.currentTimeMillis();
        JSObject jsObject = (JSObject) itrEngine.executeScript("getNameVals();");
        int len = (Integer) jsObject.getMember("length");
        for (int i = 0; i < len; i++) {
            JSObject fieldObj = (JSObject) jsObject.getSlot(i);
            String name = fieldObj.getMember("name").toString();
            String val = fieldObj.getMember("value").toString();
            if (FIELD_VALUE.containsKey(name)) {
                FIELD_VALUE.get(name).add(val);
            } else {
                List<String> list = new ArrayList();
                list.add(val);
                FIELD_VALUE.put(name, list);
            }
        }
        long time2 = System.currentTimeMillis();
        LOG.debug("Time taken in addToFieldNameValue(): " + (time2 - time1));
    }

    /**
     * move the configured key nodes in front of their parent and remove the
     * parent.
     *
     * @param doc
     * @throws Exception
     */
    public void removeNodes(Document doc) throws Exception {
        LOG.info("removeNodes starts");

        // Runs only when the configuration enables multiple export for this form. For each
        // configured key xpath, the first match's parent serves as the anchor: every matching key
        // node is moved in front of that parent, under the grandparent, and the parent is then
        // removed, so the keys replace their wrapper in the tree.
        if (FormConfigUtil.exportMultiple(itrName, asstYear, ver)) {

            for (String key : FormConfigUtil.EXPORT_MULTIPLE_VALUES.keySet()) {

                String value = FormConfigUtil.EXPORT_MULTIPLE_VALUES.get(key);
                NodeList keyNodeList = (NodeList) FormCacher.xpath.evaluate(key, doc, XPathConstants.NODESET);
                NodeList valueNodeList = (NodeList) FormCacher.xpath.evaluate(value, doc, XPathConstants.NODESET);
                int keyNodeLength = keyNodeList.getLength();

                Node parent = null;
                Node grandParent = null;
                for (int i = 0; i < keyNodeLength; i++) {
                    Node keyNode = keyNodeList.item(i);
                    // The anchor is taken once from the first key node; key nodes with other
                    // parents are still moved before this same parent, and only it is removed.
                    if (parent == null) {
                        parent = keyNode.getParentNode();
                        grandParent = parent.getParentNode();
                    }

                    if (keyNodeLength > 0) {
                        grandParent.insertBefore(keyNode, parent);
                    }
                }

                // No key matched, so there is nothing to unwrap.
                if (parent != null) {
                    parent.getParentNode().removeChild(parent);
                }

            }
        }

        LOG.info("removeNodes ends");
    }

    static int count2 = 0;
    static int noset = 0;
    static boolean issaveDraft = false;

    /**
     * Shared template that saves are written into. It is loaded only when null or by the
     * three-argument constructor, so rows cloned and values written by one save remain in it for
     * the next.
     */
    static private Document xmlDoc;

    /**
     * based on the field Name and values build xml from the xml files.
     *
     * @throws Exception
     */
    synchronized public void generateXmlModified() throws Exception {

        // Fixed order: rows must be cloned before setNodeValues so the extra cells exist with
        // indexed name attributes, and values must be set before removeAttr strips those
        // attributes; removeNodes also runs before the write so the saved file has its final
        // shape.
        if (xmlDoc == null) {
            xmlDoc = FormCacher.getDocument(FormConfigUtil.getSampleXmlFile(itrName, asstYear, ver));
        }
        // tempList holds row xpaths already handled by modifyXmlDoc; clearing it lets this save
        // examine every row again.
        tempList.clear();

        addTableToDoc(xmlDoc);

        setNodeValues(xmlDoc);

        removeNodes(xmlDoc);

        removeAttr(xmlDoc);

        // A draft is marked with savedraft="yes" on the root; a final save removes the attribute,
        // since the shared document may carry it from an earlier draft.
        if (!generateXmlFlag) {
            xmlDoc.getDocumentElement().setAttribute("savedraft", "yes");
            issaveDraft = false;
        } else {
            xmlDoc.getDocumentElement().removeAttribute("savedraft");

        }
        // Written before deleteEmptyNodes, which rereads this file rather than xmlDoc.
        wirteToFile(new File(outputfilePath), xmlDoc);

        // Dialogs must be shown on the JavaFX thread. They appear only when the controller's own
        // generateXmlFlag is false: draft saves also tell the page the file is unmodified and
        // clear saveDraft, and the Save control is re-enabled in every case.
        Platform.runLater(new Runnable() {

            @Override
            public void run() {
                if (!mainController.generateXmlFlag) {
                    if (mainController.saveDraft) {
                        mainController.generateErrorDialog(FormConfigUtil.getConfigProperty("msg.xml.draft.saved.success"), false);
                        mainController.getItrEngine().executeScript("setFileModifiedFalse()");
                        mainController.saveDraft = false;
                    } else {
                        mainController.generateErrorDialog(FormConfigUtil.getConfigProperty("msg.xml.saved.success"), false);
                    }
                }
                mainController.saveFile.setDisable(false);

            }
        });

    }

    /**
     * run the form's beforeSave script.
     */
    private void runBeforeSave() {
        // WebEngine calls belong on the JavaFX application thread, so the constructor that calls
        // this must run there.
        mainController.getItrEngine().executeScript("beforeSave();");
    }

    /**
     * add table node in the document.
     *
     * @param doc
     */
    public void addTableToDoc(Document doc) {

        // Only indexed names, those containing a bracket, can need extra rows; addTableDoc skips
        // rows already recorded in tempList, so each row is handled once.
        for (String fieldName : FIELD_VALUE.keySet()) {
            if (fieldName.indexOf("[") != -1) {
                addTableDoc(fieldName, doc);
            }
        }

    }

    /**
     * set node based on the field name.
     *
     * @param node
     */
    public void setNodeValues(Node node) {

        // Post-order walk: children first, then this node. A named element takes the head of its
        // FIELD_VALUE list, and the head is removed only while more than one value remains, so the
        // last value repeats: values [x, y] over three same-named nodes give x, y, y.
        if (node.getNodeType() != Node.TEXT_NODE) {
            NodeList nodeList = node.getChildNodes();
            int nodeCount = nodeList.getLength();
            Node nodeTemp;
            // The bound is re-read each step so it follows the live child list if it changes
            // during recursion.
            for (int i = 0; i < nodeCount; i++, nodeCount = nodeList.getLength()) {
                nodeTemp = nodeList.item(i);
                if (nodeTemp.getNodeType() != Node.TEXT_NODE) {
                    setNodeValues(nodeTemp);
                }
            }
        }

        if (node.getNodeType() == Node.ELEMENT_NODE) {
            Element element = (Element) node;
            String fieldName = element.getAttribute("name");

            // getAttribute returns an empty string for a missing attribute, so unnamed elements
            // are skipped.
            if (fieldName == null || fieldName.length() == 0) {

            } else {
                int len = node.getChildNodes().getLength();
                List<String> valList = FIELD_VALUE.get(fieldName);
                String val = null;
                if (valList != null && valList.size() > 0) {
                    val = valList.get(0);
                    if (valList.size() > 1) {
                        valList.remove(0);
                    }
                }

                // Empty values leave the template's existing text in place.
                if (val == null || val.length() == 0) {

                } else {
                    // Page dates in dd/MM/yyyy become yyyy-MM-dd: 31/03/2015 gives substring(6)
                    // 2015, (3,5) 03 and (0,2) 31, so 2015-03-31. The pattern checks only the
                    // digit layout, not whether the date exists.
                    if (val.matches("^[0-9]{2}(/)[0-9]{2}(/)[0-9]{4}$")) {
                        val = val.substring(6) + "-" + val.substring(3, 5) + "-" + val.substring(0, 2);
                    }
                    // Only elements with no child or one child (normally the text) receive the
                    // value; elements with two or more children, such as row containers, are left
                    // alone.
                    if (len == 0) {
                        node.setTextContent(val);
                    } else if (len == 1) {
                        node.setNodeValue(val);
                        node.setTextContent(val);
                    }

                }

            }
        }

    }

    /**
     * get the xpath of a table field, with the field's row indexes put into
     * the xpath.
     *
     * @param name
     * @return
     */
    public static String getXpathForTableCell(String name) {
        String xpath = null;
        // Indexes are reset to [0] because the validation cache keys its xpaths by the row-zero
        // name; the real indexes are then written into the xpath. Returns null when the name has
        // no mapping.
        String tempName = name.replaceAll("\\[[0-9]*\\]", "[0]");

        xpath = ValidationCacher.getXPath(tempName);
        if (xpath != null) {
            int count = name.split("\\[").length;
            int t1 = 0;
            int t2 = 0;
            int x1 = 0;
            int x2 = 0;
            int val;
            // One pass per bracket in the name, pairing the n-th bracket of the name with the n-th
            // bracket of the xpath and adding 1 because XPath positions start at 1. Only the one
            // character after the xpath's bracket is replaced. For example t[2].c with a mapped
            // xpath /R/T[1]/C becomes /R/T[3]/C.
            for (int i = 1; i < count; i++) {
                t1 = name.indexOf("[", t1 + 1);
                t2 = name.indexOf("]", t2 + 1);
                x1 = xpath.indexOf("[", x1 + 1);
                x2 = xpath.indexOf("[", x2 + 1);
                val = Integer.parseInt(name.substring(t1 + 1, t2)) + 1;
                xpath = xpath.substring(0, x1 + 1) + val + xpath.substring(x1 + 2, xpath.length());

            }
        }

        return xpath;
    }

    public static void check() throws Exception {
    }

    /**
     * main method to iterate the xml nodes.
     *
     * @param node
     * @param nodeName
     */
    public static void setFieldNameAttributes(Node node, String nodeName) {
        // Labels a tree for saving: each node's path is built from local names, dropping any
        // prefix before the last colon, so ns:Foo under /Root gives /Root/Foo, and each element
        // with at most one child gets, as its name attribute, the field name XPATH_TO_FIELD maps
        // to that path.
        if (node.getNodeType() != Node.TEXT_NODE) {
            NodeList nodeList = node.getChildNodes();
            int nodeCount = nodeList.getLength();
            Node nodeTemp;
            String name;
            for (int i = 0; i < nodeCount; i++, nodeCount = nodeList.getLength()) {
                nodeTemp = nodeList.item(i);
                name = nodeTemp.getNodeName();
                if (name.contains(":")) {
                    name = name.substring(name.lastIndexOf(":") + 1);
                }
                if (nodeTemp.getNodeType() != Node.TEXT_NODE) {
                    setFieldNameAttributes(nodeTemp, nodeName + "/" + name);
                }
            }
        }

        if (node != null && node.getNodeType() == Node.ELEMENT_NODE) {
            String fieldName = ValidationCacher.XPATH_TO_FIELD.get(nodeName);
            if (node.getChildNodes().getLength() == 1 || node.getChildNodes().getLength() == 0) {
                Element element = (Element) node;
                element.setAttribute("name", fieldName);
            }

        }
    }

    /**
     * Counter raised on every iterateNodeImportXml call; its current value becomes the last part
     * of each child's index key. importXml does not reset it, so the numbers keep growing across
     * imports.
     */
    static int nodeIndexCount = 0;

    /**
     * Here the IMPORT happens based on the xpath. Each xpath is saved in the
     * map(IMPORT_KEY_VAL_MAP) along with all the values (in case of table)
     * keyed by their index.
     */
    public static final Map<String, Map<String, String>> IMPORT_KEY_VAL_MAP = new LinkedHashMap<>();

    /**
     * Path rewrite in force during an import: once a child value selects a configured table
     * mapping, later paths containing currTableXpath are stored under currTableVal instead. Both
     * are reset only by importXml, so a mapping stays active for later siblings and subtrees.
     */
    public static String currTableVal;
    public static String currTableXpath;

    /**
     * main method to iterate the xml nodes.
     *
     * @param node
     * @param nodeName
     * @param indexKey
     */
    public static void iterateNodeImportXml(Node node, String nodeName, String indexKey) {
        // Fills IMPORT_KEY_VAL_MAP, which maps each node path to an ordered map from index key to
        // text. A node's index key is its parent's key plus a comma and the counter value at
        // entry, so starting from the document with an empty key the root element gets ,1 and
        // every key starts with its parent's; siblings get distinct keys because each visited
        // subtree raises the counter. The children are scanned for a mapping selector, then the
        // walk recurses, then this node's own value is stored.
        nodeIndexCount++;
        String psedoNodeName = nodeName;
        if (node.getNodeType() != Node.TEXT_NODE) {
            NodeList nodeList = node.getChildNodes();
            int nodeCount = nodeList.getLength();
            String childName;
            String tmpcurrTableVal = null;
            String tmpcurrTableXpath = null;

            String type;
            String val = null;
            // Selector scan: each child with at most one child of its own has its text read, with
            // yyyy-MM-dd turned into dd/MM/yyyy, and when multiple import is on and its path is
            // eligible, its configured type is looked up. The loop stops at the first child that
            // yields both a row mapping and a root xpath.
            for (int i = 0; i < nodeCount; i++) {
                val = null;
                childName = nodeName + "/" + nodeList.item(i).getNodeName();
                if (childName.contains(":")) {
                    childName = nodeName + "/" + childName.substring(childName.lastIndexOf(":") + 1);
                }

                /*
                 * this block is to find out a match in the import multiple map
                 * for the child field
                 */
                if (node.getNodeType() == Node.ELEMENT_NODE
                        && (nodeList.item(i).getChildNodes().getLength() == 1
                        || nodeList.item(i).getChildNodes().getLength() == 0)) {
                    val = nodeList.item(i).getTextContent();

                    // 2015-03-31 becomes 31/03/2015, matching the page's date format.
                    if (val != null && val.matches("^[0-9]{4}(-)[0-9]{2}(-)[0-9]{2}$")) {

                        val = val.substring(8) + "/" + val.substring(5, 7) + "/" + val.substring(0, 4);
                    }
                    /**
                     * find multiple
                     */
                    if (isImportMultiple && FormConfigUtil.isEligible(childName)) {
                        type = (String) FormConfigUtil.IMPORT_MULTIPLE.get(childName);
                        LOG.info("Multiple Type:" + type);
                        LOG.info("Multiple val:" + val);

                        if (type != null) {
                            // The mapping is chosen by the child's value: type T with text X looks
                            // up T.X, then the wildcard T.* when that is empty.
                            tmpcurrTableVal = (String) FormConfigUtil.IMPORT_MULTIPLE.get(type + "." + val);
                            if (ValidationUtil.isStringEmpty(tmpcurrTableVal)) {
                                tmpcurrTableVal = (String) FormConfigUtil.IMPORT_MULTIPLE.get(type + ".*");
                            }
                            tmpcurrTableXpath = (String) FormConfigUtil.IMPORT_MULTIPLE.get(type + ".rootXpath");
                            LOG.info("tmpcurrTableVal val:" + tmpcurrTableVal);
                            LOG.info("tmpcurrTableXpath val:" + tmpcurrTableXpath);
                            // The statics change only when both lookups succeed; otherwise any
                            // earlier mapping stays active.
                            if (tmpcurrTableXpath != null && tmpcurrTableVal != null) {
                                currTableXpath = tmpcurrTableXpath;
                                currTableVal = tmpcurrTableVal;
                                break;
                            }
                        }
                    }
                }

            }

            /*
             * to prepare the psedo estimated xpath which is used in the form
             * based on the import tree
             */
            if (currTableXpath != null && currTableVal != null) {
                psedoNodeName = nodeName.replace(currTableXpath, currTableVal);
            }
            // Each child is entered with this node's key extended by the current counter value.
            for (int i = 0; i < nodeCount; i++, nodeCount = nodeList.getLength()) {
                Node nodeTemp = nodeList.item(i);
                String name = nodeTemp.getNodeName();

                if (name.contains(":")) {
                    name = name.substring(name.lastIndexOf(":") + 1);
                }
                if (nodeTemp.getNodeType() != Node.TEXT_NODE) {

                    iterateNodeImportXml(nodeTemp, nodeName + "/" + name, indexKey + "," + nodeIndexCount);
                }
            }

            // After the children, the node's own path is rewritten: currTableXpath followed by a
            // slash is replaced wherever it occurs, and an exact match is replaced whole. With
            // /R/A mapped to /R/B, /R/A/C becomes /R/B/C and /R/A becomes /R/B, while /R/AB is
            // untouched.
            if (currTableXpath != null && currTableVal != null) {
                psedoNodeName = nodeName.replace(currTableXpath + "/", currTableVal + "/");
                if (currTableXpath.equals(nodeName)) {
                    psedoNodeName = nodeName.replace(currTableXpath, currTableVal);
                }
            }
        }

        // Only elements with zero or one child carry text; other nodes are still recorded with a
        // null value, and those container entries are what putValuesToHTMLForTable counts rows
        // from.
        String val = null;
        Map<String, String> map;
        if (node.getNodeType() == Node.ELEMENT_NODE
                && (node.getChildNodes().getLength() == 1
                || node.getChildNodes().getLength() == 0)) {
            val = node.getTextContent();
            if (val != null && val.matches("^[0-9]{4}(-)[0-9]{2}(-)[0-9]{2}$")) {

                val = val.substring(8) + "/" + val.substring(5, 7) + "/" + val.substring(0, 4);
            }
        }
        // Repeated paths, such as a column in several rows, gather under one path key with one
        // entry per occurrence in document order.
        if (IMPORT_KEY_VAL_MAP.containsKey(psedoNodeName)) {
            IMPORT_KEY_VAL_MAP.get(psedoNodeName).put(indexKey, val);
        } else {
            map = new LinkedHashMap<>();
            map.put(indexKey, val);
            IMPORT_KEY_VAL_MAP.put(psedoNodeName, map);
        }

    }

    /**
     * it has field id and pair value associated with it.
     */
    public static Map<String, List<String>> IMPORT_HTML_FIELD_VALUE = new LinkedHashMap<>();

    /**
     * put imported values to the HTML fields mapped from their xpath.
     *
     * @param itrEngine
     */
    public static void putValuesToHTML(WebEngine itrEngine) {
        // Rebuilds IMPORT_HTML_FIELD_VALUE, which maps a field name, with row indexes filled in
        // for table fields, to its values in order. Paths with no field mapping are ignored;
        // indexed field names go through putValuesToHTMLForTable, and plain ones take their single
        // value or all values in document order. A failure on one path is logged and the loop
        // moves on.
        IMPORT_HTML_FIELD_VALUE.clear();
        Map<String, String> valMap;
        List<String> list;
        String htmlFieldName;
        Set<String> keySet = IMPORT_KEY_VAL_MAP.keySet();
        for (String key : keySet) {
            try {
                htmlFieldName = ValidationCacher.XPATH_TO_FIELD.get(key);
                LOG.info("htmlFieldName" + htmlFieldName);
                if (htmlFieldName != null) {
                    valMap = IMPORT_KEY_VAL_MAP.get(key);
                    if (htmlFieldName.indexOf("[") != -1) {

                        putValuesToHTMLForTable(key, itrEngine);
                    } else {
                        if (valMap.size() == 1) {
                            list = new ArrayList<>();
                            list.add(valMap.entrySet().iterator().next().getValue());
                            IMPORT_HTML_FIELD_VALUE.put(htmlFieldName, list);

                        } else if (valMap.size() > 1) {
                            list = new ArrayList<>();

                            for (String keys : valMap.keySet()) {
                                list.add(valMap.get(keys));
                            }
                            IMPORT_HTML_FIELD_VALUE.put(htmlFieldName, list);
                        }
                    }
                }
            } catch (Exception e) {
                LOG.error("Error in putValuesToHTML in key:" + key);
                LOG.error("Error in putValuesToHTML: ", e);

            }

        }

        LOG.info("IMPORT_HTML_FIELD_VALUE: " + IMPORT_HTML_FIELD_VALUE);

        // Values are pushed to the page only after every path has been resolved.
        setValuesInForm(itrEngine);

    }

    /**
     * to set the values to the html id.
     *
     * @param htmlFieldName
     * @param val
     * @param index
     * @param itrEngine
     */
    public static void setValuesSingle(String htmlFieldName, String val, int index, WebEngine itrEngine) {
        // The value is percent-encoded in UTF-8 with spaces as %20, which also encodes quotes, so
        // it cannot end the single-quoted script argument. Only an empty value is skipped: a value
        // of spaces encodes to %20 and is sent. A null value makes encode throw, which is logged.
        try {
            val = URLEncoder.encode(val, "UTF-8").replaceAll("\\+", "%20");
            if (val.trim().length() != 0) {
                itrEngine.executeScript("setValues('" + htmlFieldName + "','" + val + "','" + index + "');");
            }
        } catch (Exception e) {
            LOG.error("Error in setValuesSingle: " + htmlFieldName + " val:" + val + ", index:" + index);
        }
    }

    /**
     * put values to HTML based on htmlFieldName element id in case of the
     * table.
     *
     * @param key
     * @param itrEngine
     */
    public static void putValuesToHTMLForTable(String key, WebEngine itrEngine) {

        // For each occurrence of the path, every [n] in the field name is replaced by a row number
        // counted from the entries of the enclosing row path. levelsBelow is the number of dots
        // after the bracket, that is, how many path levels the field lies under its row; dropping
        // that many parts from the path and from its index key gives the row's own path and key.
        String htmlFieldName = ValidationCacher.XPATH_TO_FIELD.get(key);

        String indexedFieldName = htmlFieldName;

        Map<String, String> valMap = IMPORT_KEY_VAL_MAP.get(key);
        for (String valKey : valMap.keySet()) {

            int indexOf = 0;

            LOG.info("htmlFieldName before: " + htmlFieldName);

            String enclosingXpath;

            String enclosingKey;

            int levelsBelow;
            int enclosingParts;

            String lastEnclosingKey = "";
            int preCount = 0;
            for (int i = 0; i < htmlFieldName.split("\\[").length - 1; i++) {
                indexOf = htmlFieldName.indexOf("[", indexOf + 1);
                levelsBelow = htmlFieldName.substring(indexOf).split("\\.").length - 1;
                String[] xpathParts = key.split("/");

                // indexKey and xpath both begin with an empty part (",…" and "/…"), so xpathParts[j]
                // and keyParts[j] refer to the same level.
                String[] keyParts = valKey.split(",");

                enclosingXpath = "/";
                enclosingKey = ",";
                enclosingParts = xpathParts.length - levelsBelow;

                // Unless the root is Form or multiple import is on, levelsBelow is added back, so
                // the enclosing path and key are the field's own.
                if (!isRootForm && !isImportMultiple) {
                    enclosingParts = enclosingParts + levelsBelow;
                }
                for (int j = 1; j < enclosingParts; j++) {
                    enclosingXpath = enclosingXpath + xpathParts[j];
                    enclosingKey = enclosingKey + keyParts[j];
                    if (j != enclosingParts - 1) {
                        enclosingXpath = enclosingXpath + "/";
                        enclosingKey = enclosingKey + ",";

                    }
                    LOG.info(new StringBuilder().append("temp").append(enclosingXpath).append(" ").append("tempStr[j]").append(xpathParts[j]).toString());
                }
                LOG.info("temp: " + enclosingXpath);

                // The row number is the count of row-path entries recorded before this row's key.
                // Rows /R/T with keys ,1,2 and ,1,5 and a cell key ,1,5,6 give count 1, so
                // tbl[0].col becomes tbl[1].col. Counting rows rather than cells keeps the number
                // right when an earlier row lacks this column. For inner brackets only entries
                // whose key contains the outer row's key are counted, numbering rows within their
                // outer row. A row path with no entries throws, which putValuesToHTML logs.
                Map<String, String> enclosingEntries = IMPORT_KEY_VAL_MAP.get(enclosingXpath);
                int count = 0;

                /*
                 * here the correct index is increased if the missing val is
                 * there in some other tag
                 */
                for (String entryKey : enclosingEntries.keySet()) {
                    LOG.info("tempKey: " + entryKey + ": tempIndex:" + enclosingKey + ":count" + count);

                    if (enclosingKey.equals(entryKey)) {
                        break;
                    } else if (i == 0) {
                        count++;
                    } else if (entryKey.contains(lastEnclosingKey)) {
                        count++;
                    }
                }

                // Splices count between the brackets; offsetting by the previous count's length
                // keeps the position right when an earlier index grew past one digit, given a
                // field name holding single-digit [0] indexes.
                indexedFieldName = indexedFieldName.substring(0, indexOf + String.valueOf(preCount).length())
                        + Integer.toString(count) + indexedFieldName.substring(indexedFieldName.indexOf("]", indexOf));

                lastEnclosingKey = enclosingKey;
                preCount = count;

            }

            LOG.info("htmlFieldName after: " + indexedFieldName);
            List<String> list;
            // Values for the same indexed name collect in arrival order.
            if (IMPORT_HTML_FIELD_VALUE.containsKey(indexedFieldName)) {
                list = IMPORT_HTML_FIELD_VALUE.get(indexedFieldName);

                list.add(valMap.get(valKey));
            } else {
                list = new ArrayList<>();
                list.add(valMap.get(valKey));
                IMPORT_HTML_FIELD_VALUE.put(indexedFieldName, list);
            }

        }

    }

    /**
     * Each value's list position becomes its index argument, so a single value goes with index 0.
     */
    public static void setValuesInForm(WebEngine itrEngine) {

        List<String> valList;
        String val;
        for (String key : IMPORT_HTML_FIELD_VALUE.keySet()) {
            valList = IMPORT_HTML_FIELD_VALUE.get(key);
            if (valList.size() == 1) {
                setValuesSingle(key, valList.get(0), 0, itrEngine);
            } else {
                for (int i = 0; i < valList.size(); i++) {
                    val = valList.get(i);
                    setValuesSingle(key, val, i, itrEngine);

                }

            }

        }

    }

    private static Map<String, Integer> tableNodes = new HashMap();

    /**
     * Table name to a row counter for the first field seen in that table, used by iterateNode to
     * number outer rows.
     */
    private static Map<String, Map<String, Integer>> currentNode = new HashMap();

    /**
     * Position within an outer row, set by iterateNode for each nested value.
     */
    static int index2 = 0;

    /**
     * main method to iterate the xml nodes.
     *
     * @param node
     * @param nodeName
     * @throws Exception
     */
    public static void iterateNode(Node node, String nodeName) throws Exception {

        // Another import walk, filling IMPORT_XML_MAP by path. Only elements with exactly one
        // child and non-blank text are stored. Plain paths collect a list of values; paths whose
        // field name has two or more brackets collect a map keyed by outer row and inner position.
        if (node.getNodeType() != Node.TEXT_NODE) {
            NodeList nodeList = node.getChildNodes();
            int nodeCount = nodeList.getLength();
            Node nodeTemp;
            String name;
            for (int i = 0; i < nodeCount; i++, nodeCount = nodeList.getLength()) {
                nodeTemp = nodeList.item(i);
                name = nodeTemp.getNodeName();

                if (name.contains(":")) {
                    name = name.substring(name.lastIndexOf(":") + 1);
                }
                if (nodeTemp.getNodeType() != Node.TEXT_NODE) {

                    iterateNode(nodeTemp, nodeName + "/" + name);
                }
            }
        }

        if (node != null && node.getNodeType() == Node.ELEMENT_NODE) {

            NodeList nodeList = node.getChildNodes();
            int nodeCount = nodeList.getLength();
            String val = null;
            if (nodeCount == 1) {
                val = node.getTextContent();
                if (val == null || val.trim().length() == 0) {
                    return;
                }
                List<String> list = null;
                if (val.contains("'")) {
                    val = val.replaceAll("'", "'");
                }
                String tempFieldName = getMultipleTableFieldName(nodeName);

                String[] tableParts = null;
                if (tempFieldName != null && tempFieldName.length() != 0) {
                    tableParts = tempFieldName.split("\\[");
                }

                String tableName = "";

                if (tableParts != null && tableParts.length > 1) {
                    tableName = tempFieldName.substring(0, tempFieldName.indexOf("["));
                    // The counter starts at 0 the first time a table is met and rises each time
                    // its first-seen field recurs; other fields of that table are not tracked, so
                    // that field marks the outer rows.
                    if (currentNode.containsKey(tableName)) {
                        if (currentNode.get(tableName).containsKey(tempFieldName)) {
                            currentNode.get(tableName).put(tempFieldName, currentNode.get(tableName).get(tempFieldName) + 1);
                        }
                    } else {
                        Map<String, Integer> tempMap = new HashMap<>();
                        tempMap.put(tempFieldName, 0);
                        currentNode.put(tableName, tempMap);
                    }
                }

                if (IMPORT_XML_MAP.containsKey(nodeName) || (tableParts != null && tableParts.length > 2)) {

                    if (tableParts != null && tableParts.length > 2) {
                        Map<String, String> tempMap = (Map<String, String>) IMPORT_XML_MAP.get(nodeName);
                        // index1 is that counter's current row; index2 counts the keys already
                        // stored under this row, so the third value in outer row 1 is stored as
                        // 1,2.
                        int index1 = currentNode.get(tableName).values().iterator().next();

                        if (tempMap == null) {
                            tempMap = new LinkedHashMap<>();
                            IMPORT_XML_MAP.put(nodeName, tempMap);
                            index2 = 0;
                        } else {
                            Set<String> sets = tempMap.keySet();
                            index2 = 0;
                            String firstInd;
                            for (String set : sets) {
                                firstInd = set.split(",")[0];
                                if (firstInd.equals(index1 + "")) {
                                    index2++;
                                }
                            }
                        }

                        tempMap.put(index1 + "," + index2, val);

                    } else {
                        list = (List<String>) IMPORT_XML_MAP.get(nodeName);
                        list.add(val);
                    }

                } else {
                    list = new ArrayList<>();
                    list.add(val);
                    IMPORT_XML_MAP.put(nodeName, list);
                }

            }

        }

    }

    /**
     * get the field name mapped to the xpath.
     *
     * @param name
     * @return
     */
    public static String getMultipleTableFieldName(String name) {
        // Returns null when the path has no field mapping.
        return ValidationCacher.XPATH_TO_FIELD.get(name);
    }

    /**
     * Import document cache: importXml parses its file argument only while this is null, so a
     * document set earlier by initImportDoc or setImportXmlDoc is used instead of that argument.
     */
    private static Document importXmlDoc = null;

    /**
     * Parse failures are logged and leave the previous document in place.
     */
    public static void initImportDoc(String importFile) {
        try {
            importXmlDoc = FormCacher.getDocument(importFile);
        } catch (Exception e) {
            LOG.error("Error in importXml()", e);
        }
    }

    /**
     * Set by importXml and read during the walk and the row numbering that follow it.
     */
    static boolean isImportMultiple;
    static boolean isRootForm;

    /**
     * import the xml file: the multiple and single fields are read and their
     * values are put to the html.
     *
     * @param itrEngine
     * @param importFile
     */
    public void importXml(WebEngine itrEngine, String importFile) {

        // Order matters: the flags and the static maps are set or cleared before the walk, since
        // iterateNodeImportXml and putValuesToHTML read them and the maps would otherwise keep the
        // previous import's entries. A root whose local name is Form in any case, such as ns:Form,
        // sets isRootForm. Errors are logged only; the elapsed time is logged either way.
        long time1 = System.currentTimeMillis();
        try {
            // Form identifiers come from the controller, not from this instance's fields.
            isImportMultiple = FormConfigUtil.importMultiple(mainController.itrName, mainController.asstYear, mainController.version);

            if (importXmlDoc == null) {
                importXmlDoc = FormCacher.getDocument(importFile);
            }
            String rootName = importXmlDoc.getDocumentElement().getNodeName();
            int index = rootName.indexOf(":");
            if (index != -1) {
                rootName = rootName.substring(index + 1);
            }
            LOG.info("rootName: " + rootName);
            isRootForm = "Form".equalsIgnoreCase(rootName);
            currentNode.clear();
            IMPORT_KEY_VAL_MAP.clear();
            currTableXpath = null;
            currTableVal = null;
            FormUtil.iterateNodeImportXml(importXmlDoc, "", "");
            LOG.info("IMPORT_KEY_VAL_MAP: " + IMPORT_KEY_VAL_MAP);
            FormUtil.putValuesToHTML(itrEngine);

        } catch (Exception e) {
            LOG.error("Error in importXml()", e);
        }
        long time2 = System.currentTimeMillis();
        LOG.info("time taken in importxml function: " + (time2 - time1));

    }

    /**
     * Fills the table's input, select and textarea elements from doc, in that order.
     */
    public void setHtmlElements(HTMLTableElement tableElements, Document doc) throws Exception {
        NodeList inputList = tableElements.getElementsByTagName("input");
        setNode(inputList, doc);
        NodeList selectList = tableElements.getElementsByTagName("select");
        setNode(selectList, doc);
        NodeList textAreaList = tableElements.getElementsByTagName("textarea");
        setNode(textAreaList, doc);
    }

    /**
     * For each element with a name attribute, the first node at its indexed xpath supplies the
     * value, with yyyy-MM-dd shown as dd/MM/yyyy; names without a mapping or without a matching
     * node are skipped, and element kinds other than the three form controls are ignored.
     */
    public void setNode(NodeList nodes, Document doc) throws Exception {
        int count = nodes.getLength();
        Node item;
        Node attr;
        String name;

        for (int i = 0; i < count; i++) {
            item = nodes.item(i);
            attr = item.getAttributes().getNamedItem("name");
            if (attr != null) {
                name = attr.getNodeValue();
                String xpathString = "";

                xpathString = getXpathForTableCell(name);

                if (xpathString != null) {
                    NodeList nodeList = (NodeList) FormCacher.xpath.evaluate(xpathString, doc, XPathConstants.NODESET);
                    if (nodeList != null && nodeList.getLength() != 0) {
                        String val = nodeList.item(0).getTextContent();
                        if (val.matches("^[0-9]{4}(-)[0-9]{2}(-)[0-9]{2}$")) {
                            val = val.substring(8) + "/" + val.substring(5, 7) + "/" + val.substring(0, 4);
                        }
                        if (item instanceof HTMLInputElement) {
                            HTMLInputElement inputElement = (HTMLInputElement) item;
                            inputElement.setValue(val);

                        } else if (item instanceof HTMLSelectElement) {
                            HTMLSelectElement inputElement = (HTMLSelectElement) item;
                            inputElement.setValue(val);

                        } else if (item instanceof HTMLTextAreaElement) {
                            HTMLTextAreaElement inputElement = (HTMLTextAreaElement) item;
                            inputElement.setValue(val);

                        }

                    }

                }

            }

        }

    }

    /**
     * write the file to the specified path.
     *
     * @param outputFile
     * @param doc
     * @throws Exception
     */
    public static void wirteToFile(File outputFile, Document doc) throws Exception {
        // Serialises the whole document to the file with indentation, overwriting it;
        // writeHtmlToFile below does the same without indentation.
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        StreamResult result = new StreamResult(outputFile);
        DOMSource source = new DOMSource(doc);
        transformer.transform(source, result);
    }

    public static void writeHtmlToFile(File outputFile, Document doc) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        StreamResult result = new StreamResult(outputFile);
        DOMSource source = new DOMSource(doc);
        transformer.transform(source, result);
    }

    /**
     * get resource from the specified path.
     *
     * @param path
     * @return
     */
    public static InputStream getResourceURL(String path) {
        // Resolved relative to this class's package unless the path starts with a slash; null when
        // no resource matches.
        return FormUtil.class.getResourceAsStream(path);

    }

    public Validator getValidator() {
        return validator;
    }

    public void setValidator(Validator validator) {
        this.validator = validator;
    }

    /**
     * Day, month and year, then 24-hour time, as in 31/03/2015 14:05:00.
     */
    public static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

    /**
     * Reads the name from FormCacher.document, not from the save template. An XPath string result
     * is empty when nothing matches, which triggers the union over the other prefixes; failures
     * are logged and give null.
     */
    public String getFORMName() {
        String itrName = null;
        try {
            itrName = (String) FormCacher.xpath.evaluate("//Form:FormName", FormCacher.document, XPathConstants.STRING);
            if (itrName == null || itrName.length() == 0) {
                itrName = (String) FormCacher.xpath.evaluate("//Form:FormName|//form10b:FormName|//form6b:FormName|//form10bb:FormName", FormCacher.document, XPathConstants.STRING);
            }

        } catch (Exception e) {
            LOG.error("Error in getFORMName()", e);
        }
        return itrName;
    }

    public String getAsstYear() {
        String asstYear = null;
        try {
            asstYear = (String) FormCacher.xpath.evaluate("//Form:AssessmentYear", FormCacher.document, XPathConstants.STRING);
            if (asstYear == null || (asstYear != null && asstYear.length() == 0)) {
                asstYear = (String) FormCacher.xpath.evaluate("//Form:AssessmentYear|//form10b:AssessmentYear|//form6b:AssessmentYear|//form10bb:AssessmentYear", FormCacher.document, XPathConstants.STRING);
            }
            // The year is widened to a range: 2014 becomes 2014-15, from 2014 + 1 = 2015 and its
            // last two digits. An empty or non-numeric year makes parseInt throw, and the method
            // returns null.
            asstYear = asstYear + "-" + (Integer.parseInt(asstYear) + 1 + "").substring(2);

        } catch (Exception e) {
            LOG.error("Error in getAsstYear()", e);
            asstYear = null;
        }
        return asstYear;
    }

    public static String getPAN() {
        String value = null;
        try {

            // Gives an empty string, not null, when no PAN node exists, because the XPath string
            // of no nodes is empty.
            value = (String) FormCacher.xpath.evaluate("//Form:PAN", FormCacher.document, XPathConstants.STRING);
            if (ValidationUtil.isStringEmpty(value)) {
                value = (String) FormCacher.xpath.evaluate("//Form:PAN", FormCacher.document, XPathConstants.STRING);
            }

        } catch (Exception e) {
            LOG.error("Error in getPAN", e);
        }
        return value;
    }

    /**
     * for Assesee Verification PAN.
     *
     * @return
     */
    public static String getVerificationPAN() {
        String value = null;
        try {

            value = (String) FormCacher.xpath.evaluate("//Form:AssesseeVerPAN", FormCacher.document, XPathConstants.STRING);
            if (ValidationUtil.isStringEmpty(value)) {
                value = (String) FormCacher.xpath.evaluate("//Form:AssesseeVerPAN", FormCacher.document, XPathConstants.STRING);
            }

        } catch (Exception e) {
            LOG.error("Error in getVerificationPAN", e);
        }
        return value;
    }

    /**
     * get date of birth tag.
     *
     * @return
     */
    public static String getDOB() {
        // Tries DOB, then DateOFFormOrIncorp, and reorders yyyy-MM-dd to dd/MM/yyyy without
        // checking the layout; when both are empty, substring throws, the error is logged and the
        // empty string is returned unchanged.
        String value = null;
        try {

            value = (String) FormCacher.xpath.evaluate("//Form:DOB", FormCacher.document, XPathConstants.STRING);
            if (ValidationUtil.isStringEmpty(value)) {
                value = (String) FormCacher.xpath.evaluate("//Form:DateOFFormOrIncorp", FormCacher.document, XPathConstants.STRING);
            }

            value = value.substring(8) + "/" + value.substring(5, 7) + "/" + value.substring(0, 4);
        } catch (Exception e) {
            LOG.error("Error in getDOB", e);
        }
        return value;
    }

    /**
     * temp array list to identify the set array index.
     */
    public static List<String> tempList = new ArrayList<>();

    /**
     * Messages from the schema check, read later on the JavaFX thread to build the error list.
     */
    List<String> schemaError;

    /**
     * True for a final XML, false for a draft; decides the savedraft mark and how much
     * deleteEmptyNodes prunes.
     */
    boolean generateXmlFlag;

    /**
     * add the following table rows of the field to the document.
     *
     * @param name
     * @param doc
     */
    public static void addTableDoc(String name, Document doc) {
        // Ensures rows exist for higher indexes of a table field: names with the last index raised
        // by one are tried in turn, and each one present in FIELD_VALUE gets a row through
        // modifyXmlDoc; the first missing name ends the loop. t[0].c with values for t[1].c and
        // t[2].c but not t[3].c adds rows 1 and 2. The row of the given name itself is not added
        // here.
        String xpathStr = "";

        xpathStr = getXpathForTableCell(name);

        if (xpathStr == null) {
            return;
        }

        // The row xpath is everything up to the last closing bracket, so /R/T[1]/C gives /R/T[1];
        // a row already in tempList has been handled.
        String rowXpath = xpathStr.substring(0, xpathStr.lastIndexOf("]") + 1);

        if (tempList.contains(rowXpath)) {
            return;
        }

        int index = Integer.parseInt(name.substring(name.lastIndexOf("[") + 1, name.lastIndexOf("]")));

        while (true) {
            index++;
            name = name.substring(0, name.lastIndexOf("[") + 1) + index + name.substring(name.lastIndexOf("]"));
            if (!FIELD_VALUE.containsKey(name)) {
                break;
            }
            modifyXmlDoc(name, doc);
        }
    }

    /**
     * for field name case like
     * 'salarymdf.purAnuColCommutPenFamPesnum[2].AmtOfCommuPenCommuOffset',
     * if the xpath is not present in the tree then the first node of the table
     * is cloned and added after the last one.
     *
     * @param name
     * @param doc
     */
    public static void modifyXmlDoc(String name, Document doc) {
        // Records the row in tempList, then returns if the cell already exists. Otherwise the last
        // predicate is cut off to select every row, the first row is deep-cloned, its names
        // re-indexed and texts cleared by changeNodeAttr, and the clone goes right after the last
        // row; /R/T[3]/C selects the rows with /R/T. An unmapped name or a table with no rows
        // throws, and the error is logged.
        try {
            String xpathStr = "";
            xpathStr = getXpathForTableCell(name);
            NodeList currList = (NodeList) FormCacher.xpath.evaluate(xpathStr, doc, XPathConstants.NODESET);
            String rowXpath = xpathStr.substring(0, xpathStr.lastIndexOf("]") + 1);
            tempList.add(rowXpath);
            if (currList.getLength() != 0) {
                return;
            }
            rowXpath = xpathStr.substring(0, xpathStr.lastIndexOf("["));
            NodeList nodeList = null;
            nodeList = (NodeList) FormCacher.xpath.evaluate(rowXpath, doc, XPathConstants.NODESET);
            Node newRow = null;
            int nodeLength = nodeList.getLength();

            // The last row's next sibling is the insertion point; when there is none, the clone is
            // appended to the first row's parent.
            Node nextSib = nodeList.item(nodeLength - 1).getNextSibling();

            Node zeroNode = nodeList.item(0);
            newRow = zeroNode.cloneNode(true);

            changeNodeAttr(newRow, name);

            if (nextSib != null) {
                zeroNode.getParentNode().insertBefore(newRow, nextSib);
            } else {
                zeroNode.getParentNode().appendChild(newRow);

            }

        } catch (Exception e) {
            LOG.error("Error in modifyXmlDoc()", e);
            LOG.error("Exception modify xmldoc : " + name);
        }

    }

    /**
     * change the attribute of the specified name.
     *
     * @param node
     * @param indexAttr
     */
    public static void changeNodeAttr(Node node, String indexAttr) {

        // Post-order over the cloned row: every named element with at most one child has its text
        // emptied, so the clone does not show row zero's data where setNodeValues later finds an
        // empty value, and every named element gets its name re-indexed by getAttr.
        if (node.getNodeType() != Node.TEXT_NODE) {
            NodeList nodeList = node.getChildNodes();
            int nodeCount = nodeList.getLength();
            Node nodeTemp;
            for (int i = 0; i < nodeCount; i++, nodeCount = nodeList.getLength()) {
                nodeTemp = nodeList.item(i);
                if (nodeTemp.getNodeType() != Node.TEXT_NODE) {
                    changeNodeAttr(nodeTemp, indexAttr);
                }
            }
        }

        if (node != null && node.getNodeType() == Node.ELEMENT_NODE) {
            Element element = (Element) node;
            int len = node.getChildNodes().getLength();
            String attr = element.getAttribute("name");

            if (attr == null || attr.length() == 0) {

            } else {

                if (len == 0) {
                    node.setTextContent("");
                } else if (len == 1) {
                    node.getFirstChild().setNodeValue("");
                }

                element.setAttribute("name", getAttr(attr, indexAttr));

            }
        }
    }

    /**
     * serves as a util fucntion to rearrange the field name.
     *
     * @param currAttr
     * @param actAttr
     * @return
     */
    public static String getAttr(String currAttr, String actAttr) {
        // Copies the indexes of actAttr into the brackets of currAttr in order; brackets beyond
        // the supplied indexes get 0. a[0].b[0].c with a[2].b[1].x gives indexes [2, 1] and
        // a[2].b[1].c; with a[4].x it gives a[4].b[0].c. Non-numeric bracket content makes
        // parseInt throw.
        LOG.debug("getAttr starts with defaultAttr:" + currAttr + ",actAttr:" + actAttr);
        String[] actAttrArr = actAttr.split("\\[");
        List<Integer> indexList = new ArrayList<>();
        int indexOfRB;
        for (String val : actAttrArr) {
            indexOfRB = val.indexOf("]");
            if (indexOfRB == -1) {
                continue;
            }
            indexList.add(Integer.parseInt(val.substring(0, indexOfRB)));

        }

        LOG.debug("indexList:" + indexList);

        String[] currAttrArr = currAttr.split("\\[");
        String retStr = "";
        int actIndex = 0;
        int size = indexList.size();
        int count = 0;
        for (int i = 0; i < currAttrArr.length; i++) {

            String temp = currAttrArr[i];
            indexOfRB = temp.indexOf("]");
            if (count < size) {
                actIndex = indexList.get(count);
            } else {
                actIndex = 0;
            }
            if (indexOfRB == -1) {

            } else {

                temp = "[" + actIndex + "]" + temp.substring(indexOfRB + 1);
                count++;
            }
            retStr = retStr + temp;

        }

        LOG.debug("getAttr ends with retStr:" + retStr);

        return retStr;

    }

    /**
     * Scratch counters for one group in deleteZeroNodesMain: nodeValNonZeroCount counts every leaf
     * examined and nodeValZeroCount the empty or zero ones.
     */
    static int nodeValZeroCount;
    static int nodeValNonZeroCount;

    /**
     * run the task in background.
     *
     * @return
     */
    @Override
    protected Void call() {

        // Background save: show an indeterminate bar, write the document, prune the written file,
        // and for a final XML run the schema check on it and hand the messages to the error page.
        // A ConcurrentModificationException is only logged; any other exception also shows the
        // generate-error dialog. The bar is set to full in every case, and null is returned as
        // Void requires.
        long time1 = 0;
        long time2 = 0;
        try {

            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    mainController.getVaidationBar().setProgress(ProgressBar.INDETERMINATE_PROGRESS);
                }
            });

            time1 = System.currentTimeMillis();
            generateXmlModified();
            LOG.info("outputfilePath" + outputfilePath + ",generateXmlFlag: " + generateXmlFlag);

            // Runs after the write because it works on the file on disk.
            deleteEmptyNodes(generateXmlFlag);

            if (generateXmlFlag) {

                // Validates the pruned file on disk, not xmlDoc.
                schemaError = FormCacher.schemeValidate(outputfilePath, itrName, asstYear, ver);

                for (String s : schemaError) {
                    LOG.warn(s);
                }

                LOG.info("done with schema error; " + schemaError.size());
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        MainController.generateXmlFile = new File(outputfilePath);

                        String error;

                        for (int i = 0; i < schemaError.size(); i++) {
                            error = schemaError.get(i);
                            try {
                                // Double quotes become single quotes so the message fits inside
                                // the double-quoted script argument; each error gets the id
                                // schema.error followed by its position.
                                error = error.replaceAll("\"", "'");
                                MainController.formErrEngine.executeScript("addErrors('schema.error" + i + "',\"" + error + "\");");
                            } catch (Exception e) {
                                LOG.error("Error in call() ", e);
                                LOG.error("addint schemaError error: " + i + " " + error);
                            }
                        }
                        // The submit dialog opens only when a submit was requested and the form is
                        // neither FORM3CB3CD nor FORM3CA3CD; the flag is cleared either way.
                        if (mainController.submitItrFlag && (!mainController.getItrName().equals("FORM3CB3CD")) && (!mainController.getItrName().equals("FORM3CA3CD"))) {
                            mainController.submitItrFlag = false;
                            mainController.getVaidationBar().setProgress(1);
                            mainController.OpenSubmitDialog();
                        }
                        mainController.submitItrFlag = false;
                    }
                });

            }

        } catch (ConcurrentModificationException e) {
            LOG.error("error in call", e);
        } catch (Exception e) {
            LOG.error("error in call", e);
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    mainController.generateErrorDialog(FormConfigUtil.getConfigProperty("itr.xml.generate.error"), true);
                }
            });
        }
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                mainController.getVaidationBar().setProgress(1);
            }
        });
        time2 = System.currentTimeMillis();
        LOG.info("Time taken to generate: " + (time2 - time1));
        return null;
    }

    /**
     * delete the given empty nodes in the config properties.
     *
     * @param flag true when the xml is generated, false for a draft
     */
    public static void deleteEmptyNodes(boolean flag) {
        // Reloads the saved file, always removes configured all-zero groups, and for a final XML
        // also strips names and empty nodes and deletes the configured tags, then overwrites the
        // file. A missing file means nothing is done; errors are logged.
        try {
            File outPutFile = new File(outputfilePath);
            if (outPutFile.exists()) {
                Document doc = FormCacher.getDocument(outPutFile.getAbsolutePath());
                deleteZeroNodesMain(doc);
                if (flag) {
                    deleteNodes(doc);
                    deleteNodeGenerateXml(doc);
                }

                wirteToFile(outPutFile, doc);

            }
        } catch (Exception e) {
            LOG.error("Error in deleteEmptyNodes()", e);
        }
    }

    /**
     * delete all nodes with the names configured for generate xml.
     *
     * @param doc
     */
    public static void deleteNodeGenerateXml(Document doc) {
        // Matches the local name in any namespace. The list is live, so each removal shrinks it;
        // removing the last item and re-reading the length until it reaches 0 deletes every match.
        if (!FormConfigUtil.DELETE_NODE_GENERATE_XML.isEmpty()) {
            for (String node : FormConfigUtil.DELETE_NODE_GENERATE_XML) {

                NodeList nodeList = doc.getElementsByTagNameNS("*", node);
                int nodeLength = nodeList.getLength();
                Node deleteNode;
                while (nodeLength != 0) {
                    deleteNode = nodeList.item(nodeLength - 1);
                    deleteNode.getParentNode().removeChild(deleteNode);
                    nodeLength = nodeList.getLength();
                }

            }
        }

    }

    public static void deleteZeroNodesMain(Document doc) {

        // Keys containing a hyphen are skipped; for each other key the value is evaluated as an
        // xpath, and each matched group is removed when all its counted leaves are empty, 0 or
        // 0.0. Leaves 0, 0.0 and empty give 3 and 3, so the group goes; 0 and 5 give 2 and 1, so
        // it stays. A group with no counted leaves has 0 and 0 and is removed too. An error on one
        // key is logged and the next key is tried.
        Set<String> keySet = ValidationCacher.DELETE_ZERO_NODES.keySet();
        Node node;
        NodeList nodes;
        String val = null;
        for (String key : keySet) {
            if (key.contains("-")) {
                continue;
            }
            try {
                val = ValidationCacher.DELETE_ZERO_NODES.get(key);
                nodes = (NodeList) FormCacher.xpath.evaluate(val, doc, XPathConstants.NODESET);
                int nodeLength = nodes.getLength();
                if (nodeLength == 0) {
                    continue;
                }

                for (int i = 0; i < nodeLength; i++) {
                    node = nodes.item(i);
                    nodeValZeroCount = 0;
                    nodeValNonZeroCount = 0;
                    deleteZeroNodes(node);
                    if (nodeValZeroCount == nodeValNonZeroCount) {
                        node.getParentNode().removeChild(node);
                    }
                }
            } catch (Exception e) {
                LOG.error("Error in deleteZeroNodesMain()", e);
                LOG.error("Not able to delete node: " + val);
            }

        }

    }

    /**
     * delete the node in which all the child tag is absent.
     *
     * @param node
     */
    public static void deleteNodes(Node node) {
        // Post-order: strips name attributes and removes a node whose text trims to empty, so
        // <A><B> </B></A> loses B and then A. The parent check comes first, which keeps the
        // document node, whose text content is null, from being tested.
        if (node.getNodeType() != Node.TEXT_NODE) {
            NodeList nodeList = node.getChildNodes();
            int nodeCount = nodeList.getLength();
            Node nodeTemp;
            for (int i = 0; i < nodeCount; i++, nodeCount = nodeList.getLength()) {
                nodeTemp = nodeList.item(i);
                if (nodeTemp.getNodeType() != Node.TEXT_NODE) {
                    deleteNodes(nodeTemp);
                }
            }
        }

        if (node != null) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) node;
                if (element.getAttribute("name") != null) {
                    element.removeAttribute("name");
                }
            }
            if (node.getParentNode() != null && node.getTextContent().trim().length() == 0) {
                node.getParentNode().removeChild(node);
            }
        }
    }

    /**
     * remove the attribute present in the nodes.
     *
     * @param node
     */
    public static void removeAttr(Node node) {
        // Strips the name attribute from all elements after the values are in, so the saved XML
        // does not carry the field labels.
        if (node.getNodeType() != Node.TEXT_NODE) {
            NodeList nodeList = node.getChildNodes();
            int nodeCount = nodeList.getLength();
            Node nodeTemp;
            for (int i = 0; i < nodeCount; i++, nodeCount = nodeList.getLength()) {
                nodeTemp = nodeList.item(i);
                if (nodeTemp.getNodeType() != Node.TEXT_NODE) {
                    removeAttr(nodeTemp);
                }
            }
        }

        if (node != null) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) node;

                if (element.getAttribute("name") != null) {
                    element.removeAttribute("name");
                }
            }
        }
    }

    /**
     * count the leaf nodes and the zero valued leaf nodes below the node.
     *
     * @param node for deleteing
     */
    public static void deleteZeroNodes(Node node) {
        // Counts below a group without deleting: any element with exactly one child, including a
        // wrapper around a single element, counts once with its whole trimmed text, and only an
        // empty string, 0 or 0.0 counts as zero, so 0.00 does not. A leaf whose local name equals
        // one of the DELETE_ZERO_NODES values is not counted.
        if (node.getNodeType() != Node.TEXT_NODE) {
            NodeList nodeList = node.getChildNodes();
            int nodeCount = nodeList.getLength();
            Node nodeTemp;
            for (int i = 0; i < nodeCount; i++, nodeCount = nodeList.getLength()) {
                nodeTemp = nodeList.item(i);
                if (nodeTemp.getNodeType() != Node.TEXT_NODE) {
                    deleteZeroNodes(nodeTemp);
                }
            }
        }

        if (node != null && node.getParentNode() != null) {
            String val = node.getTextContent().trim();
            if (node.getNodeType() == Node.ELEMENT_NODE && node.getChildNodes().getLength() == 1) {

                String name = node.getNodeName();

                if (name.contains(":")) {
                    name = name.substring(name.lastIndexOf(":") + 1);
                }

                /**
                 * already added to the delete zero nodes list so no need
                 */
                if (ValidationCacher.DELETE_ZERO_NODES.containsValue(name)) {
                    return;
                }

                nodeValNonZeroCount = nodeValNonZeroCount + 1;
                if (val.length() == 0 || val.equals("0") || val.equals("0.0")) {
                    nodeValZeroCount++;
                }
            }

        }

    }

    /**
     * Opens and closes an HTTP connection to the configured URL with 10 second timeouts; any
     * IOException, including a timeout, gives false. The response status is not read.
     */
    public static boolean isConnected() {
        boolean connected = false;
        try {
            URL url = new URL(FormConfigUtil.getConfigProperty("connection.check.url"));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.connect();
            conn.disconnect();
            connected = true;
        } catch (IOException ex) {
            java.util.logging.Logger.getLogger(FormUtil.class.getName()).log(Level.SEVERE, null, ex);
        }
        return connected;
    }

    /**
     * get the path of the file.
     *
     * @return
     */
    public static String getOutputfilePath() {
        return outputfilePath;
    }

    /**
     * set the path of the file.
     *
     * @param outputfilePath
     */
    public static void setOutputfilePath(String outputfilePath) {
        // Static, so all instances and the static helpers save to the same path.
        FormUtil.outputfilePath = outputfilePath;
    }

    /**
     * get the main controller object.
     *
     * @return
     */
    public MainController getMainController() {
        return mainController;
    }

    /**
     * set the main controller object.
     *
     * @param mainController
     */
    public void setMainController(MainController mainController) {
        // Writes the static field, so the controller is shared by every instance.
        FormUtil.mainController = mainController;
    }

    /**
     * get schema validation flag.
     *
     * @return
     */
    public boolean isSchemaValidationFlag() {
        return schemaValidationFlag;
    }

    /**
     * set schema validation flag.
     *
     * @param schemaValidationFlag
     */
    public void setSchemaValidationFlag(boolean schemaValidationFlag) {
        this.schemaValidationFlag = schemaValidationFlag;
    }

    /**
     * get the ITR name.
     *
     * @return itrName name
     */
    public String getItrName() {
        return itrName;
    }

    /**
     * set the ITR Name.
     *
     * @param itrName
     */
    public void setItrName(String itrName) {
        this.itrName = itrName;
    }

    /**
     * get the value of version.
     *
     * @return
     */
    public String getVer() {
        return ver;
    }

    /**
     * set the value of version.
     *
     * @param ver
     */
    public void setVer(String ver) {
        this.ver = ver;
    }

    /**
     * get the value of Schema flag.
     *
     * @return
     */
    public boolean isIsSchemaFlag() {
        return isSchemaFlag;
    }

    /**
     * set the value of schemaFlag.
     *
     * @param isSchemaFlag
     */
    public void setIsSchemaFlag(boolean isSchemaFlag) {
        this.isSchemaFlag = isSchemaFlag;
    }

    /**
     * set the assesment year.
     *
     * @param asstYear
     */
    public void setAsstYear(String asstYear) {
        this.asstYear = asstYear;
    }

    /**
     * get the Boolean value for generate XML.
     *
     * @return
     */
    public boolean isGenerateXmlFlag() {
        return generateXmlFlag;
    }

    /**
     * set the Boolean value for generate XML.
     *
     * @param generateXmlFlag
     */
    public void setGenerateXmlFlag(boolean generateXmlFlag) {
        this.generateXmlFlag = generateXmlFlag;
    }

    /**
     * get the base field name by replacing the tabular Prefix.
     *
     * @param name
     * @return
     */
    public String getBaseFieldName(String name) {
        // Resets every bracketed index, even an empty [], to [0]: t[3].c[12].x gives t[0].c[0].x.
        return name.replaceAll("\\[[0-9]*\\]", "[0]");
    }

    /**
     * set the pan.
     *
     * @param pan
     */
    public void setPan(String pan) {
        this.pan = pan;
    }

    /**
     *get the xml document.
     * 
     * @return 
     */
    public static Document getXmlDoc() {
        return xmlDoc;
    }

    /**
     *set the xml document.
     * 
     * @param xmlDoc 
     */
    public static void setXmlDoc(Document xmlDoc) {
        // Replaces the shared template used by every later save.
        FormUtil.xmlDoc = xmlDoc;
    }
    /**
     *get the import xml document.
     * 
     * @return 
     */
    public static Document getImportXmlDoc() {
        return importXmlDoc;
    }

    /**
     *set the import xml document.
     * 
     * @param importXmlDoc 
     */
    public static void setImportXmlDoc(Document importXmlDoc) {
        FormUtil.importXmlDoc = importXmlDoc;
    }

}
