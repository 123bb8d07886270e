/*
 * Parses XML into DOM documents with namespace awareness on and external entities off, and keeps
 * one loaded document and an XPath evaluator in static fields. initDoc must run before
 * getEvalNodeList. Filling the cache evaluates every expression listed in
 * ValidationCacher.XPATH_ITR against that document and stores each node list under its property
 * key. schemeValidate separately checks a file against the XSD that FormConfigUtil finds for a
 * form name, year and version, and collects the messages through an ITRErrorHandler.
 */
package com.tcs.efiling.form.main;

import com.tcs.efiling.form.config.FormConfigUtil;
import com.tcs.efiling.form.validation.main.ITRErrorHandler;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class FormCacher {

    public static XPath xpath;
    public static Document document;
    public static String schemaErrorMsg;

    public static void main(String[] args) {
    }

    // Node lists evaluated once per XPath key, so the expressions are not re-evaluated on every lookup
    private static Map<String, NodeList> SARAS = new HashMap<String, NodeList>();

    public static void initDoc(String xmlPath) throws Exception {
        document = getDocument(xmlPath);
        // Node lists cached for an earlier document are dropped.
        SARAS.clear();
        // A fresh evaluator is made for each loaded document and given the form namespace context,
        // so prefixed names in the expressions resolve.
        xpath = XPathFactory.newInstance().newXPath();

        xpath.setNamespaceContext(new FormNameSpaceContext());
    }

    /**
     * Fills the cache on the first call. Returns null for a key that is not in
     * ValidationCacher.XPATH_ITR. initDoc clears the cache, so its lists are those of the
     * document it loaded last.
     */
    public static NodeList getEvalNodeList(String xpathString) {
        System.out.println("getEvalNodeList starts");
        // The fill runs only while the map is empty. If XPATH_ITR has no keys, the map stays empty
        // and every call tries again.
        if (SARAS.isEmpty()) {
            setEvalNodeList();
        }
        System.out.println("getEvalNodeList ends");
        return SARAS.get(xpathString);
    }

    /**
     * An invalid expression ends the loop at that key. The error is logged and keys already stored
     * remain; since the map is then non-empty, later calls do not fill in the rest.
     */
    private synchronized static void setEvalNodeList() {
        try {
            Set<Object> xpathStringSet = ValidationCacher.XPATH_ITR.keySet();

            for (Object object : xpathStringSet) {
                String xpathString = ValidationCacher.XPATH_ITR.getProperty(object.toString());
                System.out.println("OBject: " + object.toString() + " :- " + SARAS.size());
                // Stored under the property key, not under the expression text.
                SARAS.put(object.toString(),
                        (NodeList) xpath.evaluate(xpathString, document, XPathConstants.NODESET));
                System.out.println("OBject: " + SARAS.get(xpathString) + " :- " + SARAS.size());
            }
            System.out.println("SARAS :- " + SARAS);
        } catch (XPathExpressionException ex) {
            Logger.getLogger(FormCacher.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The three overloads differ only in their input: a File, a URI string or a stream. Each one
     * builds a fresh factory per call.
     */
    public static Document getDocument(File file) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        return dbf.newDocumentBuilder().parse(file);
    }

    /**
     * DocumentBuilder.parse reads this string as a URI, not as raw XML text.
     */
    public static Document getDocument(String file) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        return dbf.newDocumentBuilder().parse(file);
    }

    public static Document getDocument(InputStream is) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        return dbf.newDocumentBuilder().parse(is);
    }

    /**
     * Messages that the validator reports to the handler are returned as its list. An exception,
     * such as a missing XSD or an unreadable file, is printed and its message kept in the static
     * schemaErrorMsg, and the handler's list is still returned.
     */
    public static List<String> schemeValidate(String filePath, String itrName, String asstYear, String ver) {
        boolean flag = true;
        ITRErrorHandler errorHandler = new ITRErrorHandler();
        errorHandler.getErrorMsg();
        try {
            SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
            Schema schema = factory.newSchema(new StreamSource(FormConfigUtil.getXsdPath(itrName, asstYear, ver)));
            Validator validator = schema.newValidator();
            validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            validator.setErrorHandler(errorHandler);
            validator.validate(new StreamSource(new File(filePath)));
        } catch (Exception ex) {
            ex.printStackTrace();
            schemaErrorMsg = ex.getLocalizedMessage();
            flag = false;
        }
        return errorHandler.getErrorMsg();
    }
    
}
