package com.tcs.efiling.itr.main;

import com.tcs.efiling.itr.config.ITRConfigUtil;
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

/**
 * Holds one parsed return document, an XPath bound to the form prefixes, and a cache of node lists
 * evaluated against that document. All state is static and shared.
 */
public class ITRCacher {

    public static XPath xpath;
    public static Document document;
    public static String schemaErrorMsg;
    /**
     * Keyed by the property keys of ValidationCacher.XPATH_ITR, not by the XPath text. It is
     * filled on the first lookup after each initDoc.
     */
    private static Map<String, NodeList> SARAS = new HashMap<> ();

    public static void main(String[] args) {
    }

    /**
     * Must run before the first getEvalNodeList call. Loading another document here empties the
     * cached node lists, so the next lookup evaluates them against the new document.
     */
    public static void initDoc(String xmlPath) throws Exception {
        document = getDocument(xmlPath);
        SARAS.clear();
        xpath = XPathFactory.newInstance().newXPath();
        xpath.setNamespaceContext(new ITRNameSpaceContext());
    }

    /**
     * The argument is a property key from ValidationCacher.XPATH_ITR. An unknown key returns null.
     */
    public static NodeList getEvalNodeList(String xpathKey) {
        System.out.println("getEvalNodeList starts");
        if (SARAS.isEmpty()) {
            setEvalNodeList();
        }
        System.out.println("getEvalNodeList ends");
        return SARAS.get(xpathKey);
    }

    /**
     * If one expression fails to evaluate, the loop stops with the earlier entries already cached.
     * The map is then non-empty, so the remaining keys are never evaluated.
     */
    private static synchronized void setEvalNodeList() {
        String xpathString;
        try {
            Set<Object> xpathKeys = ValidationCacher.XPATH_ITR.keySet();
            for (Object xpathKey : xpathKeys) {
                xpathString = ValidationCacher.XPATH_ITR.getProperty(xpathKey.toString());
                System.out.println("OBject: " + xpathKey.toString() + " :- " + SARAS.size());
                SARAS.put(xpathKey.toString(), (NodeList) xpath.evaluate(xpathString, document, XPathConstants.NODESET));
                System.out.println("OBject: " + SARAS.get(xpathString) + " :- " + SARAS.size());
            }

            System.out.println("SARAS :- " + SARAS);
        } catch (XPathExpressionException ex) {
            Logger.getLogger(ITRCacher.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public static Document getDocument(String file) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Namespace awareness is required, or the prefixed names resolved through
        // ITRNameSpaceContext match nothing.
        dbf.setNamespaceAware(true);
        // Do not resolve external entities from the parsed file
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setExpandEntityReferences(false);
        return dbf.newDocumentBuilder().parse(file);
    }

    public static Document getDocument(InputStream is) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        // Do not resolve external entities from the parsed stream
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setExpandEntityReferences(false);
        return dbf.newDocumentBuilder().parse(is);
    }

    /**
     * Validates the file against the XSD chosen by form, assessment year and version. Problems
     * reported through ITRErrorHandler are returned as a list. A thrown exception is only stored
     * in schemaErrorMsg (null after a run that threw none), so callers need to read both.
     */
    public static List<String> schemeValidate(String filePath, String itrName, String asstYear, String ver) {
        boolean flag = true;
        schemaErrorMsg = null;
        ITRErrorHandler errorHandler = new ITRErrorHandler();
        errorHandler.getErrorMsg();
        try {
            SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
            Schema schema = factory.newSchema(new StreamSource(ITRConfigUtil.getXsdPath(itrName, asstYear, ver)));
            Validator validator = schema.newValidator();
            // The validated file may not pull in external DTDs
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
