package com.tcs.efiling.form.main;

import com.tcs.efiling.form.config.FormConfigUtil;
import com.tcs.efiling.form.config.Logger;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;

import javax.xml.namespace.NamespaceContext;

/**
 * Resolves the prefixes used in the configured XPath expressions from
 * /FORM/Config/NamespaceConfig.properties (prefix=URI). Only forward lookup is supported.
 */
public class FormNameSpaceContext implements NamespaceContext {

	static final Logger LOG = Logger.getLogger(FormNameSpaceContext.class);

	static Properties NAMESPACES;

	public FormNameSpaceContext() {
		if (NAMESPACES == null) {
			Properties properties = new Properties();
			try (InputStream is = FormConfigUtil.getNameSpaceProperties()) {
				properties.load(is);
			} catch (Exception e) {
				LOG.error("Error in loading NamespaceConfig.properties", e);
			}
			NAMESPACES = properties;
		}
	}

	@Override
	public String getNamespaceURI(String prefix) {
		// An unknown prefix maps to the empty string, meaning no namespace.
		return NAMESPACES.getProperty(prefix, "");
	}

	@Override
	public String getPrefix(String namespaceURI) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public Iterator getPrefixes(String namespaceURI) {
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
