/*
 * Resolves the namespace prefixes used in XPath expressions to their namespace URIs;
 * ITRCacher.initDoc installs it on the XPath it builds. Each listed prefix maps to one fixed URI.
 * Reverse lookups from URI to prefix are not supported and throw.
 */
package com.tcs.efiling.itr.main;

import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;

public class ITRNameSpaceContext implements NamespaceContext {

    @Override
    public String getNamespaceURI(String prefix) {
        // Any prefix not listed below gets an empty string rather than null, which
        // NamespaceContext treats as no namespace. A null prefix throws NullPointerException at
        // the first equals call.
        String val = "";
        if (prefix.equals("ITRMain")) {
            val = "http://incometaxindiaefiling.gov.in/main";
        } else if (prefix.equals("master") || prefix.equals("ITRForm")) {
            val = "http://incometaxindiaefiling.gov.in/master";
        } else if (prefix.equals("ITR1FORM")) {
            val = "http://incometaxindiaefiling.gov.in/ITR1";
        } else if (prefix.equals("ITR2FORM")) {
            val = "http://incometaxindiaefiling.gov.in/ITR2";
        } else if (prefix.equals("ITR3FORM")) {
            val = "http://incometaxindiaefiling.gov.in/ITR3";
        } else if (prefix.equals("ITR4SFORM")) {
            val = "http://incometaxindiaefiling.gov.in/ITR4S";
        } else if (prefix.equals("ITR4FORM")) {
            val = "http://incometaxindiaefiling.gov.in/ITR4";
        } else if (prefix.equals("ITR5FORM")) {
            val = "http://incometaxindiaefiling.gov.in/ITR5";
        } else if (prefix.equals("ITRCRForm")) {
            val = "http://incometaxindiaefiling.gov.in/Corpmaster";
        } else if (prefix.equals("ITR6FORM")) {
            val = "http://incometaxindiaefiling.gov.in/ITR6";
        } else if (prefix.equals("ITR7FORM")) {
            val = "http://incometaxindiaefiling.gov.in/ITR7";
        } else if (prefix.equals("ITRCorForm")) {
            val = "http://incometaxindiaefiling.gov.in/Corpmaster";
        } else if (prefix.equals("ITRETURN")) {
            val = "http://incometaxindiaefiling.gov.in/main";
        }
        return val;
    }

    @Override
    public String getPrefix(String namespaceURI
    ) {
        // Not needed in this context.  
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Iterator getPrefixes(String namespaceURI
    ) {
        // Not needed in this context.  
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
