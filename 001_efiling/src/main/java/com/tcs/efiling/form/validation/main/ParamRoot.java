/*
 * Binds a param XML element through JAXB field access, keeping its name attribute and its text
 * content for reading through two getters.
 */
package com.tcs.efiling.form.validation.main;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

@XmlRootElement(name = "param")
@XmlAccessorType(XmlAccessType.FIELD)
public class ParamRoot {

	@XmlAttribute(name = "name")
	String name;

	/**
	 * Because of XmlValue, any other field of this class may map only an attribute, never a child
	 * element.
	 */
	@XmlValue
	String value;

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
