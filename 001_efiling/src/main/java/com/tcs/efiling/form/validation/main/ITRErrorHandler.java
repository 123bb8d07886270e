/*
 * Records the message of every warning, error and fatal error in one list and never throws, so
 * schema validation goes on after each problem. getErrorMsg returns that same list, which is empty
 * when nothing was reported.
 */
package com.tcs.efiling.form.validation.main;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Collects every schema warning and error instead of stopping at the first one.
 */
public class ITRErrorHandler implements ErrorHandler {

	private List<String> errorMsg = new ArrayList<String>();

	public void warning(SAXParseException e) throws SAXException {
		errorMsg.add(e.getMessage());
	}

	public void error(SAXParseException e) throws SAXException {
		errorMsg.add(e.getMessage());
	}

	public void fatalError(SAXParseException e) throws SAXException {
		errorMsg.add(e.getMessage());
	}

	public List<String> getErrorMsg() {
		return errorMsg;
	}
}
